/*
 * Marker event with no data; its type alone is the signal.
 */
package ransomware.defender.events;

public class SettingsOptionsLoadedEvent {
}
