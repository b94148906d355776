package com.brarilia.mavapi.protectionCloud

import com.brarilia.mavapi.InitStatus

/**
 * Protection cloud related information.
 */
interface ProtectionCloudController {
    /**
     * Returns the protection cloud module initialization status.
     */
    fun getInitializationStatus(): InitStatus

    /**
     * The protection cloud instance; a no-op one when initialization failed.
     */
    val protectionCloud: ProtectionCloud
}
