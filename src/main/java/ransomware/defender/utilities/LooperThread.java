package ransomware.defender.utilities;

import android.os.Handler;
import android.os.Looper;

/**
 * A thread with its own Looper. The posting methods block the caller until run has created the
 * handler.
 */
public class LooperThread extends Thread {
    public Handler handler;
    private final Object handlerSyncObject = new Object();

    public LooperThread(String threadName) {
        setName(threadName);
        // Starts itself in the constructor, so run can begin before the caller's constructor call
        // returns.
        start();
    }

    public void postRunnable(Runnable runnable) {
        postRunnable(runnable, 0);
    }

    public void postRunnable(Runnable runnable, int delay) {
        // Waits for run's notify. The handler is checked under the lock that run notifies under,
        // so the notify cannot come between the check and the wait. If the wait is interrupted
        // and the handler is still null, the runnable is dropped.
        try {
            synchronized (handlerSyncObject) {
                if (handler == null) {
                    handlerSyncObject.wait();
                }
            }
        } catch (Throwable ignore) {
            ignore.printStackTrace();
        }
        if (handler != null) {
            if (delay <= 0) {
                handler.post(runnable);
            } else {
                handler.postDelayed(runnable, delay);
            }
        }
    }

    public void deleteAndPostRunnable(Runnable runnable, int delay) {
        try {
            synchronized (handlerSyncObject) {
                if (handler == null) {
                    handlerSyncObject.wait();
                }
            }
        } catch (Throwable ignore) {
            ignore.printStackTrace();
        }
        if (handler != null) {
            if (delay <= 0) {
                handler.post(runnable);
            } else {
                // Only delayed posts clear the queue first, and they remove every pending callback
                // and message, not just this runnable.
                handler.removeCallbacksAndMessages(null);
                handler.postDelayed(runnable, delay);
            }
        }
    }

    @Override
    public void run() {
        Looper.prepare();
        // Must follow Looper.prepare, because the Handler binds to this thread's Looper.
        handler = new Handler();
        synchronized (handlerSyncObject) {
            handlerSyncObject.notify();
        }
        // Processes the queue here until the looper quits.
        Looper.loop();
    }
}
