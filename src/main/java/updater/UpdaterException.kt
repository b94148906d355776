package updater

/**
 * A downloaded file failed its checks; maps to a download error.
 */
class UpdaterException(message: String) : Exception(message)
