/*
 * Holds the two parts of an upload request, a generic data block and a metadata block, and renders
 * them as JSON through Gson.
 */
package com.brarilia.mavapi.protectionCloud.internal.data_models;

import app.config.SdkState;

import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;

import org.jetbrains.annotations.NotNull;

public final class UploadParameters {

    /**
     * Gson writes this field under the key gen_data and the next one under metadata, so renaming
     * the Java fields leaves the JSON keys unchanged.
     */
    @SerializedName("gen_data")
    @NotNull
    private final UploadGenData uploadGenData;

    @SerializedName("metadata")
    @NotNull
    private final UploadMetaData uploadMetaData;

    public UploadParameters() {
        // The path and file name are fixed literals, identical for every instance.
        uploadGenData = new UploadGenData("<absolute/path/to/apk>", "apc_sample.apk");
        // The suppliers run once, here. Later changes in SdkState do not reach an existing
        // instance. A supplier result that is not an Integer throws ClassCastException.
        uploadMetaData = new UploadMetaData(
                SdkState.instance.getRandId(),
                Metadata.OS_TYPE.ANDROID,
                SdkState.instance.getMajorVersionSupplier().invoke(),
                SdkState.instance.getMinorVersionSupplier().invoke(),
                SdkState.instance.getZeroSupplier().invoke()
        );
    }

    @NotNull
    public final UploadGenData getUploadGenData() {
        return uploadGenData;
    }

    @NotNull
    public final UploadMetaData getUploadMetaData() {
        return uploadMetaData;
    }

    @NotNull
    @Override
    public String toString() {
        // Builds a new default Gson on each call and serializes both fields by their
        // SerializedName keys.
        return new GsonBuilder().create().toJson(this);
    }
}
