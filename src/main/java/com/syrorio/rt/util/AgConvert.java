/*
 * Converts values between Java wrapper types, strings, byte arrays, JDBC Blob/Clob and the
 * java.sql date and time types, mostly returning null rather than throwing when the input is null
 * or cannot be converted. Each typed toX method walks a chain of instanceof checks, and text that
 * depends on a Locale or pattern is handed to AgParse or AgFormat. toClassInstance dispatches on a
 * target Class and toType on a one-letter code, both to the same typed methods. equals uses
 * CONVERT_PRECEDENCE to decide which operand to convert before comparing. The static Class fields
 * are a lazily filled cache shared by the precedence table and toClassInstance.
 */
package com.syrorio.rt.util;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Locale;
import java.util.Vector;

/**
 * Holds only static members; every method is callable without an instance.
 */
public class AgConvert {

	/**
	 * Lower index wins in equals: when two operands differ in class, the one whose class sits
	 * later here is converted to the other's class. Each entry also fills the matching cache field
	 * as a side effect. Those fields have no initializers of their own, so the values assigned
	 * here survive class initialization.
	 */
	private static final Class[] CONVERT_PRECEDENCE = {
		AgConvert.classTimestamp == null? AgConvert.classTimestamp = loadClass("java.sql.Timestamp") : AgConvert.classTimestamp,
		AgConvert.classTime == null? AgConvert.classTime = loadClass("java.sql.Time") : AgConvert.classTime,
		AgConvert.classDate == null? AgConvert.classDate = loadClass("java.sql.Date") : AgConvert.classDate,
		AgConvert.classBigDecimal == null? AgConvert.classBigDecimal = loadClass("java.math.BigDecimal") : AgConvert.classBigDecimal,
		AgConvert.classDouble == null? AgConvert.classDouble = loadClass("java.lang.Double") : AgConvert.classDouble,
		AgConvert.classFloat == null? AgConvert.classFloat = loadClass("java.lang.Float") : AgConvert.classFloat,
		AgConvert.classBigInteger == null? AgConvert.classBigInteger = loadClass("java.math.BigInteger") : AgConvert.classBigInteger,
		AgConvert.classLong == null? AgConvert.classLong = loadClass("java.lang.Long") : AgConvert.classLong,
		AgConvert.classInteger == null? AgConvert.classInteger = loadClass("java.lang.Integer") : AgConvert.classInteger,
		AgConvert.classShort == null? AgConvert.classShort = loadClass("java.lang.Short") : AgConvert.classShort,
		AgConvert.classByte == null? AgConvert.classByte = loadClass("java.lang.Byte") : AgConvert.classByte,
		AgConvert.classBoolean == null? AgConvert.classBoolean = loadClass("java.lang.Boolean") : AgConvert.classBoolean,
		AgConvert.classString == null? AgConvert.classString = loadClass("java.lang.String") : AgConvert.classString
	};

    /**
     * Cache of Class objects loaded by name on first use; a null field is loaded again by
     * whichever expression reads it next, so the order in which fields are filled does not matter.
     */
    static Class classBoolean;
    static Class classString;
    static Class classClob;
    static Class classBlob;
    static Class classInteger;
    static Class classShort;
    static Class classByte;
    static Class classLong;
    static Class classDouble;
    static Class classFloat;
    static Class classBigDecimal;
    static Class classDate;
    static Class classTime;
    static Class classTimestamp;
    static Class classUUID;
    static Class classBigInteger;

protected AgConvert(){	//No instantiation.
}


	public static String toString(Object obj) {
		return toString(obj, null, null);
	}


	public static String toString(Object obj, Locale loc) {
		return toString(obj, loc, null);
	}


