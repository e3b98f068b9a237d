/*
 * Binds a Field bean's text property to the NAME column of an AgoVectorRowCursor through an
 * AgoBindingManager owned by a Form. The first test checks that values flow from cursor to bean on
 * moves and column changes, and from bean into the cursor's row array on set. A text that the
 * bean's validateValue refuses stays out of the cursor, and the failure is reported to the
 * validation listener, the owner and, with automatic validation UI on, doValidationFailedUI, in
 * that order. The second test checks that validateAll hands listeners the value under test.
 */
package com.syrorio.rt.event;

import static org.junit.Assert.*;

import com.syrorio.rt.util.AgiGetValue;
import com.syrorio.rt.util.AgoVectorRowCursor;
import com.syrorio.rt.util.DataCursor;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Vector;
import org.junit.Test;

public class AgoBindingManagerTest
{
	/** A text field bean that refuses an empty text. */
	public static class Field implements AgiBindable
	{
		private PropertyChangeSupport m_support = new PropertyChangeSupport(this);
		private String m_text;

		public String getText() { return m_text; }

		public void setText(String text)
		{
			String old = m_text;
			m_text = text;
			// Firing the change is how listeners added through addPropertyChangeListener learn of
			// the new text.
			m_support.firePropertyChange("text", old, text);
		}

		public void addPropertyChangeListener(PropertyChangeListener l) { m_support.addPropertyChangeListener(l); }
		/**
		 * Only the empty string is refused; for any other value, null included, it returns null,
		 * so "Bert" passes.
		 */
		public String validateValue(String key, Object value) { return "".equals(value) ? "A name is required." : null; }
		public void acceptValues() { }
	}

	/** The form that owns the bindings and hears of failed validations. */
	static class Form implements AgiBindingManagerOwner, AgiGetValue, AgiPropertyValidationListener
	{
		/**
		 * Records each report in arrival order, prefixed with the callback that received it.
		 */
		List<String> m_reports = new ArrayList<String>();

		public void globalValidationTest() { }
		public void globalValidationFailed(AgoPropertyChangeEvent evt) { m_reports.add("form: " + evt.getMessage()); }
		public AgoBindingManager getAgoBindingManager() { return null; }
		public AgiBindingManagerOwner getProxyParent() { return null; }
		public void doValidationFailedUI(String message) { m_reports.add("shown: " + message); }
		public Locale getLocale() { return Locale.US; }
		public String getTimeZoneID() { return null; }
		public Object ag_getValue(DataCursor c, int n, Object o, Object o2) { return null; }
		public boolean ag_setValue(DataCursor c, int n, Object o, Object o2, Object v) { return false; }
		public void validationTest(AgoPropertyChangeEvent evt) { }
		public void validationFailed(AgoPropertyChangeEvent evt) { m_reports.add("listener: " + evt.getMessage()); }
		public void valueChanged(AgoPropertyChangeEvent evt) { }
	}

	@Test
	public void boundFieldFollowsTheCursorBothWays()
	{
		AgoVectorRowCursor people = new AgoVectorRowCursor();
		people.setRowDescription(new String[] { "ID", "NAME" });
		Vector<Object[]> rows = new Vector<Object[]>();
		rows.add(new Object[] { 1, "Ann" });
		rows.add(new Object[] { 2, "Bob" });
		people.setResultSet(rows);
		people.gotoFirst();

		Form form = new Form();
		AgoBindingManager bindings = new AgoBindingManager(form);
		bindings.setAutomaticValidationUI(true);
		Field name = new Field();
		// Binds text through its getter and setter names to column NAME, and the bean is filled
		// from the current row at once, here Ann.
		bindings.bind(name, "text", "getText", "setText", people, "NAME");
		assertEquals("Ann", name.getText());

		people.gotoNext();
		assertEquals("Bob", name.getText());
		name.setText("Bert");
		// Bert is written into the row array itself, at index 1, because the cursor is on Bob's
		// row.
		assertEquals("Bert", rows.get(1)[1]);
		// A change made on the cursor's column reaches the bound field.
		people.setProperty("NAME", "Berta");
		assertEquals("Berta", name.getText());
		people.gotoFirst();
		assertEquals("Ann", name.getText());

		// The empty text fails validation, so the row keeps Ann and the three reports arrive as
		// listener, form, shown.
		name.setText("");
		assertEquals("Ann", people.getProperty("NAME"));
		assertEquals("[listener: A name is required., form: A name is required., shown: A name is required.]",
			form.m_reports.toString());
	}

	@Test
	public void validateAllTellsListenersTheValueUnderTest() throws Exception
	{
		AgoVectorRowCursor people = new AgoVectorRowCursor();
		people.setRowDescription(new String[] { "ID", "NAME" });
		Vector<Object[]> rows = new Vector<Object[]>();
		rows.add(new Object[] { 1, "Ann" });
		people.setResultSet(rows);
		people.gotoFirst();

		AgoBindingManager bindings = new AgoBindingManager(new Form());
		Field name = new Field();
		bindings.bind(name, "text", "getText", "setText", people, "NAME");
		// Registers name's text with the manager so that validateAll tests it.
		bindings.addValidationEvent(name, "text");
		List<Object> seen = new ArrayList<Object>();
		bindings.addAgiPropertyValidationListener(new Form()
		{
			// Reads the value under test while the check runs, here Ann from the current row.
			public void validationTest(AgoPropertyChangeEvent evt) { seen.add(bindings.getNewValidationValue()); }
		});
		// validateAll returns true because Ann passes validateValue.
		assertTrue(bindings.validateAll());
		assertEquals("[Ann]", seen.toString());
	}
}
