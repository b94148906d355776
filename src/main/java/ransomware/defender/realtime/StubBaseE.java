/*
 * Abstract class with an empty body and no declared members.
 */
package ransomware.defender.realtime;

public abstract class StubBaseE {}
