package com.syrorio.shr.util;

import java.text.DateFormat;
import java.util.Date;

/**
 * Console debug output prefixed with the current date and time.
 */
    public class ConDebug
    {
        /**
         * Write out the string prefixed with the current time.
         * <br> Precondition: none
         * <br> Postcondition: none
         * @param message The message that we want to associate with current time.
         */
        public static void println(String message)
		{
			System.out.println(nowStr() + ":" + message);
		}

        /**
         * Write out the string prefixed with the current time.
         * <br> Precondition: none
         * <br> Postcondition: none
         * @param message The message that we want to associate with current time.
         */
        public static void print(String message)
		{
			System.out.print(nowStr() + ":" + message);
		}

        /**
         * The shared Date and DateFormat are static, so the calls that use them are synchronized.
         */
        public static synchronized final String formatTime(long when)
        {
			m_now.setTime(when);
			return m_dateFormat.format(m_now);
        }

        private static synchronized String nowStr()
        {
			m_now.setTime(System.currentTimeMillis());
			return m_dateFormat.format(m_now);
		}

         private static synchronized final String formatTime(Date when)
        {
			return m_dateFormat.format(when);
        }


		/**
		 * SHORT date and MEDIUM time in the default locale, fixed when the class loads.
		 */
		private static DateFormat m_dateFormat = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.MEDIUM);
		private static Date m_now = new Date();
    }
