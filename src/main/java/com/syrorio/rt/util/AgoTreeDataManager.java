package com.syrorio.rt.util;

import com.syrorio.rt.event.AgoRowSetSupport;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.lang.reflect.Array;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Represents the interface of a tree structure data handler.
 * A given 'type' of data will have an associated 'Manager' instance.
 * A manager instance can provide the root cursor node.
 * 
 */

public class AgoTreeDataManager
implements Externalizable {

    /**
     * Property name that Store.getProperty answers with the owning manager when a node has no
     * value of its own under it.
     */
    public static final String TREE_DATA_MANAGER = "_TreeDataManager_";

    public
    AgoTreeDataManager () {
    
        this (null, null, null);
    }

    public
    AgoTreeDataManager (final List data, final String[] columnnames) {
    
        this (data, columnnames, null);
    }

    public
    AgoTreeDataManager (final List data, final String[] columnnames, final String bandname) {
    
        // A null list gives a store with no root set until init or deserialization.
        m_store = createStore(data, columnnames, bandname);
    }


	/**
    * Permits a client to get the cursor for the root node.  The client can
    * use this node to determine the structure of the tree.
    *
    * @return AgiRowCursor a tree cursor whose node's data comes from the
    *   managed 'dataType',
    */

    public AgiRowCursor 
    getRootRowCursor() {

    	return m_store.getCursor();
    }


	/**
    * Permits this tree data manager to build any additional data 
	* structures it needs to implement the tree structure for this datatype.
	*/

    public void 
    setChildDataManager (AgiRowCursor parentnode, AgoTreeDataManager childmgr)
    throws AgoException {

		// Only cursors from a DataCursor-based store can take a child store; anything else is
		// rejected before the cast.
		if (!(parentnode instanceof DataCursor)) {
    		throw new IllegalArgumentException ("'parentnode' is wrong type");
		}
		
		DataCursor dc = (DataCursor) parentnode;
		// The child manager's store is shared by reference, not copied.
		Store      childstore = childmgr.m_store;
		dc.setChildDataStore (childstore);
    }

    /**
    * Sets the class used for the row data of new nodes.
    * - If the classname is NULL, the row data is stored in a HashMap
    * - If 'length' is greater than 0, an array of that class with 'length'
    *   elements is created; if 'length' is 0, the array has one element per column
    * - Otherwise, a new instance of the class is created, which must be an
    *   Object[], an AgiPropertyBag or a Map
    *
    */ 

    public void 
    setRowStoreType (String classname, int length) {

        m_rowtype = classname;
        // -1 means no array, so createTreeNode calls the class's no-arg constructor instead; 0
        // means one element per column.
        m_arraysize = length;
    }

    /**
    * Convenience version for size_of_array = -1
    */ 

    public void
    setRowStoreType (String classname) {

        // -1 makes createTreeNode build a bean instance, not an array.
        setRowStoreType (classname, -1);
    }


	/**
	* Client can override this method to control how child tree data managers
	* are associated to a leaf node.  This is called on demand when a 
	* node's properties are being requested.  Can return NULL.
	*/

    protected AgoTreeDataManager
    createChildDataManager (AgiRowCursor cursor) {

		// Null means the node gets no child store; createChildDataStore then returns null.
		return null;
    }

	/**
	* Client can override this method to control if any children can be added
	* to a leaf node.  Clients of this routine will call "createChildDataManager"
	* only after this routine returns 'true'
	*/
	
    protected boolean
    allowsChildren (AgiRowCursor cursor) {

		return true;
    }

    private Store
    createStore (List data, String[] columnnames, String bandname) {

        Store store = new Store (this, columnnames, bandname);
        if (data != null) {
            store.init (data);
        }
        return store;
    }

    /**
	* Store must extend &com.syrorio.rt.event.TreeDataStore.
	*
	* The External routines serialize the column names, the band name and the
	* top level nodes.
	*/

    static class 
    Store
    extends TreeDataStore
    implements Externalizable {
    
        public void 
        writeExternal (final ObjectOutput out)
        throws IOException {

        	//
        	// Following 'dataverion' allows certain modifications
            // of the serialized stream while still maintaining version
            //

            out.writeByte (1);

            // Writing out columns and band names

            out.writeObject (m_columnnames);
            // A null band name is written as an empty string.
            out.writeUTF (m_bandname == null ? "" : m_bandname);

            TreeNode root = getRoot();
            for (Node p = (Node) root.getHead(); p != null; p = (Node) p.getNext()) {
            	out.writeObject (p);
            }
            // A null object ends the node list; readExternal reads until it sees it.
            out.writeObject (null);
        }

        //----------------------------------------------------------------------------

        public void 
        readExternal (final ObjectInput in)
        throws IOException, ClassNotFoundException {

        	// Get the version ....

            int ver = in.readByte ();
            if (ver != 1) {
                throw  new IOException ("AgoTreeManager.Store serialized Stream is a newer version(" + ver + ")");
            }

            // Read data ....

            m_columnnames = (String[]) in.readObject ();
            // The manager back-reference is not written; the owning manager sets it after reading.
            m_bandname = in.readUTF ();

            TreeNode root = new TreeNode();
            Node     p;
            while ((p = (Node) in.readObject()) != null) {
            	p.m_store = this;
            	root.appendTail (p);
            }

            setRoot (root);
            // Row set support is not serialized and is rebuilt here.
            setRowSetSupport (new AgoRowSetSupport (this));
        }
        

		public
		Store () {

			this (null, null, null);
		}

		Store (final AgoTreeDataManager manager,
			   final String[] columnnames, 
			   final String bandname) {
            
            this.manager = manager;

            m_columnnames = columnnames;
            m_bandname = bandname;
            setRowSetSupport (new AgoRowSetSupport (this));
		}

        /**
		*
        * Stores application row data.  If an AgoTreeDataManager has been given
        * a 'rowstore' type, this creates a new instance of that type.  It is
        * (usually) a HashMap or Object[]
        *
		*/

        protected TreeNode 
        createTreeNode () {

            Object datarow = null;
            Class rowclass = null;

            // The context class loader is tried first, with Class.forName only as a fallback when
            // it is null.
            if (manager.m_rowtype != null) {
	            try {
	            	ClassLoader cl = Thread.currentThread().getContextClassLoader();
	            	if (cl != null) {
	            		rowclass = cl.loadClass (manager.m_rowtype);
	            	}
	            	else {
	            		rowclass = Class.forName (manager.m_rowtype);
	            	}
	            }
	            catch (ClassNotFoundException cnf) {
	                throw new AgoApplicationException (
	                			cnf, 
	                			"Invalid Datatype for Row Data"
	                		);
	            }
        	}

        	// If you HAVE a rowclass, this is easy

        	if (rowclass != null) {
	            int length = manager.m_arraysize;
	            // For example, 3 column names and length 0 give a three-element array of rowclass.
	            if (length == 0) {
	            	if (m_columnnames == null) {
		                throw new IllegalArgumentException ("Invalid array size for Row Data");
	            	}
	            	length = m_columnnames.length;	// if = 0 or greater ....
	            }

	            try {

	            	// Here, look for an Object[] or otherwise a bean

                    if (length > 0) {
                    	// Creates an array of rowclass, so the row class names the element type,
                    	// not the array type.
                    	datarow = Array.newInstance (rowclass, length);
                    }
                    else {
                    	// Used when the length is negative; the instance must be an Object[],
                    	// AgiPropertyBag or Map, or the Node constructor throws.
                    	datarow = rowclass.newInstance();
                    }
            	}
                catch (Exception ex) {

                	// Class.newInstance can throw InstantiationException,
                    // IllegalAccessException, or various runtime exceptions

	                throw new AgoApplicationException (
	                			ex, 
	                			"Invalid Datatype for Row Data"
	                		);
                }
        	}

            // a null datarow makes the Node default to a HashMap
            return new Node (this, datarow);
        }


		void
		init (List data) {

        	TreeNode root = new TreeNode();
            int n = data.size();
            Node item;
            Object datarow;
            // Each list element becomes a top-level node; the element itself is kept as the node's
            // row, not copied.
            for (int i = 0; i < n; ++i) {	
        		datarow = data.get (i);
        		item = new Node (this, datarow);
            	root.appendTail (item);
        	}

            setRoot (root);
    	}

        //
        // OVERRIDES FROM 'DataStore'
        //

        public Object
        getProperty (DataCursor dc, String name) {

            Object obj = null;

            // Null if the cursor does not resolve to a node; the band and manager fallbacks still
            // apply.
            Node tnode = (Node) validate(dc);

			if (tnode != null) {
				obj = tnode.getProperty (name);
			}
			
			//
			// Handle the "generic" band name property.  This is a default
			// value that the manager sets as a property of the band
			//
			
			if (obj == null && "[Bandname]".equals (name)) {
				obj = m_bandname;
			}
			
			//
			// Test for this dynamic property ....
			//

			if (obj == null && TREE_DATA_MANAGER.equals (name)) {
				obj = manager;
			}
            return obj;
        }
        
        public Object 
        getProperty (DataCursor dc, int colnum) {
        
			Object obj = null;
			Node tnode = (Node) validate(dc);
			if (tnode != null) {
				obj = tnode.getProperty (colnum);
			}
			return obj;
        }

        public boolean 
        setProperty (DataCursor dc, String name, Object value) {

			boolean ans = false;
			Object oldprop = null;

			Node tnode = (Node) validate(dc);
			if (tnode != null) {
                // The old value is read first so the change event can carry both the old and the
                // new value.
                oldprop = tnode.getProperty (name);
				ans = tnode.setProperty (name, value);
			}

			// Event 3 is sent only when the set succeeds; a failed or unknown column fires no
			// event.
			if (ans) {
				// 3: data changed event
				broadcast (3, 
							new AgDataChangedInfo (dc, name, oldprop, value));
			}

            return ans;
        }


        public boolean 
        setProperty (DataCursor dc, int colnum, Object value) {

			boolean ans = false;
			Object oldprop = null;

			Node tnode = (Node) validate(dc);
			if (tnode != null) {
				oldprop = tnode.getProperty (colnum);
				ans = tnode.setProperty (colnum, value);
			}

			if (ans) {
				// 3: data changed event
				broadcast (3, 
							new AgDataChangedInfo (dc, 
												   getNameFromOrdinal (colnum, dc), 
												   oldprop, 
												   value) );
			}

            return ans;
        }

        public int 
        getColumnCount (DataCursor dc) {
        
        	if (m_columnnames == null) {
        		return 0;
        	}
        	else {
        		return m_columnnames.length;
        	}
        }

        public String[] 
        getColumnDescriptors (int levsel) {

			// WARNING: this array is NULL when NO columns are passed to the manager ctor.

            return m_columnnames;
        }

        public int 
        getOrdinalFromName (String name, DataCursor dc) {

            int ans = -1;

            if (m_columnnames != null) {
                for (int i = 0; i < m_columnnames.length; ++i) {
                    // Case-insensitive with the first match winning, so for example "Name" and
                    // "NAME" as two columns make the second unreachable by name; -1 if no column
                    // matches.
                    if (m_columnnames[i].equalsIgnoreCase (name)) {
                        ans = i;
                        break;
                    }
                }
            }

			return ans;
        }
        
        public String 
        getNameFromOrdinal (int colnum, DataCursor dc) {

        	// Out-of-range or no columns gives null instead of throwing.
        	if (colnum < 0 ||
        		m_columnnames == null ||
				colnum >= m_columnnames.length) {
				return null;
			}

        	return m_columnnames[colnum];
        }

        public DataStore 
        createChildDataStore (DataCursor cursor) {
        	
			DataStore store = null;
        	AgoTreeDataManager mgr  = manager.createChildDataManager (cursor);
            if (mgr != null) {
            	store = mgr.m_store;
            	// The new child store is attached to the cursor so later lookups find it.
            	setChildDataStore (cursor, store);
        	}

            return store;
        }

        
        public boolean
        allowsChildren (DataCursor cursor) {

			boolean b = manager.allowsChildren (cursor);
			return b;
        }

        static class
        Node
        extends TreeDataStoreNode
		implements Externalizable {

			private Object[] m_rowdata;
			private Map m_map;
			private AgiPropertyBag m_bag;
			private Store m_store;

			public
			Node () {
			}


			public void 
			writeExternal (final ObjectOutput out) throws IOException {
			
				// Node version byte 1, followed by one type tag and then that holder.
				out.writeByte (1);
				if (m_rowdata != null) {
					out.writeByte (NODE_ROW);
					out.writeObject (m_rowdata);
				}
				else if (m_map != null) {
					out.writeByte (NODE_MAP);
					out.writeObject (m_map);
				}
				else {
					out.writeByte (NODE_BAG);
					out.writeObject (m_bag);
				}
			}

            //----------------------------------------------------------------------------

			public void 
			readExternal (final ObjectInput in)
			throws IOException, ClassNotFoundException {
			
				// Get the version ....

				int ver = in.readByte ();
				// The type tag after the version byte says which row holder follows.
				if (ver != 1) {
					throw new IOException ("AgoTreeManager.Store.Node serialized Stream is a newer version(" + ver + ")");
				}

				int tag = in.readByte ();
				Object holder = in.readObject ();
				if (tag == NODE_ROW) {
					m_rowdata = (Object[]) holder;
				}
				else if (tag == NODE_MAP) {
					m_map = (Map) holder;
				}
				else {
					m_bag = (AgiPropertyBag) holder;
				}
			}

			//
			// Node ctor.  Row data can be a Map, AgiPropertyBag or an Object[]
			//

			Node (Store store, Object row) {

				m_store = store;

				//
				// Put the new row data where it belongs....
				//

				if (row instanceof Object[]) {
					m_rowdata= (Object[]) row;
				}
				else if  (row instanceof AgiPropertyBag) {
					m_bag= (AgiPropertyBag) row;
				}
				else if (row instanceof Map) {
					m_map = (Map) row;
				}
				else if (row != null) {

					//
					// Couldn't recognize the datatype
					//

					throw new IllegalArgumentException ("Invalid Datatype for Row Data");
				}
				else {
					//
					// Default to HashMap
					//
					m_map = new HashMap();
				}
			}


			public boolean 
			setProperty (final String name, final Object value) {
			
				boolean ans = false;

				if (m_rowdata != null) {
					// For array rows an unknown name gives -1, which the index check below
					// rejects.
					int num = m_store.getOrdinalFromName (name, null);
					ans = setProperty (num, value);
				}
				else if (m_bag != null) {
					ans = m_bag.setProperty (name, value);
				}
				else if (m_map != null) {
					// Map rows accept any name, even ones not in the column list.
					m_map.put (name, value);
					ans = true;
				}

				return ans;
			}


			public boolean 
			setProperty (final int colnum, final Object value) {

				boolean ans = false;

				if (m_rowdata != null) {
					// m_rowdata case ...
					if (colnum >= 0 && colnum < m_rowdata.length) {
						m_rowdata[colnum] = value;
						ans = true;	// set succeeded
					}
				}
				else 
				{
					// map and AgiPropertyBag processing
					String name = m_store.getNameFromOrdinal (colnum, null);
					if (name != null) {
						ans = setProperty (name, value);
					}
				}
				return ans;
			}

			// Standard method for GETTING property value

			public Object 
			getProperty (final String name) {

				Object ans = null;

				if (m_rowdata != null) {
					int num = m_store.getOrdinalFromName (name, null);
					ans = getProperty (num);
				}
				else if (m_bag != null) {
					ans = m_bag.getProperty (name);
				}
				else if (m_map != null) {
					ans = m_map.get (name);
				}

				return ans;
			}

        	// Standard method for GETTING property value

			public Object 
			getProperty (final int colnum) {

				Object ans = null;

				// Non-array rows resolve the index through the column names, giving null when it
				// is out of range.
				if (m_rowdata == null) {
					String name = m_store.getNameFromOrdinal (colnum, null);
					ans = getProperty (name);
				}
				else {
					if (colnum >= 0 && colnum < m_rowdata.length) {
						ans = m_rowdata [colnum];
					}
				}

				return ans;
			}
        }

		// Tags written after each node's version byte to say which row holder follows.
		private static final int NODE_ROW = 0;
		private static final int NODE_MAP = 1;
		private static final int NODE_BAG = 2;

        private String[] m_columnnames;
        private String   m_bandname;
        private AgoTreeDataManager manager;
    }

    public void 
    writeExternal (final ObjectOutput out)
    throws IOException {

		//
		// Following 'dataversion' allows certain modifications
		// of the serialized stream while still maintaining version
		//

		out.writeByte (1);
		// Only the store is written; the row type and array size go back to their defaults after
		// reading.
		out.writeObject (m_store);
	}


	//----------------------------------------------------------------------------

    public void 
    readExternal (final ObjectInput in)
    throws IOException, ClassNotFoundException {


		// Get the version ....

		int ver = in.readByte ();
		if (ver != 1) {
			// Any version other than 1 is rejected, not only newer ones.
			throw new IOException ("AgoTreeManager serialized Stream is a newer version(" + ver + ")");
		}

		// Read data ....
		m_store = (Store) in.readObject ();
		m_store.manager = this;
	}


    private Store m_store;
    private String m_rowtype;
    private int m_arraysize = -1;
}
