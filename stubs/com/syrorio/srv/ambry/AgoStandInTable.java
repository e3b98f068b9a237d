/*
 * Part of the stand-in of the application server (see AgoStandInServer): one in-memory table,
 * the query cursors the client reads it through, and the update statements that change it.
 */
package com.syrorio.srv.ambry;

import com.syrorio.rt.util.AmbryInputStream;
import com.syrorio.rt.util.AmbryOutputStream;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;

public class AgoStandInTable
{
	/** The error codes of a refused update, as the client maps them to its exceptions. */
	public static final int INVALID_DATA = 16777217;
	public static final int MISSING_DATA = 16777218;
	public static final int CONCURRENCY = 16777219;

	final String m_name;
	final String[] m_columns;
	/** One Ambry tag per column: i, S, N, d... */
	final String m_types;
	/** Columns that must not be null. */
	final boolean[] m_required;
	final List<Object[]> m_rows = new ArrayList<Object[]>();
	/** The next key an insert gets when its first column is an integer left null. */
	private int m_nextKey = 1;

	/**
	 * @param columns the columns as NAME:TAG, with ! after the tag for a column that must not be
	 *            null, e.g. "ID:i!,NAME:S!,PRICE:N"
	 */
	public AgoStandInTable(String name, String columns)
	{
		m_name = name;
		String[] cols = columns.split(",");
		m_columns = new String[cols.length];
		m_required = new boolean[cols.length];
		StringBuilder types = new StringBuilder();
		for (int i = 0; i < cols.length; i++)
		{
			String[] nt = cols[i].trim().split(":");
			m_columns[i] = nt[0];
			types.append(nt[1].charAt(0));
			m_required[i] = nt[1].endsWith("!");
		}
		m_types = types.toString();
	}

	/** Adds a row given as comma-separated values; an empty value is null. */
	public synchronized void addRow(String values)
	{
		String[] v = values.split(",", -1);
		Object[] row = new Object[m_columns.length];
		for (int i = 0; i < row.length; i++)
			row[i] = v[i].trim().length() == 0 ? null : parse(m_types.charAt(i), v[i].trim());
		if (row[0] instanceof Integer && (Integer)row[0] >= m_nextKey)
			m_nextKey = (Integer)row[0] + 1;
		m_rows.add(row);
	}

	private static Object parse(char type, String text)
	{
		switch (type)
		{
			case 'i': return Integer.valueOf(text);
			case 'l': return Long.valueOf(text);
			case 'd': return Double.valueOf(text);
			case 'N': return new BigDecimal(text);
			case 'b': return Boolean.valueOf(text);
			default: return text;
		}
	}

	public synchronized List<Object[]> rows()
	{
		List<Object[]> copy = new ArrayList<Object[]>();
		for (Object[] row : m_rows)
			copy.add(row.clone());
		return copy;
	}

	int column(String name)
	{
		for (int i = 0; i < m_columns.length; i++)
			if (m_columns[i].equalsIgnoreCase(name))
				return i;
		throw new IllegalArgumentException("No column " + name + " in " + m_name);
	}

	/**
	 * The rows a client reads through one data source call: the filter given to that call, the
	 * expression and order of its last query, and the position of the next row to send.
	 */
	public class Cursor
	{
		private final String m_filter;
		private String m_expression;
		private String m_orderBy;
		private List<Object[]> m_result;
		private int m_pos;

		Cursor(String filter)
		{
			m_filter = filter;
		}

		/** Runs a query metadata request: query, requery or requery-if-closed. */
		public void query(String method, String expression, String orderBy)
		{
			if ("query".equals(method))
			{
				m_expression = expression;
				m_orderBy = orderBy;
			}
			else if ("requery-if-closed".equals(method) && m_result != null)
				return;
			else if (!"requery".equals(method) && !"requery-if-closed".equals(method))
				throw new IllegalArgumentException("Unknown query method " + method);
			List<Object[]> result = new ArrayList<Object[]>();
			synchronized (AgoStandInTable.this)
			{
				for (Object[] row : m_rows)
					if (matches(row, m_filter) && matches(row, m_expression))
						result.add(row.clone());
			}
			if (m_orderBy != null)
				result.sort(order(m_orderBy));
			m_result = result;
			m_pos = 0;
		}

		/** The header: no errors, the types and which columns can be queried and updated. */
		public void writeHeader(AmbryOutputStream out) throws IOException
		{
			out.writeInt(0);
			out.writeLongString(m_name);
			out.writeDatatypes(m_types);
			byte[] updatable = new byte[m_types.length()];
			java.util.Arrays.fill(updatable, (byte)1);
			out.write('y', updatable);
		}

