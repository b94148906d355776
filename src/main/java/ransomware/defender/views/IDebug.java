/*
 * Empty interface with no methods; implementing it adds no behaviour.
 */
package ransomware.defender.views;

public interface IDebug {
}
