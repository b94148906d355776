/*
 * Reads a binary AndroidManifest.xml in one pass and fills an AndroidManifestInfo with version,
 * package, SDK levels, a device-admin permission flag, launcher and home activity names, and
 * isRandomString flags for component and action names. parse uses boolean flags for the enclosing
 * manifest, application, activity and intent-filter elements, so nested tags are read only inside
 * their expected parent. One mutable ActivityInfo collects an activity's name, enabled state and
 * the current filter's action and categories. Home and leanback fallbacks are applied after the
 * document ends, and only where the main pass left a field empty.
 */
package com.brarilia.mavapi.internal.apktool

import android.content.Intent
import android.util.TypedValue
import binaryxml.BinaryXmlParser
import app.text.NullableStrings
import java.io.IOException
import java.io.InputStream
import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserException

/**
 * Parse an AndroidManifest.xml into AndroidManifestInfo.
 */
internal object AndroidManifestParser {

    /**
     * Exceptions from the parser propagate to the caller. No partial result is returned.
     */
    @Throws(IOException::class, XmlPullParserException::class)
    fun parse(input: InputStream): AndroidManifestInfo {
        val manifestInfo = AndroidManifestInfo()
        val parser = BinaryXmlParser(input)
        var evt = parser.eventType
        // The coercer is installed before the loop reads any attribute, so every getAttributeValue
        // call goes through ManifestValueCoercer.
        parser.setValueCoercer(ManifestValueCoercer())

        val activity = ActivityInfo()
        // Holds a home-activity fallback, either an alias's targetActivity or the last enabled
        // filter with HOME or DEFAULT. An empty value means none was found.
        var aliasActivity = ""
        // Holds the name of the last enabled activity whose filter had MAIN and LEANBACK_LAUNCHER.
        // It is used only as a launchActivity fallback.
        var leanbackActivity = ""
        var inManifest = false
        var inApplication = false
        var inActivity = false
        var inIntentFilter = false
        while (evt != XmlPullParser.END_DOCUMENT) {
            if (evt == XmlPullParser.START_TAG) {
                // Only the first manifest element is handled. The flag also gates every nested
                // branch below.
                if (!inManifest && parser.name == "manifest") {
                    inManifest = true
                    for (i in 0 until parser.attributeCount) {
                        if (parser.matchesAttribute(i, android.R.attr.versionCode, "versionCode")) {
                            // -1 is passed as the default, so it marks a version code that was not
                            // read.
                            manifestInfo.versionCode = parser.getAttributeIntValue(i, -1)
                        } else if (parser.matchesAttribute(i, android.R.attr.versionName, "versionName")) {
                            manifestInfo.versionName = parser.getAttributeValue(i)
                        } else if (parser.matchesAttribute(i, android.R.attr.packageNames, "package")) {
                            manifestInfo.packageName = parser.getAttributeValue(i)
                        } else if (parser.matchesAttribute(i, name = "platformBuildVersionCode")) {
                            // This value only provides targetSdk until a uses-sdk targetSdkVersion
                            // attribute is seen, which overwrites it.
                            manifestInfo.targetSdk = parser.getAttributeIntValue(i, -1)
                        }
                    }
                } else if (inManifest && parser.name == "uses-sdk") {
                    for (i in 0 until parser.attributeCount) {
                        if (parser.matchesAttribute(i, android.R.attr.minSdkVersion, "minSdkVersion")) {
                            manifestInfo.minSdk = parser.getAttributeIntValue(i, -1)
                        } else if (parser.matchesAttribute(i, android.R.attr.targetSdkVersion, "targetSdkVersion")) {
                            manifestInfo.targetSdk = parser.getAttributeIntValue(i, -1)
                        }
                    }
                } else if (inManifest && parser.name == "uses-permission") {
                    for (i in 0 until parser.attributeCount) {
                        if (parser.matchesAttribute(i, android.R.attr.name, "name")) {
                            // BIND_DEVICE_ADMIN is the only permission recorded. Other
                            // uses-permission names are ignored.
                            if (parser.getAttributeValue(i) == "android.permission.BIND_DEVICE_ADMIN") {
                                manifestInfo.usesPermissions.bindDeviceAdmin = true
                            }
                        }
                    }
                } else if (inManifest && parser.name == "application") {
                    inApplication = true
                    for (i in 0 until parser.attributeCount) {
                        if (parser.matchesAttribute(i, android.R.attr.name, "name")) {
                            // Once a name tests true, the flag stays set and isRandomString is not
                            // called for later names.
                            if (!manifestInfo.hasRandomString.applicationName) {
                                manifestInfo.hasRandomString.applicationName = isRandomString(parser.getAttributeValue(i))
                            }
                        }
                    }
                } else if (inApplication && (parser.name == "activity" || parser.name == "activity-alias")) {
                    inActivity = true
                    for (i in 0 until parser.attributeCount) {
                        if (parser.matchesAttribute(i, android.R.attr.name, "name")) {
                            val name = parser.getAttributeValue(i)
                            if (!manifestInfo.hasRandomString.activityName) {
                                manifestInfo.hasRandomString.activityName = isRandomString(name)
                            }
                            // activity-alias elements also land here, so an alias's own name is
                            // what later filters record.
                            activity.name = name
                        } else if (parser.matchesAttribute(i, android.R.attr.enabled, "enabled")) {
                            activity.enabled = parser.getAttributeValue(i) == "true"
                        } else if (parser.matchesAttribute(i, android.R.attr.targetActivity, "targetActivity")) {
                            // A later enabled HOME or DEFAULT filter can still overwrite this
                            // value, because the variable is shared.
                            aliasActivity = parser.getAttributeValue(i)
                        }
                    }
                } else if (inApplication && parser.name == "service") {
                    for (i in 0 until parser.attributeCount) {
                        if (parser.matchesAttribute(i, android.R.attr.name, "name")) {
                            val serviceName = parser.getAttributeValue(i)
                            if (!manifestInfo.hasRandomString.serviceName) {
                                manifestInfo.hasRandomString.serviceName = isRandomString(serviceName)
                            }
                        }
                    }
                } else if (inActivity && parser.name == "intent-filter") {
                    inIntentFilter = true
                } else if (inIntentFilter && parser.name == "action") {
                    for (i in 0 until parser.attributeCount) {
                        // The value of every attribute on the action tag is compared, not only
                        // android:name.
                        val action = parser.getAttributeValue(i)
                        when (action) {
                            Intent.ACTION_MAIN -> activity.actionMain = true
                            else -> {
                                if (!manifestInfo.hasRandomString.actionName) {
                                    manifestInfo.hasRandomString.actionName = isRandomString(action)
                                }
                            }
                        }
                    }
                } else if (inIntentFilter && parser.name == "category") {
                    for (i in 0 until parser.attributeCount) {
                        val category = parser.getAttributeValue(i)
                        when (category) {
                            Intent.CATEGORY_HOME -> activity.categoryHome = true
                            Intent.CATEGORY_DEFAULT -> activity.categoryDefault = true
                            Intent.CATEGORY_LAUNCHER -> activity.categoryLauncher = true
                            // Category values that are not listed in this when block are ignored.
                            Intent.CATEGORY_LEANBACK_LAUNCHER -> activity.leanbackLauncher = true
                        }
                    }
                }
            } else if (evt == XmlPullParser.END_TAG) {
                if (inManifest && parser.name == "manifest") {
                    inManifest = false
                } else if (inApplication && parser.name == "application") {
                    inApplication = false
                } else if (inActivity && (parser.name == "activity" || parser.name == "activity-alias")) {
                    inActivity = false
                    // The reset happens at the closing tag. Each filter inside the activity has
                    // already been evaluated with the name and enabled state set at the opening
                    // tag.
                    activity.beginActivity()
                } else if (inIntentFilter && parser.name == "intent-filter") {
                    if (activity.enabled) {
                        // Only the first enabled filter with both MAIN and LAUNCHER sets
                        // launchActivity, because the field is checked for emptiness first.
                        if (manifestInfo.launchActivity.isNullOrEmpty() && activity.categoryLauncher && activity.actionMain) {
                            manifestInfo.launchActivity = activity.name
                        }
                        // For example, a filter with MAIN and DEFAULT sets homeMainActivity,
                        // unless an earlier filter already did.
                        if (manifestInfo.homeMainActivity.isNullOrEmpty() && (activity.categoryHome || activity.categoryDefault) && activity.actionMain) {
                            manifestInfo.homeMainActivity = activity.name
                        }

                        // This does not require MAIN, so a DEFAULT-only filter still sets the
                        // fallback, and the last such filter wins.
                        if (activity.categoryHome || activity.categoryDefault) {
                            aliasActivity = activity.name
                        }

                        if (activity.leanbackLauncher && activity.actionMain) {
                            leanbackActivity = activity.name
                        }
                    }
                    // Only the filter fields are cleared, so a second intent-filter in the same
                    // activity starts clean but keeps the name and enabled state.
                    activity.resetFilter()
                    inIntentFilter = false
                }
            }

            evt = parser.next()
        }

        // For example, if no filter combined MAIN with HOME or DEFAULT, but an enabled filter on
        // ".Main" had DEFAULT, homeMainActivity becomes ".Main".
        if (aliasActivity.isNotEmpty()) {
            if (manifestInfo.homeMainActivity.isNullOrEmpty()) {
                manifestInfo.homeMainActivity = aliasActivity
            }
        }

        // This leanback fallback applies only when no filter matched MAIN plus LAUNCHER.
        if (leanbackActivity.isNotEmpty()) {
            if (manifestInfo.launchActivity.isNullOrEmpty()) {
                manifestInfo.launchActivity = leanbackActivity
            }
        }

        return manifestInfo
    }

