/*
 * Mutable per-app record, filled in field by field through setters that apply no checks.
 */
package ransomware.defender.data;

/**
 * One scanned app's verdict. The score starts at 0; score and unknown source have getters.
 */
public class ScanResult {
    private String appName;
    /**
     * An unset score reads as 0, and setMaliciousScore stores any int, negatives included.
     */
    private int maliciousScore = 0;
    private String packageName;
    private boolean unknownSource;

    public int getMaliciousScore() {
        return this.maliciousScore;
    }

    public boolean isUnknownSource() {
        return this.unknownSource;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setMaliciousScore(int maliciousScore) {
        this.maliciousScore = maliciousScore;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setUnknownSource(boolean unknownSource) {
        this.unknownSource = unknownSource;
    }

}
