package com.syrorio.rt.util;

import com.syrorio.rt.event.AgiRowSetListener;
import com.syrorio.rt.event.AgoEvent;
import com.syrorio.rt.event.AgoPropertyChangeEvent;

import java.util.ArrayList;

import javax.swing.table.AbstractTableModel;

/**
 * Implementation of TableModel that works off an AgiRowCursor based
 * source of data.  It provides a simple mechanism for retaining snapshots
 * of the data in the form of the array list of rows held in this
 * implementation.
 * <p>
 * It also automatically tracks the AgiRowSetListener events coming from
 * the AgiRowCursor based data source and passes them along to the table
 * for the appropriate updates to UI elements when changes occur.
 * <p>
 * This class has significant memory limitations where it will stop loading
 * if it hits an AgoTooManyRowsException from the AgiRowCursor source.
 */
public class AgoRowCursorTableModel extends AbstractTableModel implements AgiRowSetListener {

	private AgiRowCursor m_rootcursor;
	private AgiRowCursor m_firstrow;
	private int m_rowcount;
	private int m_physicalColCount;
	private Class[] m_colclasses;
	private ArrayList m_rows;
	
	/**
	 * Entries are table column indices; isCellEditable compares them before any mapping.
	 */
	private int[] m_editablecols; // if editable, cols which should be editable (specify null for no editable cols)
	private String[] m_columnNames;
	/**
	 * Table column i shows source column m_columnDisplayableMap[i]; null shows every source column
	 * in order.
	 */
	private int[] m_columnDisplayableMap;		// holds column numbers which correspond to displayable columns
	
	/*
	 * Constructor 
	 */
	public AgoRowCursorTableModel(AgiRowCursor rootcursor) throws AgoException {
		this(rootcursor, null);
	}
	
	public AgoRowCursorTableModel(AgiRowCursor rootcursor, int[] displayableColumns) throws AgoException {
		this(rootcursor, displayableColumns, null);
	}
	
	public AgoRowCursorTableModel(AgiRowCursor rootcursor, int[] displayableColumns, int[] edittableCols) throws AgoException {
		this(rootcursor, displayableColumns, edittableCols, null);
	}
	
	public AgoRowCursorTableModel(AgiRowCursor rootcursor, int[] displayableColumns, int[] edittableCols, String[] columnNames) throws AgoException {
		m_columnNames = columnNames;
		m_rootcursor = m_firstrow = rootcursor.copy();
		m_columnDisplayableMap = displayableColumns;
		loadRows();
		// Read after loadRows, which may have replaced m_firstrow.
		m_physicalColCount = m_firstrow.getPropertyCount();
		m_colclasses = getColClasses();
		m_editablecols = edittableCols;
		
		// Set up the events
		AgiRowSetEventProducer parent = m_rootcursor.getRowSetEventProducer();
		if (parent != null) {
			parent.addAgiRowSetListener(this);
		}
	}
	
	private int mapColumnNumber(int inputColumnNumber) {
		int result = inputColumnNumber;
		
		if (m_columnDisplayableMap != null) {
			// No bounds check: an index past the map's length throws
			// ArrayIndexOutOfBoundsException. Example: map {2, 0} shows source column 2 as table
			// column 0.
			result = m_columnDisplayableMap[inputColumnNumber];
		}
		
		return result;
	}
	
	public int getColumnCount() {
		return (m_columnDisplayableMap != null) ? m_columnDisplayableMap.length : m_firstrow.getPropertyCount();
	}

	public int getRowCount() {
		return m_rowcount;
	}

	public String getColumnName(int col) {
		// Names are indexed by table column; past the array's end the source property name is
		// used.
		if (m_columnNames != null && col < m_columnNames.length)
			return m_columnNames[col];
		else
			return m_firstrow.getPropertyName(mapColumnNumber(col));
	}
	
	public Object getValueAt(int row, int col) {
		Object obj = null;
		
		col = mapColumnNumber(col);
		// Rows past the loaded count and columns past the source column count yield null.
		if (row < m_rowcount) {
			if (col < m_physicalColCount)
			obj = ((AgiRowCursor)m_rows.get(row)).getProperty(col);
		}
		return obj;
	}
	
	public Class getColumnClass(int column) {
		column = mapColumnNumber(column);
		
		return m_colclasses[column];
	}
	
