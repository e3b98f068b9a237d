package com.syrorio.rt.util;

/**
 * AtTimer is a generic timer implementation. Methods are supplied
 * to start, stop, as well as, return the current period in milliseconds.
 * 
 * The implementation of this class has the following elements:<br>
 * 1) <code>getUserObject</code> - returns the user object passed in constructor.<br>
 * 2) <code>getPeriod</code> - returns time interval in milliseconds.<br>
 * 3) <code>isActive</code> - returns true if timer is running.<br>
 * 4) <code>start</code> - starts the timer with the passed time interval.<br>
 * 5) <code>stop</code> - stops the timer (timer is stopped but class is not destroyed).
 * 
 * Timer is created with the passed in listener. Timer must be
 * active to receive callback events. An example follows...<br><br>
 * 
 * <pre>
 * Manager m_manager = new Manager();
 * AtTimer zt = new AtTimer(m_manager, 5*1000, null);
 * 
 * public class Manager implements AtiTimerListener{
 * 
 *      public void timeExpired(AtTimer timer){
 *          // do something on timer event here...
 *      }
 * }
 * 
 *      ...............
 *      zt.start(5000);     // restart timer with 5 second interval
 * </pre>
 * 
 */
public class AtTimer extends ListNode {

    /**
     * The list is kept sorted by next expiry time and also serves as the lock for all timer state.
     */
    private static AgoLinkedList m_timerlist = new AgoLinkedList();
    private static TimerHelper m_helper = new TimerHelper();
    private AtiTimerListener m_listener;
    private Object m_userobject;
    private int m_period;
    private long m_nextTick;
    private boolean m_active;

    /*
     * Initialize static variables.
     */
    static {
        // The helper thread starts when the class loads, before any timer exists.
        m_helper.start();
    }

    /**
     * Constructor for AtTimer instance.<br><br>
     * 
     * @param listener - passed by caller.
     * @param period - passed by caller.
     * @param userObject - passed by caller.
     */
    public AtTimer(AtiTimerListener listener, int period, Object userObject) {
        m_listener = listener;
        m_userobject = userObject;
        // A period of zero or less leaves the new timer inactive.
        start(period);
    }

    /**
     * Method to return the passed user object.
     * 
     * @return Object - The assigned user object.
     */
    public Object getUserObject() {
        return m_userobject;
    }

    /**
     * Method to return current timer period.
     * 
     * @return int - number of milliseconds of period.
     */
    public int getPeriod() {
        return m_period;
    }

    /**
     * Method to return whether or not timer is currently running.
     * 
     * @return boolean - true if timer is running.
     */
    public boolean isActive() {
        return m_active;
    }

    /**
     * Method to start the timer with the passed in period.
     * 
     * @param period - time interval.
     */
    public void start(int period) {
        /*
         * If this timer became the head of the list, the helper
         * must be told about the new earliest expiry time.
         */
        synchronized (m_timerlist) {
            if (period > 0) {
                m_period = period;
                // insert() adds the period to this value, so the first expiry lies one period
                // after the call.
                m_nextTick = System.currentTimeMillis();
                insert();
                // The head is read and the helper told inside the lock, and only when this timer
                // is now the earliest.
                if (m_timerlist.getHead() == this)
                    m_helper.setPostTime(m_nextTick);
            }
        }
    }

    /**
     * Method to stop the timer.  The timer is not destroyed, however
     * it is stopped until a future restart is called.
     */
    public void stop() {
        synchronized (m_timerlist) {
            if (m_active) {
                m_active = false;
                // A stopped timer keeps its period and user object and can be started again.
                remove(m_timerlist);
            }
        }
    }

    /**
     * Method to insert itself into the timer list.
     */
    void insert() {
        synchronized (m_timerlist) {
            if (m_active)
                remove(m_timerlist);
            // Advancing from the previous tick rather than from the current time keeps a repeating
            // timer from drifting; a late timer can fall due again at once.
            m_nextTick += m_period;
            AtTimer t = (AtTimer) m_timerlist.getHead();
            while (null != t) {
                // The strict comparison places a timer after others with the same tick, so equal
                // ticks fire in insertion order.
                if (m_nextTick < t.m_nextTick) {
                    m_timerlist.insertBefore(this, t);
                    break;
                }
                t = (AtTimer) t.getNext();
            }
            if (null == t)
                m_timerlist.appendTail(this);
            m_active = true;
        }
    }

    /**
     * static Method to dispatch all expired timers on the list.
     */
    static void dispatchExpiredTimers() {
        AtTimer t = null;
        while (true) {
            synchronized (m_timerlist) {
                t = (AtTimer) m_timerlist.getHead();
                // On an empty list the helper is given -1, meaning no pending expiry.
                if (null == t) { // If Timerlist empty postTime=-1(never)
                    m_helper.setPostTime(-1);
                    break;
                }
                if (System.currentTimeMillis() < t.m_nextTick) {
                    // The post time is set under the lock so that a concurrent start() is not
                    // overwritten.
                    m_helper.setPostTime(t.m_nextTick);
                    break;
                }
                // The timer is rescheduled before its listener is called, so a listener may call
                // stop() or start() on it.
                t.insert();
            }
            // The listener is called outside the lock, so it may touch timers without holding it.
            t.dispatch();
        }
    }

    /**
     * Method to dispatch event to listener.
     */
    void dispatch() {
        m_listener.timeExpired(this);
    }

    /**
     * Debug Method to return string dump of AtTimer instance.
     */
    public String toString() {
        // The next value is the time left in milliseconds and goes negative once the timer is
        // overdue.
        return "[AtTimer period =" + m_period +
                ", next = " + (m_nextTick - System.currentTimeMillis()) +
                ", active = " + m_active + "]";
    }
}
