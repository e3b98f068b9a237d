/*
 * Pairs one task with its info; both are set in the constructor and only read afterwards.
 */
package com.syrorio.rt.util;

class TaskInfoPair
{
	private ThreadTeamTask						m_task = null;
	private ThreadTeamInfo						m_info = null;

	public TaskInfoPair(ThreadTeamTask task, ThreadTeamInfo info)
	{
		m_task = task;
		m_info = info;
	}

	public ThreadTeamTask getTask()
	{
		return m_task;
	}

	public ThreadTeamInfo getInfo()
	{
		return m_info;
	}
}
