/*
 * Abstract class with no fields, methods or constructors declared.
 */
package ransomware.defender.realtime;

public abstract class StubBaseC {}