	/**
	 * Strings are returned as is and other types are turned into text by their kind. Number and
	 * date types go through AgFormat only when a Locale (or, for dates, a pattern) is supplied;
	 * everything else ends at obj.toString().
	 */
	public static String toString(Object obj, Locale loc, String pattern) {
		if (obj == null)
			return null;

		if (obj instanceof String)
			return (String)obj;

		// Byte arrays are decoded as UTF-8, the same charset toByteArray uses to encode strings.
		if (obj instanceof byte[]) {
			try {
				return new String((byte[])obj, "UTF8");
			}
			catch (UnsupportedEncodingException e) {
				return null;
			}
		}

		if (obj instanceof Clob) {
			try {
				Clob c = (Clob)obj;
				// JDBC positions start at 1, so getSubString(1, length) reads the whole value; a
				// value longer than an int can index yields null.
				if (c.length() > Integer.MAX_VALUE)
					return null;

				return c.getSubString(1, (int)c.length());
			}
			catch (SQLException e) {
				return null;
			}
		}

		if (obj instanceof Blob) {
			try {
				Blob b = (Blob)obj;
				// A Blob too long for an int length yields an empty string, while read errors
				// yield null; the bytes are decoded as UTF-8.
				if (b.length() > Integer.MAX_VALUE)
					return "";

				byte[] data = b.getBytes(1, (int)b.length());
				return new String(data, "UTF8");
			}
			catch (SQLException e) {
				return null;
			}
			catch (UnsupportedEncodingException e) {
				return null;
			}
		}

		// Without a Locale, doubles and floats skip AgFormat and use their own toString, so the
		// pattern is ignored for them.
		if ((obj instanceof Double || obj instanceof Float) && loc != null)
			return AgFormat.format(obj, null, -1, -1, loc, pattern);

		if ((obj instanceof Date || obj instanceof Time || obj instanceof Timestamp) && (loc != null || pattern != null))
			return AgFormat.format(obj, null, -1, -1, loc, pattern);

		// The format keeps exactly the value's scale in optional digits: scale 2 gives "#.##",
		// scale 0 gives "#".
		if (obj instanceof BigDecimal && loc != null){
			BigDecimal bd = (BigDecimal)obj;
			int places = bd.scale();
			String fmtString;
			if (places != 0){
				fmtString = "#.";
				while (places-- > 0)
					fmtString = fmtString + "#";
			}
			else
				fmtString = "#";
			return AgFormat.format(obj, fmtString, -1, -1, loc, pattern);
		}

		return obj.toString();
	}


	public static Integer toInteger(Object obj) {
		return toInteger(obj, null);
	}


	/**
	 * Non-empty strings are parsed as plain decimal integers, so "12.5" or "1,000" give null.
	 * Other Numbers are truncated by intValue (Double 3.9 gives 3), a Character gives its char
	 * code, and Boolean maps to Misc.ONE or Misc.ZERO.
	 */
	public static Integer toInteger(Object obj, Locale loc) {
		if (obj == null)
			return null;
		else if (obj instanceof Integer)
			return (Integer)obj;
		else if (isNonEmptyString(obj)) {
			try {
				return new Integer((String)obj);
			}
			catch (NumberFormatException nfe) {
				return null;
			}
		}
		else if (obj instanceof Number)
			return Misc.getInteger(((Number)obj).intValue());
		else if (obj instanceof Character)
			return Misc.getInteger(((Character)obj).charValue());
		else if (obj instanceof Boolean)
			return ((Boolean)obj).booleanValue() ? Misc.ONE : Misc.ZERO;
		else
			return null;
	}


	public static Short toShort(Object obj) {
		return toShort(obj, null);
	}


	public static Short toShort(Object obj, Locale loc) {
		Integer i = toInteger(obj, loc);
		if (i == null)
			return null;

		// Keeps the low 16 bits instead of clamping: 70000 is 0x11170, masked to 0x1170, giving
		// 4464.
		return new Short((short)(i.intValue() & 0xFFFF));
	}


	public static Byte toByte(Object obj) {
		return toByte(obj, null);
	}


