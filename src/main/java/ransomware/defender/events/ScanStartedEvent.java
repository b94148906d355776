/*
 * Scan event with no constructor, so every inherited counter and the path keep their default
 * values.
 */
package ransomware.defender.events;

public class ScanStartedEvent extends ScanEvent {

}
