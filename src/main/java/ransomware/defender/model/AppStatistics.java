/*
 * Carries counts of apps overall and per risk level (safe, low, medium, high), fixed at
 * construction and exposed through getters only.
 */
package ransomware.defender.model;

public class AppStatistics {

    /**
     * Fields are package-private, so other classes in this package can read or change them
     * directly.
     */
    int allApps;
    int safeApps;
    int lowRiskApps;
    int mediumRiskApps;
    int highRiskApps;

    public AppStatistics(int allApps, int safeApps, int lowRiskApps, int mediumRiskApps, int highRiskApps) {
        this.allApps = allApps;
        this.safeApps = safeApps;
        this.lowRiskApps = lowRiskApps;
        this.mediumRiskApps = mediumRiskApps;
        this.highRiskApps = highRiskApps;
    }

    public int getAllApps() {
        return allApps;
    }

    public int getHighRiskApps() {
        return highRiskApps;
    }

    public int getLowRiskApps() {
        return lowRiskApps;
    }

    public int getMediumRiskApps() {
        return mediumRiskApps;
    }

    public int getSafeApps() {
        return safeApps;
    }



}