	public static Byte toByte(Object obj, Locale loc) {
		Integer i = toInteger(obj, loc);
		if (i == null)
			return null;

		// Clamps into the byte range before narrowing: 300 gives 127 and -200 gives -128.
		return new Byte((byte)Math.max(Byte.MIN_VALUE, Math.min(i.intValue(), Byte.MAX_VALUE)));
	}


	public static Character toChar(Object obj) {
		return toChar(obj, null);
	}


	public static Character toChar(Object obj, Locale loc) {
		Integer i = toInteger(obj, loc);
		if (i == null)
			return null;

		// Clamps into 0..65535, so negative integers give char 0.
		return new Character((char)Math.max(Character.MIN_VALUE, Math.min(i.intValue(), Character.MAX_VALUE)));
	}


	public static Long toLong(Object obj) {
		return toLong(obj, null);
	}


	/**
	 * Unlike toInteger, a Character is not handled and gives null; strings such as "3.5" fail Long
	 * parsing and give null.
	 */
	public static Long toLong(Object obj, Locale loc) {
		if (obj == null)
			return null;
		else if (obj instanceof Long)
			return (Long)obj;
		else if (isNonEmptyString(obj)) {
			try {
				return new Long((String)obj);
			}
			catch (NumberFormatException nfe) {
				return null;
			}
		}
		else if (obj instanceof Number)
			return new Long(((Number)obj).longValue());
		else if (obj instanceof Boolean)
			return new Long(((Boolean)obj).booleanValue() ? 1 : 0);
		else
			return null;
	}


	public static Double toDouble(Object obj) {
		return toDouble(obj, null);
	}


	public static Double toDouble(Object obj, Locale loc) {
		if (obj == null)
			return null;
		else if (obj instanceof Double)
			return (Double)obj;
		else if (isNonEmptyString(obj)) {
			try {
				// With no Locale the standard Double parser is used; otherwise AgParse does
				// locale-aware parsing. Only NumberFormatException is caught here, so any other
				// exception from AgParse reaches the caller.
				if (loc == null)
					return new Double((String)obj);

				return (Double)AgParse.parse(AgParse.TYPE_DOUBLE, (String)obj, null, -1, -1, loc, null);	//Use Locale-specific logic.
			}
			catch (NumberFormatException nfe) {
				return null;
			}
		}
		else if (obj instanceof Number)
			return new Double(((Number)obj).doubleValue());
		else if (obj instanceof Boolean)
			return new Double(((Boolean)obj).booleanValue() ? 1.0D : 0.0D);
		else
			return null;
	}


	public static Float toFloat(Object obj) {
		return toFloat(obj, null);
	}


	public static Float toFloat(Object obj, Locale loc) {
		if (obj == null)
			return null;
		else if (obj instanceof Float)
			return (Float)obj;
		else if (isNonEmptyString(obj)) {
			try {
				if (loc == null)
					return new Float((String)obj);

				// Parsed as a double first and then narrowed, so digits beyond float precision are
				// lost.
				Double dObj = (Double)AgParse.parse(AgParse.TYPE_DOUBLE, (String)obj, null, -1, -1, loc, null);	//Use Locale-specific logic.
				return new Float(dObj.floatValue());
			}
			catch (NumberFormatException nfe) {
				return null;
			}
		}
		else if (obj instanceof Number)
			return new Float(((Number)obj).floatValue());
		else if (obj instanceof Boolean)
			return new Float(((Boolean)obj).booleanValue() ? 1.0F : 0.0F);
		else
			return null;
	}


	public static BigDecimal toBigDecimal(Object obj) {
		return toBigDecimal(obj, null);
	}


