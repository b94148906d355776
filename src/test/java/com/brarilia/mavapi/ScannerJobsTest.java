/*
 * Runs the scanner SDK's jobs under Robolectric, all against one temporary folder shared by every
 * test. Each scan, version and update test first calls initialize, which configures the library
 * controller with that folder and returns the local scanner controller. Scanner instances are
 * created from that controller and removed again. Other tests drive the update-info parser, the
 * binary XML line reader, and the whitelist verifier together with the package store that keeps
 * its verdicts. Because the folder and the SDK's state outlive each test, later tests rely on
 * initialize leaving definitions.vdf there and on no key file being present.
 */
package com.brarilia.mavapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import app.module.ModuleEntry;
import app.text.ChunkReader;
import app.text.LittleEndianInput;
import app.whitelist.WhitelistCertVerifier;
import com.brarilia.mavapi.internal.db.AntivirusPackageInfo;
import com.brarilia.mavapi.internal.db.PackageDataStore;
import com.brarilia.mavapi.localScanner.LocalScanner;
import com.brarilia.mavapi.localScanner.LocalScannerCallbackData;
import com.brarilia.mavapi.localScanner.LocalScannerConfig;
import com.brarilia.mavapi.localScanner.LocalScannerController;
import com.brarilia.mavapi.localScanner.LocalScannerDetectionResult;
import com.brarilia.mavapi.localScanner.LocalScannerErrorCodes;
import com.brarilia.mavapi.updater.UpdaterConfig;
import com.brarilia.mavapi.plugins.AVKCCertConfig;
import com.brarilia.mavapi.updater.UpdaterResult;
import com.brarilia.mavapi.updater.UpdaterResultOf;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInput;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import updater.UpdateInfoParser;

