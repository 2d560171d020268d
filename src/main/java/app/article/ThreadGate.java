/*
 * Keeps one static owner thread at a time. waitFor polls about every 100 ms until the gate is
 * free, then records the caller as owner; release frees the gate only for that owner. The counter
 * counts loop passes, not milliseconds, and when it runs out the caller takes the gate whatever
 * its current state. Interrupted or out-of-memory waits each add a failure, and after 25 in a row
 * the next waitFor first clears the waiting flag.
 */
package app.article;

public final class ThreadGate
{
  private static final String TAG = "j2";
  private static boolean waiting;
  private static Thread owner;
  private static int failures;

  private static final synchronized boolean isWaiting()
  {
    return waiting;
  }

  private static final synchronized void acquire(Thread lockingThread)
  {
    if (lockingThread != null)
    {
      owner = lockingThread;
      waiting = true;
      failures = 0;
    }
    else
    {
      waiting = false;
      ++failures;
    }
  }

  private static final synchronized boolean tryAcquire(Thread lockingThread)
  {
    if (waiting)
    {
      return false;
    }
    acquire(lockingThread);
    return true;
  }

  public static final synchronized void release(Thread lockingThread)
  {
    if (lockingThread == owner)
    {
      waiting = false;
      owner = null;
    }
  }

  public static final boolean waitFor(Thread lockingThread)
  {
    if (failures == 25)
    {
      failures = 0;
      waiting = false;

    }

    if (lockingThread != null)
    {
      try
      {
        int timeout = 0;
        boolean acquired = false;
        while (!lockingThread.isInterrupted() && (timeout < 10 * 60 * 1000)
            && !(acquired = tryAcquire(lockingThread)))
        {
          try
          {
            synchronized (lockingThread)
            {
              lockingThread.wait(100);
            }
            ++timeout;
          }
          catch (InterruptedException e)
          {
            ParserDebug.logInfo(TAG, e);
          }
          catch (IllegalMonitorStateException e)
          {
            ParserDebug.logInfo(TAG, e);
          }
        }
        if (!acquired && !lockingThread.isInterrupted())
        {
          acquire(lockingThread);
        }
        else if (!acquired)
        {
          // Interrupted without getting the gate: waitFor returns false.
          acquire(null);
        }
        return isWaiting();
      }
      catch (OutOfMemoryError e)
      {
        System.gc();
        ParserDebug.logInfo(TAG, "OutOfMemoryError: " + e.getMessage());
        acquire(null);
        return isWaiting();
      }
    }
    // A null thread skips the gate and reports success.
    return true;
  }
}
