/*
 * Walks and edits a Vector of Object[] rows, with column names held separately for name-to-index
 * lookup. m_element is the current row, and -1 is the root position before any row. Navigation
 * notifies row-cursor listeners, while edits, inserts, deletes and sorts notify row-set listeners.
 * copy() shallowly clones, so copies share the same vector, column names, master and row-set
 * support but have their own position. Equality and hash follow the master and position, so
 * cursors over the same data compare by where they stand.
 */
package com.syrorio.rt.util;

import com.syrorio.rt.event.AgiRowCursorListener;
import com.syrorio.rt.event.AgiRowSetListener;
import com.syrorio.rt.event.AgoRowCursorSupport;
import com.syrorio.rt.event.AgoRowSetSupport;

import java.awt.Image;
import java.io.Serializable;
import java.util.Enumeration;
import java.util.Vector;

@SuppressWarnings("unchecked")
public class AgoVectorRowCursor implements AgiRowCursor, AgiRowSetEventProducer, AgiRowSetDescriptor, AgiBandDescriptor,
    AgiRowCursorSort, AgiRowCursorViewSupport, Cloneable, Serializable {

    static final long serialVersionUID = 280432120965504L;

    /**
     * Column names give name lookup and the column bound for property access; rows are not checked
     * against them.
     */
    public void setRowDescription(String[] columns) {
        m_columnNames = columns;
    }

    /**
     * The position is not reset, and copies made earlier keep the old vector.
     */
    public void setResultSet(Vector v) {
        m_resultSet = v;
    }

    // AgiRowCursor interface

    public boolean gotoFirst() {
        if (m_resultSet == null || m_resultSet.size() == 0)
            return false;
        // Listeners are notified only when the position actually changes.
        if (m_element != 0) {
            m_element = 0;
            fireCursorChanged();
        }
        return true;
    }

    public boolean gotoLast() {
        // For a vector of 3 rows, end is 2; an empty vector gives -1 and a false result.
        int end = m_resultSet.size()-1;
        if (end < 0)
            return false;
        if (m_element != end) {
            m_element = end;
            fireCursorChanged();
        }
        return true;
    }

    public boolean gotoNext() {
        int size = m_resultSet.size();
        // From the root (-1) this moves to row 0, so the first gotoNext enters the data.
        if (size > 0 && (m_element+1) < size) {
            m_element++;
            fireCursorChanged();
            return true;
        }
        return false;
    }

    public boolean gotoPrevious() {
        // From row 0 this returns false rather than moving back to the root.
        if (m_element-1 >= 0) {
            m_element--;
            fireCursorChanged();
            return true;
        }
        return false;
    }

    public boolean allowsChildren() {
        return false;
    }

    public boolean hasChildren() {
        return false;
    }

    public boolean gotoChild() {
        // A child can only be entered from the root, where it means the first row.
        if (m_element == -1)
            return gotoFirst();
        else
            return false;
    }

    public boolean gotoParent() {
        // Unlike gotoRoot, this moves to the root without notifying cursor listeners; the result
        // tells whether the cursor moved.
        boolean ans = (m_element != -1);
        m_element = -1;
        return ans;
    }

    public boolean gotoRoot() {
        if (m_element != -1) {
            m_element = -1;
            fireCursorChanged();
        }
        return true;
    }

    public Object getProperty(String name) {
        // Lookup ignores case; an unknown name gives -1, which the index overload turns into null
        // or false.
        return getProperty(getPropertyIndex(name));
    }

    public boolean setProperty(String name, Object value) {
        return setProperty(getPropertyIndex(name), value);
    }

    public Object getProperty(int colnum) {
        // A column past the declared names, a position outside the rows, or a short or null row
        // gives null instead of an exception.
        if (colnum < 0 || (m_columnNames != null && colnum >= m_columnNames.length))
            return null;
        if (m_element < 0 || m_element >= m_resultSet.size())
            return null;
        Object[] row = (Object[])m_resultSet.elementAt(m_element);
        if (row == null || colnum >= row.length)
            return null;
        return row[colnum];
    }

    public boolean setProperty(int colnum, Object value) {
        if (colnum < 0 || (m_columnNames != null && colnum >= m_columnNames.length))
            return false;
        if (m_element < 0 || m_element >= m_resultSet.size())
            return false;
        Object[] row = (Object[])m_resultSet.elementAt(m_element);
        if (row == null || colnum >= row.length)
            return false;

        row[colnum] = value;
        // Row-set listeners get the column and the new value; the old value is passed as null.
        m_rowsetsupport.fireRowDataChanged(this, colnum,null, value);
        return true;
    }

    public int getPropertyCount() {
        if (m_columnNames == null)
            return 0;
        else
            return m_columnNames.length;
    }

    public int getPropertyIndex(String name) {
        // Needs m_columnNames to have been set.
        for (int index = 0; index < m_columnNames.length; index++) {
            if (m_columnNames[index].equalsIgnoreCase(name))
                return index;
        }
        return -1;
    }

    public String getPropertyName(int colnum) {
        if (colnum >= 0 && colnum < m_columnNames.length)
            return m_columnNames[colnum];
        return null;
    }

    public void delete() {
        if (m_element >= 0) {
            // The copy is taken before removal so that both events carry a cursor at the deleted
            // position. Afterwards m_element is unchanged and so refers to the following row.
            AgiRowCursor rc = copy();
            m_rowsetsupport.fireRowPreDelete(rc);
            m_resultSet.removeElementAt(m_element);
            m_rowsetsupport.fireRowDeleted(rc);
        }
    }

    public void insertBefore() {
        Object[] row = new Object [m_columnNames.length];
        // The new null-filled row takes the current index, so the cursor now rests on it.
        m_resultSet.insertElementAt(row,m_element);
        m_rowsetsupport.fireRowInserted(copy());
    }

    public void insertAfter() {
        // Incrementing first puts the new row right after the current one, with the cursor on it;
        // from the root it is inserted at index 0.
        m_element++;
        Object[] row = new Object [m_columnNames.length];
        m_resultSet.insertElementAt(row,m_element);
        m_rowsetsupport.fireRowInserted(copy());
    }

    public void appendChild() {
        if (m_element == -1) {
            // From the root this appends: with 3 rows, m_element becomes 2, then insertAfter moves
            // it to 3 and inserts there. At any other position it does nothing.
            m_element = m_resultSet.size()-1;
            insertAfter();
        }
    }

    public void makePrimaryVersion() {
    }

    public AgiRowSetEventProducer getRowSetEventProducer() {
        return m_master;
    }

    public AgiRowCursor copy() {
        try {
            AgoVectorRowCursor rc = (AgoVectorRowCursor)clone();
            // Clearing the listener support keeps the copy's moves from notifying the original's
            // listeners; the row-set support stays shared.
            rc.m_rcsupport = null;
            rc.m_id = ++g_id;
            return rc;
        } catch (CloneNotSupportedException ex) {
            // Only reachable if cloning were refused, which Cloneable on this class prevents.
            return null;
        }
    }

    // AgiRowSetDescriptor

    public String getRowSetName() {
        return null;
    }

    public Image getRowSetImage() {
        return null;
    }

    public Enumeration getBandDescriptors() {
        // The cursor is its own single band.
        Vector v = new Vector();
        v.addElement(this);
        return v.elements();
    }

    // AgiBandDescriptor
    public String getBandName() {
        return null;
    }

    public String getPrimaryTableName() {
        return null;
    }

    public int getColumnCount() {
        return 0;
    }

    public String getColumnName(int index) {
        return null;
    }

    public char getColumnType(int index) {
        // Types are fixed by index and do not look at the data: 0 is 'c', 1 to 3 are 'i', and any
        // other index is 'o'.
        switch(index) {
        case 0:
            return 'c';
        case 1:
        case 2:
        case 3:
            return 'i';
        default:
            return 'o';
        }
    }

    public boolean canQueryColumn(int index) {
        return true;
    }

    // AgiRowCursorSort implementations
    public void rowCursorSort(String bandname, String[] cols, boolean[] desc) throws AgoSecurityException,
        AgoTransientSystemException, AgoUnrecoverableSystemException {
        // The band name is not used.
        if (m_resultSet==null)
            return;
        int size=m_resultSet.size();
        if (size <= 1)
            return;
        // user-supplied column info: column index, data type, ascending/descending
        int[] userData=new int[(cols.length)*3];
        // Each sort column takes three slots: index, type (filled in later) and 1 for descending.
        // For example, names {a,b} with cols {"b","a"} and desc {true,false} give {1,-1,1,
        // 0,-1,0}.
        for (int i=0; i<userData.length; i+=3) {
            // get column index
            userData[i]=getPropertyIndex(cols[i/3]);
            if(userData[i]==-1) {
                // An unknown column aborts before any row is moved.
                throw new AgoApplicationException(null,UtilStrings.getIC(),UtilStrings.ERR_SORTING_UNKNOWN_COLUMN,cols[i/3],null);
            }
            // data type
            userData[i+1]=-1;   // we'll take care of datatype stuff later, when we get an object
            // ascending/descending
            userData[i+2]=desc[i/3]?1:0;
        }
        // create and initialize sort array
        VRCSortElement[] array=new VRCSortElement[size];
        for (int i=0; i<size; i++) {
            array[i]=new VRCSortElement((Object[])m_resultSet.elementAt(i));
        }

        Qsort.sort(array, false, userData);

        // Sorted rows are written back in place; m_element keeps its index, so after the reload it
        // may refer to a different row.
        for (int i=0; i<size; i++) {
            m_resultSet.setElementAt(array[i].m_data, i);
        }
        m_rowsetsupport.fireDataReloaded();
    }

    // AgiRowCursorViewSupport implementations
    public void addAgiRowCursorListener(AgiRowCursorListener rcl) {
        // Support is created on first use.
        if (m_rcsupport==null)
            m_rcsupport = new AgoRowCursorSupport(this);
        m_rcsupport.addRowCursorListener(rcl);
    }

    public void removeAgiRowCursorListener(AgiRowCursorListener rcl) {
        if (m_rcsupport!=null)
            m_rcsupport.removeRowCursorListener(rcl);
    }

    private void fireCursorChanged() {
        if (m_rcsupport!=null)
            m_rcsupport.fireCursorChanged();
    }

    public void addAgiRowSetListener(AgiRowSetListener rcl) {
        // Row-set support is shared with every copy, so a listener added here hears events from
        // all of them.
        m_rowsetsupport.addRowSetListener(rcl);
    }

    public void removeAgiRowSetListener(AgiRowSetListener rcl) {
        m_rowsetsupport.removeRowSetListener(rcl);
    }

    public int getChildEntryCount() {
        // Counts all rows, since every row is a child of the root.
        return m_resultSet.size();
    }

    public int getDisplayEntryNumber() {
        return m_element;
    }

    // This one is here only for completeness, and is completely meaningless
    // for a vector row cursor.
    public void setDisplayEntryNumber(int el) {
    }

    // Miscellaneous Object implementations
    public int hashCode() {
        // Copies keep the master reference, so they hash alike, matching equals, which compares
        // master and position.
        return m_master.superhash(); // all cursors based on the same resultset have the same hash code
    }

    private int superhash() {
        return super.hashCode(); // only one base cursor has this hash code
    }

    public boolean equals(Object other) { // overrides Object method
        boolean ans = false;
        // A null argument counts as equal to a cursor at the root.
        if (other==null)
            ans = (m_element==-1);
        else if (other instanceof AgoVectorRowCursor) {
            AgoVectorRowCursor rc = (AgoVectorRowCursor)other;
            if (m_master==rc.m_master && m_element==rc.m_element)
                ans=true;
        }
        return ans;
    }

    public String toString() {
        // Shows this cursor's id, its master's id and its position.
        return (
            new StringBuffer("AgoVectorRowCursor[")
            .append(m_id).append(".").append(m_master.m_id)
            .append(", pos=").append(m_element)
            .append("]").toString());
    }

    // protected data
    protected String[] m_columnNames;
    protected Vector m_resultSet = new Vector();
    protected int m_element = -1;
    /**
     * Clones keep pointing at the original cursor, which ties them together for equals and
     * hashCode.
     */
    protected AgoVectorRowCursor m_master = this;

    // private data
    private AgoRowCursorSupport m_rcsupport;
    /**
     * Built after m_master, because fields initialize in declaration order, so the support is
     * bound to the master.
     */
    private AgoRowSetSupport m_rowsetsupport =
        new AgoRowSetSupport(m_master);

    // debugging help
    private static int g_id = 0;
    /**
     * Constructed cursors take the next id here; copy() gives each copy a fresh one.
     */
    private int m_id = ++g_id;
}
