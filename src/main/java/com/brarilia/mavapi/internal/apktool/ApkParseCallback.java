/*
 * Callback that @Keep protects from shrinking; it receives archive entries by name, length and
 * handle, and a zip-alignment flag.
 */
package com.brarilia.mavapi.internal.apktool;

import androidx.annotation.Keep;

import org.jetbrains.annotations.NotNull;

@Keep
interface ApkParseCallback {
    void archiveEntry(@NotNull String entryName, long entryLength, long entryHandle);

    void isZipAligned(boolean aligned);
}
