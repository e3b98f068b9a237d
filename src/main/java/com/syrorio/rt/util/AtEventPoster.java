package com.syrorio.rt.util;

import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Menu;
import java.awt.MenuBar;
import java.awt.MenuItem;
import java.awt.MenuShortcut;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

/**
 * AtEventPoster is used to post events from within an asynchronous
 * thread so that a listener is notified on the AWT event thread.<br>
 * <br>
 * Subclasses implement eventReceived(); a call to post() causes
 * eventReceived() to be called through the AWT event mechanism.
 * An example follows...
 * 
 * <pre>
 * AtEventPoster ep = new AtEventPoster(){
 * 
 *          public void eventReceived() {...}
 *      };
 *      
 *      // later on this event is notified via...
 * 
 *      ep.post();
 * 
 * </pre>
 * 
 */
public abstract class AtEventPoster extends MenuItem implements ActionListener {

    /**
     * The queue is static, so once any instance finds the system queue, every later instance
     * reuses it, even one created where the lookup is skipped.
     */
    private static EventQueue m_eventqueue;
    private Frame m_frame;

    /**
     * Constructor used for initialization.
     */
    public AtEventPoster() {

        addActionListener(this);
        try {
            // the system event queue is only used outside an applet
            if (AGC.getApplet() == null) {
                // Any failure while fetching the queue is swallowed and leads to the hidden-frame
                // path below.
                m_eventqueue = Toolkit.getDefaultToolkit().getSystemEventQueue();
            }
        } catch (Exception e) {
        }
        if (m_eventqueue == null) {
            // without an event queue, a hidden frame with a menu shortcut
            // is used so that a dispatched key event triggers this menu item
            m_frame = new Frame("");
            MenuBar menuBar = new MenuBar();
            Menu menu = new Menu();
            menuBar.add(menu);
            // The shortcut key must match the key code dispatched in post(); changing one without
            // the other stops delivery.
            this.setShortcut(new MenuShortcut(KeyEvent.VK_A));
            menu.add(this);
            m_frame.setMenuBar(menuBar);
        }
    }

    /**
     * Implemented by the sub class; called when the posted event is received.
     */
    public abstract void eventReceived();

    /**
     * Posts the event that later results in a call to eventReceived().
     */
    protected void post() {
        if (null == m_eventqueue) {
            // On this path the event is dispatched synchronously, so eventReceived() runs on the
            // calling thread before post() returns.
            KeyEvent e = new KeyEvent(m_frame, KeyEvent.KEY_PRESSED, 0, KeyEvent.CTRL_MASK, KeyEvent.VK_A, 'A');
            m_frame.dispatchEvent(e);
        } else {
            // Posting to the queue returns at once; actionPerformed() later runs on the event
            // dispatch thread.
            m_eventqueue.postEvent(new ActionEvent(this, ActionEvent.ACTION_FIRST, ""));
        }
    }

    /**
     * Called as a result of an event triggered by a call to post();
     * forwards to eventReceived().
     */
    public void actionPerformed(ActionEvent e) {
        eventReceived();
    }

}
