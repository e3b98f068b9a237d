/*
 * Drives several data stores through the shared DataCursor interface: a metadata-tree store, a
 * store over an in-memory vector row cursor, a table model, a presentation store fed by a caller's
 * data source, an undo chain, a filter, trailer rows, and a serialized tree data manager. The
 * helpers events and column record each store event ID in order and read one property down every
 * top-level row. Each test can then compare a whole sequence with a list literal. The nested
 * classes Rows, User, Values and SetValue supply the caller's side of the interfaces the stores
 * call back into.
 */
package com.syrorio.rt.util;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.List;
import java.util.Vector;
import org.junit.Test;

public class DataStoreTest
{
	/**
	 * Event IDs are kept as strings in arrival order, so a test can compare the whole list with a
	 * literal such as "[8, 4, 1, 2]".
	 */
	static List<String> events(DataStore store)
	{
		List<String> events = new ArrayList<String>();
		store.addAgiPrivateListener(e -> events.add("" + e.getID()));
		return events;
	}

	/**
	 * Rows are joined with spaces and the last space is trimmed, so names pear, apple and fig give
	 * "pear apple fig". A null value prints as "null", and an empty store gives "" because
	 * gotoFirstNT fails.
	 */
	static String column(DataStore store, String name)
	{
		StringBuilder b = new StringBuilder();
		DataCursor c = store.getCursor();
		if (c.gotoFirstNT())
			do
				b.append(c.getProperty(name)).append(' ');
			while (c.gotoNextNT());
		return b.toString().trim();
	}

	@Test
	public void metaDataStoreWalksAndEditsTheTree() throws Exception
	{
		AgMetaData form = new AgMetaData("Form");
		AgMetaData ok = form.addChild(new AgMetaData("Button"));
		ok.setValue("Name", "OK");
		AgMetaData cancel = form.addChild(new AgMetaData("Button"));
		cancel.setValue("Name", "Cancel");
		cancel.addChild(new AgMetaData("Label")).setValue("Name", "Hint");
		MetaDataStore store = new MetaDataStore(form, null);
		List<String> events = events(store);

		DataCursor c = store.getCursor();
		// Rows are the form's children, OK and then Cancel. gotoChild enters Cancel's Label child
		// and gotoParent returns to Cancel.
		assertTrue(c.gotoFirst());
		assertEquals("OK", c.getProperty("Name"));
		assertTrue(c.gotoNext());
		assertFalse(c.gotoNext());
		assertTrue(c.gotoChild());
		// META_DATA_PROP yields the row's AgMetaData node itself rather than one of its values.
		assertEquals("Label", ((AgMetaData)c.getProperty(MetaDataStore.META_DATA_PROP)).getType());
		assertTrue(c.gotoParent());
		assertEquals("Cancel", c.getProperty("Name"));

		// setProperty writes through to the node, so the value is read back from cancel directly
		// (getIntValue with default 0).
		c.setProperty("Width", 80);
		assertEquals(80, cancel.getIntValue("Width", 0));
		// Inserting after Cancel adds a new AgMetaData child, so the form grows from 2 to 3
		// children. The cursor moves to the new row, which then gets the name Help.
		c.insertRowAfter();
		c.setProperty("Name", "Help");
		assertTrue(c.getObject() instanceof AgMetaData);
		assertEquals(3, form.getChildEntryCount());
		c.gotoFirst();
		// Deleting OK, the first row, leaves the cursor on the next row, Cancel.
		c.deleteRow();
		assertEquals("Cancel", c.getProperty("Name"));
		assertEquals("Cancel Help", column(store, "Name"));
		// The two setProperty calls add no event in this store; only the insert and the delete
		// report.
		assertEquals("[8, 4, 1, 2]", events.toString());   // pre-insert, inserted, pre-delete, deleted
	}

	/**
	 * Each test gets a fresh three-row cursor with columns ID, NAME and QTY, because the tests
	 * edit the rows in place.
	 */
	static AgoVectorRowCursor fruit()
	{
		AgoVectorRowCursor rows = new AgoVectorRowCursor();
		rows.setRowDescription(new String[] { "ID", "NAME", "QTY" });
		Vector<Object[]> data = new Vector<Object[]>();
		data.add(new Object[] { 1, "pear", 5 });
		data.add(new Object[] { 2, "apple", 3 });
		data.add(new Object[] { 3, "fig", 9 });
		rows.setResultSet(data);
		return rows;
	}