		/** Up to count rows from the position, then the end mark once the last row is sent. */
		public void writeRows(AmbryOutputStream out, int count) throws IOException
		{
			if (m_result == null)
				query("requery", null, null);
			out.writeInt(0);
			for (int n = 0; n < count && m_pos < m_result.size(); n++)
			{
				Object[] row = m_result.get(m_pos++);
				for (int i = 0; i < row.length; i++)
					out.write(m_types.charAt(i), row[i]);
			}
			if (m_pos >= m_result.size())
				out.writeEndOfRows();
		}

		public void writeColumnNames(AmbryOutputStream out) throws IOException
		{
			out.writeInt(0);
			out.writeLongString(m_name);
			out.writeInt(m_columns.length);
			for (String c : m_columns)
				out.writeLongString(c);
		}

		public void close()
		{
			m_result = null;
		}
	}

	public Cursor openCursor(String filter)
	{
		if (filter != null)
			matches(new Object[m_columns.length], filter);	// refuses a bad filter now
		return new Cursor(filter);
	}

	// ---------- updates

	/** A statement the table refuses: the error record sent back. */
	private static class Refused extends Exception
	{
		final String m_rowKey;
		final int m_column;
		final int m_code;

		Refused(String rowKey, int column, int code, String msg)
		{
			super(msg);
			m_rowKey = rowKey;
			m_column = column;
			m_code = code;
		}
	}

	/**
	 * Applies the statements of one update request (version string, then I/U/D/P statements until
	 * the end) all or none, and writes the reply: no errors and the values the server set, or one
	 * error record.
	 */
	public synchronized void update(AmbryInputStream in, AmbryOutputStream out) throws IOException
	{
		in.readLongString();
		List<Object[]> saved = rows();
		ByteArrayOutputStream modBytes = new ByteArrayOutputStream();
		AmbryOutputStream mods = new AmbryOutputStream(modBytes);
		try
		{
			for (;;)
			{
				char op;
				try
				{
					op = in.readChar();
				}
				catch (EOFException e)
				{
					break;
				}
				String key = in.readLongString();
				Object[] main = new Object[m_columns.length];
				for (int i = 0; i < main.length; i++)
					main[i] = in.readObject(m_types.charAt(i));
				if (op == 'I')
				{
					if (main[0] == null && m_types.charAt(0) == 'i')
					{
						main[0] = Integer.valueOf(m_nextKey++);
						mods.writeChar(op);
						mods.writeLongString(key);
						mods.writeShort(1);
						mods.writeShort(0);
						mods.write('i', main[0]);
					}
					check(key, main);
					m_rows.add(main);
					continue;
				}
				Object[] row = find(main);
				if (row == null)
					throw new Refused(key, 0, CONCURRENCY, "Row " + key + " was changed or deleted by another user");
				if (op == 'U')
				{
					Object[] changed = row.clone();
					for (int k = in.readShort(); k > 0; k--)
					{
						int col = in.readShort();
						changed[col] = in.readObject(m_types.charAt(col));
					}
					check(key, changed);
					System.arraycopy(changed, 0, row, 0, row.length);
				}
				else if (op == 'D')
					m_rows.remove(row);
				else if (op != 'P')
					throw new Refused(key, 0, INVALID_DATA, "Unknown statement " + op);
			}
		}
		catch (Refused r)
		{
			m_rows.clear();
			m_rows.addAll(saved);
			out.writeInt(1);
			out.writeError('E', r.m_rowKey, r.m_column, r.m_code, r.getMessage());
			return;
		}
		mods.flush();
		out.writeInt(0);
		out.write(modBytes.toByteArray());
	}

	private void check(String key, Object[] row) throws Refused
	{
		for (int i = 0; i < row.length; i++)
			if (row[i] == null && m_required[i])
				throw new Refused(key, i, MISSING_DATA, m_columns[i] + " needs a value");
	}

	/** The row holding exactly these values. */
	private Object[] find(Object[] values)
	{
		for (Object[] row : m_rows)
		{
			int i = 0;
			while (i < row.length && same(row[i], values[i]))
				i++;
			if (i == row.length)
				return row;
		}
		return null;
	}

	private static boolean same(Object a, Object b)
	{
		if (a instanceof BigDecimal && b instanceof BigDecimal)
			return ((BigDecimal)a).compareTo((BigDecimal)b) == 0;
		return Objects.equals(a, b);
	}

	// ---------- query expressions

