/*
 * Builds the device description that Gson serializes under the snake_case keys. Each default
 * argument is evaluated per constructor call, so every new instance reads the random id and OS
 * versions from SdkState and the architecture and language from the companion helpers at that
 * moment.
 */
package com.brarilia.mavapi.protectionCloud.internal.data_models

import android.os.Build
import app.config.SdkState
import com.google.gson.annotations.SerializedName

internal data class Metadata(
        @SerializedName("user_randid")
        var userRandId: String = SdkState.instance.randId,
        @SerializedName("os_vmajor")
        var osMajor: Int = SdkState.instance.majorVersionSupplier(),
        @SerializedName("os_vminor")
        var osMinor: Int = SdkState.instance.minorVersionSupplier(),
        @SerializedName("os_vbuild")
        var osBuild: Int = SdkState.instance.zeroSupplier(),
        @SerializedName("os_type")
        var osType: Int = OS_TYPE.ANDROID,
        @SerializedName("os_arch")
        var osArch: Int = getArchFromString(),
        @SerializedName("os_lang")
        var lang: String? = getLangWithValidation(),
        @SerializedName("extra")
        var extra: Extra = Extra()
) {
	/**
	 * Numeric codes written to os_type, where 255 marks an unrecognised system.
	 */
	internal object OS_TYPE {
		const val UNKNOWN_OS = 255
		const val WINDOWS	 = 1
		const val LINUX		 = 2
		const val MACOS		 = 3
		const val SOLARIS	 = 4
		const val FREEBSD	 = 5
		const val ANDROID	 = 6
		const val OPENBSD	 = 7
	}

    /**
     * Numeric codes written to os_arch, where 255 marks an unrecognised architecture.
     */
    internal object OS_ARCH {
		const val UNKNOWN_ARCH = 255
		const val X86		   = 1
		const val X86_64	   = 2
		const val SPARC		   = 3
		const val SPARC64	   = 4
		const val PPC		   = 5
		const val PPC64		   = 6
		const val ARM		   = 7
        const val ARM64        = 8
	}

    companion object {
        fun getArchFromString(): Int {
            // Only the first, most preferred ABI is checked: a device listing arm64-v8a then
            // armeabi-v7a yields 8, and any unlisted string yields 255.
            return when(Build.SUPPORTED_ABIS[0]) {
                "x86" -> OS_ARCH.X86
                "x86_64" -> OS_ARCH.X86_64
                "armeabi-v7a" -> OS_ARCH.ARM
                "arm64-v8a" -> OS_ARCH.ARM64
                else -> OS_ARCH.UNKNOWN_ARCH
            }
        }

        fun getLangWithValidation(): String? {
            val currentLanguage = System.getProperty("user.language")
            // Keeps only two-letter codes, so "en" passes while a three-letter code such as "fil"
            // becomes null.
            return if (currentLanguage != null && currentLanguage.length == 2) currentLanguage else null
        }
    }
}
