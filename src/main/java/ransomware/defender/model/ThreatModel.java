/*
 * Describes one detected threat and carries out the user's chosen action on it. The kind of threat
 * is not stored directly: getType derives it from which of path, archivePath,
 * installedApkPackageName and maliciousScore are set. getName, getDescription and
 * getPossibleActions build display text and action choices from that type and cache it in the type
 * field. resolve then performs the action stored by setAction, deleting a file directly or through
 * a granted document tree, or opening the system uninstall screen, and reports the outcome through
 * ResolvedThreatCallback.
 */
package ransomware.defender.model;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.DocumentsContract;
import android.util.Log;

import androidx.annotation.RequiresApi;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.HashMap;

import ransomware.defender.AVApplication;
import ransomware.defender.PermissionHandler;
import ransomware.defender.R;

public class ThreatModel implements Parcelable {

    private static final String TAG = ThreatModel.class.getSimpleName();

    private long id;
    private long reportId;
    private String name;
    private String description;
    private long size;
    /**
     * Holds a USER_ACTION value; a new object starts at 0, which is IGNORED, not NO_ACTION.
     */
    private int action;
    /**
     * Filled only by getPossibleActions; until then it is null.
     */
    private int[] possibleActions;
    private boolean selected;
    private boolean deleted;
    private String createdAt;
    private String updatedAt;
    /**
     * Cache of the type computed by getType. resolve reads this field directly, so getType,
     * getName or getDescription must have run first, or the value must have come from a parcel.
     */
    private int type;
    private String cause;
    private String path;
    private String archivePath;
    private String installedApkPackageName;
    /**
     * Positive for apps or dropped APK files judged malicious, -1 for apps from an unknown source,
     * and 0 for the other kinds; see getType.
     */
    private int maliciousScore;

    public ThreatModel() {
    }

    public ThreatModel(String cause, String path, String archivePath, String installedApkPackageName, int maliciousScore) {
        this.cause = cause;
        this.path = path;
        this.archivePath = archivePath;
        this.installedApkPackageName = installedApkPackageName;
        this.maliciousScore = maliciousScore;
    }

    /**
     * The three factories set exactly the fields that make getType return 1, 2 or 3 respectively,
     * each with maliciousScore 0.
     */
    public static ThreatModel createSingleFileThreatModel(String cause, String path) {
        return new ThreatModel(cause, path, null, null, 0);
    }

    public static ThreatModel createInsideArchiveThreatModel(String cause, String path, String archivePath) {
        return new ThreatModel(cause, path, archivePath, null, 0);
    }

    public static ThreatModel createInsideInstalledAppThreatModel(String cause, String path, String packageName) {
        return new ThreatModel(cause, path, null, packageName, 0);
    }

    public int getAction() {
        return action;
    }

    /**
     * Maps each USER_ACTION constant to its label; any other value gives an empty string.
     */
    public String getActionDescription() {
        if (action == USER_ACTION.NO_ACTION) {
            return AVApplication.getContext().getString(R.string.threat_model_no_action);
        }
        if (action == USER_ACTION.IGNORED) {
            return AVApplication.getContext().getString(R.string.threat_model_ignored);
        }
        if (action == USER_ACTION.DELETED) {
            return AVApplication.getContext().getString(R.string.threat_model_deleted);
        }
        if (action == USER_ACTION.UNINSTALLED) {
            return AVApplication.getContext().getString(R.string.threat_model_uninstalled);
        }
        return "";
    }

    /**
     * Falls back to the "unknown" label when no installed package has this name.
     */
    public String getAppName() {
        PackageManager packageManager = AVApplication.getContext().getPackageManager();
        ApplicationInfo applicationInfo = null;
        try {
            applicationInfo = packageManager.getApplicationInfo(getInstalledApkPackageName(), 0);
        } catch (final PackageManager.NameNotFoundException ignored) {
        }
        return (String) (applicationInfo != null ? packageManager.getApplicationLabel(applicationInfo) : AVApplication.getContext().getString(R.string.threat_model_unknown));
    }

    public String getArchivePath() {
        return archivePath;
    }

    /**
     * A null cause is shown as the "unknown" label.
     */
    public String getCause() {
        if (cause == null) {
            return AVApplication.getContext().getString(R.string.threat_model_unknown);
        }
        return cause;
    }

