/*
 * Describes one scanned application: its label, icon, package name, a score in points, the
 * permissions it requests, a path, a source, and numeric type and mark codes. Instances order
 * themselves by points, so sorting a list puts the highest score first.
 */
package ransomware.defender.model;

import android.graphics.drawable.Drawable;

import java.util.List;

public class ApplicationModel implements Comparable {
    private String name;
    private Drawable icon;
    private String packageName;
    /**
     * Score that compareTo orders by, where larger values sort earlier.
     */
    private int points;
    private List<SystemPermission> permissionsList;
    private String path;
    private String source;
    private int type;
    private int mark;
    public Drawable getIcon() {
        return this.icon;
    }

    public int getMark() {
        return this.mark;
    }

    public String getName() {
        return this.name;
    }

    public String getPackageName() {
        return this.packageName;
    }

    public List<SystemPermission> getPermissionsList() {
        return this.permissionsList;
    }

    public int getPoints() {
        return this.points;
    }

    public String getSource() {
        return this.source;
    }

    public int getType() {
        return this.type;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    public void setMark(int mark) {
        this.mark = mark;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setPermissionsList(List<SystemPermission> permissionsList) {
        this.permissionsList = permissionsList;
    }

    public void setPoints(int points) {
        this.points = points;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * Subtracts this score from the other's, so 10 against 30 gives 20 and this item sorts after
     * the other. Passing an object that is not an ApplicationModel throws ClassCastException.
     */
    @Override
    public int compareTo(Object o) {
        return ((ApplicationModel)o).getPoints() - points;
    }
}
