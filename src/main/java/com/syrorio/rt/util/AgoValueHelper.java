package com.syrorio.rt.util;

import com.syrorio.rt.event.AgiValidationFailureListener;
import com.syrorio.rt.event.AgoPropertyChangeEvent;

import java.io.Serializable;
import java.util.Vector;

/**
 * Keeps a text field's parsed value for a datatype code. m_value and m_valueString are always
 * updated together. Datatype 'S' skips parsing and reads the field text directly.
 */
public class AgoValueHelper implements Serializable {

    public AgoValueHelper(AgiValueHelperCallback field, char datatype, String propname) {
        m_field = field;
        m_datatype = datatype;
        m_propname = propname;
        m_valueParsed = false;
    }

    public char getDatatype() {
        return m_datatype;
    }

    /**
     * Clears the cached pair so the current text is parsed again under the new datatype.
     */
    public void setDatatype(char datatype) {
        m_datatype = datatype;
        m_valueString = "";
        m_value = null;
        m_valueParsed = false;
        acceptText();
    }

    public String getDisplayPattern() {
        return m_pattern;
    }
    
    public void setDisplayPattern(String pattern) {
        m_pattern = pattern;
    }
    
    public int getDisplayStyle() {
        return m_style;
    }
    
    public void setDisplayStyle(int style) {
        m_style = style;
    }
    
    public void acceptText() {
        
        // The following is merely an optimization of the else condition below, which will work
        // for strings. The reason being that, for strings, this _cannot_ throw an exception,
        // even if the text becomes null. So, if the condition makes it here, we'll always be
        // parsed...
        if(m_datatype == 'S') {
            m_valueParsed = true;
            return;
        }
        
        String text = m_field.getText().trim();
        try {
            // Text that matches the cached string is not parsed again. For non-empty text,
            // m_valueParsed then keeps whatever it was after the last attempt.
            if(!text.equals(m_valueString)) {
                m_value = m_field.parse(m_datatype, text, m_pattern, m_style, m_style);
                
                // Note that numbers with no decimals come back with no pattern applied (presumably to fix
                // a LocalePattern bug on the Unit300). Because of this, if you type in a 3.0, it will
                // get (thru parse) an Integer 3, but upon format, it will come back as 3, and not 3.0.
                //
                // The issue is that setting the field to a 3 (instead of a 3.0) upon exit from the field
                // will cause a change event in the widget. This will cause the action to be performed, a
                // blank will result, and you can't enter anything in the field it seems.
                //
                // First, we should probably fix LocalePattern to use the pattern and get that fixed on
                // the unit300. However, for now, we'll add a more 'resilient' value acceptance that will
                // check to see if what we _set_ the value of is what we get out of the value. Note this 
                // isn't complete, though.. For example, if you were to use "#}.##" on a number, when the
                // format of the number comes back, it will be without the RHS digits, even if they are
                // zeros. Thus, it will look like they changed the value to the user. Ugh. At some point, 
                // we'll need to actually solve this correctly.
                
                m_valueString = m_field.format(m_value, m_pattern, m_style, m_style);
                
                if(!Misc.equals(text, m_valueString)) {
                    m_value = m_field.parse(m_datatype, m_valueString, m_pattern, m_style, m_style);
                    m_field._setText(m_valueString, -1);
                }
                
                m_valueParsed = true;
                
            } else if("".equals(m_valueString)) {
                // null parse.
                m_valueParsed = true;
            }
        } catch(IllegalArgumentException ex) {
            // The rejected text is cached with a null value, so repeating the same text stays
            // unparsed and validateValue keeps reporting it.
            m_value = null;
            m_valueString = text;
            m_valueParsed = false;
            // Notify any validationFailureListeners
            Object correctedValue = fireValidationFailure(m_valueString);
            // The first non-null correction replaces the field text. The cached pair still holds
            // the rejected text, so the next acceptText sees new text and parses it.
            if(correctedValue != null) {
                m_field._setText(correctedValue.toString(), -1);
                m_valueParsed = true;
            }
        }
    }