	@Test
	public void rowCursorStoreWorksOnAVectorCursor() throws Exception
	{
		AgoVectorRowCursor rows = fruit();
		AgoRowCursorStore store = new AgoRowCursorStore(rows);
		List<String> events = events(store);
		DataCursor c = store.getCursor();
		assertTrue(c.gotoFirst());
		// getChildEntryCount counts the rows, which is 3. "qty" finds column index 2 although the
		// column is named QTY, so name lookup here ignores case.
		assertEquals(3, c.getChildEntryCount());
		assertEquals(2, c.getPropertyIndex("qty"));
		assertTrue(c.gotoNext());
		// The copy keeps its own position, so kept stays on apple while c moves on to fig.
		DataCursor kept = c.copyCursor();
		assertTrue(c.gotoNext());
		assertFalse(c.gotoNext());
		assertEquals("fig", c.getProperty("NAME"));
		// Index 1 is the NAME column.
		assertEquals("apple", kept.getProperty(1));

		kept.setProperty("QTY", 4);
		// Inserting after apple gives pear apple kiwi fig, and kiwi's QTY stays null. Deleting
		// pear then leaves apple kiwi fig.
		kept.insertRowAfter();
		kept.setProperty("NAME", "kiwi");
		c.gotoFirst();
		c.deleteRow();
		assertEquals("apple kiwi fig", column(store, "NAME"));
		assertEquals("4 null 9", column(store, "QTY"));
		// Traced in call order: 3 for the QTY set, 4 for the insert, 3 for the NAME set, then 1
		// and 2 around the delete. Unlike the metadata store, each property set reports an event
		// here.
		assertEquals("[3, 4, 3, 1, 2]", events.toString());

		// Sorting the underlying cursor by QTY with the flag true puts the rows in the order 9, 4,
		// null. The store sees the new order without being told.
		rows.rowCursorSort(null, new String[] { "QTY" }, new boolean[] { true });
		assertEquals("fig apple kiwi", column(store, "NAME"));
	}

	@Test
	public void tableModelShowsTheCursorRows() throws Exception
	{
		AgoVectorRowCursor rows = fruit();
		// Table column 0 shows cursor column 1 (NAME) and table column 1 shows cursor column 2
		// (QTY). The array {1} names table column 1 as editable, as the two isCellEditable checks
		// confirm.
		AgoRowCursorTableModel model = new AgoRowCursorTableModel(rows, new int[] { 1, 2 }, new int[] { 1 }, null);
		List<String> changes = new ArrayList<String>();
		model.addTableModelListener(e -> changes.add(e.getType() + ":" + e.getFirstRow() + ":" + e.getColumn()));
		assertEquals(3, model.getRowCount());
		assertEquals(2, model.getColumnCount());
		assertEquals("NAME", model.getColumnName(0));
		assertEquals("fig", model.getValueAt(2, 0));
		assertEquals(Integer.class, model.getColumnClass(1));
		assertTrue(model.isCellEditable(0, 1));
		assertFalse(model.isCellEditable(0, 0));

		// Writing 7 at table row 0, column 1 lands in pear's QTY slot, index 2 of its row array,
		// as checked at 212.
		model.setValueAt(7, 0, 1);
		// Edits made straight on the row cursor also reach the model: renaming the last row and
		// inserting after it.
		rows.gotoLast();
		rows.setProperty("NAME", "date");
		rows.insertAfter();
		assertEquals(7, ((Object[])rows.m_resultSet.get(0))[2]);
		assertEquals("date", model.getValueAt(2, 0));
		// In Swing's TableModelEvent terms, type 0 is UPDATE, 1 is INSERT and column -1 is
		// ALL_COLUMNS. The insert is reported as row 3.
		assertEquals(4, model.getRowCount());
		// updates name the table's own column: QTY is column 1, NAME column 0
		assertEquals("[0:0:1, 0:2:0, 1:3:-1]", changes.toString());
	}

	/** A caller's data source: one block of rows, then the end. */
	static class Rows implements AgiDataSource, AgiBandDescriptor
	{
		/**
		 * The store sets m_factory through setDataRowFactory, and it must be set before
		 * getNextRows runs.
		 */
		AgiDataRowFactory m_factory;
		Object[][] m_rows;
		/**
		 * m_sent makes the data source deliver its rows once. startNewQuery and reQuery clear it
		 * so the rows can be delivered again.
		 */
		boolean m_sent;

		Rows(Object[][] rows)
		{
			m_rows = rows;
		}

		public void setDataRowFactory(AgiDataRowFactory f) { m_factory = f; }
		public void close() { }
		public void startNewQuery(String root, String where, int flags) { m_sent = false; }
		public void reQuery() { m_sent = false; }
		public void reQueryIfClosed() { }
		public AgiBandDescriptor getBandDescriptor() { return this; }
		public boolean readOnly() { return false; }
		public AgiDataUpdateRequest prepareUpdateRequest() { return null; }
		public void checkException() { }