	/**
	 * Booleans give 1 or 0; integral Numbers not matched earlier (Integer, Long, Short, Byte) go
	 * through longValue, and strings are parsed by AgParse with the given Locale, any exception
	 * yielding null.
	 */
	public static BigDecimal toBigDecimal(Object obj, Locale loc) {
		if (obj == null)
			return null;
		else if (obj instanceof BigDecimal)
			return (BigDecimal)obj;
		else if (obj instanceof Boolean)
			return new BigDecimal(((Boolean)obj).booleanValue() ? 1.0D : 0.0D);
		else if (obj instanceof Double || obj instanceof Float){
			try {
				// Going through the decimal text of the double keeps what it prints: Double 0.1
				// becomes 0.1 instead of the long binary expansion new BigDecimal(double) gives.
				// Locale.US is fixed because Double.toString always writes a dot.
				return (BigDecimal)AgParse.parse(AgParse.TYPE_BIGDECIMAL, obj.toString(), null, -1, -1, Locale.US, null);
			}
			catch (Exception pe) {
				return new BigDecimal(((Number)obj).doubleValue());
			}
		}
		else if (obj instanceof BigInteger)
			return new BigDecimal((BigInteger)obj);
		else if (isNonEmptyString(obj)) {
			try {
				BigDecimal bd = (BigDecimal)AgParse.parse(AgParse.TYPE_BIGDECIMAL, (String)obj, null, -1, -1, loc, null);	//Use Locale-specific logic.
				return bd;
			}
			catch (Exception pe) {
				return null;
			}
		}
		else if (obj instanceof Number)
			return BigDecimal.valueOf(((Number)obj).longValue());
		else
			return null;
	}


	public static Boolean toBoolean(Object obj) {
		return toBoolean(obj, null);
	}


	public static Boolean toBoolean(Object obj, Locale loc) {
		if (obj == null)
			return null;
		else if (obj instanceof Boolean)
			return (Boolean)obj;
		else if (obj instanceof String) {
			String s = (String)obj;
			// Only "false" (any case) and "0" are false; every other string, including "" and
			// "no", is true.
			return (s.equalsIgnoreCase("false") || s.equals("0")) ? Boolean.FALSE : Boolean.TRUE;
		}
		else if (obj instanceof BigInteger)
			return Misc.getBoolean(((BigInteger)obj).signum() != 0);
		else if (obj instanceof BigDecimal)
			return Misc.getBoolean(((BigDecimal)obj).signum() != 0);
		else if (obj instanceof Double)
			return Misc.getBoolean(((Double)obj).doubleValue() != 0.0D);
		else if (obj instanceof Float)
			return Misc.getBoolean(((Float)obj).floatValue() != 0.0F);
		else if (obj instanceof Number)
			return Misc.getBoolean(((Number)obj).longValue() != 0);
		else
			return null;
	}


	public static Blob toBlob(Object obj) {
		return toBlob(obj, null);
	}


	public static Blob toBlob(Object obj, Locale loc) {
		if (obj == null)
			return null;
		else if (obj instanceof Blob)
			return (Blob)obj;
		else {
			// Non-Blob values are serialized by toByteArray with the same Locale and wrapped in
			// the runtime's own Blob class.
			byte[] data = toByteArray(obj, loc);
			return new com.syrorio.rt.sql.Blob(data);
		}
	}


	public static Clob toClob(Object obj) {
		return toClob(obj, null);
	}


	public static Clob toClob(Object obj, Locale loc) {
		if (obj == null)
			return null;
		else if (obj instanceof Clob)
			return (Clob)obj;
		else if (obj instanceof String)
			return new com.syrorio.rt.sql.Clob((String)obj);
		else {
			// Goes through toString, which gives null for unreadable Blob or Clob input; that null
			// is passed on to the Clob constructor.
			String s = toString(obj, loc);
			return new com.syrorio.rt.sql.Clob(s);
		}
	}


	public static Date toSqlDate(Object obj) {
		return toSqlDate(obj, null, null);
	}


	public static Date toSqlDate(Object obj, Locale loc) {
		return toSqlDate(obj, loc, null);
	}


