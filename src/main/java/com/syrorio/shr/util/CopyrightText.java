package com.syrorio.shr.util;

/**
 * Routines which return the standard copyright text
 */
public class CopyrightText
{
    /**
     * Return the standard copyright text for stdout
     */
    public static String getCopyrightText()
    {
        // Keep this text identical to the one-line form apart from the two trailing newlines.
        return "Copyright (c) 1997-2003 Northwind Tools Co. All rights reserved.\n\n";
    }

    /**
     * Return the standard copyright text in one line, without the trailing newlines
     */
    public static String getCopyrightTextOneLine()
    {
        return "Copyright (c) 1997-2003 Northwind Tools Co. All rights reserved.";
    }
}