		/**
		 * The count argument is ignored. The first call wraps every row through the factory, with
		 * null as the first argument, and later calls throw AgoEndOfRowsException to mark the end.
		 * An empty array therefore yields one empty block and then the end.
		 */
		public Enumeration getNextRows(int count) throws AgoEndOfRowsException
		{
			if (m_sent)
				throw new AgoEndOfRowsException();
			m_sent = true;
			Vector<AgiDataRow> v = new Vector<AgiDataRow>();
			for (Object[] row : m_rows)
				v.add(m_factory.createDataRow(null, row));
			return v.elements();
		}

		public String getBandName() { return "ITEMS"; }
		public String getPrimaryTableName() { return "ITEMS"; }
		public int getColumnCount() { return 3; }
		public String getColumnName(int i) { return new String[] { "ID", "NAME", "QTY" }[i]; }
		/**
		 * Column types by index: ID 'i', NAME 'S', QTY 'i'.
		 */
		public char getColumnType(int i) { return "iSi".charAt(i); }
		public boolean canQueryColumn(int i) { return true; }
	}

	static class User implements TableDataStoreUser
	{
		/**
		 * The test fills m_store after the store is created, so getTableDataStore returns null
		 * until then.
		 */
		TableDataStore m_store;

		public boolean usingTableDataStore() { return true; }
		public void initTableDataStore(TableDataStoreUser parent, AgiDataSource source, String name) { }
		public TableDataStore getTableDataStore() { return m_store; }
		public String getTableDataStoreName() { return "ITEMS"; }
		public String getTableDataStoreDatabase() { return null; }
		public Vector getTableDataStoreChildren() { return null; }
		public void fixupTableDataStoreException(Exception e) { }
		public void tableDataStoreQuery(String parentTable, String qualifier) { }
	}

	/** Band column 1 is NAME in capitals, band column 2 is QTY times ten. */
	static class Values implements AgiGetValue
	{
		public Object ag_getValue(DataCursor c, int n, Object param, Object param2)
		{
			// Encoding the raw column number as a property name makes the cursor return the
			// source's own value rather than the band's computed one.
			Object raw = c.getProperty(PresentationDataStore.encodeRawColumnNum(n));
			// For example, raw "pear" gives "PEAR" for column 1, and raw 5 gives 50 for any other
			// column number.
			return n == 1 ? ((String)raw).toUpperCase() : (Object)((Integer)raw * 10);
		}

		public boolean ag_setValue(DataCursor c, int n, Object param, Object param2, Object value)
		{
			// Only column 2 accepts a value, and the value is divided by ten with integer
			// division, so 70 stores 7 and 75 would also store 7. Any other column returns false
			// without touching the cursor.
			return n == 2 && c.setProperty(PresentationDataStore.encodeRawColumnNum(2), (Integer)value / 10);
		}
	}

	@Test
	public void presentationDataStoreServesBandColumns() throws Exception
	{
		User user = new User();
		// The band maps the display names Name and Total onto band columns 1 and 2, which Values
		// computes.
		PresentationDataStoreEntry band = new PresentationDataStoreEntry(0, "ITEMS", null, null, false, null, false,
			new PresentationDataStoreMap[] { new PresentationDataStoreMap("Name", 1), new PresentationDataStoreMap("Total", 2) },
			null, null);
		PresentationDataStore store = PresentationDataStore.create(user,
			new Rows(new Object[][] { { 1, "pear", 5 }, { 2, "apple", 3 }, { 3, "fig", 9 } }),
			"ITEMS", new Values(), null, new PresentationDataStoreEntry[] { band });
		user.m_store = store.getTopLevelDataStore();
		List<String> events = events(store);

		DataCursor c = store.getCursor();
		assertTrue(c.gotoFirst());
		assertEquals("PEAR", c.getProperty("Name"));
		// Property index 0 is the first mapped name, Name. getColumnCount counts only the two
		// mapped columns, yet getProperty("QTY") still reaches the raw column.
		assertEquals("PEAR", c.getProperty(0));
		assertEquals(50, c.getProperty("Total"));
		assertEquals(5, c.getProperty("QTY"));
		assertEquals(2, c.getColumnCount());
		assertEquals("Total", c.getPropertyName(1));
		// Setting Total goes through Values.ag_setValue, which stores 70 / 10 = 7 in QTY and marks
		// the store dirty.
		assertTrue(c.setProperty("Total", 70));
		assertEquals(7, c.getProperty("QTY"));
		assertTrue(store.isDataStoreDirty());

		c.gotoNext();
		c.insertRowAfter();
		c.setProperty("NAME", "kiwi");
		c.setProperty("QTY", 1);
		// The cursor was on apple (entry 1), so the row inserted after it becomes entry 2.
		assertEquals(2, c.getEntryNumber());
		// Sorting band ITEMS on its column 0 (Name) with the flag true gives ascending names. The
		// cursor is fetched again before it is used.
		store.sort("ITEMS", new int[] { 0 }, new boolean[] { true });
		assertEquals("APPLE FIG KIWI PEAR", column(store, "Name"));
		c = store.getCursor();
		c.gotoLast();
		// Deleting the last row, PEAR, leaves apple 3, fig 9 and kiwi 1, whose totals are 30, 90
		// and 10.
		c.deleteRow();
		assertEquals("30 90 10", column(store, "Total"));
		// Traced in call order: 3 for Total, 8 and 4 for the insert, 3 and 3 for NAME and QTY, 5
		// for the sort, then 1 and 2 for the delete.
		assertEquals("[3, 8, 4, 3, 3, 5, 1, 2]", events.toString());
	}

