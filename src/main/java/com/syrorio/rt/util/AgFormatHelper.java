package com.syrorio.rt.util;

import java.text.Format;

/**
 * pragma: codeStandard Ago Standard 1
 **/


/**
 * This class is used for quickly looking up format structures that have already been created.  It keeps them in
 * a growing array searched linearly.  New formats are added one at a time inside a synchronized block, so callers
 * do not need to syncronize on anything outside of this class.
 */
class AgFormatHelper {

    private static final int FORMAT_INCREMENTS = 10;
    private static final int FORMAT_INITIAL_SIZE = 10;
    
    private AgFormatStructBase[] m_knownFormats;
    private int m_known;

    AgFormatHelper() {
        m_knownFormats = new AgFormatStructBase[FORMAT_INITIAL_SIZE];
        m_known = 0;
    }

    AgFormatHelper(int size) {
        m_knownFormats = new AgFormatStructBase[size];
        m_known = 0;
    }

    private Format search(AgFormatStructBase newTimeZoneFormatStruct) {
        for (int i=0; i<m_known; i++) {
            if (newTimeZoneFormatStruct.equals(m_knownFormats[i])) {
                return m_knownFormats[i].getFormat();
            }
        }
        return null;
    }

    // Search through all previously create formats for this one.  If it is not found, create it within
    // this method.
    Format lookupAndCreate(AgFormatStructBase newFormatStruct) {

        // First search is unlocked, so a reader may run while another thread grows the array; a
        // miss is checked again under the lock.
        Format result = search(newFormatStruct);

        if (null != result)
            return result;

        // Lock in case of adding more formats, but not necessarily.
        synchronized (this) {

            result = search(newFormatStruct);

            if (null != result)
                return result;

            // Not found so now create the format.
            result = newFormatStruct.createFormatApplyPattern();

            // Grows by ten slots whenever full; entries are never removed.
            if (m_known >= m_knownFormats.length) {
                // Increase the size of the array if needed.
                AgFormatStructBase[] m_knownFormats_new = new AgFormatStructBase[m_knownFormats.length + FORMAT_INCREMENTS];

                System.arraycopy(m_knownFormats, 0, m_knownFormats_new, 0, m_known);

                m_knownFormats = m_knownFormats_new;
            }

            m_knownFormats[m_known] = newFormatStruct;
            m_known++;
        }

        return result;
    }
}
