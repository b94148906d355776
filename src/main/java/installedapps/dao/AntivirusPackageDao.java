package installedapps.dao;

import androidx.sqlite.db.SupportSQLiteQuery;

import com.brarilia.mavapi.internal.db.AntivirusPackageInfo;

import java.util.List;

/**
 * Data access for stored antivirus package records; single-row lookup and delete go by package
 * name.
 */
public interface AntivirusPackageDao {

    void insert(AntivirusPackageInfo packageInfo);
    void insertAll(List<AntivirusPackageInfo> packageInfoList);
    void deleteByPackageName(String packageName);
    void deleteAll(List<AntivirusPackageInfo> packageInfoList);

    List<AntivirusPackageInfo> getAllPackages();

    AntivirusPackageInfo getPackageInfo(String packageName);

    int runRawQuery(SupportSQLiteQuery query);
}
