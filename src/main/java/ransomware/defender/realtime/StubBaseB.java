/*
 * Empty abstract class; it cannot be instantiated and adds nothing.
 */
package ransomware.defender.realtime;

public abstract class StubBaseB {}
