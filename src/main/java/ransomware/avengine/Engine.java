package ransomware.avengine;

import android.content.Context;

import com.brarilia.mavapi.InitStatus;
import com.brarilia.mavapi.MavapiConfig;
import com.brarilia.mavapi.MavapiLibController;
import com.brarilia.mavapi.localScanner.LocalScanner;
import com.brarilia.mavapi.localScanner.LocalScannerCallbackData;
import com.brarilia.mavapi.localScanner.LocalScannerConfig;
import com.brarilia.mavapi.localScanner.LocalScannerController;
import com.brarilia.mavapi.localScanner.LocalScannerDetectionResult;
import com.brarilia.mavapi.localScanner.LocalScannerErrorCodes;
import com.brarilia.mavapi.updater.UpdaterConfig;
import com.brarilia.mavapi.updater.UpdaterResult;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import ransomware.defender.AVApplication;

/**
 * The app's bridge to the scanner SDK: one initialisation, file scans, the definitions' version and
 * date, and the definitions update.
 */
public class Engine {
    /** The definitions update server; the setting named in the README. */
    public static final String UPDATE_SERVER_SETTING = "ransomware.defender.update.server";

    // Set when the last update was refused for want of an engine licence key.
    public static volatile boolean errorLicenseKey = false;

    private static final Engine instance = new Engine();

    private File dbFolder;
    private boolean initialized = false;
    private int definitionsCount = 0;

    public static Engine getInstance() {
        return instance;
    }

    public synchronized void setDbFolder(File folder) {
        dbFolder = folder;
    }

    /**
     * Initialises the SDK once, with the definitions and the key in the db folder. Later calls
     * recheck the definitions, which an update may have replaced.
     */
    public synchronized boolean initialize(Context context) {
        try {
            if (!initialized) {
                if (dbFolder == null) {
                    dbFolder = new File(context.getFilesDir(), "antivirus");
                }
                String dir = dbFolder.getAbsolutePath() + "/";
                String server = System.getProperty(UPDATE_SERVER_SETTING, "http://127.0.0.1:8088/update/");
                MavapiLibController.INSTANCE.initialize(context.getApplicationContext())
                        .add(new MavapiConfig.Builder(context).setAssetsPath(dir))
                        .add(new LocalScannerConfig.Builder(context).setVdfPath(dir).setKeyPath(dir))
                        .add(new UpdaterConfig.Builder(context).setDownloadPath(dir)
                                .setUpdateServers(new UpdaterConfig.UpdateServer(server)))
                        .build();
                initialized = controller().getInitializationStatus() == InitStatus.SUCCESSFUL;
            }
            if (!initialized) {
                return false;
            }
            LocalScanner scanner = controller().createInstance();
            boolean loaded = scanner.getInitStatus() == InitStatus.SUCCESSFUL;
            controller().removeInstance(scanner);
            File[] files = dbFolder.listFiles((d, name) -> name.endsWith(".vdf"));
            definitionsCount = loaded && files != null ? files.length : 0;
            return loaded;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Updates the definitions through the SDK's updater; {@code receiver} is told once.
     */
    public synchronized boolean update(IDownloadProgressReceiver receiver) {
        Exception error = null;
        if (!initialized) {
            // A fresh process (the update job, the alarm, the Start page) has not initialised yet.
            initialize(AVApplication.getContext());
        }
        if (!initialized) {
            error = new Exception("Engine not initialized");
        } else {
            try {
                UpdaterResult result = MavapiLibController.INSTANCE.getUpdaterController()
                        .updateComponent(controller().getUpdateModule());
                errorLicenseKey = result == UpdaterResult.ERROR_INVALID_LICENSE;
                if (result != UpdaterResult.DONE && result != UpdaterResult.UP_TO_DATE) {
                    error = new Exception("Definitions update failed: " + result);
                }
            } catch (Exception e) {
                error = e;
            }
        }
        receiver.onCompleted(error);
        return error == null;
    }

    /**
     * Scans one file; returns the names of the malware found in it, empty when it is clean.
     */
    public List<String> scan(String path) throws Exception {
        LocalScanner scanner;
        synchronized (this) {
            if (!initialized) {
                throw new Exception("Engine not initialized");
            }
            scanner = controller().createInstance();
        }
        try {
            LocalScannerDetectionResult result = scanner.scan(path);
            if (result.getErrorCode() != LocalScannerErrorCodes.OK) {
                throw new Exception("Scan of " + path + " failed: " + result.getErrorCode());
            }
            List<String> names = new ArrayList<>();
            for (LocalScannerCallbackData.MalwareInfo info : result.getMalwareInfo()) {
                names.add(info.getName());
            }
            return names;
        } finally {
            controller().removeInstance(scanner);
        }
    }

    public synchronized String getVersion() {
        return initialized ? controller().getVdfVersion() : "";
    }

    public synchronized Date getBuildDate() {
        if (!initialized) {
            return null;
        }
        try {
            return new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(controller().getVdfSignatureDate());
        } catch (ParseException e) {
            return null;
        }
    }

    public synchronized int getDefinitionsCount() {
        return definitionsCount;
    }

    private static LocalScannerController controller() {
        return MavapiLibController.INSTANCE.getLocalScannerController();
    }
}
