package com.syrorio.rt.util;

import java.text.ParseException;

/**
 * pragma: codeStandard Ago Standard 1
 */


public class AgFormatDesc {

    public static final int STYLE_UNDEFINED    = -1;
    public static final int DATATYPE_UNDEFINED = -1;

    // Data fields.
    private String m_pattern;
    private int m_style1;
    private int m_style2;
    private int m_datatype;
    private int m_parseDatatype;
    
    // Constructors

    /**
     * AgFormatDesc Constructor with a datatype and a style.
     *
     * @param style DEFAULT,SHORT,SHORT4,LONG OR FULL.
     * @param datatype AgDataType.*
     */
    public AgFormatDesc(int style, int datatype) {
        m_style1 = style;
        m_style2 = STYLE_UNDEFINED;
        m_datatype = datatype;
        m_parseDatatype = getParseDatatype(m_datatype); 
    }        
    
    
    /**
     * AgFormatDesc Constructor with a datatype and a pattern.
     *
     * @param pattern a pattern not containing quoted strings to denote literals.. 
     * @param datatype AgDataType.*
     */
    public AgFormatDesc(String pattern, int datatype) {
        m_pattern = pattern;
        m_datatype = datatype;
        m_parseDatatype = getParseDatatype(m_datatype); 
        
        m_style1 = STYLE_UNDEFINED;
        m_style2 = STYLE_UNDEFINED;
    }

    
    /**
     * AgFormatDesc Constructor with only a datatype.
     *
     * @param datatype AgDataType.*
     */
    public AgFormatDesc(int datatype) {
        m_datatype = datatype;
        m_parseDatatype = getParseDatatype(m_datatype); 
        
        m_style1 = STYLE_UNDEFINED;
        m_style2 = STYLE_UNDEFINED;
    }    
        
    
    /**
     * AgFormatDesc Constructor with only a pattern.
     *
     * @param pattern a pattern not containing quoted strings to denote literals.. 
     */
    public AgFormatDesc(String pattern) {
        m_pattern = pattern;

        m_style1 = STYLE_UNDEFINED;
        m_style2 = STYLE_UNDEFINED;
        
        // Pattern-only descriptors have no datatype, so canonicalize returns its input unchanged.
        m_parseDatatype = DATATYPE_UNDEFINED;
        m_datatype      = DATATYPE_UNDEFINED;        
    }
    
    
    /**
     * AgFormatDesc Constructor with a styles and a pattern as input.
     *
     * @param pattern a pattern not containing quoted strings to denote literals.. 
     * @param style1 the main datetime usage style.. one of DEFAULT, SHORT4, SHORT, LONG, FULL.
     * @param style2 ignored for everything except a datetime usage style.  usage same as
     * the above style.
     */
    public AgFormatDesc(String pattern, int style1, int style2) {
        m_pattern  = pattern;
        m_style1   = style1;
        m_style2   = style2;
        
        m_parseDatatype = DATATYPE_UNDEFINED;
        m_datatype      = DATATYPE_UNDEFINED;                    
    }

    
    // Public functions.
    public String canonicalize(String s) throws ParseException {
    	
    	String result;
    	
    	// Descriptors without a datatype pass the text through unchanged.
    	if (m_datatype == DATATYPE_UNDEFINED)
    	    return s;
    	else {

    		try {
				Object obj = AgParse.parse(m_parseDatatype, s, m_pattern, m_style1, m_style2, null, null, null, null);
				
				// A parsed value comes back as its toString text, giving canonical output; a null
				// parse result gives null.
				result = (obj == null) ? null : obj.toString();
    		}
			catch (IllegalArgumentException ex) {
				// not a number - this is okay.
				// for example, a long is declared and the information is a string.
				// this is why we aren't rethrowing it.
				
				result = s;
			}		
    	}    		
    	
    	return result;
    }
    
    
    public Object parse(String s) throws ParseException {
        return AgParse.parse(m_parseDatatype, s, m_pattern, m_style1, m_style2, null, null, null, null);
    }

    
    public String format(Object obj) {
        return AgFormat.format(obj, m_pattern, m_style1, m_style2);
    }

        
    public String getPattern() {
        return m_pattern;
    }

    
    public int getStyle() {
        return m_style1;
    }

    
    public char getDatatype() {
        return (char)m_datatype;
    }
    
    
    /**
     * Convert a datatype into the datatype used for parsing
     */
    
    private static int getParseDatatype(int datatype) {
        int parseDatatype;
        
        switch (datatype) {
             // Byte, short and integer codes all parse as long ('l'), and 'f' parses as double
             // ('d'); other codes pass through.
             case 'B' :
             case 's' :
             case 'i' :	
                 parseDatatype = 'l';	
                 break;                 
                 
             case 'f':	
                 parseDatatype = 'd';
             	 break;
                          
             default : 	
                 parseDatatype = datatype;
        }  
        
        return parseDatatype;
    };    
}
