/*
 * Declares an empty abstract base type with no members or behavior.
 */
package ransomware.defender.alarm;

public abstract class AlarmBase {

}
