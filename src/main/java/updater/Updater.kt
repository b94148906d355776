/*
 * Downloads one module's files from a list of update servers and swaps them into the install path,
 * with rollback support. runUpdate moves the status holder through CHECKING, DOWNLOADING and DONE;
 * for each server it fetches a gzipped info index, parses it, keeps only entries whose local
 * digest differs, and downloads each to a .tmp file that must pass hash, size and signature checks
 * before replacing the live file, whose old copy is first renamed to .bak. The shared result field
 * carries the outcome between the coroutines and the server loop. The UpdaterRollbackAvailable
 * preference is set before any file is replaced and cleared at the end, so
 * RollbackRecovery.recover acts only after an interrupted run.
 */
package updater

import android.content.SharedPreferences
import app.config.SdkState
import app.fileutil.FileUtils
import app.updater.UpdateApi
import com.brarilia.mavapi.internal.log.NLOKLog
import com.brarilia.mavapi.updater.AbortResult
import com.brarilia.mavapi.updater.UpdaterConfig
import com.brarilia.mavapi.updater.UpdaterResult
import com.brarilia.mavapi.updater.internal.SecurityCheck
import com.brarilia.mavapi.updater.module.FileEntry
import com.brarilia.mavapi.updater.module.Module
import java.io.File
import java.io.IOException
import java.util.LinkedList
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import okio.HashingSource
import okio.buffer
import okio.sink
import updater.UpdateStatusHolder.Status.CHECKING
import updater.UpdateStatusHolder.Status.DONE
import updater.UpdateStatusHolder.Status.DOWNLOADING

internal class Updater(val config: UpdaterConfig?) {

  companion object RollbackRecovery {
    /**
     * Runs only when the flag is set. Every non-null module recovers in one pass before any cleans
     * up in a second pass; then .bak and .tmp files in the download path are removed and the flag
     * is cleared.
     */
    fun recover(prefs: SharedPreferences, modules: LinkedList<Module?>) {
      if (!prefs.getBoolean("UpdaterRollbackAvailable", false)) return

      NLOKLog.i("MavUpdater", "Recovering from broken update")

      modules.forEach { it?.tryRecover() }
      modules.forEach { it?.cleanup() }

      SdkState.updaterConfig?.run { deleteLeftovers(this) }

      prefs.edit().remove("UpdaterRollbackAvailable").apply()
      NLOKLog.i("MavUpdater", "Finished recovery")
    }

    private fun deleteLeftovers(config: UpdaterConfig) {
      // list() gives null for a missing or unreadable directory, so nothing is deleted; matching
      // is by suffix, e.g. "a.so.bak" or "x.info.tmp".
      File(config.downloadPath).list()
        ?.filter { it.endsWith(".bak") || it.endsWith(".tmp") }
        ?.forEach { FileUtils.deleteFile(File(config.downloadPath, it)) }
    }
  }

  /**
   * SupervisorJob keeps one failing child from cancelling the scope. After cancelScope, any child
   * launched later starts already cancelled.
   */
  private val scope: CoroutineScope = CoroutineScope(Dispatchers.IO + SupervisorJob())
  private var infoDeferred: Deferred<String>? = null
  private var downloadJob: Job? = null
  private val state: UpdateStatusHolder = UpdateStatusHolder()
  /**
   * Written from IO coroutines and read on the runBlocking thread after join; errorResult reads it
   * so an abort already recorded is not overwritten.
   */
  private var result: UpdaterResult = UpdaterResult.UP_TO_DATE

  fun cancelScope() {
    scope.cancel()
  }

  fun stop(): AbortResult {
    NLOKLog.d("MavUpdater", "Sending attempt stop command")

    // The holder is marked aborted before the jobs are cancelled, so coroutines polling isStopped
    // exit even when the cancellation does not reach them.
    val abortResult = state.abort()

    infoDeferred?.run {
      if (isActive)
        cancel(CancellationException("On user demand"))
    }

    downloadJob?.run {
      if (isActive)
        cancel(CancellationException("On user demand"))
    }

    return abortResult
  }

