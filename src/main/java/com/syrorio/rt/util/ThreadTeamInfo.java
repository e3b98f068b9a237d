package com.syrorio.rt.util;

/**
 * Identifier interface for data that is passed to a ThreadTeamTask.
 */
public interface ThreadTeamInfo 
{
	// This is a marker interface.  Its methods should be defined
	// by application specific implementations of this interface.
}