    /**
     * Recomputes the type first. Type 1 appends the cause to its label, and types 4 and 5 append
     * the score, so a score of 7 gives the malicious label followed by 7. For any other type, the
     * previously stored description is returned unchanged.
     */
    public String getDescription() {
        type = getType();
        if (type == 1) {
            description = AVApplication.getContext().getString(R.string.file_infected) + getCause();
        } else if (type == 2) {
            description = AVApplication.getContext().getString(R.string.infected_inside_archive);
        } else if (type == 3) {
            description = AVApplication.getContext().getString(R.string.infected_inside_app);
        } else if (type == 4 || type == 5) {
            description = AVApplication.getContext().getString(R.string.classified_as_malicious) + getMaliciousScore();
        } else if (type == 6) {
            description = AVApplication.getContext().getString(R.string.app_from_unknown_source);
        }
        return description;
    }

    public long getId() {
        return id;
    }

    public String getInstalledApkPackageName() {
        return installedApkPackageName;
    }

    public int getMaliciousScore() {
        return maliciousScore;
    }

    /**
     * Builds a short display name, either from the last two path segments or from the app label
     * for installed-app types.
     */
    public String getName() {
        type = getType();
        String path = "";
        String archivePath = "";
        try {
            path = getPath();
            // Example: "/storage/emulated/0/Download/a.apk" splits into "", "storage", "emulated",
            // "0", "Download", "a.apk", giving "Download/a.apk". A path with a single segment
            // throws out of range, and the catch keeps the full path; a null path stays null.
            String[] splittedPath = path.split("/");
            path = splittedPath[splittedPath.length - 2] + "/" + splittedPath[splittedPath.length - 1];
        } catch (Exception e) {
            path = getPath();
        }
        try {
            archivePath = getArchivePath();
            String[] splittedPath = archivePath.split("/");
            archivePath = splittedPath[splittedPath.length - 2] + "/" + splittedPath[splittedPath.length - 1];
        } catch (Exception e) {
            archivePath = getArchivePath();
        }

        // Files under "/storage" but outside "/storage/emulated/0/" get " (SD)" appended. For a
        // type outside 1 to 6, the earlier name is returned.
        if (type == 1) {
            name = path;
            if (!getPath().contains("/storage/emulated/0/") && getPath().contains("/storage")) {
                name += " (SD)";
            }
        } else if (type == 2) {
            name = archivePath;
            if (!getArchivePath().contains("/storage/emulated/0/") && getArchivePath().contains("/storage")) {
                name += " (SD)";
            }
        } else if (type == 3) {
            name = getAppName();
        } else if (type == 4 || type == 6) {
            name = getAppName();
        } else if (type == 5) {
            name = archivePath;
            if (!getArchivePath().contains("/storage/emulated/0/") && getArchivePath().contains("/storage")) {
                name += " (SD)";
            }
        }

        return name;
    }

    public String getPath() {
        return path;
    }

    /**
     * Files and archives (types 1, 2 and 5) can be ignored or deleted; installed apps (types 3, 4
     * and 6) can be ignored or uninstalled. Other types return the previous array, which is null
     * at first.
     */
    public int[] getPossibleActions() {
        if (getType() == 1) {
            possibleActions = new int[]{USER_ACTION.IGNORED, USER_ACTION.DELETED};
        } else if (getType() == 2) {
            possibleActions = new int[]{USER_ACTION.IGNORED, USER_ACTION.DELETED};
        } else if (getType() == 3) {
            possibleActions = new int[]{USER_ACTION.IGNORED, USER_ACTION.UNINSTALLED};
        } else if (getType() == 4) {
            possibleActions = new int[]{USER_ACTION.IGNORED, USER_ACTION.UNINSTALLED};
        } else if (getType() == 5) {
            possibleActions = new int[]{USER_ACTION.IGNORED, USER_ACTION.DELETED};
        } else if (getType() == 6) {
            possibleActions = new int[]{USER_ACTION.IGNORED, USER_ACTION.UNINSTALLED};
        }
        return possibleActions;
    }

    public long getReportId() {
        return reportId;
    }

    /*
     * 1: single file, 2: file inside archive, 3: inside installed app,
     * 4: self-installed malicious app, 5: malicious dropped apk file,
     * 6: app from unknown source
     */
    public int getType() {
        // Branches are checked in order, and each needs an exact combination of null and non-null
        // fields. Example: path null, archivePath set, no package and score 3 gives 5, while a
        // package with score -1 and no paths gives 6. When no branch matches, type keeps its old
        // value, which is 0 on a fresh object.
        if (path != null && archivePath == null && installedApkPackageName == null && maliciousScore == 0) {
            type = 1;
        } else if (path != null && archivePath != null && installedApkPackageName == null && maliciousScore == 0) {
            type = 2;
        } else if (path != null && archivePath == null && installedApkPackageName != null && maliciousScore == 0) {
            type = 3;
        } else if (path == null && archivePath == null && installedApkPackageName != null && maliciousScore > 0) {
            type = 4;
        } else if (path == null && archivePath != null && installedApkPackageName == null && maliciousScore > 0) {
            type = 5;
        } else if (path == null && archivePath == null && installedApkPackageName != null && maliciousScore == -1) {
            type = 6;
        }
        return type;
    }

