package com.syrorio.shr.util;

import com.syrorio.rt.util.StringMisc;

/**
 * Class object containing an error description. The data
 * members define the error, including error level, error message, exception,
 * specification description and paragraphs, and the offending tokens. The error
 * description object is immutable.
 */
public class ErrorDesc
{
    /**
     * The levels are distinct bits, but getTypeDescription matches only single values; a
     * combination is reported as "Unknown".
     */
    public static final int ED_LEVEL_WARNING       = 0x01;
    public static final int ED_LEVEL_NON_FATAL     = 0x02;
    public static final int ED_LEVEL_FATAL         = 0x04;
    public static final int ED_LEVEL_CATASTROPHIC  = 0x08;

    // Class data members

    private int      m_level;      // Level of the error (one of the ED_LEVEL_* values)
    private String   m_message;    // The error description message
    private Throwable m_th;
    private String   m_specDesc;   // The specification description
    private String[] m_paragraphs; // The specification paragraphs
    private String[] m_offender;   // A list of tokens which caused the error

    /**
     * Constructor
     * @param level Level of the error (one of the ED_LEVEL_* values)
     * @param message The error description message
     * @param th An exception thrown in test, or null
     * @param specDesc The specification description, or null
     * @param paragraphs The specification paragraphs, or null
     * @param offender A list of tokens that caused the error, or null.
     */
    public ErrorDesc(
        int      level,
        String   message,
        Throwable th,
        String   specDesc,
        String[] paragraphs,
        String[] offender
        )
    {
        m_level   = level;
        m_message = message;
        m_th      = th;
        m_specDesc = specDesc;

        //  Copy paragraph handling to avoid potential change to original
        if (paragraphs != null)
        {
            m_paragraphs = new String[paragraphs.length];
            System.arraycopy(paragraphs, 0, m_paragraphs, 0, paragraphs.length);
        }

        //  Copy offender handling to avoid potential change to original
        if (offender != null)
        {
            m_offender = new String[offender.length];
            System.arraycopy(offender, 0, m_offender, 0, offender.length);
        }
    }

    /**
     * Constructor
     * @param level Level of the error (one of the ED_LEVEL_* values)
     * @param message The error description message
     * @param th An exception thrown in test, or null
     * @param specDesc The specification description
     * @param paragraph The specification paragraph
     * @param offender A list of tokens that caused the error, or null.
     */
    public ErrorDesc(
        int      level,
        String   message,
        Throwable th,
        String   specDesc,
        String   paragraph,
        String[] offender
        )
    {
        // Convert paragraph to an array
        this(level, message, th, specDesc, StringMisc.toStringArray(paragraph), offender);
    }

    /**
     * Constructor
     * @param level Level of the error (one of the ED_LEVEL_* values)
     * @param message The error description message
     * @param th An exception thrown in test, if applicable
     * @param offender A list of tokens that caused the error, or null.
     */
    public ErrorDesc(int level, String message, Throwable th, String offender[])
    {
        // The cast selects the array constructor; a bare null would be ambiguous between the
        // String and String[] overloads.
        this(level, message, th, null, (String[])null, offender);
    }

    /**
     * Constructor
     * @param level Level of the error (one of the ED_LEVEL_* values)
     * @param message The error description message
     * @param offender A list of tokens that caused the error, or null.
     */
    public ErrorDesc(int level, String message, String[] offender)
    {
        this(level, message, null, null, (String[])null, offender);
    }

    /**
     * Get level of error; the value is one of the ED_LEVEL_* values
     */
    public int getLevel()
    {
        return m_level;
    }

    /**
     * Get error description message
     */
    public String getMessage()
    {
        return m_message;
    }

    /**
     * Get exception thrown in test which encountered error
     */
    public Throwable getThrowable()
    {
        return m_th;
    }

    /**
     * Get specification description (e.g., "Concurrency")
     */
    public String getSpecDesc()
    {
        return m_specDesc;
    }


    /**
     * Get specification paragraphs (e.g., "Section 5.4, table 5-2")
     */
    public String[] getParagraphs()
    {
        // Returns the internal array itself, so callers can alter it despite the copy in the
        // constructor.
        return m_paragraphs;
    }

    /**
     * Get list of tokens that caused the error, such as an interface name or a
     * method description
     */
    public String[] getOffender()
    {
        // Null is returned both for no offender list and for one whose first entry is null, never
        // an empty array.
        String[] result = null;

        // The offender list may end in null entries; only the entries
        // before the first null are returned

        if (m_offender != null)
        {
            int count = 0;

            //  Count non-null elements
            for (int i=0; i<m_offender.length; i++)
            {
                if (m_offender[i] == null)
                    break;

                count++;
            }

            //  Populate results if not empty
            if (count != 0)
            {
                result = new String[count];
                System.arraycopy(m_offender, 0, result, 0, count);
            }
        }

        //  All done
        return result;
    }

    // Handy descriptors

    /**
     * Description of error.
     */
    public String getSummaryString()
    {
        String str = "---------------------------- Error Description ----------------------------\n";
        str += "Type: " + getTypeDescription(m_level) + "\n";
        str += "Message: " + m_message + "\n";
        // Prints the whole stored array, so entries after a null still appear here although
        // getOffender omits them.
        str += "Offender: " + arrayToStringDescr(m_offender) + "\n";
        if (m_th != null)
            str += "Exception: " + m_th.getMessage() + "\n";
        if (m_specDesc != null)
            str += "Spec: " + m_specDesc + "\n";
        if (m_paragraphs != null)
            str += "Par.: " + arrayToStringDescr(m_paragraphs) + "\n";
        str += "---------------------------------------------------------------------------\n";
        return str;
    }

    /**
     * Gets the "long" version of the level description, e.g. "Warning" for
     * ED_LEVEL_WARNING, etc.
     * @param type the error type
     * @return "long-form" of type, including "Unknown" for unknown types
     */
    protected String getTypeDescription(int type)
    {
        String descr = "Unknown";
        switch(type)
        {
            case ED_LEVEL_WARNING:
                descr = "Warning";
                break;
            case ED_LEVEL_NON_FATAL:
                descr = "Non-fatal error";
                break;
            case ED_LEVEL_FATAL:
                descr = "Fatal error";
                break;
            case ED_LEVEL_CATASTROPHIC:
                descr = "Catastrophic error";
                break;
        }
        return descr;
    }
    /**
     * Return a "; "-joined combination of the non-null elements in the array.
     * @param arr array to join
     * @return "combined" string, or "None" if the array is null or empty
     */
    private String arrayToStringDescr(String[] arr)
    {
        String descr = "None";
        if ((arr != null) && (arr.length > 0))
        {
            // The first element is used as is, so a null first element prints as "null", while
            // later nulls are skipped.
            descr = arr[0];
            for(int i=1;i<arr.length;i++)
            {
                if (arr[i] != null)
                    descr += "; " + arr[i];
            }
        }
        return descr;
    }
}