	public boolean isCellEditable(int row, int col) {
		if (m_editablecols != null) {
			for (int i = 0; i < m_editablecols.length; i++)
				if (m_editablecols[i] == col)
					return true;
		}
		return false;
	}
	
	public void setValueAt(Object value, int row, int col) {
		col = mapColumnNumber(col);
		
		if (row < m_rowcount) {
			if (col < m_physicalColCount)
				((AgiRowCursor) m_rows.get(row)).setProperty(col, value);
		}
	}
	
	/**
	 * Loads a copy of every row of the source into the row list.  Loading
	 * stops quietly if the source reports too many rows.
	 */
	private void loadRows() throws AgoException {
		m_rows = new ArrayList();
		AgiRowCursor rc = m_rootcursor.copy();
		try {
			if (rc.gotoFirst()) {
				m_firstrow = rc.copy();
				do {
					// Each row is stored as its own copy so the next gotoNext does not move rows
					// already kept.
					m_rows.add(rc.copy());
				} while (rc.gotoNext());
			}
		} catch (AgoTooManyRowsException atmre){
		} finally {
			m_rowcount = m_rows.size();
		}
	}
	
	private Class[] getColClasses() {
		Class[] colclasses;
				
		colclasses = new Class[m_firstrow.getPropertyCount()];
		for (int i = 0; i < colclasses.length; i++) {
			Object value = m_firstrow.getProperty(i);
			if (value != null)
				colclasses[i] = value.getClass();
			else {
				Object obj = new Object();
				// A null value gives the column Object.class.
				colclasses[i] = obj.getClass();  // In lieu of better ideas, if no data in first row, use object class
			}
		}
		return colclasses;
	}

	/**
	 * Not used; the table is updated after the row has been deleted.
	 */
	public void rowPreDelete(AgoEvent evt) {
	}

	/**
	 * Reloads the rows from the AgiRowCursor source, catching any exception
	 * so that it does not propagate to the source of the event.
	 * <p>
	 * When the update is complete, it broadcasts the event back within
	 * the table interface, notifying it that changes have been made.
	 * <p>
	 * In the event that it does not find the data, it simply generates
	 * a table data update notice.
	 */
	public void rowDeleted(AgoEvent evt) {
		try {
			// Column classes and column counts are not recomputed on reload.
			loadRows();
		} catch (Exception e) {
            e.printStackTrace();
		}
		
		// Matched with equals against the reloaded copies; with no match the whole table is
		// refreshed.
		int row = m_rows.indexOf(evt.getArgument());
		
		if (row == -1)
			this.fireTableDataChanged();
		else
			this.fireTableRowsDeleted(row, row);
	}

	/**
	 * Not used; the table is updated after the row has been inserted.
	 */
	public void rowPreInsert(AgoEvent evt) {
	}

	/**
	 * Reloads the rows from the AgiRowCursor source, catching any exception
	 * so that it does not propagate to the source of the event.
	 * <p>
	 * When the update is complete, it broadcasts the event back within
	 * the table interface, notifying it that changes have been made.
	 * <p>
	 * In the event that it does not find the data, it simply generates
	 * a table data update notice.
	 */
	public void rowInserted(AgoEvent evt) {
		try {
			loadRows();
		} catch (Exception e) {
            e.printStackTrace();
		}
		
		int row = m_rows.indexOf(evt.getArgument());

		if (row == -1)
			this.fireTableDataChanged();
		else
			this.fireTableRowsInserted(row, row);
	}

	public void dataReloaded(AgoEvent evt) {
		try {
			loadRows();
		} catch (Exception e) {
            e.printStackTrace();
		}
		fireTableDataChanged();
	}

	public void dataReceivedAsync(AgoEvent evt) {
	}
	
public void rowDataChanged(AgoPropertyChangeEvent evt) {
	    
	    // Send a data changed event
	    int row = m_rows.indexOf(evt.getRowCursor());
	    // The event names a source column; the table is told its own column, or the whole row
	    // when that source column is not shown.
	    int col = evt.getColumnIndex();
	    if (m_columnDisplayableMap != null) {
	        int source = col;
	        col = -1;
	        for (int i = 0; i < m_columnDisplayableMap.length; i++)
	            if (m_columnDisplayableMap[i] == source)
	                col = i;
	    }
	    if (row == -1)
	        this.fireTableDataChanged();
	    else
	        this.fireTableCellUpdated(row, col);

	}
}