	public static Date toSqlDate(Object obj, Locale loc, String pattern) {
		if (obj == null)
			return null;
		else if (obj instanceof Date)
			return (Date)obj;
		else if (obj instanceof java.util.Date)
			return new Date(((java.util.Date)obj).getTime());
		else if (isNonEmptyString(obj)) {
			try {
				// Strings are parsed by AgParse using the Locale and pattern; any parse exception
				// becomes null. The Time and Timestamp converters below follow the same three
				// steps.
				Date sqlDate = (Date)AgParse.parse(AgParse.TYPE_DATE, (String)obj, null, -1, -1, loc, pattern);
				return sqlDate;
			}
			catch (Exception pe) {
				return null;
			}
		}
		else
			return null;
	}


	public static Time toTime(Object obj) {
		return toTime(obj, null, null);
	}


	public static Time toTime(Object obj, Locale loc) {
		return toTime(obj, loc, null);
	}


	public static Time toTime(Object obj, Locale loc, String pattern) {
		if (obj == null)
			return null;
		else if (obj instanceof Time)
			return (Time)obj;
		else if (obj instanceof java.util.Date)
			return new Time(((java.util.Date)obj).getTime());
		else if (isNonEmptyString(obj)) {
			try {
				Time sqlTime = (Time)AgParse.parse(AgParse.TYPE_TIME, (String)obj, null, -1, -1, loc, pattern);
				return sqlTime;
			}
			catch (Exception pe) {
				return null;
			}
		}
		else
			return null;
	}


	public static Timestamp toTimestamp(Object obj) {
		return toTimestamp(obj, null, null);
	}


	public static Timestamp toTimestamp(Object obj, Locale loc) {
		return toTimestamp(obj, loc, null);
	}


	public static Timestamp toTimestamp(Object obj, Locale loc, String pattern) {
		if (obj == null)
			return null;
		else if (obj instanceof Timestamp)
			return (Timestamp)obj;
		else if (obj instanceof java.util.Date)
			return new Timestamp(((java.util.Date)obj).getTime());
		else if (isNonEmptyString(obj)) {
			try {
				Timestamp sqlTimestamp = (Timestamp)AgParse.parse(AgParse.TYPE_TIMESTAMP, (String)obj, null, -1, -1, loc, pattern);
				return sqlTimestamp;
			}
			catch (Exception pe) {
				return null;
			}
		}
		else
			return null;
	}


	private static UUID toUUID(Object obj) {
		if (obj == null)
			return UUID.generate();
		else if (obj instanceof UUID)
			return (UUID)obj;
		else {
			try {
				// Strings and byte arrays are handed to UUID factory methods; exceptions from them
				// are swallowed so the fixed fallback below is returned instead.
				if (obj instanceof String)
					return UUID.generateUUIDFromString((String)obj);
				else if (obj instanceof byte[])
					return UUID.generateUUIDFromByteArray((byte[])obj);
			}
			catch (Exception e) {
			}
			return new UUID(0L, 0L);
		}
	}


	public static byte[] toByteArray(Object obj) {
		return toByteArray(obj, null);
	}


	public static byte[] toByteArray(Object obj, Locale loc) {
		if (obj == null)
			return null;
		else if (obj instanceof byte[])
			return (byte[])obj;

		if (obj instanceof String) {
			byte[] data = null;
			try {
				// Strings are encoded as UTF-8, matching the decoding in toString.
				data = ((String)obj).getBytes("UTF8");
			}
			catch (UnsupportedEncodingException e) {
				return null;
			}
			return data;
		}
		else {
			//Convert primitive object to a byte array.
			ByteBufferOutputStream bbos = null;
			// DataOutputStream writes big-endian: Integer 1 becomes 00 00 00 01 (4 bytes), Long
			// and Double take 8 bytes, Float 4, Boolean 1. A type not listed writes nothing, so
			// the result holds no bytes.
			DataOutputStream dos = null;
			try {
				bbos = new ByteBufferOutputStream();
				dos = new DataOutputStream(bbos);
				if (obj instanceof Integer)
					dos.writeInt(((Integer)obj).intValue());
				else if (obj instanceof Long)
					dos.writeLong(((Long)obj).longValue());
				else if (obj instanceof Double)
					dos.writeDouble(((Double)obj).doubleValue());
				else if (obj instanceof Float)
					dos.writeFloat(((Float)obj).floatValue());
				else if (obj instanceof Boolean)
					dos.writeBoolean(((Boolean)obj).booleanValue());
			}
			catch (Exception e) {
				return null;
			}
			finally {
				try {
					// Closing dos also closes the underlying stream; if construction failed, dos
					// is still null and the resulting exception is ignored here.
					dos.close();	//Automatically also closes bbos.
				}
				catch (Exception e) {
					//Ignore.
				}
			}
			return bbos.toByteArray();
		}
	}