  fun runUpdate(module: Module): UpdaterResult {
    if (config == null)
      return UpdaterResult.ERROR_BAD_CONFIGURATION

    val prefs = SdkState.preferences ?: run {
      NLOKLog.e("MavUpdater", "SharedPreferences is null. Aborting update.")
      return UpdaterResult.ERROR_BAD_CONFIGURATION
    }

    // Clears the jobs and stop state of a previous run; a stop issued after this reset makes the
    // CHECKING step return ERROR_USER_ABORT.
    infoDeferred = null
    downloadJob = null
    state.reset()

    if (!state.setStatusIfNotStopped(CHECKING)) return UpdaterResult.ERROR_USER_ABORT

    File(config.downloadPath).run {
      if (!exists() && !mkdirs()) {
        NLOKLog.e("MavUpdater", "Could not prepare download path ${config.downloadPath}")
        return UpdaterResult.ERROR_BAD_CONFIGURATION
      }
    }

    val servers = config.updateServers.run {
      if (isEmpty()) {
        NLOKLog.e("MavUpdater", "No update servers set")
        return UpdaterResult.ERROR_BAD_CONFIGURATION
      }

      // shuffled returns a new order per call, e.g. [A, B, C] may become [C, A, B].
      if (config.randomizeUpdateServerList) shuffled() else this
    }

    // Only DONE lets the update continue. Every return before this point skips module.afterUpdate.
    result = module.beforeUpdate()
    if (result != UpdaterResult.DONE) return result

    if (!state.setStatusIfNotStopped(DOWNLOADING)) return UpdaterResult.ERROR_USER_ABORT

    for (server in servers) {
      // Blocks the calling thread until both the info fetch and the download job for this server
      // have joined.
      runBlocking {
        var fileList: List<FileEntry>? = null
        if (state.isStopped()) return@runBlocking

        // Index URL is server.address + "/idx/" + "<remoteModuleName>.info.gz". A failure records
        // the mapped error and yields "", which the checking coroutine treats as nothing to do.
        infoDeferred = scope.async(Dispatchers.IO) {
          try {
            if (state.isStopped()) return@async ""

            UpdateApi.createApi(server.address + "/idx/")
              .fetchUrl("${module.remoteModuleName}.info.gz")
              .use { it.string() }
          } catch (t: Throwable) {
            result = errorResult(t)
            NLOKLog.e("MavUpdater", "Get info error: $result")

            ""
          }
        }

        // Download and check if there is data
        scope.launch(Dispatchers.IO) {
          // A cancelled info fetch, as caused by stop, is recorded as ERROR_USER_ABORT; a null
          // deferred just ends the check.
          val xml = try {
            infoDeferred?.await()
          } catch (e: CancellationException) {
            NLOKLog.w("MavUpdater", "infoJob was cancelled: ${e.message}")
            result = UpdaterResult.ERROR_USER_ABORT

            return@launch
          } ?: return@launch

          if (xml.isEmpty() || state.isStopped()) return@launch

          try {
            // Paths here and below are joined by plain concatenation, so downloadPath and
            // installPath() are expected to end with a separator.
            val fileInfo =
              FileUtils.writeTextFile(
                "${config.downloadPath}${module.remoteModuleName}.info.tmp", xml
              )
            val updateInfo = UpdateInfoParser.parseFile(fileInfo)

            // Check if there are files to process
            fileList = filterOutdatedFiles(updateInfo.files, module.installPath())
            // Nothing outdated means UP_TO_DATE, which also ends the server loop.
            if (fileList.isNullOrEmpty()) {
              deleteLeftovers(config)
              result = UpdaterResult.UP_TO_DATE
              return@launch
            }

            result = module.beforeDownload(fileList!!)
            if (result != UpdaterResult.DONE) {
              NLOKLog.e(
                "MavUpdater", "Conditions for downloading ${module.remoteModuleName} where not met." +
                    " Error $result"
              )
              return@launch
            }
          } catch (t: Throwable) {
            result = errorResult(t)
            NLOKLog.e("MavUpdater", "Check Info Error: $result")

            return@launch
          }
        }.join()

        if (result != UpdaterResult.DONE) return@runBlocking
        if (state.isStopped()) return@runBlocking

        // commit writes synchronously, so the flag is stored before the first live file is renamed
        // and survives a crash mid-download.
        prefs.edit().putBoolean("UpdaterRollbackAvailable", true).commit()

        downloadJob = scope.launch {
          try {
            // Stopping between files leaves earlier files already replaced, with their .bak
            // copies, for recovery.
            fileList?.forEach { file ->

              if (state.isStopped()) return@launch

              // Only the last path segment is used locally: "lib/x.so" is fetched as
              // "<server>lib/x.so.gz" but stored as "<installPath>x.so".
              val fileName = file.name.substringAfterLast("/")

              //Rename old file for rollback
              File("${module.installPath()}$fileName").renameTo(
                File("${module.installPath()}$fileName.bak")
              )

              val destFile = File("${module.installPath()}$fileName")
              val tmpFile = File("${module.installPath()}$fileName.tmp")

              NLOKLog.d(
                "MavUpdater", "Download ${file.name} ${file.fileSize} - ${file.zipSize}"
              )

              UpdateApi.createApi(server.address)
                .fetchUrl(file.name + ".gz")
                .use { data ->
                  val hashSource = when {
                    // SHA-256 wins over MD5 when both are present; an entry with neither fails the
                    // whole download through the catch below.
                    file.fileSha256.isNotEmpty() -> HashingSource.sha256(data.source())
                    file.fileMd5.isNotEmpty() -> HashingSource.md5(data.source())
                    else -> {
                      val message = "Content validation failed." +
                          " ${file.name} has no validation checksum"
                      NLOKLog.e("MavUpdater", message)

                      throw UpdaterException(message)
                    }
                  }

                  // writeAll drains the hashing source, so the digest covers exactly the bytes
                  // written to the temp file.
                  tmpFile.sink().buffer().use { it.writeAll(hashSource) }
                  // The hex digest is compared case-insensitively against the entry's checksum.
                  val hashString = hashSource.hash.hex()
                  val hashMatch = when {
                    file.fileSha256.isNotEmpty() ->
                      hashString.equals(file.fileSha256, true)
                    file.fileMd5.isNotEmpty() ->
                      hashString.equals(file.fileMd5, true)
                    else -> false
                  }

                  hashSource.close()

                  // Both must hold: a correct hash with a length differing from fileSize still
                  // fails.
                  if (!hashMatch || tmpFile.length() != file.fileSize) {
                    val message = "Content validation failed." +
                        " ${tmpFile.name} failed hash or size validation"
                    NLOKLog.e("MavUpdater", message)

                    throw UpdaterException(message)
                  }

                  /* Verify the signature of the downloaded file */
                  if (!SecurityCheck.checkIntegrity(tmpFile.absolutePath)) {
                    val message = "Content validation failed." +
                        " ${tmpFile.name} failed signature check"
                    NLOKLog.e("MavUpdater", message)

                    throw UpdaterException(message)
                  }

                  //Rename
                  val fileSize = tmpFile.length().toFloat() / 1024
                  NLOKLog.d(
                    "MavUpdater", "Downloaded successfully %.2fKB".format(fileSize)
                  )
                  // The live file is replaced only after every check has passed.
                  if (!tmpFile.renameTo(destFile)) {
                    NLOKLog.e(
                      "MavUpdater", "I/O error: Failed to rename file '${tmpFile.name}' to " +
                          "'${destFile.name}'"
                    )
                    throw IOException()
                  }
                }
            }
          } catch (t: Throwable) {
            // Cancellation from stop also lands here; errorResult keeps ERROR_USER_ABORT if it was
            // already set.
            result = errorResult(t)
            NLOKLog.e("MavUpdater", "Updater Error: $result")
          }
        }
        downloadJob?.join()
      }

      // Only ERROR_DOWNLOAD moves on to the next server; DONE, UP_TO_DATE, other errors or a stop
      // end the loop.
      if (result != UpdaterResult.ERROR_DOWNLOAD || state.isStopped())
        break
    }

    // A stop at any point overrides whatever result the server loop produced.
    if (!state.setStatusIfNotStopped(DONE)) {
      NLOKLog.w("MavUpdater", "Update stopped. No need to continue validation.")
      result = UpdaterResult.ERROR_USER_ABORT
    }

    /* Rename tmp file and notify module */
    if (result == UpdaterResult.DONE) {
      // The index is promoted from .info.tmp to .info only after a successful download.
      File(config.downloadPath + module.remoteModuleName + ".info.tmp").renameTo(
        File(config.downloadPath + module.remoteModuleName + ".info")
      )

      result = module.afterDownload()
      if (result != UpdaterResult.DONE) {
        NLOKLog.e("MavUpdater", "Failed to apply changes for $module. Error: $result")
      } else {
        prefs.edit().remove("UpdaterRollbackAvailable").apply()
        NLOKLog.i("MavUpdater", "Update successful for ${module.moduleName}")
      }
    }

    // Called with the final result on every path that passed beforeUpdate; the flag is then
    // cleared whether or not the update succeeded.
    module.afterUpdate(result)
    prefs.edit().remove("UpdaterRollbackAvailable").apply()

    return result
  }

  /**
   * An entry is kept when the installed file's digest differs from its checksum or when it has
   * neither checksum; e.g. a matching SHA-256 drops it, a mismatch keeps it.
   */
  private fun filterOutdatedFiles(files: List<FileEntry>, installPath: String): List<FileEntry> {
    val fileList = ArrayList<FileEntry>()
    files.forEach {
      val fileName = it.name.substringAfterLast("/")
      val checkValid = when {
        it.fileSha256.isNotEmpty() -> FileUtils.fileDigest(File(installPath, fileName), "SHA-256")
          .equals(it.fileSha256, true)
        it.fileMd5.isNotEmpty() -> FileUtils.fileDigest(File(installPath, fileName), "MD5")
          .equals(it.fileMd5, true)
        else -> false
      }

      if (!checkValid) fileList.add(it)
    }

    return fileList
  }

  /**
   * Maps any throwable through ExceptionMapper unless a user abort is already recorded.
   */
  private fun errorResult(t: Throwable): UpdaterResult =
    if (result == UpdaterResult.ERROR_USER_ABORT) UpdaterResult.ERROR_USER_ABORT
    else ExceptionMapper.toUpdaterResult(t)

}
