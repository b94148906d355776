/*
 * Holds one shared constant, a build number fixed at 17.
 */
package app.constants;

public abstract class DefaultValues {
    public static final Integer buildNumber = 17;
}
