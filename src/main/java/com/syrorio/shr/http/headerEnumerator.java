package com.syrorio.shr.http;

import java.util.Enumeration;
import java.util.NoSuchElementException;

/**
 * The headerEnumerator class handles enumeration of all the headers
 * in a given HttpMessage object.  Since message objects have
 * special cursors to optimize common HTTP headers, this requires
 * a different kind of enumerator than the normal java enumerator
 * objects.
 *
 */
class headerEnumerator implements Enumeration {
    HttpMessage message = null;
    /**
     * The first phase runs through the fixed header slots, below MAX_HEADERS; after that, extras
     * holds the remaining header names.
     */
    int	    index = 0;
    Enumeration extras = null;
    boolean all = false;

    headerEnumerator(HttpMessage msg, boolean allItems) {
	message = msg;
	index = 0;
	all = allItems;
    }

    /**
     * Answer true if there are more elements.
     */
    public boolean hasMoreElements() {
	// first step through the known headers; when enumerating all
	// headers they are skipped and taken from the factory instead
	while (index < HttpMessage.MAX_HEADERS) {
	    // When all is true, no slot returns true, so the loop only moves index up to MAX_HEADERS
	    // and every header then comes from the factory's keys.
	    if (!all && message.values[index] != null) return true;
	    index++;
	}

	// Chosen once and then reused. A message with no headers table ends the enumeration, unless
	// all is true.
	if (extras == null) {
	    if (all) extras = HttpMessage.factory.keys();
	    else if (message.headers == null) return false;
	    else extras = message.headers.keys();
	}

	return extras.hasMoreElements();
    }

    /**
     * Answer the next element of the enumeration.
     * Throw a NoSuchElementException if no more elements exist.
     */
    public Object nextElement() {
	// Depends on hasMoreElements having moved index past empty slots first; called alone, this
	// returns descriptors for slots that may be empty.
	if (index < HttpMessage.MAX_HEADERS)
	    return HttpMessage.descriptors[index++];
	// Thrown only when extras was never set, meaning hasMoreElements did not reach the second
	// phase.
	if (extras == null) throw new NoSuchElementException("Enumeration exhausted.");
	String header = (String)extras.nextElement();
	// Looks up names in the shared factory, even for keys taken from message.headers.
	return HttpMessage.factory.get(header);
    }
}