	/** A caller's edit: sets a property through a cursor and can put the old value back. */
	static class SetValue implements Undoable
	{
		DataCursor m_cursor;
		String m_name;
		Object m_value, m_old;

		SetValue(DataCursor cursor, String name, Object value)
		{
			// Copying the cursor pins the edit to the current row. The test moves c to the next
			// row before the second edit, and the first edit still stays on row one.
			m_cursor = cursor.copyCursor();
			m_name = name;
			m_value = value;
		}

		/**
		 * The old value is read before writing so that undo can restore it. redo writes m_value
		 * again without reading.
		 */
		public void doIt() { m_old = m_cursor.getProperty(m_name); m_cursor.setProperty(m_name, m_value); }
		public void undo() { m_cursor.setProperty(m_name, m_old); }
		public void redo() { m_cursor.setProperty(m_name, m_value); }
		public boolean combine(Undoable u) { return false; }
		public void recycle() { }
	}

	@Test
	public void undoChainTakesCursorEditsBackAndForth() throws Exception
	{
		AgoRowCursorStore store = new AgoRowCursorStore(fruit());
		DataCursor c = store.getCursor();
		c.gotoFirst();
		int[] menuUpdates = new int[1];
		UndoChain chain = new UndoChain(() -> menuUpdates[0]++);
		chain.doIt(new SetValue(c, "NAME", "plum"));
		c.gotoNext();
		chain.doIt(new SetValue(c, "NAME", "lime"));
		assertEquals("plum lime fig", column(store, "NAME"));
		chain.undo();
		chain.undo();
		assertFalse(chain.canUndo());
		assertEquals("pear apple fig", column(store, "NAME"));
		chain.redo();
		assertEquals("plum apple fig", column(store, "NAME"));
		assertTrue(chain.canRedo());
		// A new doIt after a redo drops the step that was still waiting to be redone (the lime
		// edit).
		chain.doIt(new SetValue(c, "QTY", 0));
		assertFalse(chain.canRedo());
		assertEquals(5, menuUpdates[0]);
	}

	@Test
	public void filteredAndTrailerRowsAreReached() throws Exception
	{
		// The filter keeps only rows whose QTY equals 9, so fig is both the first and the last
		// row.
		DataStoreFilter figs = new DataStoreFilter(new AgoRowCursorStore(fruit()))
		{
			protected boolean filter(DataCursor c) { return Integer.valueOf(9).equals(c.getProperty("QTY")); }
		};
		DataCursor c = figs.getCursor();
		assertTrue(c.gotoLast());
		assertTrue(c.gotoFirst());
		assertEquals("fig", c.getProperty("NAME"));

		User user = new User();
		TableDataStore empty = new TableDataStore(user, new Rows(new Object[0][]), "ITEMS", "ITEMS", null, "FOOT", false, true, null);
		assertTrue(empty.getCursor().gotoFirst());	// the trailer shows on an empty band
		TableDataStore one = new TableDataStore(user, new Rows(new Object[][] { { 1, "pear", 5 } }), "ITEMS", "ITEMS", null, "FOOT", false, true, null);
		// With insertOnly(true) set on a one-row band with a trailer, the cursor cannot move back
		// from the first row.
		one.insertOnly(true);
		c = one.getCursor();
		c.gotoFirst();
		assertFalse(c.gotoPrevious());
	}

	@Test
	public void treeDataManagerRowsSurviveSerialization() throws Exception
	{
		List<Object> data = new ArrayList<Object>();
		data.add(new Object[] { "x" });
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ObjectOutputStream out = new ObjectOutputStream(bytes);
		// The manager goes through Java serialization, and the row "x" under column "A" must still
		// be reachable from the copy's root cursor.
		out.writeObject(new AgoTreeDataManager(data, new String[] { "A" }));
		out.close();
		AgoTreeDataManager back = (AgoTreeDataManager)new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
		AgiRowCursor rows = back.getRootRowCursor();
		assertTrue(rows.gotoFirst());
		assertEquals("x", rows.getProperty("A"));
	}
}
