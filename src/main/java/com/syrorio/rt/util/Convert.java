/*
 * Exposes the inherited members of AgConvert under the name Convert, adding nothing of its own.
 */
package com.syrorio.rt.util;

public class Convert extends AgConvert{}
