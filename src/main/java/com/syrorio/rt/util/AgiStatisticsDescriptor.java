package com.syrorio.rt.util;

import java.util.Enumeration;

/**
 * A statistics descriptor object embodies the definition of the content and structure of
 * a Statistics object.
 */
public interface AgiStatisticsDescriptor
{
	/**
	 * Defines a statistic that represents a simple increasing counter.
	 */
	public final int KIND_COUNTER = 1;

	/**
	 * Defines a statistic whose value can represent any value (i.e. goes up and down).
	 */
	public final int KIND_VALUE = 2;

	/**
	 * Defines a statistic that represents a specific moment in time.
	 */
	public final int KIND_TIME = 3;

	/**
	 * Defines a statistic that measures a duration.
	 */
	public final int KIND_DURATION = 4;

	/**
	 * Defines a statistic that represents a static value.
	 */
	public final int KIND_STATIC = 5;

	/**
	 * Returns the name of this Statistics object.
	 */
	String getName();

	/**
	 * Returns a human readable description of this Statistics object.
	 */
	String getDescription();

	/**
	 * Return the number of statistics represented by this descriptor.
	 */
	int getStatisticsCount();

	/**
	 * Retrieves the names of all the statistics in this Statistics object.
	 *
	 * @see #getStatisticDescriptions
	 */
	Enumeration getStatisticNames();

	/**
	 * Retrieves a description for each statistic in this descriptor.
	 */
	Enumeration getStatisticDescriptions();

	/**
	 * Retrieves the kinds all the statistics in this descriptor.
	 */
	Enumeration getStatisticsKinds();
}