	/** The order of an ORDER BY list such as "NAME desc, ID". */
	private Comparator<Object[]> order(String orderBy)
	{
		Comparator<Object[]> result = null;
		for (String part : orderBy.trim().split("\\s*,\\s*"))
		{
			String[] w = part.split("\\s+");
			int col = column(w[0]);
			Comparator<Object[]> c = (a, b) -> compare(a[col], b[col]);
			if (w.length > 1 && w[1].equalsIgnoreCase("desc"))
				c = c.reversed();
			result = (result == null) ? c : result.thenComparing(c);
		}
		return result;
	}

	private static int compare(Object a, Object b)
	{
		if (a == null || b == null)
			return (a == null ? 0 : 1) - (b == null ? 0 : 1);
		if (a instanceof Number && b instanceof Number)
			return new BigDecimal(a.toString()).compareTo(new BigDecimal(b.toString()));
		return a.toString().compareTo(b.toString());
	}

	/**
	 * Whether the row meets a condition: comparisons (= <> != < <= > >= like) of columns, quoted
	 * strings and numbers, joined with and, or, not and parentheses. A null condition meets all.
	 */
	boolean matches(Object[] row, String condition)
	{
		if (condition == null || condition.trim().length() == 0)
			return true;
		Condition c = new Condition(condition, row);
		boolean result = c.or();
		if (c.next() != null)
			throw new IllegalArgumentException("Unexpected " + c.m_token + " in " + condition);
		return result;
	}

	private class Condition
	{
		private final String m_text;
		private final Object[] m_row;
		private int m_pos;
		private String m_token;

		Condition(String text, Object[] row)
		{
			m_text = text;
			m_row = row;
			next();
		}

		/** Moves to the next token and returns the one before it. */
		String next()
		{
			String token = m_token;
			while (m_pos < m_text.length() && Character.isWhitespace(m_text.charAt(m_pos)))
				m_pos++;
			int start = m_pos;
			if (m_pos >= m_text.length())
				m_token = null;
			else
			{
				char ch = m_text.charAt(m_pos++);
				if (ch == '\'')
				{
					// up to the closing quote; two quotes stand for one
					for (;;)
					{
						int quote = m_text.indexOf('\'', m_pos);
						if (quote < 0)
							throw new IllegalArgumentException("Unclosed quote in " + m_text);
						m_pos = quote + 1;
						if (m_pos < m_text.length() && m_text.charAt(m_pos) == '\'')
							m_pos++;
						else
							break;
					}
				}
				else if (Character.isLetterOrDigit(ch) || ch == '_' || ch == '.' || ch == '-')
				{
					while (m_pos < m_text.length() && (Character.isLetterOrDigit(m_text.charAt(m_pos))
						|| m_text.charAt(m_pos) == '_' || m_text.charAt(m_pos) == '.'))
						m_pos++;
				}
				else if ((ch == '<' || ch == '>' || ch == '!') && m_pos < m_text.length()
					&& (m_text.charAt(m_pos) == '=' || (ch == '<' && m_text.charAt(m_pos) == '>')))
					m_pos++;
				m_token = m_text.substring(start, m_pos);
			}
			return token;
		}

		private boolean at(String word)
		{
			return word.equalsIgnoreCase(m_token);
		}

		boolean or()
		{
			boolean result = and();
			while (at("or"))
			{
				next();
				result |= and();
			}
			return result;
		}

		private boolean and()
		{
			boolean result = not();
			while (at("and"))
			{
				next();
				result &= not();
			}
			return result;
		}

		private boolean not()
		{
			if (at("not"))
			{
				next();
				return !not();
			}
			if (at("("))
			{
				next();
				boolean result = or();
				if (!at(")"))
					throw new IllegalArgumentException("Missing ) in " + m_text);
				next();
				return result;
			}
			Object left = operand();
			String op = next();
			Object right = operand();
			if (op == null)
				throw new IllegalArgumentException("Missing comparison in " + m_text);
			if (op.equalsIgnoreCase("like"))
				return left != null && right != null && left.toString().matches(
					right.toString().replace("_", ".").replace("%", ".*"));
			if (left == null || right == null)
				return false;
			int c = compare(left, right);
			switch (op)
			{
				case "=": return c == 0;
				case "<>": case "!=": return c != 0;
				case "<": return c < 0;
				case "<=": return c <= 0;
				case ">": return c > 0;
				case ">=": return c >= 0;
				default: throw new IllegalArgumentException("Unknown comparison " + op + " in " + m_text);
			}
		}

		private Object operand()
		{
			String token = next();
			if (token == null)
				throw new IllegalArgumentException("Missing value in " + m_text);
			if (token.startsWith("'"))
				return token.substring(1, token.length() - 1).replace("''", "'");
			if (Character.isDigit(token.charAt(0)) || token.charAt(0) == '-')
				return new BigDecimal(token);
			if (token.equalsIgnoreCase("null"))
				return null;
			return m_row[column(token)];
		}
	}
}
