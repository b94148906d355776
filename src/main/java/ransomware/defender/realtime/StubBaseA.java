/*
 * Empty abstract base class that declares no members.
 */
package ransomware.defender.realtime;

public abstract class StubBaseA {}