	public static byte[] serializableToByteArray(Serializable macroObject) throws IOException {
		ByteBufferOutputStream byteStream = new ByteBufferOutputStream();
		ObjectOutputStream objectStream = new ObjectOutputStream(byteStream);
		objectStream.writeObject(macroObject);
		// ObjectOutputStream buffers data internally, so without this flush the byte stream could
		// miss the tail of the serialized object.
		objectStream.flush();
		return byteStream.toByteArray();
	}


	public static String[] toStringArray(Vector v) {
		int sz = v.size();
		String[] result = new String[sz];

		try {
			// A null element throws NullPointerException, which is not caught; only an index error
			// ends in null.
			for (int i = 0; i < sz; i++)
				result[i] = v.elementAt(i).toString();
		}
		catch (ArrayIndexOutOfBoundsException e1) {
			return null;
		}

		return result;
	}


	public static Object toClassInstance(Object obj, Class returnClass) {
		return toClassInstance(obj, returnClass, null, null);
	}


	public static Object toClassInstance(Object obj, Class returnClass, Locale loc) {
		return toClassInstance(obj, returnClass, loc, null);
	}


	public static Object toClassInstance(Object obj, Class returnClass, Locale loc, String pattern) {
		if (returnClass == null || obj == null)
			return null;

		// Any value already of the requested class or a subclass is returned unchanged, so asking
		// for Object returns obj itself.
		if (returnClass.isAssignableFrom(obj.getClass()))
			return obj;

		// Classes are matched exactly, so a supertype such as Number or java.util.Date falls
		// through to null. Text targets get only the Locale; the pattern reaches only the date,
		// time and timestamp converters.
		if (returnClass.equals(classBoolean == null? classBoolean = loadClass("java.lang.Boolean") : classBoolean))
			return toBoolean(obj, loc);
		else if (returnClass.equals(classString == null? classString = loadClass("java.lang.String") : classString))
			return toString(obj, loc);
		else if (returnClass.equals(classClob == null? classClob = loadClass("java.sql.Clob") : classClob))
			return toClob(obj, loc);
		else if (returnClass.equals(classBlob == null? classBlob = loadClass("java.sql.Blob") : classBlob))
			return toBlob(obj, loc);
		else if (returnClass.equals(classInteger == null? classInteger = loadClass("java.lang.Integer") : classInteger))
			return toInteger(obj, loc);
		else if (returnClass.equals(classShort == null? classShort = loadClass("java.lang.Short") : classShort))
			return toShort(obj, loc);
		else if (returnClass.equals(classByte == null? classByte = loadClass("java.lang.Byte") : classByte))
			return toByte(obj, loc);
		else if (returnClass.equals(classLong == null? classLong = loadClass("java.lang.Long") : classLong))
			return toLong(obj, loc);
		else if (returnClass.equals(classDouble == null? classDouble = loadClass("java.lang.Double") : classDouble))
			return toDouble(obj, loc);
		else if (returnClass.equals(classFloat == null? classFloat = loadClass("java.lang.Float") : classFloat))
			return toFloat(obj, loc);
		else if (returnClass.equals(classBigDecimal == null? classBigDecimal = loadClass("java.math.BigDecimal") : classBigDecimal))
			return toBigDecimal(obj, loc);
		else if (returnClass.equals(classBigInteger == null? classBigInteger = loadClass("java.math.BigInteger") : classBigInteger))
			return toBigIntegerExact(obj, loc);
		else if (returnClass.equals(classDate == null? classDate = loadClass("java.sql.Date") : classDate))
			return toSqlDate(obj, loc, pattern);
		else if (returnClass.equals(classTime == null? classTime = loadClass("java.sql.Time") : classTime))
			return toTime(obj, loc, pattern);
		else if (returnClass.equals(classTimestamp == null? classTimestamp = loadClass("java.sql.Timestamp") : classTimestamp))
			return toTimestamp(obj, loc, pattern);
		else if (returnClass.equals(classUUID == null? classUUID = loadClass("com.syrorio.rt.util.UUID") : classUUID))
			return toUUID(obj);
		else if (returnClass.isArray() && returnClass.getComponentType().equals(Byte.TYPE))
			return toByteArray(obj, loc);

		// Reached for every class not listed above, such as Character.
		return null;
	}


