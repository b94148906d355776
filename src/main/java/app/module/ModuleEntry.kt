package app.module

data class ModuleEntry(var name: String = "", var version: String = "", var files: List<*> = emptyList<Any>()) {

    /**
     * The version is left out, so entries that differ only in version print alike.
     */
    override fun toString(): String {
        return "ModuleEntry(name='$name', files=$files)"
    }
}