    /**
     * This scratch state is reused for every activity and filter in one parse call, and is not
     * part of the returned result.
     */
    private data class ActivityInfo(
        var enabled: Boolean = true,
        var name: String = "",
        // actions
        var actionMain: Boolean = false,
        // categories
        var categoryHome: Boolean = false,
        var categoryDefault: Boolean = false,
        var categoryLauncher: Boolean = false,
        var leanbackLauncher: Boolean = false
    ) {
        /**
         * Restores the defaults (enabled true, empty name, no filter flags) before the next
         * activity element.
         */
        fun beginActivity() {
            resetFilter()
            name = ""
            enabled = true
        }

        fun resetFilter() {
            // actions
            actionMain = false
            // categories
            categoryHome = false
            categoryDefault = false
            categoryLauncher = false
            leanbackLauncher = false
        }
    }

    /*
     * Implemented in a native library.
     */
    external fun isRandomString(value: String): Boolean

    /**
     * Makes every attribute value a non-null string, so the enabled comparison and the string
     * checks never see null.
     */
    private class ManifestValueCoercer: NullableStrings() {
        override fun nullToEmpty(type: Int, data: Int, value: String?, flags: Int): String {
            // Non-string types are rendered as text. For example, TYPE_INT_BOOLEAN with nonzero
            // data yields "true", which is what the enabled check compares against. An
            // unconvertible type yields an empty string.
            return if (type == TypedValue.TYPE_STRING) value ?: "" else TypedValue.coerceToString(type, data) ?: ""
        }
    }
}
