/*
 * Chooses at construction between a certificate verifier and a whitelist that trusts nothing, by
 * whether both a context and a config were given, and records the outcome as its init status. The
 * getters hand out these same objects until reset lowers the status.
 */
package app.whitelist

import android.content.Context
import com.brarilia.mavapi.InitStatus
import com.brarilia.mavapi.internal.log.NLOKLog
import com.brarilia.mavapi.plugins.AVKCCert
import com.brarilia.mavapi.plugins.AVKCCertConfig
import com.brarilia.mavapi.plugins.AVKCCertController
import com.brarilia.mavapi.updater.module.Module

/**
 * Certificate whitelist controller. Without a context or config it stays FAILED and hands out a
 * whitelist that trusts nothing.
 */
class AVKCCertControllerImpl(context: Context?, config: AVKCCertConfig?) : AVKCCertController {

    private var initStatus: InitStatus
    private val cert: AVKCCert
    /**
     * Built from the config even when that is null, so an update module exists in both cases.
     */
    private val module: Module = WhitelistModule(config)

    init {
        if (context != null && config != null) {
            initStatus = InitStatus.SUCCESSFUL
            cert = WhitelistCertVerifier(config)
        } else {
            NLOKLog.w("MavAVKCCert", "No configuration given")
            initStatus = InitStatus.FAILED
            cert = NullWhitelistCert()
        }
    }

    override fun getInitializationStatus(): InitStatus = initStatus

    override fun getAVKCCert(): AVKCCert = cert

    override fun getUpdateModule(): Module = module

    override fun getAvkccertVersion(): String = AVKCCertController.DefaultImpls.getAvkccertVersion(this)

    /**
     * Marks the controller FAILED but keeps the whitelist object. Only a verifier receives the
     * force flag; the null whitelist is left as it is.
     */
    fun reset(force: Boolean = false) {
        initStatus = InitStatus.FAILED
        (cert as? WhitelistCertVerifier)?.reset(force)
    }
}