    public boolean isSelected() {
        return selected;
    }

    /**
     * Requires action and type to be set. For DELETED the target is path for type 1 and
     * archivePath for types 2 and 5; other types leave the target empty.
     */
    public void resolve(final Context context, final ResolvedThreatCallback callback) {

        // Holds the document tree the user granted under "selected_document_tree", with "empty"
        // meaning none.
        SharedPreferences sp = context.getSharedPreferences("state_shared_preferences", Context.MODE_PRIVATE);

        if (action == USER_ACTION.DELETED) {
            String path = "";
            if (type == 1) {
                path = getPath();
            } else if (type == 2 || type == 5) {
                path = getArchivePath();
            }

            File threatFile;

            // No document selected or was not able to access external thumb drive.
            String selectedDocTree = sp.getString("selected_document_tree", "empty");

            Uri selectedDocUri = null;

            // Turns the saved tree into the document uri of its root, where findDocument starts
            // its search.
            if (!selectedDocTree.equals("empty")) {
                Uri selectedDocTreeUri = Uri.parse(selectedDocTree);
                selectedDocUri = DocumentsContract.buildDocumentUriUsingTree(selectedDocTreeUri, DocumentsContract.getTreeDocumentId(selectedDocTreeUri));
            }

            // Paths under the primary external storage directory are deleted with File; any other
            // path goes through the document tree.
            if (!path.contains(Environment.getExternalStorageDirectory().getAbsolutePath())) {
                // The context must implement PermissionHandler or the cast throws. The attempt
                // reports false so that it can be retried after access is granted.
                if (selectedDocTree.equals("empty")) {
                    ((PermissionHandler) context).askForDocumentPermission();
                    callback.onThreatResolved(false);
                } else if (selectedDocUri != null && findAndDelete(path, selectedDocUri, context)) {
                    callback.onThreatResolved(true);
                } else {
                    // The saved tree failed, so it is reset to "empty" and the next attempt asks
                    // for access again; commit writes synchronously.
                    SharedPreferences.Editor spEditor = sp.edit();
                    spEditor.putString("selected_document_tree", "empty");
                    spEditor.commit();
                    callback.onThreatResolved(false);
                }
            } else {
                threatFile = new File(path);
                // Reports whether File.delete removed the file.
                callback.onThreatResolved(threatFile.delete());
            }
        } else if (action == USER_ACTION.UNINSTALLED) {
            // Reports true as soon as the system uninstall screen starts, before the user
            // confirms. FLAG_ACTIVITY_NEW_TASK is needed because the application context is not an
            // activity. Other types get no callback.
            if (type == 3
                    || type == 4
                    || type == 6) {
                Intent intent = new Intent(Intent.ACTION_DELETE);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setData(Uri.parse("package:" + installedApkPackageName));
                AVApplication.getContext().startActivity(intent);
                callback.onThreatResolved(true);
            }
        } else if (action == USER_ACTION.IGNORED) {
            // Ignoring needs no work; NO_ACTION matches no branch, so it gets no callback.
            callback.onThreatResolved(true);
        }
    }

    /**
     * Locates the document, then deletes it; a missing document or a FileNotFoundException yields
     * false.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private boolean findAndDelete(String path, Uri selectedDocUri, Context context) {

        boolean deletionSuccess = false;
        Uri threatFileUri = findDocument(path, selectedDocUri, context);

        if (threatFileUri != null) {
            try {
                deletionSuccess = DocumentsContract.deleteDocument(context.getContentResolver(), threatFileUri);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }

        return deletionSuccess;
    }

    /**
     * Walks the tree one segment at a time from index 3, listing the children at each step and
     * matching by display name. Example: "/storage/card/Download/a.apk" splits into "", "storage",
     * "card", "Download", "a.apk", so the walk looks up "Download" and then "a.apk". Once a
     * segment is missing, uri becomes null and stays null.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private Uri findDocument(String path, Uri docTreeUri, Context context) {

        String[] splittedPath = path.split("\\/");

        Uri uri = docTreeUri;

        /*
         * Descend the document tree one path segment at a time,
         * starting at splittedPath[3]; the leading segments are
         * covered by the selected tree uri.
         */

