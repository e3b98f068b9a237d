package com.syrorio.shr.http;

import java.util.Vector;

/**
 * This class provides a mechanism to handle parsing and storage of
 * header values which are logical lists of HTTP Warnings.
 * Warnings are stored in an HttpWarning array.
 *
 */
public class HttpWarningList extends BasicValue {
    HttpWarning[] warnings = null;

    /**
     * The parse method is used to create some internal represenation
     * of this header and its values.  This method will be called
     * lazily - only when needed.
     */
    protected void parse() {
	Vector	     v = new Vector(4);
	// The parse covers raw from roff for rlen bytes.
	ParseState   state = new ParseState(roff, rlen);

	state.spaceIsSep = false;                       // list is comma-separated

	while (HttpParser.nextItem(raw, state) >= 0) {
	    // Each warning parses its own item range from the shared raw buffer.
	    HttpWarning warning = new HttpWarning(this, raw, state.start, state.end);
	    v.addElement(warning);                      // append parsed value to vector
	    state.prepare();
	}
	// No items gives a zero-length array, not null.
	warnings = new HttpWarning[v.size()];
	v.copyInto(warnings);                           // copy warnings into array
    }

    /**
     * The updateByteValue method is used to generate the correct
     * text representation of this header and its values.
     * This method is called lazily - only when needed.
     */
    protected void updateByteValue() {
	HttpBuffer hb = new HttpBuffer();
	// Warnings are joined with a bare comma and no space.
	for (int i=0;i<warnings.length;i++) {
	    if (i>0) hb.append(',');
	    warnings[i].appendValue(hb);
	}
	raw = hb.getByteCopy();
	roff = 0;
	rlen = raw.length;
    }

    /**
     * The getValue method is called to return the actual value.
     * <P>The object returned will be an array of HttpWarning objects.
     */
    public Object getValue() {
	validate();
	return warnings;
    }

    /**
     * The addWarning method is used to add another Warning to
     * the list of warnings that are maintained in this header.
     * @param warning the new warning to add
     */
    public void addWarning(HttpWarning warning) {
	// Pending raw text is parsed first, and cached bytes are invalidated after the add.
	validate();
	if (warnings == null) {
	    warnings = new HttpWarning[1];
	    warnings[0] = warning;
	} else {
	    // Grows by one with a full copy on each call.
	    int n = warnings.length;
	    HttpWarning[] new_warnings = new HttpWarning[n+1];
	    System.arraycopy(warnings, 0, new_warnings, 0, n);
	    new_warnings[n] = warning;
	    warnings = new_warnings;
	}
	invalidateByteValue();
    }

    /**
     * Keeps the caller's array without copying it.
     */
    HttpWarningList(HttpWarning[] data) {
	isValid = true;
	warnings = data;
    }

    /**
     * This constructor is used to create a null HTTP Warning List value.
     */
    HttpWarningList() { isValid = false; }
}
