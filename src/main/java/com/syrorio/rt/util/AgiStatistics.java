package com.syrorio.rt.util;

import java.util.Enumeration;

/**
 * The Statistics interface is used to group a set of numbers that represent a snapshot of
 * some entity's behavior.
 */
public interface AgiStatistics extends Cloneable
{
	/**
	 * Returns this Statistics object's descriptor.
	 */
	AgiStatisticsDescriptor getDescriptor();

	/**
	 * Returns the name of this Statistics object.
	 */
	String getName();

	/**
	 * Returns a human readable description of this Statistics object.
	 */
	String getDescription();

	/**
	 * Increments the value of the statistic identified by the given index.
	 *
	 * @exception java.lang.ArrayIndexOutOfBoundsException	if the given index is out of
	 * bounds.
	 */
	void inc(int index);

	/**
	 * Adds the given amount to the value of the statistic identified by the given index.
	 *
	 * @exception java.lang.ArrayIndexOutOfBoundsException	if the given index is out of
	 * bounds.
	 */
	void inc(int index, long amount);

	/**
	 * Decrements the value of the statistic identified by the given index.
	 *
	 * @exception java.lang.ArrayIndexOutOfBoundsException	if the given index is out of
	 * bounds.
	 */
	void dec(int index);

	/**
	 * Subtracts the given amount to the value of the statistic identified by the given index.
	 *
	 * @exception java.lang.ArrayIndexOutOfBoundsException	if the given index is out of
	 * bounds.
	 */
	void dec(int index, long amount);

	/**
	 * Sets the value of the statistic identified by the given index.
	 *
	 * @exception java.lang.ArrayIndexOutOfBoundsException	if the given index is out of
	 * bounds.
	 */
	void set(int index, long value);

	/**
	 * Resets to zero the value of the statistic identified by the given index.
	 *
	 * @exception java.lang.ArrayIndexOutOfBoundsException	if the given index is out of
	 * bounds.
	 */
	void reset(int index);

	/**
	 * Resets the value and human-readable name and description of this entire Statistics
	 * object to the ones given. Like any other instance of a java class, statistics
	 * objects may be used by multiple owners. So in general one should not reset a
	 * statistics object unless one "owns" it.
	 */
	void resetAll(String name, String description);

	/**
	 * Returns the value of a statistic.
	 *
	 * @exception java.lang.ArrayIndexOutOfBoundsException	if the given index is out of
	 * bounds.
	 */
	long getValue(int index);

	/**
	 * Retrieves the values of all the statistics in this Statistics object.
	 * <p>It is the responsibility of the caller to place this enumeration immediate after
	 * a call to the {@link AgiStatisticsDescriptor#getStatisticsKinds} and {@link
	 * AgiStatisticsDescriptor#getStatisticNames} methods of this Statistics object's
	 * descriptor.
	 *
	 * @see #getArrayofValues
	 */
	Enumeration getValues();

	/**
	 * Retrieves the values of all the statistics in this Statistics object.
	 * <p>It is the responsibility of the caller to place this enumeration immediate after
	 * a call to the {@link AgiStatisticsDescriptor#getStatisticsKinds} and {@link
	 * AgiStatisticsDescriptor#getStatisticNames} methods of this Statistics object's
	 * descriptor.
	 *
	 * @see #getValues
	 */
	long[] getArrayofValues();

	/**
	 * Clone this Statistics object.
	 *
	 * @see java.lang.Cloneable
	 */
	Object clone();

	/**
	 * Return true if the object containing this Statistics object
	 * is available, false otherwise.
	 */
	boolean isOwnerObjectAlive();

	/**
	 * Mark the object containing this Statistics object as
	 * unavailable.
	 */
	void markOwnerObjectUnavailable();
}
