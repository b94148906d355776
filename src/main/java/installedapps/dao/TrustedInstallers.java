/*
 * Holds a fixed list of package names of app stores, system package installers and vendor update,
 * backup or file-transfer apps. The list is built once when the class is loaded. Callers reach it
 * through the one shared instance and its getter, which hands back the same list object on every
 * call.
 */
package installedapps.dao;

import java.util.List;

import kotlin.collections.CollectionsKt;

/**
 * Package names of known app stores and installers.
 */
public final class TrustedInstallers {
    private static final List<String> installerPackages;
    /**
     * Single shared instance; with the private constructor, no other instance can be made.
     */
    public static final TrustedInstallers instance = new TrustedInstallers();

    private TrustedInstallers() {
    }

    /**
     * Returns the list built in the static block, not a copy.
     */
    public final List<String> getInstallerPackages() {
        return installerPackages;
    }

    static {
        // Built with Kotlin's listOf, which keeps the entries in the order written here.
        installerPackages = CollectionsKt.listOf(new String[]{"cm.aptoide.pt", "com.android.vending", "com.google.android.packageinstaller", "com.android.packageinstaller", "com.amazon.venezia", "com.apkpure.aegon", "com.aurora.store", "com.farsitel.bazaar", "com.gamefun.apk2u", "com.huawei.android.hsf", "com.huawei.appmarket", "com.huawei.hidisk", "com.lenovo.anyshare.gps", "com.lge.appbox.installer", "com.lge.lginstallservies", "com.miui.packageinstaller", "com.nearme.gamecenter", "com.nemo.vidmate", "com.oppo.market", "com.qooapp.qoohelper", "com.samsung.android.app.omcagent", "com.samsung.android.app.updatecenter", "com.samsung.android.app.watchmanager", "com.samsung.android.scloud", "com.samsung.android.spay", "com.samsung.android.themecenter", "com.samsung.android.themestore", "com.samsung.android.timezone.autoupdate_o", "com.samsung.android.timezone.updater", "com.sec.android.app.samsungapps", "com.sec.android.app.sbrowser", "com.sec.android.easymover", "com.sec.android.preloadinstaller", "com.sonyericsson.updatecenter", "com.taptap.global", "com.telcel.contenedor", "com.tencent.android.qqdownloader", "com.tmobile.pr.adapt", "com.transsnet.store", "com.ucmobile.intl", "com.uptodown", "com.verizon.mips.services", "com.vivo.appstore", "com.xiaomi.discover", "com.xiaomi.market", "com.xiaomi.midrop", "com.xiaomi.mipicks", "de.telekom.tsc", "com.vivo.appstore", "com.bbk.appstore", "ru.vk.store"});
    }
}