	private static boolean isNonEmptyString(Object obj) {
		return obj instanceof String && ((String)obj).length() > 0;
	}


	/**
	 * Fractions make toBigIntegerExact throw: "2.5" gives null, while "2.0" gives 2.
	 */
	private static BigInteger toBigIntegerExact(Object obj, Locale loc) {
		BigDecimal bd = toBigDecimal(obj, loc);
		try {
			return bd == null ? null : bd.toBigIntegerExact();
		}
		catch (ArithmeticException e) {
			return null;
		}
	}


	public static int toInt(Object inObj) {
		return toPrimitiveInteger(inObj);
	}


	/**
	 * The primitive converters below call the Locale-free converters and map null to 0, false or
	 * char 0, so "abc" and null both give 0.
	 */
	public static int toPrimitiveInteger(Object inObj) {
		Integer i = toInteger(inObj);
		if (i == null)
			return 0;

		return i.intValue();
	}


	public static boolean toPrimitiveBoolean(Object inObj) {
		Boolean b = toBoolean(inObj);
		if (b == null)
			return false;

		return b.booleanValue();
	}


	public static double toPrimitiveDouble(Object inObj) {
		Double d = toDouble(inObj);
		if (d == null)
			return 0.0D;

		return d.doubleValue();
	}


	public static long toPrimitiveLong(Object inObj) {
		Long l = toLong(inObj);
		if (l == null)
			return 0;

		return l.longValue();
	}


	public static float toPrimitiveFloat(Object inObj) {
		Float f = toFloat(inObj);
		if (f == null)
			return 0.0F;

		return f.floatValue();
	}


	public static byte toPrimitiveByte(Object inObj) {
		Byte b = toByte(inObj);
		if (b == null)
			return 0;

		return b.byteValue();
	}


	public static char toPrimitiveCharacter(Object inObj) {
		Character c = toChar(inObj);
		if (c == null)
			return (char)0;

		return c.charValue();
	}


	public static char toPrimitiveChar(Object inObj) {
		return toPrimitiveCharacter(inObj);
	}


	public static Object toType(Object obj, char toType) {
		return toType(obj, toType, null, null);
	}


	public static Object toType(Object obj, char toType, Locale toLoc) {
		return toType(obj, toType, toLoc, null);
	}


