/*
 * Constants that name each value datatype by a single char, with the char's numeric code or the
 * Java type noted beside it.
 */
package com.syrorio.rt.util;

/**
 * Single-character codes identifying the datatype of a value.
 */
public class DatatypeCodes 
{
	public static final char TYPE_BOOLEAN = 'b';	/* 98	*/
	public static final char TYPE_CHAR = 'c';		/* 99	*/ 
	public static final char TYPE_BYTE = 'B';	/* 66	*/
	public static final char TYPE_SHORT = 's';	/* 115	*/
	public static final char TYPE_INT = 'i';	/* 105	*/
	public static final char TYPE_LONG = 'l';	/* 108	*/
	public static final char TYPE_FLOAT = 'f';	/* 102	*/
	public static final char TYPE_DOUBLE = 'd';	/* 100	*/

	public static final char TYPE_BYTEARRAY = 'y';	/* byte[]	*/
	public static final char TYPE_BLOB = 'z';		/* 122	BLOB	*/
	public static final char TYPE_CLOB = 'Z';		/* 90	CLOB	*/
	public static final char TYPE_STRING = 'S';	/* 83	*/
	public static final char TYPE_DATE = 'D';	/* 68	*/
	public static final char TYPE_TIME = 't';	/* 116	*/
	public static final char TYPE_TIMESTAMP = 'T';	/* 84	*/
	public static final char TYPE_UUID = 'U';		/* 85	*/
	public static final char TYPE_BIGDECIMAL = 'N';	/* 78	<code>java.math.BigDecimal</code>	*/
	public static final char TYPE_LINK = 'L';	/* 76	*/
	public static final char TYPE_OTHER = 'X';	/*  88	*/
	public static final char TYPE_NONE = 'o';	/*  111	*/
	public static final char TYPE_END_OF_ROWS = 'E';	/*  69	*/
	public static final char TYPE_SERVER_EXCEPTION = 'e';	/*  101	*/
	/**
	 * Color and font use the digit chars '0' and '1', not letters.
	 */
	public static final char TYPE_COLOR = '0';	/* 48	*/
	public static final char TYPE_FONT = '1';	/* 49	*/
	/**
	 * Because this shares 'N' with TYPE_BIGDECIMAL, a switch on these codes cannot list both as
	 * separate case labels; Java rejects duplicate case constants.
	 */
	public static final char TYPE_NUMERIC = 'N';	/* 78	same code as TYPE_BIGDECIMAL */
}
