package com.syrorio.rt.util;

/**
  * runs on the timerthread, dispatches an event to the am thread
**/


class TimerHelper extends AtEventPoster implements Runnable
{
  private Thread m_thread;
  /**
   * Guards m_posttime and is the monitor that setPostTime notifies to cut a timed wait short.
   */
  private Object SLEEPLOCK = new Object();//used to synchronize the sleeps / wakeups with new events
  private long m_posttime = -1L;//time in millis at which we should post on the idle thread

  /**
    * creates the TimerHelper thread
  **/

  TimerHelper()
  {
    m_thread = new Thread(null, this, "TimerThread");
    m_thread.setDaemon(true);
  }

  /**
    * starts the timer thread
  **/

  void start()
  {
    m_thread.start();
  }

  /**
    * tells the timerthread to post on the idle thread at the given time in millis
  **/

  void setPostTime(long posttime)
  {
    synchronized(SLEEPLOCK)
    {
      // Setting the same time again does not wake the thread, so a pending wait is not restarted.
      if(posttime != m_posttime)
      {
        m_posttime = posttime;
	// signal the thread that a new event is on the way
	SLEEPLOCK.notify();
      }
    }
  }

  // Called when the posted event arrives; dispatches all timers that have expired.
  public void eventReceived()
  {
    AtTimer.dispatchExpiredTimers();
  }

  /**
    * runs the timerhelper thread
  **/

  public void run()
  {
    while(true)
    {
      synchronized(SLEEPLOCK)
      {
        try
        {
          // if m_posttime is -1, then we wait forever until we get a signal, otherwise we wait until the signal
          // or until m_posttime has elapsed
          if(m_posttime == -1L)
   	    SLEEPLOCK.wait();
   	  else
	  {
            long howlong = m_posttime - System.currentTimeMillis();
            // A time already past gives zero or less, so the wait is skipped and the post happens
            // at once.
            if(howlong > 0)
	      SLEEPLOCK.wait(howlong);
            // Cleared after each timed wait, whether it timed out or was woken early.
            m_posttime = -1L;//reset this
	  }
	}
	catch(InterruptedException ie)
	{
	}
        // Posts after every wakeup, including ones caused by a new post time.
        post();// ask the IDLE_THREAD to do something
      }
    }
  }
}
