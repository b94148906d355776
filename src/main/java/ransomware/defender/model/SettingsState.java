/*
 * Immutable holder of three settings values fixed by the constructor, of which only apEnabled and
 * auPeriod have getters.
 */
package ransomware.defender.model;

public class SettingsState {

	private boolean scanBehaviorEnabled;
	private boolean apEnabled;
	private int auPeriod;

	public SettingsState(boolean scanBehaviorEnabled, boolean apEnabled, int auPeriod) {
		this.scanBehaviorEnabled = scanBehaviorEnabled;
		this.apEnabled = apEnabled;
		this.auPeriod = auPeriod;
	}

	public int getAuPeriod() {
		return auPeriod;
	}

	public boolean isApEnabled() {
		return apEnabled;
	}
}
