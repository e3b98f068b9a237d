/*
 * Keeps the properties of UI controls in step with row cursor columns, computed expressions, link
 * queries and validation rules. The registration methods fill several maps keyed by BindingKey,
 * expression id or control, and listenTo attaches this object as a listener to every control and
 * cursor involved. A change event flows through internalPropertyChange: in find mode the value is
 * recorded; otherwise it goes to validateAndStore, which validates it, stores it into the cursor,
 * re-evaluates dependent expressions, requeries link controls, and then dataChange pushes cursor
 * values back to controls. Two lists, m_midSetProperties and m_midPropertyChange, stop the
 * manager's own writes from coming back as new edits. Validation code reads the value under test
 * from the m_newValue and m_lastValue stacks.
 */
package com.syrorio.rt.event;

import com.syrorio.rt.util.AGC;
import com.syrorio.rt.util.AgConvert;
import com.syrorio.rt.util.AgiGetValue;
import com.syrorio.rt.util.AgiRowCursor;
import com.syrorio.rt.util.AgiRowQuery;
import com.syrorio.rt.util.AgiRowSetEventProducer;
import com.syrorio.rt.util.AgiRowSetManager;
import com.syrorio.rt.util.AgoApiException;
import com.syrorio.rt.util.AgoEditBuffer;
import com.syrorio.rt.util.AgoRowCursorStore;
import com.syrorio.rt.util.AgoSecurityException;
import com.syrorio.rt.util.AgoTransientSystemException;
import com.syrorio.rt.util.AgoUnrecoverableSystemException;
import com.syrorio.rt.util.AgoValidationException;
import com.syrorio.rt.util.Assert;
import com.syrorio.rt.util.DataCursor;
import com.syrorio.rt.util.Misc;
import com.syrorio.rt.util.TableDataStoreUser;

import java.awt.Component;
import java.awt.Container;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyVetoException;
import java.beans.VetoableChangeListener;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.ListIterator;
import java.util.Set;

/**
 * Handles events from the controls and cursors it is bound to. It is also the property validation
 * hub: listeners, the owner's global hooks and expression checks decide whether an edit is
 * accepted, replaced or vetoed.
 */
