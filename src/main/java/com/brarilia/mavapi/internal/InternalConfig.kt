/*
 * Reads a JSON asset into an object that holds an optional rand_id, and falls back to defaults
 * when reading fails.
 */
package com.brarilia.mavapi.internal

import android.content.Context
import com.google.gson.Gson
import java.io.BufferedReader
import java.io.InputStreamReader

class InternalConfig {
    var rand_id: String? = null

    companion object {
        fun loadFromAssets(ctx: Context): InternalConfig {
            // This default is returned if opening or parsing the asset throws, because every
            // exception is swallowed below.
            var conf = InternalConfig()
            try {
                conf = BufferedReader(InputStreamReader(ctx.assets.open("antivirus/mavapi.custom.config"))).use {
                    Gson().fromJson(it, InternalConfig::class.java)
                }
            } catch (ignore: Exception) {
            }

            return conf
        }
    }

}
