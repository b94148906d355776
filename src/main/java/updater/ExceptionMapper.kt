/*
 * Translates any Throwable raised during an update into the UpdaterResult code handed back to
 * callers, writing one error log line per case. The type checks run top to bottom and the first
 * match wins, so a subtype must come before its supertype. An IOException is also searched,
 * through its cause chain and its suppressed exceptions, for an SSL peer-verification failure.
 * Anything not recognised ends as ERROR_INTERNAL.
 */
package updater

import com.brarilia.mavapi.internal.log.NLOKLog
import com.brarilia.mavapi.updater.UpdaterResult
import java.io.IOException
import java.text.ParseException
import java.util.concurrent.CancellationException
import javax.net.ssl.SSLPeerUnverifiedException

internal object ExceptionMapper {

  /**
   * Maps any Throwable to an UpdaterResult.
   */
  fun toUpdaterResult(exception: Throwable): UpdaterResult {
    // Diagnostic: describe the full cause chain (class + message); the text is not used.
    generateSequence(exception) { t -> t.cause }.joinToString(" -> ") { t ->
      "${t.javaClass.name}: ${t.message?.take(80)}"
    }

    // Diagnostic: the same for each suppressed exception.
    if (exception.suppressed.isNotEmpty()) {
      exception.suppressed.forEach { sup ->
        generateSequence(sup) { t -> t.cause }.joinToString(" -> ") { t ->
          "${t.javaClass.name}: ${t.message?.take(80)}"
        }
      }
    }

    // SSLPeerUnverifiedException is itself an IOException, so it has to be tested before the
    // IOException branch or it would be reported as a download error.
    when (exception) {
      is SSLPeerUnverifiedException -> {
        NLOKLog.e("MavUpdater", "SSL Pinning error: $exception")
        return UpdaterResult.ERROR_SSL_PINNING_FAILED
      }

      is ValidationException -> {
        NLOKLog.e("MavUpdater", "Validation failed: $exception")
        return UpdaterResult.ERROR_VALIDATION
      }

      is CancellationException -> {
        NLOKLog.e("MavUpdater", "Canceled: $exception")
        return UpdaterResult.ERROR_USER_ABORT
      }


      is IOException -> {
        // An IOException that only wraps a pinning failure still maps to ERROR_SSL_PINNING_FAILED.
        // For example, IOException(cause = SSLPeerUnverifiedException) finds a match here, while a
        // plain connection reset finds none and falls to ERROR_DOWNLOAD.
        val isSslExceptionInChain = generateSequence<Throwable>(exception) { t -> t.cause }.any { it is SSLPeerUnverifiedException }
        // Check suppressed exceptions as well
        val isSslExceptionInSuppressed = exception.suppressed.any { sup ->
          generateSequence(sup) { t -> t.cause }.any { it is SSLPeerUnverifiedException }
        }
        if (isSslExceptionInChain || isSslExceptionInSuppressed) {
          NLOKLog.e("MavUpdater", "SSL Pinning error (wrapped/suppressed): $exception")
          return UpdaterResult.ERROR_SSL_PINNING_FAILED
        } else {
          NLOKLog.e("MavUpdater", "I/O error: $exception")
          return UpdaterResult.ERROR_DOWNLOAD
        }
      }

      is UnsatisfiedLinkError -> {
        // UnsatisfiedLinkError and ExceptionInInitializerError are Errors, not Exceptions, so
        // without their own branches they would reach the final else.
        NLOKLog.e("MavUpdater", exception.toString())
        NLOKLog.e("MavUpdater", "Content validation failed. Internal error while checking signature")
        return UpdaterResult.ERROR_INTERNAL
      }

      is ParseException -> {
        NLOKLog.e("MavUpdater", "Unrecognized content - module information could not be parsed")
        return UpdaterResult.ERROR_PARSE
      }

      is UpdaterException -> {
        // A message-less UpdaterException is not logged, but it still counts as a download error.
        if (exception.message != null) {
          NLOKLog.e("MavUpdater", "Updater exception $exception")
        }
        return UpdaterResult.ERROR_DOWNLOAD
      }

      is ExceptionInInitializerError -> {
        NLOKLog.e("MavUpdater", "Cannot access library. $exception")
        return UpdaterResult.ERROR_INITIALIZATION_REQUIRED
      }

      is Exception -> {
        // Only this branch passes the throwable to the logger as well; the Error fallback below
        // logs just its text.
        NLOKLog.e("MavUpdater", "Unknown exception received $exception", exception)
        return UpdaterResult.ERROR_INTERNAL
      }

      else -> {
        NLOKLog.e("MavUpdater", "Unknown exception received: $exception")
        return UpdaterResult.ERROR_INTERNAL
      }
    }
  }
}
