/*
 * Lays out image buttons left to right on a transparent form, keeping a running width and height
 * so that its preferred size fits them. Each button's bounds are fixed when it is added, and the
 * empty doLayout keeps them there. Buttons are found again by their command code.
 */
package com.syrorio.tools.j2prof;

import com.syrorio.rt.atlas.AtImageHelper;
import com.syrorio.rt.form.AgcButtonImage;
import com.syrorio.rt.form.AgfForm;
import com.syrorio.rt.gui.PvIC;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Image;

public class ProfToolbar extends AgfForm  {
   public ProfToolbar()
   {
      setOpaque(false);
   }
   
   public Component[] getTabOrder()
   {
      return null;
   }

   /**
    * Places a new button at x = m_prefwidth and y = m_yoffset, sized to its image, then moves x on
    * by the button width plus HGAP. A null IC adds only an 8-pixel gap and returns null. A
    * non-null radioGroupName makes the button a radio button in that named group.
    */
   public AgcButtonImage addImageButton(int commandID, PvIC IC, int imageRsrcID, String radioGroupName)
   {
      // toolbar separator
      if (IC == null) {
         m_prefwidth += 8;
         return null;
      }
      AgcButtonImage button = new AgcButtonImage();
      button.setIdentifier(imageRsrcID);
      button.setAtCommandCode(commandID);
      button.setRequestFocusEnabled(false);
      Image image = button.setImageFromRsrc(IC,imageRsrcID);

      // The image size must be known before setBounds, because AWT's getWidth(null) and
      // getHeight(null) return -1 while the size is still loading.
      AtImageHelper.waitForSize(image,null);
      button.setBounds(m_prefwidth,m_yoffset,image.getWidth(null),image.getHeight(null));
      m_prefwidth += button.getWidth() + HGAP;
      // Height tracks the lowest button bottom; for example, y offset 4 with a 20-pixel image
      // gives 24.
      m_prefheight = Math.max(m_prefheight, m_yoffset + button.getHeight());
      if (radioGroupName != null) {
         button.setRadio();
         button.setButtonGroup(radioGroupName);
      }
      add(button);
      return button;
   }

   /**
    * Moves only buttons added after this call; buttons already placed keep their bounds.
    */
   public void addYOffset(int yincrement)
   {
      m_yoffset += yincrement;
   }

   private int m_yoffset = 0;
   /**
    * Starts at HGAP so that the first button sits 4 pixels in from the left edge.
    */
   private int m_prefwidth = HGAP;
   private int m_prefheight = 0;

   private static final int HGAP = 4;
   private static final int VGAP = 4;

   public Dimension getPreferredSize()
   {
      // Adds VGAP above and below the buttons' extent, so an extent of 24 gives 32; the minimum
      // size uses the bare extent.
      return new Dimension(m_prefwidth, m_prefheight + VGAP * 2);
   }
   public Dimension getMinimumSize()
   {
      return new Dimension(m_prefwidth, m_prefheight);
   }

   /**
    * Left empty so that the container never moves the children away from the bounds set in
    * addImageButton.
    */
   public void doLayout()
   {
   }

   /**
    * Scans the children in order and returns the first button whose command code equals cmdid, or
    * null.
    */
   public AgcButtonImage getButton(int cmdid)
   {
      int count = getComponentCount();
      for (int i = 0; i < count; i++) {
         Component c = getComponent(i);
         if (c instanceof AgcButtonImage) {
            AgcButtonImage b = (AgcButtonImage)c;
            if (cmdid == b.getAtCommandCode()) {
               return b;
            }
         }
      }
      return null;
   }
}
