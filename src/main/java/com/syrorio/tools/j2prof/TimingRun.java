/*
 * Holds one timing run: raw per-method data, a description, its creation time and the summed
 * duration. A run appears as a row with id, description, date, date string and duration columns,
 * and is sorted by any of them. Each run takes the next id from a static counter.
 */
package com.syrorio.tools.j2prof;

import com.syrorio.rt.util.Misc;
import com.syrorio.rt.util.QSortCompare;

import java.text.DateFormat;
import java.util.Date;
import java.util.TimeZone;

class TimingRun extends IntListNode {
   String m_description;
   int[] m_rawdata;
   Date m_date;
   String m_datestr;
   int m_duration; //sum of all methods invoked
   
   public static final int PROPID_ID = 0;
   public static final int PROPID_DESCRIPTION = 1;
   public static final int PROPID_DATE = 2;
   public static final int PROPID_DATESTR = 3;
   public static final int PROPID_DURATION = 4;

   public static final String PROP_ID      = "id";
   public static final String PROP_DESCRIPTION  = "description";
   public static final String PROP_DATE = "date";
   public static final String PROP_DATESTR = "datestr";
   public static final String PROP_DURATION = "duration";

   public TimingRun(int[] rawdata, String description) {
      DateFormat df = DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.LONG);
      df.setTimeZone(TimeZone.getDefault());
      // The counter is shared by all runs, so ids increase in creation order.
      m_id = g_lastid++;
      m_date = new Date();
      m_datestr = df.format(m_date);
      m_rawdata = rawdata;
      // A null description is stored as "", so toString and the description comparison never see
      // null.
      m_description = (description == null)? "":description;
      m_duration = 0;
      if(rawdata != null) {
         // rawdata holds four values per method; the third is its time
         for(int i=0; i< rawdata.length; i += 4) {
            // For example, {7,0,120,0, 8,0,30,0} gives a duration of 150.
            m_duration += rawdata[i+2];
         }
      }
   }
   
   public int getTargetMethodId() {
      // Reads the first int of rawdata, so rawdata must be non-null and non-empty.
      return m_rawdata[0];
   }

   private static final String[] g_names =
   {
      PROP_ID,
      PROP_DESCRIPTION,
      PROP_DATE,
      PROP_DATESTR,
      PROP_DURATION
   };
   protected String[] getColumnNames()
   {
      return g_names;
   }

   protected String getBandName()
   {
      return super.getBandName();
   }
   /**
    * The id column falls to the default branch, which the superclass answers.
    */
   protected Object getProperty(int colnum)
   {
      Object result = null;
      switch (colnum) {
         case PROPID_DESCRIPTION:
            result = m_description;
            break;
         case PROPID_DATE:
             result = m_date;
             break;
         case PROPID_DATESTR:
             result = m_datestr;
             break;
         case PROPID_DURATION:
             result = Misc.getInteger(m_duration);
             break;
         default:
            result = super.getProperty(colnum);
      }
      return result;
   }

   private static final double US_PER_TICK = 0.838095110385507;

   /**
    * userdata is an Integer column id. Id, date, date string and duration compare by value; any
    * other id, or null userdata, compares descriptions against o2's toString, which for a
    * TimingRun is its description.
    */
   public int compare(QSortCompare o2, Object userdata)
   {
      if (userdata != null) {
         switch (((Integer)userdata).intValue()) {
            case PROPID_ID:
               return m_id - ((TimingRun)o2).m_id;
            case PROPID_DATE:
            case PROPID_DATESTR:
               return m_date.compareTo(((TimingRun)o2).m_date);
            case PROPID_DURATION:
               return m_duration - ((TimingRun)o2).m_duration;
            }
         }
      return m_description.compareTo(o2.toString());
   }
   
   public String toString() {
      return m_description;
   }
   
   /**
    * Clears this class's references before the superclass recycles the node.
    */
   protected void recycle()
   {
      m_datestr = null;
      m_description = null;
      m_date = null;
      super.recycle();
   }

   private static int g_lastid = 0;
}
