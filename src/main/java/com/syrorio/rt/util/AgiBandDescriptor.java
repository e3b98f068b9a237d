/*
 * Describes a band: its name, primary table, and indexed columns with name, type code and
 * queryability.
 */
package com.syrorio.rt.util;

public interface AgiBandDescriptor
{
	public String getBandName();
	public String getPrimaryTableName();
	public int getColumnCount();
	public String getColumnName(int i);
	public char getColumnType(int i);
	public boolean canQueryColumn(int i);
}
