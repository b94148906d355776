/*
 * Pairs a file with a flag telling whether it belongs to an installed app.
 */
package ransomware.defender.model;

import java.io.File;

public class FileScanWrapper {
    File file;
    boolean isInstalledApp;

    public FileScanWrapper(File file, boolean isInstalledApp) {
        this.file = file;
        this.isInstalledApp = isInstalledApp;
    }

    public File getFile() {
        return file;
    }

    public boolean isInstalledApp() {
        return isInstalledApp;
    }


}
