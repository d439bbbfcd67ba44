package extensions

/**
 * Marker interface for json objects
 */
interface Json
