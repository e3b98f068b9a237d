package com.syrorio.rt.util;

import java.io.IOException;

/**
 * IOException signalling the end of the rows.
 */
public class IOEndOfRowsException extends IOException
{
}
