/*
 * Empty abstract class that subclasses would inherit nothing from.
 */
package ransomware.defender.realtime;

public abstract class StubBaseD {}
