/*
 * Memberless abstract class that cannot be instantiated directly, only extended.
 */
package ransomware.defender;

public abstract class AbstractDefenderPlaceholder {
}
