/*
 * Implements UpdaterController by handing update runs to one Updater worker, built from the config
 * given to the two-argument constructor, which also stores that config in SdkState. initStatus
 * gates the update and abort calls: when FAILED they return an empty map,
 * ERROR_INITIALIZATION_REQUIRED or ABORT_FAILED. The version queries skip that gate and read the
 * config from SdkState. A volatile cancelled flag is set by attemptToAbort and cleared when an
 * update call starts. reset drops the worker and clears the shared config.
 */
package updater

import android.content.Context
import app.config.SdkState
import app.fileutil.FileUtils
import app.updater.UpdateApi
import com.brarilia.mavapi.InitStatus
import com.brarilia.mavapi.updater.AbortResult
import com.brarilia.mavapi.updater.ResultOf
import com.brarilia.mavapi.updater.UpdaterConfig
import com.brarilia.mavapi.updater.UpdaterController
import com.brarilia.mavapi.updater.UpdaterResult
import com.brarilia.mavapi.updater.UpdaterResultOf
import com.brarilia.mavapi.updater.module.Module
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking

class ModuleUpdater : UpdaterController {
  /**
   * Non-null only after the two-argument constructor got both arguments or until reset runs.
   */
  private var worker: Updater? = null

  private var initStatus: InitStatus = InitStatus.FAILED
  @Volatile private var cancelled = false


  /**
   * Leaves initStatus FAILED and worker null, so updates and aborts are refused.
   */
  constructor()

  constructor(context: Context?, config: UpdaterConfig?) {
    if (context != null && config != null) {
      SdkState.instance.updaterConfig = config
      worker = Updater(config)
      initStatus = InitStatus.SUCCESSFUL
    } else {
      initStatus = InitStatus.FAILED
    }
  }


  /**
   * Downloads each server's module info file and returns the parsed version. A null server list
   * fails, and so does a list where no server gives a version; an empty list returns Success with
   * an empty version.
   */
  private fun downloadVersion(module: Module): ResultOf<String> {

    val sdkState = SdkState.instance
    val updateServers = sdkState.updaterConfig?.updateServers
    val coroutineScope = CoroutineScope(Dispatchers.IO + SupervisorJob())
    var version = ""
    var failure: ResultOf<String>? = null
    // Temporary local copy of the module's info file, written before parsing.
    var updateInfoFilePath = sdkState.updaterConfig?.downloadPath + module.remoteModuleName + ".info.tmp"

    updateServers?.let {
      for (server in updateServers) {
        try {
          // Blocks the calling thread until this server's download and parse have finished, so
          // servers are tried one after another.
          runBlocking {
            val infoFile = coroutineScope.async {
              UpdateApi
                .createApi(server.address + "/idx/")
                .fetchUrl(module.remoteModuleName + ".info.gz")
                .use { FileUtils.instance.writeTextFile(updateInfoFilePath, it.string()) }
            }.await()
            // The version is overwritten by each server that parses, so the last one to parse
            // decides the result.
            version = UpdateInfoParser.instance.parseFile(infoFile).version
            if (version.isEmpty()) {
              failure = ResultOf.Failure("Error downloading", Throwable("Error downloading"))
            }
          }
        } catch (e: Throwable) {
          failure = ResultOf.Failure("Error downloading", e)
        }
      }
    } ?: run {
      return ResultOf.Failure("No Update Server Configuration", Throwable("No Update Server Configuration"))
    }
    // A failure is returned only if no version remains. For example, server A parses "1.2" and
    // server B then throws: version stays "1.2", so the result is Success("1.2"). With an empty
    // server list the loop never runs, and the result is Success("").
    return failure?.takeIf { version.isEmpty() } ?: ResultOf.Success(version)
  }

  override fun attemptToAbort(): AbortResult {

    if (initStatus == InitStatus.FAILED) {
      return AbortResult.ABORT_FAILED
    }
    // Set before stopping the worker so updateAllComponents starts no further modules once the
    // current one returns.
    cancelled = true
    return worker!!.stop()
  }

  override fun getInitializationStatus(): InitStatus {
    return initStatus
  }

  override fun getRemoteVersion(module: Module): ResultOf<String> {

    return downloadVersion(module)
  }

  override fun getRemoteVersionForModule(module: Module): UpdaterResultOf {
    return when (val versionOf = downloadVersion(module)) {
      is ResultOf.Failure -> UpdaterResultOf.Failure(ExceptionMapper.toUpdaterResult(versionOf.throwable))
      is ResultOf.Success -> UpdaterResultOf.Success(versionOf.value)
    }
  }

  override fun updateAllComponents(): Map<String, UpdaterResult> {
    if (initStatus == InitStatus.FAILED) {
      return HashMap()
    }

    val results = HashMap<String, UpdaterResult>()
    // Cleared first so that an abort from an earlier run does not skip this one.
    cancelled = false
    val scannerControllers = SdkState.instance.entries

    for (scannerController in scannerControllers) {
      // Checked only between modules, so a module already running goes on to finish. Skipped
      // modules get no entry in the returned map.
      if (!cancelled) {
        val updateModule = scannerController.updateModule
        results[updateModule.moduleName] = worker!!.runUpdate(updateModule)
      }
    }
    return results
  }

  override fun updateComponent(module: Module): UpdaterResult {
    if (initStatus == InitStatus.FAILED) {
      return UpdaterResult.ERROR_INITIALIZATION_REQUIRED
    }
    cancelled = false

    return worker!!.runUpdate(module)
  }

  fun reset(force: Boolean = false) {
    // Marking the updater FAILED first makes later calls refuse to run instead of using the worker
    // that is being cleared.
    initStatus = InitStatus.FAILED
    worker?.cancelScope()
    worker = null
    SdkState.instance.updaterConfig = null
  }
}
