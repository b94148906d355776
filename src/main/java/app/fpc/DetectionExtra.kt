package app.fpc

/**
 * Extra detection details sent with a false-positive report; the engine gives none, so it is sent
 * empty.
 */
class DetectionExtra
