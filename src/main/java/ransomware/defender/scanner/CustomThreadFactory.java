/*
 * Builds the threads for scanner work. Each thread gets a sequential name and the lowest priority.
 * Its uncaught errors are logged by message at debug level rather than going unreported.
 */
package ransomware.defender.scanner;

import android.util.Log;

import java.util.concurrent.ThreadFactory;

public class CustomThreadFactory implements ThreadFactory {

    private static final String TAG = CustomThreadFactory.class.getSimpleName();
    /**
     * Static, so numbering carries on across all factory instances and is never reset.
     */
    private static int count = 1;
    private int priority = Thread.MIN_PRIORITY;

    static String getTag() {
        return TAG;
    }

    @Override
    public Thread newThread(Runnable r) {
        Thread t = new Thread(r);
        t.setName("ScannerThread " + count++);
        t.setPriority(priority);
        t.setUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable throwable) {
                Log.d(getTag(), "Thread = " + thread.getName() + ", error = " + throwable.getMessage());
            }
        });
        return t;
    }
}
