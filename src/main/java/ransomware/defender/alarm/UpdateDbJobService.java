/*
 * WorkManager worker that triggers a signature database update. doWork posts a runnable to the UI
 * looper thread and returns success at once, so the work counts as done before the download runs
 * or finishes. The runnable asks the engine to update and reinitializes the engine on completion,
 * whether or not an error was reported.
 */
package ransomware.defender.alarm;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import ransomware.avengine.Engine;
import ransomware.avengine.IDownloadProgressReceiver;
import ransomware.defender.AVApplication;
import ransomware.defender.utilities.Utilities;

public class UpdateDbJobService extends Worker {
    private static final String TAG = UpdateDbJobService.class.getSimpleName();

    public UpdateDbJobService(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @NonNull
    @Override
    public Result doWork() {
        Utilities.uiLooperThread.postRunnable(updateRunnable);

        return Result.success();
    }

    Runnable updateRunnable = new Runnable() {
        @Override
        public void run() {
            Engine.getInstance().update(new IDownloadProgressReceiver() {
                @Override
                public void onCompleted(Exception error) {
                    Log.i(TAG, "onCompleted: ");
                    Engine.getInstance().initialize(AVApplication.getContext());
                }
            });
        }
    };
}
