/*
 * Holds an update's status under the object's monitor, so one thread can request a stop while
 * another advances the state. Once STOP is set it stays until reset.
 */
package updater

import com.brarilia.mavapi.updater.AbortResult

internal class UpdateStatusHolder {
  private var state = Status.IDLE

  private val isStopping: Boolean
    get() = state == Status.STOP

  /**
   * Returns false and leaves the state alone once a stop was requested.
   */
  fun setStatusIfNotStopped(status: Status): Boolean {
    synchronized(this) {
      if (!isStopping) {
        state = status
        return true
      }
    }
    return false
  }

  fun isStopped(): Boolean {
    synchronized(this) { return isStopping }
  }

  fun reset() {
    synchronized(this) { state = Status.IDLE }
  }

  /**
   * An abort succeeds only from IDLE, CHECKING or DOWNLOADING. A second abort while in STOP, or
   * one after DONE, fails.
   */
  fun abort(): AbortResult {
    synchronized(this) {
      return when (state) {
        Status.IDLE, Status.CHECKING, Status.DOWNLOADING -> {
          state = Status.STOP
          AbortResult.ABORT_SUCCESSFULLY
        }

        else -> AbortResult.ABORT_FAILED
      }
    }
  }

  enum class Status {
    IDLE, CHECKING, DOWNLOADING, STOP, DONE
  }
}
