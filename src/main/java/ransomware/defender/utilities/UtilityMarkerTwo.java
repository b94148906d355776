/*
 * Empty abstract class with no members, so subclasses inherit nothing.
 */
package ransomware.defender.utilities;

public abstract class UtilityMarkerTwo {
}