/**
 * The scanner SDK's jobs as the app runs them: initialise, scan files, report the definitions'
 * versions, refuse a definitions update without a licence key; and the readers and stores beneath
 * them: update info, binary XML, the certificate whitelist and its package verdicts.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ScannerJobsTest {
    /** One folder for the whole run: the SDK's state lives as long as the class loader. */
    private static final File SDK_DIR =
            new File(System.getProperty("java.io.tmpdir"), "scanner-jobs-" + ProcessHandle.current().pid());
    /** Nothing listens there: reaching it would end in a download error, not a licence error. */
    private static final String LOCAL_UPDATE_SERVER = "http://127.0.0.1:9/";
    /**
     * The standard antivirus test string, built from two literals whose concatenation forms one
     * continuous string; the scan test embeds it between other text.
     */
    private static final String EICAR =
            "X5O!P%@AP[4\\PZX54(P^)7CC)7}$EICAR-STANDARD" + "-ANTIVIRUS-TEST-FILE!$H+H*";

    /**
     * Configures the three modules at once: assets, keys and downloads point at the shared folder,
     * definitions at vdfDir, and updates at the address nothing listens on. vdfDir is chosen per
     * test, so one test can point the scanner at an empty folder.
     */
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

    /**
     * Writes ASCII content under files/ in the shared folder, creating that subfolder first. An
     * existing file of the same name is overwritten, so a rerun starts from the given content.
     */
    private static File file(String name, String content) throws IOException {
        File file = new File(SDK_DIR, "files/" + name);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), content.getBytes(StandardCharsets.US_ASCII));
        return file;
    }

    @Test
    public void scansFilesAgainstTheExtractedDefinitions() throws IOException {
        // Besides returning the controller, initialize must have left definitions.vdf in the
        // shared folder. The scanner needs that file to reach SUCCESSFUL.
        LocalScannerController controller = initialize(SDK_DIR);
        assertTrue(new File(SDK_DIR, "definitions.vdf").isFile());
        LocalScanner scanner = controller.createInstance();
        assertEquals(InitStatus.SUCCESSFUL, scanner.getInitStatus());
        try {
            // Detection has to work on the test string placed mid-file: the result is OK with
            // exactly one finding, named EICAR-Test-File.
            LocalScannerDetectionResult infected = scanner.scan(file("infected.txt", "header " + EICAR + " trailer").getPath());
            assertEquals(LocalScannerErrorCodes.OK, infected.getErrorCode());
            List<LocalScannerCallbackData.MalwareInfo> found = infected.getMalwareInfo();
            assertEquals(1, found.size());
            assertEquals("EICAR-Test-File", found.get(0).getName());

            LocalScannerDetectionResult clean = scanner.scan(file("clean.txt", "nothing to see here").getPath());
            assertEquals(LocalScannerErrorCodes.OK, clean.getErrorCode());
            assertTrue(clean.getMalwareInfo().isEmpty());

            // A path that was never written gives INTERNAL_ERROR rather than OK, and still an
            // empty finding list rather than null.
            LocalScannerDetectionResult missing = scanner.scan(new File(SDK_DIR, "files/none.txt").getPath());
            assertEquals(LocalScannerErrorCodes.INTERNAL_ERROR, missing.getErrorCode());
            assertTrue(missing.getMalwareInfo().isEmpty());
        } finally {
            // Removing the instance in finally keeps the controller's instance count at zero even
            // when an assertion fails; the update test asserts that count.
            controller.removeInstance(scanner);
        }
    }

    @Test
    public void reportsTheVersionsAndDateOfTheDefinitions() throws IOException {
        LocalScannerController controller = initialize(SDK_DIR);
        Map<String, String> header = new HashMap<>();
        // definitions.vdf is read as text. Each line of exactly two space-separated words becomes
        // a key and value, so a line "engine 1.0" maps engine to 1.0; any other line is ignored.
        for (String line : Files.readAllLines(new File(SDK_DIR, "definitions.vdf").toPath())) {
            String[] parts = line.split(" ");
            if (parts.length == 2) header.put(parts[0], parts[1]);
        }
        // An instance is created and removed once before the getters are asserted.
        controller.removeInstance(controller.createInstance());
        // Each getter must return the header value exactly as written. A missing header line makes
        // the expected value null.
        assertEquals(header.get("engine"), controller.getEngineVersion());
        assertEquals(header.get("vdf"), controller.getVdfVersion());
        assertEquals(header.get("date"), controller.getVdfSignatureDate());
    }

    @Test
    public void withoutDefinitionsTheScannerAnswersVdfNotFound() {
        // The empty folder is passed as the definitions path, so initialisation fails with
        // VDF_NOT_FOUND.
        File empty = new File(SDK_DIR, "empty");
        empty.mkdirs();
        LocalScanner scanner = initialize(empty).createInstance();
        assertEquals(InitStatus.FAILED, scanner.getInitStatus());
        assertEquals(LocalScannerErrorCodes.VDF_NOT_FOUND, scanner.getInitErrorCode());
    }

    @Test
    public void updateStopsAtTheMissingLicenceKey() throws InterruptedException {
        LocalScannerController controller = initialize(SDK_DIR);
        // The expected licence error rests on two preconditions checked here. No file may end in
        // .key, compared case-insensitively, and no scanner instance may still be registered.
        File[] keys = SDK_DIR.listFiles((dir, name) -> name.toLowerCase().endsWith(".key"));
        assertEquals(0, keys.length);
        assertEquals(0, controller.getInstancesCount());
        UpdaterResult result = MavapiLibController.INSTANCE.getUpdaterController()
                .updateComponent(controller.getUpdateModule());
        // The update stops at the licence check: the result is ERROR_INVALID_LICENSE, not a
        // download error from the silent server, and no temporary info file is left behind.
        assertEquals(UpdaterResult.ERROR_INVALID_LICENSE, result);
        assertFalse(new File(SDK_DIR, "axvdf-common-int.info.tmp").exists());
        // Asking for the remote version, with no server answering, fails too.
        assertTrue(MavapiLibController.INSTANCE.getUpdaterController()
                .getRemoteVersionForModule(controller.getUpdateModule()) instanceof UpdaterResultOf.Failure);
    }

    @Test
    public void updateInfoKeepsEachFileWhateverChecksumsItAlsoCarries() throws Exception {
        // The FILE element carries four checksums, and only the FILE/SHA256 one fills
        // getFileSha256. The ZIP entry without a value reads back as an empty string. The module
        // version comes from VERSION outside MODULE (8.2), not from the nested VdfVersion (8.1).
        ModuleEntry info = UpdateInfoParser.instance.parseXml("<UPDATE><MODULE NAME=\"vdf\"><FILE>"
                + "<NAME value=\"aevdf.dat\"/>"
                + "<CHECKSUM type=\"FILE\" algorithm=\"MD5\" value=\"00\"/>"
                + "<CHECKSUM type=\"SIG\" algorithm=\"SHA256\" value=\"11\"/>"
                + "<CHECKSUM type=\"ZIP\" algorithm=\"SHA256\"/>"
                + "<CHECKSUM type=\"FILE\" algorithm=\"SHA256\" value=\"ab\"/>"
                + "<VdfVersion>8.1</VdfVersion></FILE></MODULE><VERSION value=\"8.2\"/></UPDATE>");
        assertEquals(1, info.getFiles().size());
        assertEquals("aevdf.dat", info.getFiles().get(0).getName());
        assertEquals("ab", info.getFiles().get(0).getFileSha256());
        assertEquals("", info.getFiles().get(0).getZipSha256());
        assertEquals("8.2", info.getVersion());
    }

    @Test
    public void binaryXmlReaderEndsLinesWithNull() throws IOException {
        // Nine ASCII bytes are wrapped as a DataInput. readLine drops the newline, and at end of
        // input it returns null, as the DataInput contract requires.
        DataInput lines = new ChunkReader(new LittleEndianInput(new ByteArrayInputStream("manifest\n".getBytes(StandardCharsets.US_ASCII))));
        assertEquals("manifest", lines.readLine());
        assertNull(lines.readLine());
    }

    @Test
    public void whitelistTrustsOnlySignedPackagesAndKeepsItsVerdicts() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        initialize(SDK_DIR);
        // The verifier reads its whitelist from a folder built by whitelist with fingerprint AB.
        // initialize runs first, so the SDK is set up before the verifier and the store are used.
        WhitelistCertVerifier verifier = new WhitelistCertVerifier(new AVKCCertConfig.Builder(context)
                .setWhitelistDirPath(whitelist("AB").getPath()).build());
        // The package store may not be used from the main thread.
        Executors.newSingleThreadExecutor().submit(() -> {
            // The signed package's signatures field equals the listed fingerprint, while the
            // unsigned one passes null.
            AntivirusPackageInfo signed = packageInfo("com.example.signed", "AB");
            AntivirusPackageInfo unsigned = packageInfo("com.example.unsigned", null);
            assertTrue(verifier.verifyPackage(signed));
            assertFalse(verifier.verifyPackage(unsigned));
            // A fresh store over the same context sees what verifyPackage saved: TRUSTED for the
            // match, SHADY for the package without signatures.
            PackageDataStore store = new PackageDataStore(context);
            assertEquals("TRUSTED", store.getPackageInfo("com.example.signed").getResult());
            assertEquals("SHADY", store.getPackageInfo("com.example.unsigned").getResult());
            // Deleting with the same info objects removes the rows, so a later lookup gives null.
            store.deletePackageInfos(Arrays.asList(signed, unsigned));
            assertNull(store.getPackageInfo("com.example.signed"));
            // Returning a value makes the lambda a Callable. get then waits, and rethrows any
            // assertion failure from the worker wrapped in an ExecutionException, so the test
            // fails instead of passing unnoticed.
            return null;
        }).get();
    }

    /** A whitelist file holding one certificate fingerprint, in the form the SDK reads. */
    private static File whitelist(String fingerprint) throws Exception {
        // The plaintext is JSON holding a product version and one Android fingerprint entry. For
        // AB it is 74 bytes long.
        byte[] list = ("{\"product\":{\"version\":\"1\"},\"whitelist\":{\"android\":[{\"fingerprint\":\""
                + fingerprint + "\"}]}}").getBytes(StandardCharsets.UTF_8);
        // AES-CBC with PKCS5 padding rounds the length up to the next multiple of 16 and always
        // adds at least one byte, so 74 bytes become 80.
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(new byte[32], "AES"), new IvParameterSpec(new byte[16]));
        ByteArrayOutputStream file = new ByteArrayOutputStream();
        // The file is 16 bytes, then the ciphertext, a 16-character ASCII string and 16 more
        // bytes. For AB that is 16 + 80 + 16 + 16 = 128 bytes.
        file.write(new byte[16]);
        file.write(cipher.doFinal(list));
        file.write("AVCS4F3A4200C37O".getBytes(StandardCharsets.US_ASCII));
        file.write(new byte[16]);
        File dir = new File(SDK_DIR, "whitelist");
        dir.mkdirs();
        // The file is stored as avkccert.db inside a whitelist subfolder. The folder, not the
        // file, is returned, since it goes to setWhitelistDirPath.
        Files.write(new File(dir, "avkccert.db").toPath(), file.toByteArray());
        return dir;
    }

    /**
     * Builds package info with fixed values everywhere except the package name and the signatures
     * argument. Those two are what separate the packages in the whitelist test.
     */
    private static AntivirusPackageInfo packageInfo(String name, String signatures) {
        return new AntivirusPackageInfo(name, "1", 1, null, 0L, 0L, null, null, null, null, null, 24, 34, "00",
                0L, 0L, null, null, 0, 0L, signatures, false, false, false, false, false, "", true, true, "", "");
    }
}