public class AgoBindingManager
	implements AgiRowCursorListener, AgiRowSetListener, AgiValidationFailureListener, VetoableChangeListener, PropertyChangeListener
{
	/**
	 * Marker stored in place of a column index. dataChange and requeryControl leave an Integer
	 * equal to this marker as it is, instead of turning it into a property name.
	 */
	public static int EXPRESSION_COUNT_STAR = -999996;
    /**
     * Marker that opens an indexed-control entry in linkBind's dependency array. linkBind compares
     * it by identity, so callers must pass this exact SUBVALUEPROPERTY instance.
     */
    private static final int _SUBVALUEPROPERTY = 1002;
    public static final Integer SUBVALUEPROPERTY = new Integer(_SUBVALUEPROPERTY);
	/**
	 * Copied from AgoValidationException. They are the result codes in fa[FV_RESULTCODE] and the
	 * dispositions compared throughout validation.
	 */
	private static int VALIDATION_SUCCEED = AgoValidationException.VALIDATION_SUCCEED;
	private static int VALIDATION_FAIL = AgoValidationException.VALIDATION_FAIL;
	/**
	 * The owner supplies locale and time zone, the global validation hooks, the validation UI and
	 * the proxy parent.
	 */
	private AgiBindingManagerOwner m_owner;
	/**
	 * Expression evaluator. The constructor asserts that the owner implements it, and
	 * evaluateExpression calls it.
	 */
	private AgiGetValue m_getValue;
	// contains BindingKey objects:BindingValue
	private HashMap m_dataControls = new HashMap( 23 );
	// contains Integer expressionId : ArrayList of BindingKey( control/property )
	private HashMap m_expControls = new HashMap( 11 );
	// contains Integer expressionId: ArrayList( BindingKey object or Object[] { cursor,propIndex,Boolean } )
	//    the BindingKey objects can contain null controls
	private HashMap m_expDeps = new HashMap( 23 );
	// contains Object control : Object[] { queryTemplateString, ArrayList( BindingKey object or Object[] { cursor,propIndex } ) }
	//	the BindingKey objects can contain null controls
	private HashMap m_linkControls = new HashMap( 11 );
	// contains BindingKey:ArrayList( Object[] { Integer validationId, String message } )
	private HashMap m_validations = new HashMap( 11 );
	// contains controls with built-in validation
	private Set m_builtInValidations = new HashSet( 11 );
	/**
	 * BindingKeys whose property name may be null. Only these keys get listener validationTest
	 * calls in eventValidation and valueChanged calls in fireValueChanged.
	 */
	private Set m_eventValidation = new HashSet( 11 );
	/**
	 * Notified in insertion order by fireValidation and fireValueChanged.
	 */
	private ArrayList m_validationListeners = new ArrayList();
	// contains BindingKey:last validated value
	private HashMap m_validationValues = new HashMap( 23 );
	// contains objects that have been added as listeners
	private Set m_listenTo = new HashSet( 23 );
	// used during property change validations
	private ArrayList m_lastValue = new ArrayList();
	/**
	 * Parallel stacks of the value under test and its previous value. validateAndStore and
	 * validateAll push one entry each and pop it in a finally block, so nested validations see
	 * their own top entries.
	 */
	private ArrayList m_newValue = new ArrayList();
	/**
	 * When true, a failed validation also asks the owner to show the message.
	 */
	private boolean m_automaticValidationUI;
	/**
	 * While find mode is set, control edits are stored in m_findElements (BindingKey to entered
	 * value) instead of being validated. doFind uses them as query criteria.
	 */
	private boolean m_findMode;
	private HashMap m_findElements;
	// contains BindingKey:Method[] { getter, setter }
	private HashMap m_controlMethods = new HashMap();
	/**
	 * Keys whose setter setControlPropertyValue is currently invoking. While a key is here,
	 * validateAndStore skips validation for it and controlChange does not write it back to the
	 * cursor.
	 */
	private ArrayList m_midSetProperties = new ArrayList();
	/**
	 * Events that internalPropertyChange is currently handling. setControlPropertyValue skips any
	 * write that would send the same value back to the same source control.
	 */
	private ArrayList m_midPropertyChange = new ArrayList();

	/**
	 * When true, the listener callbacks return at once; internalValidationFailed does not check
	 * it.
	 */
	private boolean m_ignoreEvents;
	// indexes into the getter/setter arrays
	static int GET_METHOD = 0;
	static int SET_METHOD = 1;
	/**
	 * Slots of the two-element array that fireValidation and handleValidationFailure share: the
	 * result code, and an event they may replace with a corrected clone.
	 */
	static final int FV_RESULTCODE = 0;
	static final int FV_EVENT = 1;
	/**
	 * Wrapper classes, filled in on first use by setControlPropertyValue so that primitive setter
	 * parameters can be matched.
	 */
	static Class byteClass, booleanClass, characterClass, shortClass, integerClass, longClass, floatClass, doubleClass;

	/**
	 * Values for validateAndStore's storeValue flag: true stores after validating, false only
	 * validates, as validateAll does.
	 */
	static boolean VS_VALUE_CHANGED = true;
	static boolean VS_VALUE_UNCHANGED = false;
	/**
	 * Values for dataChange's changeSource. A row change refreshes every bound column of the
	 * cursor; a property change refreshes only the named column.
	 */
	static int DATACHANGE_PROPCHANGE = 1;
	static int DATACHANGE_ROWCHANGE = 2;

/**
 * Registers an owner that is also a validation listener as the first listener, so it sees
 * validation results before any listener added later.
 */
public AgoBindingManager( AgiBindingManagerOwner owner )
{
	m_owner = owner;
	if( m_owner instanceof AgiPropertyValidationListener )
		addAgiPropertyValidationListener( (AgiPropertyValidationListener)m_owner );
	Assert.isTrue( m_owner instanceof AgiGetValue, "Binding Manager requires expression evaluator" );
	if( m_owner instanceof AgiGetValue )
		m_getValue = (AgiGetValue)m_owner;
}

/**
 * Binds one control property to one cursor column and shows the cursor's current value in the
 * control at once. dsproperty may be a column name or an Integer column index; any other type
 * skips that first push. The getter and setter are looked up by reflection before the value is
 * set, because setControlPropertyValue needs the cached setter.
 */
public void bind( Object control, String ctrlproperty, String controlGetName, String controlSetName, AgiRowCursor cursor, Object dsproperty )
{
	BindingKey dcKey = new BindingKey( control, ctrlproperty );
	BindingValue val = new BindingValue( cursor, dsproperty );
	m_dataControls.put( dcKey, val );
	putControlMethods( dcKey, controlGetName, controlSetName, null );
	listenTo( cursor );
	listenTo( control );
	if( dsproperty instanceof String )
		setControlPropertyValue( dcKey, cursor.getProperty( (String)dsproperty ) );
	else if( dsproperty instanceof Integer )
		setControlPropertyValue( dcKey, cursor.getProperty( ( (Integer)dsproperty ).intValue() ) );
}

/**
 * Only the data mapping is removed. Listeners, cached accessor methods and any expression or link
 * registrations for the control stay in place.
 */
public void unbind( Object control, String ctrlproperty )
{
	BindingKey dcKey = new BindingKey( control, ctrlproperty );
	m_dataControls.remove( dcKey );
}

/**
 * Parses a flat dependency array. Each leading item decides how many of the following items it
 * consumes. For example, {cursor, 3, field, "text", "getText"} becomes [Object[]{cursor,3},
 * BindingKey(field,"text")]. requeryControl later fills the query template with the dependency
 * values, in this order.
 */
public void linkBind( Object control, String query, Object[] dependencies )
{
	ArrayList list = new ArrayList();
	// dependency is Object, Object[], or BindingKey
	Object dep;
	for( int ix = 0; ix < dependencies.length; ix++ )
	{
		dep = dependencies[ ix ];
		// Consumes four more items: control, property, getter name and index. The index's runtime
		// class becomes the getter's parameter type.
		if( dep instanceof Integer && dep == SUBVALUEPROPERTY )
		{
			Object ctl = dependencies[ ++ix ];
			String property = (String)dependencies[ ++ix ];
			String getter = (String)dependencies[ ++ix ];
			Object propIndex = dependencies[ ++ix ];
			listenTo( ctl );
			BindingKey dcKey = new BindingKey( ctl, property, propIndex );
			putControlMethods( dcKey, getter, null, propIndex.getClass() );
			dep = dcKey;
		}
		else if( dep instanceof AgiRowCursor )
		{
			listenTo( dep );
			Object propIndex = dependencies[ ++ix ];
			dep = new Object[]{dep,propIndex};
		}
		else if( dep != null )
		{
			String property = (String)dependencies[ ++ix ];
			String getter = (String)dependencies[ ++ix ];
			listenTo( dep );
			BindingKey dcKey = new BindingKey( dep, property );
			putControlMethods( dcKey, getter, null, null );
			dep = dcKey;
		}
		else
			Assert.condition( "Invalid link clause dependency " + ix + ": " + ( dep == null ? dep : dep.getClass().getName() ) );
		list.add( dep );
	}
	// Stored per control, so calling linkBind again for the same control replaces the earlier
	// query and dependencies.
	Object[] val = new Object[] {query,list};
	m_linkControls.put( control, val );
}

/**
 * True when linkBind has registered a query for the control and unlinkBind has not removed it
 * since.
 */
public boolean isLinkBound( Object control )
{
	Object oa = m_linkControls.get( control );
	return oa != null;
}

public void unlinkBind( Object control )
{
	m_linkControls.remove( control );
}

/**
 * Empties every bound control, then enters find mode. From here on, edits are collected as search
 * criteria until doFind or cancelFind.
 */
public void beginFind()
{
	//	proxy to the parent when nothing is bound here
	if( mustProxy( null ) )
	{
		m_owner.getProxyParent().getAgoBindingManager().beginFind();
		return;
	}
	// Bound controls are cleared before find mode is set. Echo events from the clearing therefore
	// go through normal handling, and any that reach internalPropertyChange are not recorded as
	// criteria.
	clearBoundControls();
	m_findMode = true;
	m_findElements = new HashMap();
}

/**
 * Leaves find mode and drops the collected criteria. Bound controls are not refreshed here.
 */
public void cancelFind()
{
	//	proxy to the parent when nothing is bound here
	if( mustProxy( null ) )
	{
		m_owner.getProxyParent().getAgoBindingManager().cancelFind();
		return;
	}
	if( m_findMode )
	{
		m_findMode = false;
		m_findElements = null;
	}
}

/**
 * Groups the collected find values by cursor, keyed by column name, and runs rowQuery on each
 * cursor that supports it. Example: controls bound to cursor C on NAME and CITY, with only NAME
 * typed, result in C.rowQuery({NAME=typed value}). A cursor with no typed values still gets a
 * query with an empty table.
 */
public void doFind()
	throws AgoSecurityException, AgoTransientSystemException, AgoUnrecoverableSystemException
{
	//	proxy to the parent when nothing is bound here
	if( mustProxy( null ) )
	{
		m_owner.getProxyParent().getAgoBindingManager().doFind();
		return;
	}
	if( !m_findMode )
		return;
	// Find mode is cleared first, so that beginFind at the end can start a fresh search when
	// nothing was found.
	m_findMode = false;
	BindingKey controlKey;
	Object key;
	HashMap h, q, ht = new HashMap();
	BindingValue bindingVal;
	Iterator iter = m_dataControls.keySet().iterator();
	while( iter.hasNext() )
	{
		controlKey = (BindingKey)iter.next();
		bindingVal = (BindingValue)m_dataControls.get( controlKey );
		if( bindingVal == null )
			continue;
		// Turns a numeric column index into its name, so that the criteria are keyed by column
		// name.
		bindingVal.convertPropIDToName();
		h = (HashMap)ht.get( bindingVal.m_dataCursor );
		if( h == null )
			ht.put( bindingVal.m_dataCursor, h = new HashMap() );
		key = m_findElements.get( controlKey );
		// Controls left untouched during find have no entry in m_findElements and add no
		// criterion.
		if( bindingVal.m_dsPropName != null && key != null )
			h.put( bindingVal.m_dsPropName, key );
	}
	// Becomes true as soon as any cursor's rowQuery returns true; only if every query returns
	// false does the manager go back into find mode.
	boolean br = false;
	Iterator it = ht.keySet().iterator();
	while( it.hasNext() )
	{
		key = it.next();
		if( key instanceof AgiRowQuery )
		{
			AgiRowQuery agCursor = (AgiRowQuery)key;
			h = (HashMap)ht.get( agCursor );
			boolean b = agCursor.rowQuery( new Hashtable( h ) );
			br = br || b;
		}
	}
	//	stay in find mode if we don't find the record
	if( br == false )
		beginFind();
}

/**
 * Re-evaluates each expression that has bound controls and writes the result into them.
 * Expressions registered only as dependencies are not evaluated here.
 */
public void evaluateAllExpressions()
{
	Iterator it = m_expControls.keySet().iterator();
	while( it.hasNext() )
	{
		Integer key = (Integer)it.next();
		expressionChange( key );
	}
}

/**
 * Suppresses propertyChange, vetoableChange and the cursor callbacks while set.
 */
public void setIgnoreEvents( boolean ignoreEvents )
{
	m_ignoreEvents = ignoreEvents;
}

public boolean getIgnoreEvents()
{
	return m_ignoreEvents;
}

public void addAgiPropertyValidationListener( AgiPropertyValidationListener listener )
{
	m_validationListeners.add( listener );
}

public void removeAgiPropertyValidationListener( AgiPropertyValidationListener listener )
{
	// The listener must have been added. Otherwise indexOf returns -1 and remove throws
	// IndexOutOfBoundsException.
	m_validationListeners.remove( m_validationListeners.indexOf( listener ) );
}

/**
 * True when neither data bindings nor expression bindings exist. Link bindings and validations are
 * not counted, and the control argument is not read.
 */
public boolean mustProxy( Object control )
{
	return	( m_dataControls == null || m_dataControls.size() == 0 ) &&
				( m_expControls == null || m_expControls.size() == 0 );
}

/**
 * An index of -1 binds a plain property. Any other index is passed to the getter as an int and to
 * the setter as a second int argument.
 */
public void bindToExp( Object control, String property, String getter, String setter, int index, int key )
{
	Integer expKey = Misc.getInteger( key );
	ArrayList list = (ArrayList)m_expControls.get( expKey );
	if( list == null )
	{
		list = new ArrayList();
		m_expControls.put( expKey, list );
	}
	BindingKey dcKey;
	if( index == -1 )
		dcKey = new BindingKey( control, property );
	else
		dcKey = new BindingKey( control, property, Misc.getInteger( index ) );
	// The same key can be added more than once, and each copy is then set on every evaluation.
	list.add( dcKey );
	putControlMethods( dcKey, getter, setter, null );
}

public void bindToExp( Object control, String property, String getter, String setter, int key )
{
	bindToExp( control, property, getter, setter, -1, key );
}

/**
 * Records that expression key depends on a control property. controlChange re-evaluates the
 * expression when that key is stored. The getter is optional; when it is null, no accessor is
 * cached for the key.
 */
public void addExpDependency( int key, Object ctl, String property, String getter )
{
	Integer expKey = Misc.getInteger( key );
	ArrayList list = (ArrayList)m_expDeps.get( expKey );
	if( list == null )
	{
		list = new ArrayList();
		m_expDeps.put( expKey, list );
	}
	BindingKey dcKey = new BindingKey( ctl, property );
	list.add( dcKey );
	listenTo( ctl );
	if( getter != null )
		putControlMethods( dcKey, getter, null, null );
}

/**
 * Stores {cursor, column index, bstar}. dataChange later replaces the index with the column name.
 * bstar marks the cursor whose copy evaluateExpression passes as the current row.
 */
public void addExpDataDependency( int key, AgiRowCursor ctl, int colIndex, boolean bstar )
{
	Integer expKey = Misc.getInteger( key );
	ArrayList list = (ArrayList)m_expDeps.get( expKey );
	if( list == null )
	{
		list = new ArrayList();
		m_expDeps.put( expKey, list );
	}
	list.add( new Object[] {ctl,Misc.getInteger( colIndex ),Misc.getBoolean( bstar )} );
	listenTo( ctl );
}

/**
 * Each entry pairs an expression id, whose boolean result decides pass or fail, with the message
 * used on failure. Several validations on one key run in the order they were added.
 */
public void addValidation( Object control, String property, int key, String message )
{
	BindingKey dcKey = new BindingKey( control, property );
	ArrayList list = (ArrayList)m_validations.get( dcKey );
	if( list == null )
	{
		list = new ArrayList();
		m_validations.put( dcKey, list );
	}
	list.add( new Object[] {Misc.getInteger( key ),message} );
	listenTo( control );
}

/**
 * validateAll asks these controls to validate their "VALUE" property with a null value.
 */
public void addBuiltInValidation( Object control )
{
	m_builtInValidations.add( control );
	listenTo( control );
}

/**
 * A null property falls through to the control-level registration, whose key has a null property.
 */
public void addValidationEvent( Object control, String property )
{
	if( property == null )
		addValidationEvent( control );
	else
	{
		BindingKey dcKey = new BindingKey( control, property );
		m_eventValidation.add( dcKey );
		listenTo( control );
	}
}

public void addValidationEvent( Object control )
{
	BindingKey dcKey = new BindingKey( control, null );
	m_eventValidation.add( dcKey );
	listenTo( control );
}

/**
 * Read by doValidationFailedUI before the owner is asked to display a message.
 */
public void setAutomaticValidationUI( boolean isAutomaticValidationUI )
{
	m_automaticValidationUI = isAutomaticValidationUI;
}

/**
 * Each object is registered at most once, tracked through m_listenTo. Listener methods are found
 * by name, so any object with addPropertyChangeListener, addVetoableChangeListener or
 * addValidationFailureListener is hooked.
 */
private void listenTo( Object o )
{
	if( m_listenTo.contains( o ) )
		return;
	m_listenTo.add( o );
	addListenerByName( o, "addPropertyChangeListener", "java.beans.PropertyChangeListener" );
	addListenerByName( o, "addVetoableChangeListener", "java.beans.VetoableChangeListener" );
	addListenerByName( o, "addValidationFailureListener", "com.syrorio.rt.event.AgiValidationFailureListener" );
	// Cursors also deliver row events. Row set events come from the cursor's producer if it has
	// one, or else from the cursor itself when it implements the producer interface.
	if( o instanceof AgiRowCursor )
	{
		((AgiRowCursor)o).addAgiRowCursorListener( this );
		AgiRowSetEventProducer prod = ((AgiRowCursor)o).getRowSetEventProducer();
		if( prod != null )
			prod.addAgiRowSetListener( this );
		else if( o instanceof AgiRowSetEventProducer )
			((AgiRowSetEventProducer)o).addAgiRowSetListener( this );
	}
}

/**
 * Returns true only when the named method exists and runs without an exception. Every failure is
 * swallowed and gives false, and listenTo ignores the result.
 */
private boolean addListenerByName( Object o, String name, String listener )
{
	try
	{
		Object[] oa = new Object[] {this};
		Method m = o.getClass().getMethod( name, new Class[] {Class.forName( listener )} );
		m.invoke( o, oa );
		return true;
	}
	catch( NoSuchMethodException e1 )
	{
	}
	catch( ClassNotFoundException e2 )
	{
	}
	catch( InvocationTargetException e3 )
	{
	}
	catch( IllegalAccessException e4 )
	{
	}
	return false;
}

/**
 * A plain property change cannot be refused, so a veto raised by validation is dropped here.
 */
public void propertyChange( PropertyChangeEvent evt )
{
	if( m_ignoreEvents )
		return;
	try
	{
		internalPropertyChange( evt );
	}
	catch( PropertyVetoException e )
	{
	}
}

/**
 * The veto is rethrown only when the event is an AgoPropertyChangeEvent that asked for vetoes
 * through m_wantveto. Otherwise the change stands despite the failed validation.
 */
public void vetoableChange( PropertyChangeEvent evt )
	throws PropertyVetoException
{
	if( m_ignoreEvents )
		return;
	try
	{
		internalPropertyChange( evt );
	}
	catch( PropertyVetoException e )
	{
		if( evt instanceof AgoPropertyChangeEvent && ( (AgoPropertyChangeEvent)evt ).m_wantveto )
			throw e;
	}
}

/**
 * A row move. dataChange with DATACHANGE_ROWCHANGE refreshes every column bound to this cursor and
 * every expression and link that depends on it.
 */
public void cursorChanged( AgoPropertyChangeEvent e )
{
	if( m_ignoreEvents )
		return;
	dataChange( e, DATACHANGE_ROWCHANGE );
}

/**
 * The null property name makes every expression and link that depends on the cursor re-run, as
 * well as every bound control.
 */
public void simulateCursorChanged( AgiRowCursor cursor )
{
	cursorChanged( new AgoPropertyChangeEvent( cursor, null, null, null, 2 ) );
}

/**
 * Before the cursor moves, controls that implement AgiManualPropertyChange are asked to fire their
 * pending edits, so those edits are validated and stored into the row they belong to.
 */
public void cursorPreChange( AgoPropertyChangeEvent e )
{
	if( m_ignoreEvents )
		return;
	fireManualPropertyChange();
}

/**
 * Routed through propertyChange, so a cursor's data change passes through the same validation and
 * propagation path as a control edit.
 */
public void rowDataChanged( AgoPropertyChangeEvent e )
{
	if( m_ignoreEvents )
		return;
	propertyChange( e );
}

/**
 * These row set events need no action here; they only respect m_ignoreEvents.
 */
public void dataReceivedAsync( AgoEvent e ) 
{
	if( m_ignoreEvents )
		return;
}

public void rowPreDelete( AgoEvent e ) 
{
	if( m_ignoreEvents )
		return;
}

public void rowDeleted( AgoEvent e ) 
{
	if( m_ignoreEvents )
		return;
}

public void rowPreInsert( AgoEvent e ) 
{
	if( m_ignoreEvents )
		return;
}

public void rowInserted( AgoEvent e ) 
{
	if( m_ignoreEvents )
		return;
}

public void dataReloaded( AgoEvent e ) 
{
	if( m_ignoreEvents )
		return;
}

/**
 * Handles a failure reported by a control. If failure handling vetoes, e is left unchanged.
 * Otherwise any corrected value and message are copied into e's fields for the reporter.
 */
public void internalValidationFailed( AgoPropertyChangeEvent e )
{
	Object[] fa = new Object[2];
	fa[FV_RESULTCODE] = Misc.getInteger( VALIDATION_FAIL );
	fa[FV_EVENT] = e;
	try
	{
		handleValidationFailure( fa );
	}
	catch( PropertyVetoException pve )
	{
		return;
	}
	AgoPropertyChangeEvent ev = (AgoPropertyChangeEvent)fa[FV_EVENT];
	e.m_correctedValue = ev.getNewValue();
	e.setMessage( ev.getMessage() );
}

/**
 * Visits the controls of every registry. A control listed in several registries fires once per
 * listing.
 */
private void fireManualPropertyChange()
{
	Object iKey;
	Iterator iter = m_dataControls.keySet().iterator();
	while( iter.hasNext() )
	{
		iKey = iter.next();
		if( iKey instanceof BindingKey )
		{
			Object control = ((BindingKey)iKey).m_control;
			if( control instanceof AgiManualPropertyChange )
				((AgiManualPropertyChange)control).fireManualPropertyChange();
		}
	}
	// Dependency lists also hold Object[] cursor entries, which the instanceof check skips.
	iter = m_expDeps.values().iterator();
	while( iter.hasNext() )
	{
		iKey = iter.next();
		if( iKey instanceof ArrayList )
		{
			ListIterator iter2 = ((ArrayList)iKey).listIterator();
			while( iter2.hasNext() )
			{
				iKey = iter2.next();
				if( iKey instanceof BindingKey )
				{
					Object control = ((BindingKey)iKey).m_control;
					if( control instanceof AgiManualPropertyChange )
						((AgiManualPropertyChange)control).fireManualPropertyChange();
				}
			}
		}
	}
	// Element 1 of each link entry is its dependency list; element 0 is the query.
	iter = m_linkControls.values().iterator();
	while( iter.hasNext() )
	{
		Object[] ka = (Object[])iter.next();
		iKey = ka[1];
		if( iKey instanceof ArrayList )
		{
			ListIterator iter2 = ((ArrayList)iKey).listIterator();
			while( iter2.hasNext() )
			{
				iKey = iter2.next();
				if( iKey instanceof BindingKey )
				{
					Object control = ((BindingKey)iKey).m_control;
					if( control instanceof AgiManualPropertyChange )
						((AgiManualPropertyChange)control).fireManualPropertyChange();
				}
			}
		}
	}
	// A validated control fires once per registered property key.
	iter = m_validations.keySet().iterator();
	while( iter.hasNext() )
	{
		iKey = ((BindingKey)iter.next()).m_control;
		if( iKey instanceof AgiManualPropertyChange )
			((AgiManualPropertyChange)iKey).fireManualPropertyChange();
	}
	iter = m_eventValidation.iterator();
	while( iter.hasNext() )
	{
		iKey = ((BindingKey)iter.next()).m_control;
		if( iKey instanceof AgiManualPropertyChange )
			((AgiManualPropertyChange)iKey).fireManualPropertyChange();
	}
}

/**
 * Reuses an AgoPropertyChangeEvent as it is. Any other event is wrapped, and changeSource is
 * applied only to the wrapper.
 */
static AgoPropertyChangeEvent getAgoEvent( PropertyChangeEvent evt, int changeSource )
{
	AgoPropertyChangeEvent agoEvt;
	if( evt instanceof AgoPropertyChangeEvent )
		agoEvt = (AgoPropertyChangeEvent)evt;
	else
		agoEvt = new AgoPropertyChangeEvent( evt.getSource(), evt.getPropertyName(), evt.getOldValue(),
				evt.getNewValue(), changeSource );
	return agoEvt;
}

/**
 * Steps: drop no-op changes; mark the event as in progress; validate and store it (or record it in
 * find mode); propagate it; copy any corrected value and message back into the caller's event. A
 * veto thrown by validation skips propagation, and the finally block still unmarks the event.
 */
private void internalPropertyChange( PropertyChangeEvent evt )
	throws PropertyVetoException
{
	if( Misc.equals( evt.getOldValue(), evt.getNewValue() ) )
		return;
	// While this event is listed, setControlPropertyValue will not write the same value back into
	// the control that raised it.
	m_midPropertyChange.add( evt );
	try
	{
		AgoPropertyChangeEvent agoEvt = getAgoEvent( evt, 1 );
		// The key also carries the event's row cursor and column index, alongside source and
		// property.
		BindingKey key = new BindingKey( agoEvt.getSource(), agoEvt.getPropertyName(), null, agoEvt.getRowCursor(), new Integer( agoEvt.getColumnIndex() ) );
		agoEvt = attemptControlChange( agoEvt, key );
		// For an event whose source is a cursor, this refreshes only the controls bound to the
		// changed column, plus dependent expressions and links.
		dataChange( agoEvt, DATACHANGE_PROPCHANGE );
		if( evt instanceof AgoPropertyChangeEvent )
		{
			AgoPropertyChangeEvent e = (AgoPropertyChangeEvent)evt;
			e.m_correctedValue = agoEvt.getNewValue();
			e.setMessage( agoEvt.getMessage() );
		}
	}
	finally
	{
		// Removes by position, found with indexOf, so the exact event added above is taken out
		// even if an equal one is listed too.
		m_midPropertyChange.remove( m_midPropertyChange.indexOf( evt ) );
	}
}

/**
 * Runs three passes over the registries: data-bound controls, expressions with cursor
 * dependencies, and link controls with cursor dependencies. A binding matches when the event
 * source is its cursor or that cursor's row set producer.
 */
private void dataChange( AgoPropertyChangeEvent agoEvt, int changeSource )
{
	// change binding value
	BindingKey dcKey;
	BindingValue bindingVal;
	Object obj;
	Object source = agoEvt.getSource();
	String propName = agoEvt.getPropertyName();
	Object newValue = agoEvt.getNewValue();
	// fire this change to all binding value object
	Iterator iter = m_dataControls.keySet().iterator();
	while( iter.hasNext() )
	{
		dcKey = (BindingKey)iter.next();
		bindingVal = (BindingValue)m_dataControls.get( dcKey );
		if( source != bindingVal.m_dataCursor && source != bindingVal.m_dataCursor.getRowSetEventProducer() )
			continue;
		// make sure the property name is current
		bindingVal.convertPropIDToName();
		// A row change updates every binding of the cursor. A property change updates only the
		// column whose name matches ignoring case, so "name" matches a binding on NAME.
		if( changeSource != DATACHANGE_ROWCHANGE && propName != null && !propName.equalsIgnoreCase( bindingVal.m_dsPropName ) )
			continue;
		// The control gets the value read back from the cursor, not the raw event value.
		if( bindingVal.m_dataCursor instanceof AgiRowCursor )
			newValue = bindingVal.m_dataCursor.getProperty( bindingVal.m_dsPropName );
		setControlPropertyValue( dcKey, newValue );
	}
	// fire this change to all expressions
	Iterator it = m_expDeps.keySet().iterator();
	while( it.hasNext() )
	{
		Integer key = (Integer)it.next();
		ArrayList depList = (ArrayList)m_expDeps.get( key );
		boolean valueChanged = false;
		for( int jx = 0, n = depList.size(); jx < n; jx++ )
		{
			obj = depList.get( jx );
			// Only cursor entries are checked here; BindingKey entries are handled in
			// controlChange.
			if( obj instanceof Object[] )
			{
				Object[] ca = (Object[])obj;
				// The first time a match is found, the stored column index is replaced by its name
				// for good. A count-star entry keeps its Integer, so it never equals a name and
				// fires only on events with a null property name. Names here are compared with
				// case.
				if( source == ca[0] )
				{
					// make sure the property name is current
					if( ca[1] instanceof Integer && (Integer)ca[1] != EXPRESSION_COUNT_STAR
							&& ca[0] instanceof AgiRowCursor )
						ca[1] = ( (AgiRowCursor)ca[0] ).getPropertyName( (Integer)ca[1] );
					if( propName == null || propName.equals( ca[1] ) )
					{
						valueChanged = true;
						break;
					}
				}
			}
		}
		if( valueChanged )
		{
			expressionChange( key );
		}
	}
	// fire this change to all link operations
	Iterator it2 = m_linkControls.keySet().iterator();
	// The same matching rules as for expressions decide whether the link control is requeried.
	while( it2.hasNext() )
	{
		Object control = it2.next();
		Object[] ta = (Object[])m_linkControls.get( control );
		String query = (String)ta[0];
		ArrayList depList = (ArrayList)ta[1];
		boolean valueChanged = false;
		for( int jx = 0, n = depList.size(); jx < n; jx++ )
		{
			obj = depList.get( jx );
			if( obj instanceof Object[] )
			{
				Object[] ca = (Object[])obj;
				if( source == ca[0] )
				{
					// make sure the property name is current
					if( ca[1] instanceof Integer && (Integer)ca[1] != EXPRESSION_COUNT_STAR
							&& ca[0] instanceof AgiRowCursor )
						ca[1] = ( (AgiRowCursor)ca[0] ).getPropertyName( (Integer)ca[1] );
					if( propName == null || propName.equals( ca[1] ) )
					{
						valueChanged = true;
						break;
					}
				}
			}
		}
		if( valueChanged )
			requeryControl( control, query, depList );
	}
}

/**
 * Evaluates the expression once and writes the same result into every bound control. An expression
 * without controls is still evaluated.
 */
private void expressionChange( Integer expIndex )
{
	Object value = evaluateExpression( expIndex );
	ArrayList list = (ArrayList)m_expControls.get( expIndex );
	if( list != null )
	{
		Iterator iter2 = list.iterator();
		while( iter2.hasNext() )
			setControlPropertyValue( (BindingKey)iter2.next(), value );
	}
}

/**
 * In find mode the entered value becomes a search criterion, and no validation or store takes
 * place.
 */
private AgoPropertyChangeEvent attemptControlChange( AgoPropertyChangeEvent evt, BindingKey key )
	throws PropertyVetoException
{
	if( m_findMode )
	{
		m_findElements.put( key, evt.getNewValue() );
		return evt;
	}
	else
		return validateAndStore( evt, VS_VALUE_CHANGED, false, key );
}

/**
 * Order: keys being set by the manager skip validation; unchanged values return early unless force
 * is set; then the control's own validateValue runs, then the expression validations, then
 * event-validation listeners; finally the value is stored. Each failure goes to
 * handleValidationFailure, which either returns (possibly with a corrected event) or throws a veto
 * that stops the remaining checks and the store.
 */
private AgoPropertyChangeEvent validateAndStore( AgoPropertyChangeEvent evt, boolean storeValue, boolean force, BindingKey key )
	throws PropertyVetoException
{
	if( key == null )
		key = new BindingKey( evt.getSource(), evt.getPropertyName() );
	// Values written by setControlPropertyValue are stored without checks, so dependent
	// expressions and links still update.
	if( m_midSetProperties.contains( key ) )
	{
		if( storeValue )
			controlChange( evt, key );
		return evt;
	}
	Object newValue = evt.getNewValue();
	Object source = evt.getSource();
	// The comparison uses the last validated value for this key, not the event's old value.
	Object oldValue = m_validationValues.get( key );
	if( !force )
	{
		// nothing to validate when the value is unchanged
		if( Misc.equals( oldValue, newValue ) )
			return evt;
	}
	// With no earlier value, a typed zero is used. For example, a first Integer edit gets
	// Misc.ZERO as its last value, and a String edit gets "".
	if( oldValue == null )
	{
		if( newValue instanceof Integer )
			oldValue = Misc.ZERO;
		else if( newValue instanceof Double )
			oldValue = new Double( 0.0 );
		else if( newValue instanceof BigDecimal )
			oldValue = new BigDecimal( 0.0 );
		else
			oldValue = "";
	}
	try
	{
		// Pushed so that validators can read the value under test through getNewValidationValue
		// and getLastValidationValue. The finally block pops both entries even on a veto.
		m_newValue.add( newValue );
		m_lastValue.add( oldValue );
		if( source instanceof AgiBindable )
		{
			String message = ( (AgiBindable)source ).validateValue( key.m_propName, evt.getNewValue() );
			if( message != null )
			{
				evt.m_message = message;
				Object[] fa = new Object[2];
				fa[FV_RESULTCODE] = Misc.getInteger( VALIDATION_FAIL );
				fa[FV_EVENT] = evt;
				handleValidationFailure( fa );	// or PropertyVetoException
				// A failure handler may return a clone carrying a corrected value, and later
				// checks and the store use that clone.
				evt = (AgoPropertyChangeEvent)fa[FV_EVENT];
			}
		}
		ArrayList list = (ArrayList)m_validations.get( key );
		if( list != null )
		{
			Iterator iter2 = list.iterator();
			while( iter2.hasNext() )
			{
				// do each validation
				Object[] ha = (Object[])iter2.next();
				Integer key2 = (Integer)ha[0];
				String message = (String)ha[1];
				// Each validation expression is evaluated and converted to boolean. false starts
				// failure handling with that validation's message.
				boolean b = AgConvert.toPrimitiveBoolean( evaluateExpression( key2 ) );
				if( !b )
				{
					// either validation failure or stop the process
					evt.m_message = message;
					Object[] fa = new Object[2];
					fa[FV_RESULTCODE] = Misc.getInteger( VALIDATION_FAIL );
					fa[FV_EVENT] = evt;
					handleValidationFailure( fa );
					evt = (AgoPropertyChangeEvent)fa[FV_EVENT];
				}
			}
		}
		evt = eventValidation( source, evt );
	}
	finally
	{
		m_newValue.remove( m_newValue.size() - 1 );
		m_lastValue.remove( m_lastValue.size() - 1 );
	}
	// validateAll passes false, so forced checks never change the cursor or the last validated
	// values.
	if( storeValue )
		controlChange( evt, key );
	return evt;
}

/**
 * Applies only to keys registered with addValidationEvent for this source and property. Listeners
 * run validationTest, and any listener whose disposition differs from success turns the result
 * into failure handling.
 */
private AgoPropertyChangeEvent eventValidation( Object source, AgoPropertyChangeEvent evt )
	throws PropertyVetoException
{
	BindingKey key = new BindingKey( source, evt.getPropertyName() );
	if( m_eventValidation.contains( key ) )
	{
		Integer result = Misc.getInteger( VALIDATION_SUCCEED );
		Object[] fa = new Object[2];
		fa[FV_RESULTCODE] = result;
		fa[FV_EVENT] = evt;
		fireValidation( fa );
		// fa[FV_RESULTCODE] still holds the same Integer unless fireValidation stored a listener's
		// disposition.
		if( !result.equals( fa[FV_RESULTCODE] ) )
			handleValidationFailure( fa );
		evt = (AgoPropertyChangeEvent)fa[FV_EVENT];
	}
	return evt;
}

/**
 * Escalates in stages. Listeners' validationFailed may turn the failure into success. Next, the
 * owner's globalValidationFailed may throw an AgoValidationException carrying a message, a
 * replacement value and a disposition, where SUCCEED accepts the value. In every other case the UI
 * is notified and a PropertyVetoException is thrown, including when the owner returns normally.
 */
protected void handleValidationFailure( Object[] fa )
	throws PropertyVetoException
{
	// Local boxed copies shadow the static int fields of the same names.
	Integer VALIDATION_FAIL = Misc.getInteger( AgoBindingManager.VALIDATION_FAIL );
	Integer VALIDATION_SUCCEED = Misc.getInteger( AgoBindingManager.VALIDATION_SUCCEED );
	AgoPropertyChangeEvent oldEv = (AgoPropertyChangeEvent)fa[FV_EVENT];
	fa[FV_RESULTCODE] = VALIDATION_FAIL;
	fireValidation( fa );
	if( VALIDATION_SUCCEED.equals( fa[FV_RESULTCODE] ) )
		return;
	AgoPropertyChangeEvent evt1 = (AgoPropertyChangeEvent)fa[ FV_EVENT ];
	try
	{
		m_owner.globalValidationFailed( evt1 );
	}
	catch( AgoValidationException e )
	{
		if( e.getMessage() != null )
			evt1.m_message = e.getMessage();
		Object newValue = e.getNewValue();
		// A replacement is adopted only when it is non-null and differs from the current value.
		// The clone is stored in fa so the caller continues with it.
		if( newValue != null && !newValue.equals( evt1.getNewValue() ) )
		{
			evt1 = cloneEventWithNewValue( evt1, newValue );
			fa[FV_EVENT] = evt1;
		}
		if( e.getDisposition() == VALIDATION_SUCCEED )
			return;
	}
	// The message is shown before the veto is thrown, and only when automatic validation UI is on.
	doValidationFailedUI( evt1.m_message );
	throw new PropertyVetoException( evt1.m_message, evt1 );
}

private void doValidationFailedUI( String message )
{
	if( m_automaticValidationUI )
		m_owner.doValidationFailedUI( message );
}

/**
 * Records the value as last validated, writes it to the bound cursor column, re-evaluates
 * expressions and requeries links that depend on this exact key, then notifies valueChanged. If
 * the cursor rejects the value and failure handling vetoes, the method returns before any
 * propagation. If failure handling accepts, propagation continues.
 */
private void controlChange( AgoPropertyChangeEvent evt, BindingKey key )
{
	// Recorded before the cursor write, so a value the cursor rejects still counts as the last
	// validated value.
	m_validationValues.put( key, evt.getNewValue() );
	// push the new value to the bound data cursor
	Object newValue = evt.getNewValue();
	if( !m_midSetProperties.contains( key ) )
	{
		Object bindingKey = null;
		BindingValue bindingVal = (BindingValue)m_dataControls.get( key );
		if( bindingVal != null && bindingVal.m_dsPropName != null )
		{
			// setProperty returning false is treated as a validation failure for this event.
			if( !bindingVal.m_dataCursor.setProperty( bindingVal.m_dsPropName, newValue ) )
			{
				Object[] fa = new Object[2];
				fa[FV_RESULTCODE] = Misc.getInteger( VALIDATION_FAIL );
				fa[FV_EVENT] = evt;
				try
				{
					handleValidationFailure( fa );
				}
				catch( PropertyVetoException pve )
				{
					return;
				}
			}
		}
	}
	// fire this change to all expressions
	// also link operations
	Iterator iter = m_expDeps.keySet().iterator();
	// A dependency matches only when its BindingKey equals the stored key; cursor entries are not
	// matched here.
	while( iter.hasNext() )
	{
		Integer key2 = (Integer)iter.next();
		ArrayList list = (ArrayList)m_expDeps.get( key2 );
		boolean b = false;
		Iterator iter2 = list.iterator();
		while( iter2.hasNext() )
		{
			Object obj = iter2.next();
			// expDeps may be BindingKey or Object[]
			if( obj instanceof BindingKey && key.equals( (BindingKey)obj ) )
			{
				b = true;
				break;
			}
		}
		if( b )
			expressionChange( key2 );
	}
	// Link controls are requeried after the expressions, with the same rule of matching an equal
	// BindingKey.
	iter = m_linkControls.keySet().iterator();
	while( iter.hasNext() )
	{
		Object control = iter.next();
		Object[] ga = (Object[])m_linkControls.get( control );
		String query = (String)ga[0];
		ArrayList list = (ArrayList)ga[1];
		boolean b = false;
		Iterator iter2 = list.iterator();
		while( iter2.hasNext() )
		{
			Object obj = iter2.next();
			// linkControlsRecords may be BindingKey or Object[]
			if( obj instanceof BindingKey && key.equals( (BindingKey)obj ) )
			{
				b = true;
				break;
			}
		}
		if( b )
			requeryControl( control, query, list );
	}
	// Runs last, after the stored value has reached the cursor, the expressions and the links.
	fireValueChanged( evt );
}

/**
 * Builds one argument per dependency, in list order, from a cursor column or a control getter. If
 * any argument is null, the control's rows are cleared and no query runs. For example,
 * dependencies giving 42 and null clear the control. Otherwise the values are substituted into the
 * template and the query runs.
 */
private void requeryControl( Object control, String query, ArrayList list )
{
	Object[] ka = new Object[list.size()];
	Object obj, obj1, obj2;
	for( int j = 0; j < list.size(); j++ )
	{
		obj = list.get( j );
		if( obj instanceof Object[] )
		{
			// A stored column index is replaced by its name the first time it is used, as in
			// dataChange.
			Object[] ha = (Object[])obj;
			obj1 = ha[0];
			obj2 = ha[1];
			if( obj2 instanceof Integer && (Integer)obj2 != EXPRESSION_COUNT_STAR
							&& obj1 instanceof AgiRowCursor )
				ha[1] = obj2 = ( (AgiRowCursor)obj1 ).getPropertyName( (Integer)obj2 );
			if( obj1 instanceof AgiRowCursor && obj2 instanceof String )
				ka[j] = ( (AgiRowCursor)obj1 ).getProperty( (String)obj2 );
		}
		else if( obj instanceof BindingKey )
			ka[j] = getControlPropertyValue( (BindingKey)obj );
		// a missing query argument clears the control instead of querying
		if( ka[j] == null )
		{
			// Controls that are not row set managers are cleared through a clearRows method found
			// by reflection. A missing method or any other exception is ignored.
			try
			{
				if( control instanceof AgiRowSetManager )
					((AgiRowSetManager)control).clearRows();
				else
				{
					Method mth = control.getClass().getMethod( "clearRows", null );
					if( mth != null )
						mth.invoke( control, null );
				}
			}
			catch( Exception e )
			{}
			return;
		}
	}
	// translateBufferEx fills the query template's placeholders with the arguments, in order.
	AgoEditBuffer ed = new AgoEditBuffer( query );
	ed.translateBufferEx( ka );
	String exp = ed.toString();
	try
	{
		// A control of neither type is not queried. Query failures are printed and go no further.
		if( control instanceof TableDataStoreUser )
			((TableDataStoreUser)control).tableDataStoreQuery( exp, null );
		else if( control instanceof AgiRowSetManager )
			((AgiRowSetManager)control).query( exp );
	}
	catch( AgoApiException e1 )
	{
		e1.printStackTrace();
	}
}

/**
 * Writes null into every data-bound control. setControlPropertyValue turns null into false for
 * boolean setters.
 */
private void clearBoundControls()
{
	BindingKey key;
	Iterator iter = m_dataControls.keySet().iterator();
	while( iter.hasNext() )
	{
		key = (BindingKey)iter.next();
		setControlPropertyValue( key, null );
	}
}

/**
 * Flushes pending edits, then runs the built-in checks, the registered validations (forced, not
 * stored), event validations, subforms and the owner's global test. Returns false only when a
 * subform returns false. Failures surface as an AgoValidationException or a PropertyVetoException
 * thrown from the validation steps.
 */
public boolean validateAll()
	throws Exception
{
	fireManualPropertyChange();
	AgoPropertyChangeEvent agEvt;
	String propStr;
	BindingKey key;
	Iterator iter;
	Object control;
	// call each object that has validation
	iter = m_builtInValidations.iterator();
	while( iter.hasNext() )
	{
		control = iter.next();
		if( control instanceof AgiBindable )
		{
			// Built-in validation always checks the "VALUE" property with a null value, so the
			// control judges its own current state.
			String message = ( (AgiBindable)control ).validateValue( "VALUE", null );
			if( message != null )
				throw new AgoValidationException( message );
		}
	}
	iter = m_validations.keySet().iterator();
	while( iter.hasNext() )
	{
		key = (BindingKey)iter.next();
		propStr = key.m_propName;
		control = key.m_control;
		Object newValue = getControlPropertyValue( key );
		agEvt = new AgoPropertyChangeEvent( control, propStr, null, newValue, 0 );
		// force makes an unchanged value be checked too, and VS_VALUE_UNCHANGED keeps it out of
		// the store.
		validateAndStore( agEvt, VS_VALUE_UNCHANGED, true, key );
	}
	// run global event validation
	iter = m_eventValidation.iterator();
	while( iter.hasNext() )
	{
		key = (BindingKey)iter.next();
		propStr = key.m_propName;
		control = key.m_control;
		Object newValue = getControlPropertyValue( key );
		agEvt = new AgoPropertyChangeEvent( control, propStr, null, newValue, 0 );
		m_newValue.add( newValue );
		// Unlike validateAndStore, the previous value here is the recorded one, which may be null
		// because no typed default is substituted.
		m_lastValue.add( m_validationValues.get( key ) );
		try
		{
			eventValidation( control, agEvt );
		}
		finally
		{
			m_newValue.remove( m_newValue.size() - 1 );
			m_lastValue.remove( m_lastValue.size() - 1 );
		}
	}
	// Subforms are checked before the global test, and a subform that returns false skips the
	// global test.
	boolean success = true;
	// validate any subforms
	if( m_owner instanceof Container )
		success = validateSubforms( (Container)m_owner );
	if( !success )
		return false;
	// post the global validation event
	try
	{
		// A normal return, or an exception whose disposition is not VALIDATION_FAIL, counts as
		// success.
		m_owner.globalValidationTest();
	}
	catch( AgoValidationException e )
	{
		AgoValidationException curEvt = e;
		if( curEvt.getDisposition() == VALIDATION_FAIL )
		{
			String message = curEvt.getMessage();
			try
			{
				// If the owner's failure hook throws with SUCCEED, the whole validation passes. If
				// it returns normally, the original exception and message are used.
				m_owner.globalValidationFailed( new AgoPropertyChangeEvent( m_owner, null, null, null ) );
			}
			catch( AgoValidationException e2 )
			{
				if( e2.getDisposition() == VALIDATION_SUCCEED )
					return true;
				if( e2.getMessage() != null )
					message = e2.getMessage();
				curEvt = e2;
			}
			doValidationFailedUI( message );	// request displayal of error message
			// Rethrows the last exception from the hook, or the original one if the hook did not
			// throw.
			throw curEvt;
		}
	}
	return true;
}

/**
 * Walks the AWT component tree depth first. At each component that owns a binding manager it calls
 * that manager's validateAll and does not descend further, because that manager covers its own
 * subtree.
 */
private boolean validateSubforms( Container parent )
	throws Exception
{
	int nc = parent.getComponentCount();
	Component comp;
	AgoBindingManager mm;
	for( int jx = 0; jx < nc; jx++ )
	{
		comp = parent.getComponent( jx );
		if( comp instanceof AgiBindingManagerOwner )
		{
			//	if a subform is not valid then return false
			mm = ( (AgiBindingManagerOwner)comp ).getAgoBindingManager();
			if( !mm.validateAll() )
				return false;
		}
		else if( comp instanceof Container )
		{
			if( !validateSubforms( (Container)comp ) )
				return false;
		}
	}
	return true;
}

/**
 * Uses the first cursor dependency flagged as current row; its copy, wrapped in AgoRowCursorStore,
 * becomes the row the evaluator reads. With no flagged cursor, or when the copy is null, the
 * evaluator gets a null row.
 */
private Object evaluateExpression( Integer key )
{
	DataCursor currow = null;
	ArrayList list = (ArrayList)m_expDeps.get( key );
	if( list != null )
	{
		AgiRowCursor acr = null;
		for( int jx = 0, n = list.size(); jx < n; jx++ )
		{
			ArrayList localDEPList = list;
			Object depObj = localDEPList.get( jx );
			if( !(depObj instanceof Object[]) )
				continue;
			Object[] ka = (Object[])depObj;
			// The flag is the bstar value given to addExpDataDependency.
			if( ((Boolean)ka[2]).booleanValue() )
			{
				acr = (AgiRowCursor)ka[0];
				break;
			}
		}
		if( acr != null )
		{
			acr = acr.copy();
			if( acr != null )
				currow = new AgoRowCursorStore( acr ).getCursor();
		}
	}
	return m_getValue.ag_getValue( currow, key, null, null );
}

// can only be used inside of the propertyChange validation events
public Object getLastValidationValue()
{
	// Requires a non-empty stack. Called outside validation, get(-1) throws
	// IndexOutOfBoundsException.
	return m_lastValue.get( m_lastValue.size() - 1 );
}

// can only be used inside of the propertyChange validation events
public Object getNewValidationValue()
{
	return m_newValue.get( m_newValue.size() - 1 );
}

/**
 * Looks up accessors by reflection once per key and keeps them in m_controlMethods. An already
 * cached getter is kept. The setter is looked up only when a getter is known, and its parameter
 * type is the getter's return type, so a getText that returns String needs setText(String). If a
 * lookup throws NoSuchMethodException, the message is printed and the map is left unchanged.
 */
protected void putControlMethods( BindingKey dcKey, String getName, String setName, Class p1 )
{
	Method[] ma = (Method[])m_controlMethods.get( dcKey );
	if( ma == null )
		ma = new Method[2];
	// A key with a property index uses an indexed getter that takes p1, or int when p1 is null,
	// and a setter that takes the value plus an int.
	boolean binbinded = dcKey.m_propIndex != null;
	try
	{
		Class c1 = dcKey.m_control.getClass();
		if( ma[GET_METHOD] == null && getName != null )
		{
			if( !binbinded )
				ma[GET_METHOD] = c1.getMethod( getName, null );
			else
			{
				if( p1 == null )
					p1 = Integer.TYPE;
				ma[GET_METHOD] = c1.getMethod( getName, new Class[] {p1} );
			}
		}
		// Keys registered without a setter name, such as link and expression dependencies, stay
		// read-only.
		if( ma[GET_METHOD] != null && ma[SET_METHOD] == null && setName != null )
		{
			if( !binbinded )
				ma[SET_METHOD] = c1.getMethod( setName, new Class[] {ma[GET_METHOD].getReturnType()} );
			else
				ma[SET_METHOD] =
					c1.getMethod( setName, new Class[] {ma[GET_METHOD].getReturnType(),Integer.TYPE} );
		}
		m_controlMethods.put( dcKey, ma );
	}
	catch( NoSuchMethodException e )
	{
		System.out.println( "AgoBindingManager: " + e );
	}
}

/**
 * Drops both cached accessors for the key.
 */
protected void removeControlMethods( BindingKey dcKey )
{
	m_controlMethods.remove( dcKey );
}

/**
 * Calls the cached getter, passing the property index for indexed keys. Returns null when no
 * accessors are cached or the call fails; a failure is also printed and its stack dumped.
 */
protected Object getControlPropertyValue( BindingKey key )
{
	Method[] ma = (Method[])m_controlMethods.get( key );
	if( ma != null )
	{
		try
		{
			Object bindingKey = null;
			Object o2;
			Method m = ma[GET_METHOD];
			if( key.m_propIndex == null )
				o2 = m.invoke( key.m_control, null );
			else
				o2 = m.invoke( key.m_control, new Object[] {key.m_propIndex} );
			return o2;
		}
		catch( Exception e )
		{
			System.out.println( "AgoBindMgr.getControlPropertyValue took an exception: " + e.getMessage() );
			AGC.dumpStack( e.getMessage() );
			return null;
		}
	}
	return null;
}

/**
 * Writes a value into a control: skips echoes, boxes a primitive parameter type, maps null to
 * false for booleans, converts with the owner's locale and time zone, then invokes the setter
 * while the key is marked as mid-set. Every exception is swallowed. A key cached without a setter
 * therefore leaves the control unchanged.
 */
protected void setControlPropertyValue( BindingKey key, Object newValue )
{
	// check to see if we need to not fire this change event...
	PropertyChangeEvent pce;
	for( int jx = 0; jx < m_midPropertyChange.size(); jx++ )
	{
		pce = (PropertyChangeEvent)m_midPropertyChange.get( jx );
		// The match compares the source control and value only, not the property, so any property
		// of that control receiving the same value is skipped.
		if( Misc.equals( pce.getSource(), key.m_control ) && Misc.equals( pce.getNewValue(), newValue ) )
			return;
	}
	Method[] ma = (Method[])m_controlMethods.get( key );
	if( ma != null )
	{
		try
		{
			Method m = ma[SET_METHOD];
			// Only the first parameter's type is used; for indexed setters the second parameter is
			// the int index. A primitive type outside the eight listed, such as void, ends the
			// write.
			Class cType = m.getParameterTypes()[0];
			// get the boxed type if it's primitive
			if( cType.isPrimitive() )
			{
				if( cType.equals( Boolean.TYPE ) )
					cType = booleanClass != null ? booleanClass : ( booleanClass = classForName( "java.lang.Boolean" ) );
				else if( cType.equals( Character.TYPE ) )
					cType = characterClass != null ? characterClass : ( characterClass = classForName( "java.lang.Character" ) );
				else if( cType.equals( Byte.TYPE ) )
					cType = byteClass != null ? byteClass : ( byteClass = classForName( "java.lang.Byte" ) );
				else if( cType.equals( Short.TYPE ) )
					cType = shortClass != null ? shortClass : ( shortClass = classForName( "java.lang.Short" ) );
				else if( cType.equals( Integer.TYPE ) )
					cType = integerClass != null ? integerClass : ( integerClass = classForName( "java.lang.Integer" ) );
				else if( cType.equals( Long.TYPE ) )
					cType = longClass != null ? longClass : ( longClass = classForName( "java.lang.Long" ) );
				else if( cType.equals( Float.TYPE ) )
					cType = floatClass != null ? floatClass : ( floatClass = classForName( "java.lang.Float" ) );
				else if( cType.equals( Double.TYPE ) )
					cType = doubleClass != null ? doubleClass : ( doubleClass = classForName( "java.lang.Double" ) );
				else
					return;
			}
			// A null sent to a boolean property becomes false.
			if( cType.equals( booleanClass != null ? booleanClass : ( booleanClass = classForName( "java.lang.Boolean" ) ) ) )
				if( newValue == null )
					newValue = Misc.getBoolean( false );
			// convert the value
			Object newVal2 = AgConvert.toClassInstance( newValue, cType, m_owner.getLocale(), m_owner.getTimeZoneID() );
			// If conversion returns null, the original value is passed to the setter.
			if( newVal2 != null )
				newValue = newVal2;
			// put in collection to suppress events while inside of set operation
			try
			{
				// While the setter runs, events it raises are stored without validation and are
				// not written back to the cursor.
				m_midSetProperties.add( key );
				if( key.m_propIndex == null )
					m.invoke( key.m_control, new Object[] {newValue} );
				else
					m.invoke( key.m_control, new Object[] {newValue,key.m_propIndex} );
			}
			finally
			{
				m_midSetProperties.remove( m_midSetProperties.indexOf( key ) );
			}
		}
		catch( Exception e )
		{
			// quietly fail
		}
	}
}

/**
 * Calls validationTest on every listener in success mode or validationFailed in failure mode. An
 * AgoValidationException may set the message or replace the value. A replacement clones the event,
 * writes the value into the control and swaps the top of m_newValue. When the thrown disposition
 * differs from the mode, it is recorded in fa[0] and the remaining listeners are skipped. For
 * example, in failure mode a listener throwing SUCCEED makes handleValidationFailure return and
 * accept the value.
 */
protected void fireValidation( Object[] fa )
{
	int result = ( (Integer)fa[0] ).intValue();
	AgoPropertyChangeEvent evt = (AgoPropertyChangeEvent)fa[1];
	Iterator iter = m_validationListeners.iterator();
	AgiPropertyValidationListener listener;
	while( iter.hasNext() )
	{
		try
		{
			listener = (AgiPropertyValidationListener)iter.next();
			if( result == VALIDATION_SUCCEED )
				listener.validationTest( evt );
			else if( result == VALIDATION_FAIL )
				listener.validationFailed( evt );
		}
		catch( AgoValidationException e )
		{
			String message = e.getMessage();
			if( message != null )
				evt.m_message = message;
			Object newValue = e.getNewValue();
			if( e.isNewValueSet() && !Misc.equals( newValue, evt.getNewValue() ) )
			{
				evt = cloneEventWithNewValue( evt, newValue );
				fa[1] = evt;
				// The control is updated by source and property only, without the event's cursor
				// or column index.
				BindingKey key = new BindingKey( evt.getSource(), evt.getPropertyName() );
				setControlPropertyValue( key, newValue );
				if( m_newValue.size() != 0 )
				{
					m_newValue.remove( m_newValue.size() - 1 );
					m_newValue.add( newValue );
				}
			}
			if( e.getDisposition() != result )
			{
				fa[0] = Misc.getInteger( e.getDisposition() );
				break;
			}
		}
	}
}

/**
 * Copies every field of the event except the new value, and keeps the message.
 */
static AgoPropertyChangeEvent cloneEventWithNewValue( AgoPropertyChangeEvent evt, Object newValue )
{
	AgoPropertyChangeEvent evt2 = new AgoPropertyChangeEvent( evt.getSource(),evt.getPropertyName(),
		evt.getOldValue(),newValue,evt.getChangeSource(),evt.m_wantveto,
		evt.getRowCursor(),evt.getColumnIndex() );
	evt2.setMessage( evt.getMessage() );
	return evt2;
}

/**
 * Listeners hear valueChanged only for keys registered with addValidationEvent, after
 * controlChange has stored the value.
 */
protected void fireValueChanged( AgoPropertyChangeEvent e )
{
	BindingKey key = new BindingKey( e.getSource(), e.getPropertyName() );
	if( m_eventValidation.contains( key ) )
	{
		Iterator iter = m_validationListeners.iterator();
		while( iter.hasNext() )
		{
			AgiPropertyValidationListener listener = (AgiPropertyValidationListener)iter.next();
			listener.valueChanged( e );
		}
	}
}

/**
 * Formats the property name, old value and new value of an event as one line of text.
 */
private static String printEvent( PropertyChangeEvent e )
{
	return "AgoPCE: propName is " + e.getPropertyName()
		+ ", oldValue is " + e.getOldValue()
		+ ", newValue is " + e.getNewValue();
}

/**
 * A missing class is rethrown as NoClassDefFoundError, so callers need no checked-exception
 * handling.
 */
static Class classForName( String name )
{
	try
	{
		return Class.forName( name );
	}
	catch( ClassNotFoundException e )
	{
		throw new NoClassDefFoundError( e.getMessage() );
	}
}
}
