/*
 * Lists the servers; the one Production entry builds its url from a fixed prefix, route and a
 * trailing slash.
 */
package core

enum class Server(val url: String) {
    Production("https://android.radio.example/" + route + "/")
}
