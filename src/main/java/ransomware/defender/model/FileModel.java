package ransomware.defender.model;

import android.content.Context;
import android.os.Environment;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import ransomware.defender.R;
import ransomware.defender.cache.AppsChangedReceiver;

/**
 * A file, folder, storage root or installed app in the file-and-folder scan tree. The marker paths
 * "ROOT_DIR" (the storages and the apps folder) and "APPS_DIR" (the installed apps) stand for the
 * two virtual folders.
 */
public class FileModel {
    /**
     * Installed apps, filled by AppsChangedReceiver.
     */
    public static List<FileModel> appsCache;

    private String name;
    private String path;
    private boolean directory;
    private boolean selected;
    private boolean installedApk;
    /**
     * 1 = thumbnail loaded from the file itself, else a drawable.
     */
    private int iconRes = R.drawable.ic_other_file;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public boolean isDirectory() {
        return directory;
    }

    public void setDirectory(boolean directory) {
        this.directory = directory;
        if (directory) {
            iconRes = R.drawable.ic_folder;
        }
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isInstalledApk() {
        return installedApk;
    }

    public void setInstalledApk(boolean installedApk) {
        this.installedApk = installedApk;
    }

    public int getIconRes() {
        return iconRes;
    }

    /**
     * The root of the tree. Counts the removable storages and stores the count in the int pref
     * "external_sd_cards".
     */
    public static FileModel getRootModel(Context context) {
        context.getSharedPreferences("state_shared_preferences", Context.MODE_PRIVATE).edit()
                .putInt("external_sd_cards", getSdCardRoots(context).size()).apply();
        FileModel root = new FileModel();
        root.setName("ROOT_DIR");
        root.setPath("ROOT_DIR");
        root.setDirectory(true);
        return root;
    }

    /**
     * The roots of the removable storages: each app-specific external folder other than the
     * primary one, cut before "/Android/".
     */
    private static List<File> getSdCardRoots(Context context) {
        List<File> roots = new ArrayList<>();
        File[] dirs = context.getExternalFilesDirs(null);
        for (int i = 1; dirs != null && i < dirs.length; i++) {
            if (dirs[i] == null) {
                continue;
            }
            String path = dirs[i].getAbsolutePath();
            int cut = path.indexOf("/Android/");
            roots.add(new File(cut > 0 ? path.substring(0, cut) : path));
        }
        return roots;
    }

    /**
     * The entries of a folder: for ROOT_DIR the device storage, the SD cards and the installed
     * apps folder; for APPS_DIR the installed apps; else the folder's files, folders first, by
     * name.
     */
    public static List<FileModel> getChildrenFileModels(Context context, FileModel parent) {
        List<FileModel> children = new ArrayList<>();
        if ("ROOT_DIR".equals(parent.getPath())) {
            FileModel device = new FileModel();
            device.setName(context.getString(R.string.device_storage));
            device.setPath(Environment.getExternalStorageDirectory().getAbsolutePath());
            device.setDirectory(true);
            children.add(device);
            for (File sdCard : getSdCardRoots(context)) {
                FileModel card = new FileModel();
                card.setName(context.getString(R.string.sd_memory_card));
                card.setPath(sdCard.getAbsolutePath());
                card.setDirectory(true);
                children.add(card);
            }
            FileModel apps = new FileModel();
            apps.setName(context.getString(R.string.installed_apps));
            apps.setPath("APPS_DIR");
            apps.setDirectory(true);
            children.add(apps);
            return children;
        }
        if ("APPS_DIR".equals(parent.getPath())) {
            if (appsCache == null) {
                new AppsChangedReceiver().onReceive(context, null);
            }
            children.addAll(appsCache);
            return children;
        }
        File[] files = new File(parent.getPath()).listFiles();
        if (files == null) {
            return children;
        }
        Arrays.sort(files, (a, b) -> a.isDirectory() != b.isDirectory()
                ? (a.isDirectory() ? -1 : 1)
                : a.getName().compareToIgnoreCase(b.getName()));
        for (File file : files) {
            FileModel model = new FileModel();
            model.setName(file.getName());
            model.setPath(file.getAbsolutePath());
            model.setDirectory(file.isDirectory());
            if (!file.isDirectory()) {
                model.iconRes = iconFor(file.getName());
            }
            children.add(model);
        }
        return children;
    }

    private static int iconFor(String fileName) {
        int dot = fileName.lastIndexOf('.');
        String extension = dot < 0 ? "" : fileName.substring(dot + 1).toLowerCase(Locale.ROOT);
        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        if (mimeType == null) {
            return R.drawable.ic_other_file;
        }
        if (mimeType.startsWith("image/")) {
            return 1;
        }
        if (mimeType.startsWith("audio/")) {
            return R.drawable.ic_music;
        }
        if (mimeType.startsWith("video/")) {
            return R.drawable.ic_video;
        }
        return R.drawable.ic_other_file;
    }
}
