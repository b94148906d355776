/*
 * Declares an empty class in the utilities package, with no members.
 */
package ransomware.defender.utilities;

public class AvLogger {
}