        for (int i = 3; i < splittedPath.length; i++) {
            if (uri != null) {
                HashMap<String, Uri> files = listFiles(context, uri);
                uri = files.get(splittedPath[i]);
                if (uri != null)
                    Log.e(TAG, "findDocument: " + splittedPath[i] + " " + uri);
            }
        }

        return uri;
    }

    /**
     * Maps display name to document uri for each direct child of rootUri. With duplicate display
     * names, the last row wins. A failed query, or a null cursor, is logged and leaves the map
     * empty or partial.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private HashMap<String, Uri> listFiles(Context context, Uri rootUri) {

        ContentResolver contentResolver = context.getContentResolver();
        Uri childrenUri = DocumentsContract.buildChildDocumentsUriUsingTree(rootUri, DocumentsContract.getDocumentId(rootUri));
        HashMap<String, Uri> result = new HashMap<>();
        Cursor c = null;

        try {
            c = contentResolver.query(childrenUri, new String[]{DocumentsContract.Document.COLUMN_DOCUMENT_ID, DocumentsContract.Document.COLUMN_DISPLAY_NAME}, null, null, null);

            while (c.moveToNext()) {
                final String documentId = c.getString(0);
                final String displayName = c.getString(1);
                final Uri documentUri = DocumentsContract.buildDocumentUriUsingTree(rootUri, documentId);
                result.put(displayName, documentUri);
            }
        } catch (Exception e) {
            Log.w(TAG, "Failed query: " + e);
        } finally {
            // The cursor is closed in every case, including after a failed read.
            if (c != null) {
                c.close();
            }
        }

        return result;
    }

    public void setAction(int action) {
        this.action = action;
    }

    public void setArchivePath(String archivePath) {
        this.archivePath = archivePath;
    }

    public void setCause(String cause) {
        this.cause = cause;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setInstalledApkPackageName(String installedApkPackageName) {
        this.installedApkPackageName = installedApkPackageName;
    }

    public void setMaliciousScore(int maliciousScore) {
        this.maliciousScore = maliciousScore;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setReportId(long reportId) {
        this.reportId = reportId;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }


    public void setUpdatedAt(String updatedAt) {
        this.updatedAt = updatedAt;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the read order in ThreatModel(Parcel) field for field. The
        // cached name, description, type and possibleActions travel along with the rest.
        dest.writeLong(this.id);
        dest.writeLong(this.reportId);
        dest.writeString(this.name);
        dest.writeString(this.description);
        dest.writeLong(this.size);
        dest.writeInt(this.action);
        // writeIntArray accepts null, and createIntArray reads it back as null.
        dest.writeIntArray(this.possibleActions);
        dest.writeByte(this.selected ? (byte) 1 : (byte) 0);
        dest.writeByte(this.deleted ? (byte) 1 : (byte) 0);
        dest.writeString(this.createdAt);
        dest.writeString(this.updatedAt);
        dest.writeInt(this.type);
        dest.writeString(this.cause);
        dest.writeString(this.path);
        dest.writeString(this.archivePath);
        dest.writeString(this.installedApkPackageName);
        dest.writeInt(this.maliciousScore);
    }

    protected ThreatModel(Parcel in) {
        this.id = in.readLong();
        this.reportId = in.readLong();
        this.name = in.readString();
        this.description = in.readString();
        this.size = in.readLong();
        this.action = in.readInt();
        this.possibleActions = in.createIntArray();
        this.selected = in.readByte() != 0;
        this.deleted = in.readByte() != 0;
        this.createdAt = in.readString();
        this.updatedAt = in.readString();
        this.type = in.readInt();
        this.cause = in.readString();
        this.path = in.readString();
        this.archivePath = in.readString();
        this.installedApkPackageName = in.readString();
        this.maliciousScore = in.readInt();
    }

    /**
     * Parcelable requires this CREATOR to rebuild threats and arrays of them from parcels.
     */
    public static final Creator<ThreatModel> CREATOR = new Creator<ThreatModel>() {
        @Override
        public ThreatModel createFromParcel(Parcel source) {
            return new ThreatModel(source);
        }

        @Override
        public ThreatModel[] newArray(int size) {
            return new ThreatModel[size];
        }
    };

    /**
     * IGNORED is 0 and NO_ACTION is 5, so an action of 0 is a real choice rather than an unset
     * value.
     */
    public interface USER_ACTION { // use these for setAction
        int NO_ACTION = 5;
        int IGNORED = 0;
        int DELETED = 1;
        int UNINSTALLED = 2;
    }

    /**
     * Receives true when resolve completed the action or started the uninstall screen. Receives
     * false when deletion failed or storage access was missing.
     */
    public interface ResolvedThreatCallback {
        void onThreatResolved(boolean resolved);
    }
}
