/*
 * Declares the store for upload package records: batch insert, delete of a single record, and
 * lookup or delete by package path.
 */
package installedapps.dao;

import com.brarilia.mavapi.internal.db.UploadPackageInfo;

import java.util.List;

public interface UploadPackageDao {

    void delete(UploadPackageInfo uploadPackageInfo);
    void insertAll(List<UploadPackageInfo> uploadPackageInfoList);
    void deleteByPath(String packagePath);

    List<UploadPackageInfo> getUploadPackages();

    UploadPackageInfo getByPath(String packagePath);
}