	public static Object toType(Object obj, char toType, Locale toLoc, String pattern) {
		// Null input returns null before the switch, so an unknown code only throws when a value
		// is given.
		if (obj == null)
			return null;

		switch (toType) {
				case 'B':	//Byte
					return toByte(obj, toLoc);
				case 'D':	//java.sql.Date
					return toSqlDate(obj, toLoc, pattern);
				case 'N':	//Number type.
					return toBigDecimal(obj, toLoc);
				case 'S':	//String
					return toString(obj, toLoc);
				case 'T':	//java.sql.Timestamp
					return toTimestamp(obj, toLoc, pattern);
				case 'U':	//UUID
					return toUUID(obj);
				case 'Z':	//java.sql.Clob
					return toClob(obj, toLoc);
				case 'b':	//Boolean
					return toBoolean(obj, toLoc);
				case 'd':	//Double
					return toDouble(obj, toLoc);
				case 'f':	//Float
					return toFloat(obj, toLoc);
				case 'i':	//Integer
					return toInteger(obj, toLoc);
				case 'l':	//Long
					return toLong(obj, toLoc);
				case 's':	//Short
					return toShort(obj, toLoc);
				case 't':	//java.sql.Time
					return toTime(obj, toLoc, pattern);
				case 'y':	//byte[]
					return toByteArray(obj, toLoc);
				case 'z':	//java.sql.Blob
					return toBlob(obj, toLoc);
				default:
					// Codes are case-sensitive: 'D' is java.sql.Date and 'd' is Double.
					throw new IllegalArgumentException("Unhandled type " + toType + " in AgConvert.toType().");
		}
	}


	public static boolean equals(Object left, Object right) {
		return equals(left, right, null, null);
	}


	public static boolean equals(Object left, Object right, Locale loc) {
		return equals(left, right, loc, null);
	}


	public static boolean equals(Object left, Object right, Locale loc, String pattern) {
		// True only when both are null; one null and one value are never equal.
		if (left == null || right == null)
			return left == right;

		Class leftClass = left.getClass();
		Class rightClass = right.getClass();

		//Unless the two classes are the same, convert the operand whose class comes later in
		//CONVERT_PRECEDENCE into the class of the other one.
		if (!leftClass.equals(rightClass)) {
			// Example: Integer 5 against String "5": Integer sits at index 8 and String at 12, so
			// the string is converted with toInteger before comparing. If neither class is in the
			// table, both get 9999 and left is converted to right's class, giving null unless
			// toClassInstance handles that class.
			if (getClassPrecedence(leftClass) < getClassPrecedence(rightClass))
				right = toClassInstance(right, leftClass, loc, pattern);
			else
				left = toClassInstance(left, rightClass, loc, pattern);
		}

		// Conversion can yield null, hence the null test. new BigDecimal("1.0") compared with
		// Integer 1 converts the Integer to BigDecimal 1; compareTo gives 0, whereas equals would
		// see scales 1 and 0 and say false.
		if (left instanceof BigDecimal && right != null)	//compareTo() ignores the scale, unlike equals().
			return ((Comparable)(BigDecimal)left).compareTo(right) == 0;

		return Misc.equals(left, right);
	}


	private static int getClassPrecedence(Class c) {
		for (int i=0; i<CONVERT_PRECEDENCE.length; i++) {
			// isAssignableFrom also matches subclasses, so a subclass of a listed type gets that
			// type's precedence.
			if (CONVERT_PRECEDENCE[i].isAssignableFrom(c))
				return i;
		}
		// Any unlisted class ranks after all listed ones.
		return 9999;	//Class not in CONVERT_PRECEDENCE.
	}

//Primitive Conversions

	 public static Object toObject(Object obj) {
		return obj;
	}


	 public static Object toObject(boolean b) {
		return new Boolean(b);
	}


	 public static Object toObject(byte b) {
		return new Byte(b);
	}


	 public static Object toObject(char c) {
		return new Character(c);
	}


	 public static Object toObject(double d) {
		return new Double(d);
	}


	 public static Object toObject(int i) {
		return new Integer(i);
	}


	 public static Object toObject(float f) {
		return new Float(f);
	}


	 public static Object toObject(long l) {
		return new Long(l);
	}

	/**
	 * ClassNotFoundException is rethrown as an Error, so static initialization and the lazy cache
	 * expressions need no checked-exception handling.
	 */
	static Class loadClass(String className) {
		try {
			return Class.forName(className);
		}
		catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
}
