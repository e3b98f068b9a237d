/*
 * Builds a band format with one column per name, taking each column's width and alignment from a
 * flat array of pairs. A band is either a title bar of header cells or a row of property cells.
 */
package com.syrorio.tools.j2prof;

import com.syrorio.rt.tview.AgoBandFormat;
import com.syrorio.rt.tview.AgoColumnHierarchy;
import com.syrorio.rt.tview.AgoColumnText;

import java.awt.Color;

public class ProfUIView {
   public static String getColumnPropertyName(int colnum, String[] colnames)
   {
      // A column's property name is simply its column name at that index.
      return colnames[colnum];
   }
   /**
    * widths must hold 2 * colnames.length ints; an empty name array returns null. Title bars
    * always use the absolute width, while other bands turn the pair (-200, align) into a 200-pixel
    * hierarchy column indented 10 pixels.
    */
   public static AgoBandFormat getBandFormat(String bandname, String[] colnames, int[] widths,
      Color bgcolor, Color textcolor, boolean isTitleBar)
   {
      int count = colnames.length;
      if(count < 1) {
         return null;
      }
      AgoBandFormat band = new AgoBandFormat(bandname);
      AgoColumnText col;
      int ix = 0;
      for(int i=0; i< count; i++) {
         // widths holds a width/alignment pair per column; a negative width marks a hierarchy column
         int width = widths[ix++];
         int align = widths[ix++];
         String cname = colnames[i];
         if(isTitleBar == true) {
            col = new AgoColumnText(Math.abs(width), true, false, bgcolor, 2);
            col.initColumnTextHeader(cname, null, textcolor, align);
         } else {
            if(width < 0) {
               AgoColumnHierarchy c = new AgoColumnHierarchy(-width, true,false,bgcolor, 0);
               c.setIndentPixels(10);
               col = c;
            } else {
               col = new AgoColumnText(width, true, false, bgcolor, 0);
            }
            col.initColumnTextProperty(cname, null, textcolor, align);
         }
         band.appendColumnFormat(col);
      }
      return band;
   }
}
