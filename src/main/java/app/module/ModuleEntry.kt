/*
 * Holds a module's name, version and file list; toString leaves out the version.
 */
package app.module

import com.brarilia.mavapi.updater.module.FileEntry

data class ModuleEntry(var name: String = "", var version: String = "", var files: List<FileEntry> = emptyList()) {

    override fun toString(): String {
        return "ModuleEntry(name='$name', files=$files)"
    }
}