    public void _setValue(Object value, int changeSource) {
        // Compare the value getting set to the current value and if they
        // are equal, clear the change source so the action won't re-perform.
        if (m_datatype == 'S') {
            return;
        }
        String newValueString = m_field.format(value, m_pattern, m_style, m_style);
        String fieldString = m_field.getText().trim();
        // When the formatted value already matches the field text, nothing changes, not even
        // m_value.
        if(!Misc.equals(newValueString, fieldString)) {
            if(Misc.equals(value, m_value)) {
                changeSource = -1;
            }
            m_value = value;
            m_valueString = newValueString;
            m_valueParsed = true;
            m_field._setText(m_valueString, changeSource);
        }
    }

    /**
     * Does not update the cache. Text that fails to parse yields null. The round trip through
     * format matches what acceptText would store.
     */
    public Object _getValue() {
        if (m_datatype == 'S') {
            return m_field.getText();
        }

        String text = m_field.getText().trim();
        if(text.equals(m_valueString)) {
            return m_value;
        } else {
            try {
                Object val = m_field.parse(m_datatype, text, m_pattern, m_style, m_style);
                // Run the value thru the format too...
                String formatStr = m_field.format(val, m_pattern, m_style, m_style);
                
                // Re-parse the formatted text so the value matches what the field will show
                // (see acceptText for details).
                if(!Misc.equals(text, formatStr)) {
                    val = m_field.parse(m_datatype, formatStr, m_pattern, m_style, m_style);
                }
                return val;
            } catch(IllegalArgumentException ex) {
                // This is somewhat unpredictable since the value validation routines **cannot**
                // reject a value, things like range checking have to be used in the widget.
                return null;
            }
        }
    }

    /**
     * A null property validates regardless of name. The result is null when the text parsed,
     * otherwise a message containing the rejected text.
     */
    public String validateValue(String property, Object value) {
        if(property == null || property.equalsIgnoreCase(m_propname)) {
            acceptText();
            if(!m_valueParsed) {
                return UtilStrings.getIC().buildMessage(UtilStrings.ERR_PARSE_FAILURE,m_valueString,null);
            }
        }
        return null;
    }

    public void addValidationFailureListener(AgiValidationFailureListener vfl)
    {
        if (m_vfListeners == null)
            m_vfListeners = new java.util.Vector();
        // A listener that is already registered is not added twice.
        if (!m_vfListeners.contains(vfl))
            m_vfListeners.addElement (vfl);
    }

    public void removeValidationFailureListener(AgiValidationFailureListener vfl)
    {
        if (m_vfListeners != null)
            m_vfListeners.removeElement(vfl);
    }

    /**
     * Iterates over a snapshot, so listeners may add or remove listeners during the call. Stops at
     * the first listener that sets a non-null corrected value.
     */
    private Object fireValidationFailure(Object valueAttempted) {
        Object correctedValue = null;
        if(m_vfListeners != null) {
            AgoPropertyChangeEvent pce = new AgoPropertyChangeEvent(m_field, m_propname, null, valueAttempted, 1);
            Object[] list = m_vfListeners.toArray();
            int count = list.length;
            for(int i = 0; i < count; i++) {
                AgiValidationFailureListener vfl = (AgiValidationFailureListener)list[i];
                vfl.internalValidationFailed(pce);
                correctedValue = pce.getCorrectedValue();
                if(correctedValue != null) {
                    return correctedValue;
                }
            }
        }
        return correctedValue;
    }


    public String getValueString() { return m_valueString; }


    private Vector                          m_vfListeners;

    private AgiValueHelperCallback m_field;
    private String                          m_propname;
    private String                          m_pattern;
    private int                             m_style;
    private char                            m_datatype;
    // "cached" value (note: m_value and m_valueString are logically 1 unit)
    transient private Object                m_value;
    transient private String                m_valueString;
    transient private boolean               m_valueParsed;
}
