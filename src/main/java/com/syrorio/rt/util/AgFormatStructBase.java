package com.syrorio.rt.util;

import java.text.Format;

/**
 * pragma: codeStandard Ago Standard 1
 **/


/**
 * This class is created as a base for the purpose of storing DateFormat information so that previously created formats are not
 * recreated between various instances of AgFormat.
 */
abstract class AgFormatStructBase {

    protected Format m_format;

    AgFormatStructBase() {
        m_format = null;
    }

    // Stored format once instantiated.
    Format getFormat() {
        // Stays null until createFormatApplyPattern has run.
        return m_format;
    }

    /**
     * Implementations cast the argument to their own type, so one helper must only ever hold
     * structs of a single kind.
     */
    abstract boolean equals(AgFormatStructBase b);

    abstract Format createFormatApplyPattern();
}
