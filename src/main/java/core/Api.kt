package core

import okhttp3.HttpUrl

// The JVM property radio.server (e.g. a stand-in server) wins over Production; read at each use.
val server get() = System.getProperty("radio.server") ?: Server.Production.url

/**
 * Throws when path is not a parseable http or https URL.
 */
fun url(path: String) = HttpUrl.parse(path)!!

val route
    get() = when (flavor) {
        RadioFlavor.CzSk -> "czsk-radios"
        RadioFlavor.Pl -> "pl-radios"
    }
