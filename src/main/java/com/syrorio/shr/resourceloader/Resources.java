package com.syrorio.shr.resourceloader;

import com.syrorio.rt.util.AgoRsrcMgr;

/**
 * The message resources of the resource loader and its users.
 */
public class Resources
{
	static private AgoRsrcMgr m_IC;

	static public synchronized AgoRsrcMgr getIC()
	{
		// Created on first use; the lock ensures only one is ever made.
		if (null == m_IC)
			m_IC = new AgoRsrcMgr("com/syrorio/shr/resourceloader/", "Resources%1.123");
		return m_IC;
	}
}
