/*
 * Declares a single hook for requesting document access permission.
 */
package ransomware.defender;

public interface PermissionHandler {
    void askForDocumentPermission();
}
