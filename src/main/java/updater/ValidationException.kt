package updater

/**
 * An update file failed its integrity check; maps to ERROR_VALIDATION.
 */
class ValidationException(message: String) : Exception(message)
