package com.brarilia.mavapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.brarilia.mavapi.localScanner.LocalScanner;
import com.brarilia.mavapi.localScanner.LocalScannerCallbackData;
import com.brarilia.mavapi.localScanner.LocalScannerConfig;
import com.brarilia.mavapi.localScanner.LocalScannerController;
import com.brarilia.mavapi.localScanner.LocalScannerDetectionResult;
import com.brarilia.mavapi.localScanner.LocalScannerErrorCodes;
import com.brarilia.mavapi.updater.UpdaterConfig;
import com.brarilia.mavapi.updater.UpdaterResult;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The scanner SDK's jobs as the app runs them: initialise, scan files, report the definitions'
 * versions, refuse a definitions update without a licence key.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ScannerJobsTest {
    /** One folder for the whole run: the SDK's state lives as long as the class loader. */
    private static final File SDK_DIR =
            new File(System.getProperty("java.io.tmpdir"), "scanner-jobs-" + ProcessHandle.current().pid());
    /** Nothing listens there: reaching it would end in a download error, not a licence error. */
    private static final String LOCAL_UPDATE_SERVER = "http://127.0.0.1:9/";
    private static final String EICAR =
            "X5O!P%@AP[4\\PZX54(P^)7CC)7}$EICAR-STANDARD" + "-ANTIVIRUS-TEST-FILE!$H+H*";

    private static LocalScannerController initialize(File vdfDir) {
        Context context = RuntimeEnvironment.getApplication();
        MavapiLibController.INSTANCE.initialize(context)
                .add(new MavapiConfig.Builder(context).setAssetsPath(SDK_DIR.getPath() + "/"))
                .add(new LocalScannerConfig.Builder(context).setVdfPath(vdfDir.getPath()).setKeyPath(SDK_DIR.getPath()))
                .add(new UpdaterConfig.Builder(context).setDownloadPath(SDK_DIR.getPath() + "/")
                        .setUpdateServers(new UpdaterConfig.UpdateServer(LOCAL_UPDATE_SERVER)))
                .build();
        return MavapiLibController.INSTANCE.getLocalScannerController();
    }

    private static File file(String name, String content) throws IOException {
        File file = new File(SDK_DIR, "files/" + name);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), content.getBytes(StandardCharsets.US_ASCII));
        return file;
    }

    @Test
    public void scansFilesAgainstTheExtractedDefinitions() throws IOException {
        LocalScannerController controller = initialize(SDK_DIR);
        assertTrue(new File(SDK_DIR, "definitions.vdf").isFile());
        LocalScanner scanner = controller.createInstance();
        assertEquals(InitStatus.SUCCESSFUL, scanner.getInitStatus());
        try {
            LocalScannerDetectionResult infected = scanner.scan(file("infected.txt", "header " + EICAR + " trailer").getPath());
            assertEquals(LocalScannerErrorCodes.OK, infected.getErrorCode());
            List<LocalScannerCallbackData.MalwareInfo> found = infected.getMalwareInfo();
            assertEquals(1, found.size());
            assertEquals("EICAR-Test-File", found.get(0).getName());

            LocalScannerDetectionResult clean = scanner.scan(file("clean.txt", "nothing to see here").getPath());
            assertEquals(LocalScannerErrorCodes.OK, clean.getErrorCode());
            assertTrue(clean.getMalwareInfo().isEmpty());

            LocalScannerDetectionResult missing = scanner.scan(new File(SDK_DIR, "files/none.txt").getPath());
            assertEquals(LocalScannerErrorCodes.INTERNAL_ERROR, missing.getErrorCode());
            assertTrue(missing.getMalwareInfo().isEmpty());
        } finally {
            controller.removeInstance(scanner);
        }
    }

    @Test
    public void reportsTheVersionsAndDateOfTheDefinitions() throws IOException {
        LocalScannerController controller = initialize(SDK_DIR);
        Map<String, String> header = new HashMap<>();
        for (String line : Files.readAllLines(new File(SDK_DIR, "definitions.vdf").toPath())) {
            String[] parts = line.split(" ");
            if (parts.length == 2) header.put(parts[0], parts[1]);
        }
        controller.removeInstance(controller.createInstance());
        assertEquals(header.get("engine"), controller.getEngineVersion());
        assertEquals(header.get("vdf"), controller.getVdfVersion());
        assertEquals(header.get("date"), controller.getVdfSignatureDate());
    }

    @Test
    public void withoutDefinitionsTheScannerAnswersVdfNotFound() {
        File empty = new File(SDK_DIR, "empty");
        empty.mkdirs();
        LocalScanner scanner = initialize(empty).createInstance();
        assertEquals(InitStatus.FAILED, scanner.getInitStatus());
        assertEquals(LocalScannerErrorCodes.VDF_NOT_FOUND, scanner.getInitErrorCode());
    }

    @Test
    public void updateStopsAtTheMissingLicenceKey() throws InterruptedException {
        LocalScannerController controller = initialize(SDK_DIR);
        File[] keys = SDK_DIR.listFiles((dir, name) -> name.toLowerCase().endsWith(".key"));
        assertEquals(0, keys.length);
        assertEquals(0, controller.getInstancesCount());
        UpdaterResult result = MavapiLibController.INSTANCE.getUpdaterController()
                .updateComponent(controller.getUpdateModule());
        assertEquals(UpdaterResult.ERROR_INVALID_LICENSE, result);
        assertFalse(new File(SDK_DIR, "axvdf-common-int.info.tmp").exists());
    }
}
