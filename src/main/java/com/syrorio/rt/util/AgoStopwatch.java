package com.syrorio.rt.util;

/**
* This class is used during development to allow us to measure performance
* (and hopefully to get the code to run as fast as possible :) )
*/
public final class AgoStopwatch {
	
	private String m_title;
	private boolean m_totaled;
	private int  m_numTabs;
	private long m_start;
	private long m_inter;
	
	/**
	* Constructor that builds a new instance of 'AgStopWatch' for the
	* specified 'title'
	*/
	
	public 
	AgoStopwatch (final String title) {
	
		this (title, 0);
	}

	/**
	* Constructor that builds a new instance of 'AgStopWatch' for the
	* specified 'title' and indents the specified number of 'tabs'
	* when printing out the title and elapsed time
	*/
	
	public 
	AgoStopwatch (final String title, final int tabs) {
	
		m_title   = title;
		m_numTabs = tabs;

		// The title line is printed before the start time is taken, so console output is not
		// counted in any later delta.
		printTabs (m_numTabs);
		System.out.println (m_title);

		// Wall-clock milliseconds; a system clock change during timing can make a delta negative.
		m_start = System.currentTimeMillis();
	}
	
	/**
	* Permits client to specify that the stop watch is finished and, if
	* not already totaled, prints out the total elapsed time to the console
	* for the period between the time stopwatch was created and the time
	* finish was called.
	*/
	
	public void 
	finish() {
	
		// Only the first finish prints a total; later calls do nothing.
		if (!m_totaled) {
			printDelta (m_title + " total", m_start, System.currentTimeMillis(), m_numTabs);
			m_totaled = true;
		}
	}

	/**
	* Prints out the elapsed time to the console since the last call to inter 
	* or, if never called, since the time the stop watch was created
	*/
	
	public void 
	inter() {
	
		inter ("<intermediate>");
	}

	/**
	* Prints out the elapsed time to the console since the last call to inter 
	* or, if never called, since the time the stop watch was created.
	* Appends the 'interString' to the output
	*/
	
	public void 
	inter (final String interString) {

		// Zero marks "inter never called", so the first interval is measured from the start time.
		if (m_inter == 0L) {
			m_inter = m_start;
		}
		long now = System.currentTimeMillis ();
		// Interval lines are indented one level deeper than the title and total.
		printDelta (interString, m_inter, now, m_numTabs + 1);
		m_inter = now;
	}
	
	private void 
	printDelta (final String identStr, final long startTime, final long endTime, int tabs) {
	
		long delta = endTime - startTime;
		printTabs (tabs);
		System.out.println (identStr + " " + delta + " ms");
	}

	private void 
	printTabs (int tabs) {
	
		// Each level prints four spaces; zero or negative counts print nothing.
		while (tabs-- > 0) {
			System.out.print ("    ");
		}
	}
}
