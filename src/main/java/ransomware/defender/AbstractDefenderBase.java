/*
 * Abstract class with no fields or methods; instances exist only through subclasses.
 */
package ransomware.defender;

public abstract class AbstractDefenderBase {
}
