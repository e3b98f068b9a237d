/*
 * Contract for an object linked into a tree of table data stores: it reports whether it uses one,
 * is initialized from a parent, a source and a name, exposes its store, name, database and
 * children, and runs a query for a parent table.
 */
package com.syrorio.rt.util;

import java.util.Vector;

public interface TableDataStoreUser
{
    public boolean usingTableDataStore();
    public void initTableDataStore(TableDataStoreUser parent,
				   AgiDataSource source,
				   String name)
	throws AgoException;

    public TableDataStore getTableDataStore();
    public String getTableDataStoreName();
    public String getTableDataStoreDatabase();
    public Vector getTableDataStoreChildren();

    public void fixupTableDataStoreException(Exception e);

    public void tableDataStoreQuery(String parentTable, String qualifier)
	throws AgoSecurityException, AgoTransientSystemException, AgoUnrecoverableSystemException;
}
