package com.syrorio.rt.util;

/**
 * AtiTimerListener is the interface which needs to be passed to the
 * AtTimer instance constructor.  An example...<br><br>
 * 
 * <pre>
 * 
 * Manager m_manager = new Manager();
 * AtTimer m_timer = new AtTimer(m_manager, 100, null);
 * 
 *      public class Manager implements AtiTimerListener{
 * 
 *          // timeExpired is called from internal non AWT thread!
 *          public void timeExpired(AtTimer timer){
 *              m_timer.stop();
 * 
 *          }
 *      }
 * 
 * </pre>
 * 
 */
public interface AtiTimerListener {

    /**
     * Method called when timer expires.
     * 
     * This method is called from the timer thread. The caller
     * must be conscious of <b>DEAD LOCKS</b>.
     */

    public abstract void timeExpired(AtTimer timer);
}
