/*
 * Implements the certificate whitelist interface with a whitelist that never loads.
 */
package app.whitelist

import com.brarilia.mavapi.plugins.AVKCCert

class NullWhitelistCert : AVKCCert {
    override fun tryLoadWhiteList(path: String): Boolean = false
}
