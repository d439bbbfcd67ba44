package stubs

// Stand-in for the app's backend server (core/Api.kt `server`: station catalogue and logos), for last.fm's
// album search (core/Models.kt) and for the stations' MP3 streams with ICY metadata. Serves 127.0.0.1 only,
// on a free port, from stubs/data/catalog.json and stubs/data/albums.json; pointApp() aims the app at it.
// Raw sockets, because ExoPlayer 2.14 on the JVM looks up `icy-metaint` case-sensitively (lower case).

import com.google.gson.Gson
import com.google.gson.JsonObject
import java.awt.Color
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.io.OutputStream
import java.net.InetAddress
import java.net.ServerSocket
import java.net.Socket
import java.net.URLDecoder
import java.util.concurrent.ConcurrentHashMap
import javax.imageio.ImageIO
import kotlin.concurrent.thread

class StubServer private constructor(private val socket: ServerSocket) {

    val baseUrl = "http://127.0.0.1:${socket.localPort}"

    /** How long each stream title plays before the next one of albums.json "titles". */
    @Volatile var titleMillis = 5_000L

    private val open = ConcurrentHashMap.newKeySet<Socket>()
    private val albums = Gson().fromJson(resource("/albums.json"), JsonObject::class.java)
    private val titles = albums.getAsJsonArray("titles").map { it.asString }

    /** Points the app (core/Api.kt server, core/Models.kt last.fm addresses) at this server. */
    fun pointApp() {
        System.setProperty("radio.server", "$baseUrl/$ROUTE/")
        System.setProperty("radio.lastfm", "$baseUrl/2.0/?method=album.search&format=json&limit=1&api_key=stub&album=")
    }

    fun stop() {
        socket.close()
        open.forEach { it.close() }
    }

    private fun accept() {
        while (!socket.isClosed) {
            val client = try { socket.accept() } catch (e: Exception) { return }
            open += client
            thread(isDaemon = true, name = "stub-server") {
                try { client.use { serve(it) } } catch (e: Exception) { } finally { open -= client }
            }
        }
    }

    private fun serve(client: Socket) {
        val input = client.getInputStream().bufferedReader(Charsets.ISO_8859_1)
        val target = input.readLine()?.split(" ")?.getOrNull(1) ?: return
        val headers = generateSequence { input.readLine()?.takeIf { it.isNotEmpty() } }
            .associate { it.substringBefore(':').trim().lowercase() to it.substringAfter(':').trim() }
        val path = target.substringBefore('?')
        val query = target.substringAfter('?', "").split('&').filter { '=' in it }
            .associate { it.substringBefore('=') to URLDecoder.decode(it.substringAfter('='), "UTF-8") }
        val out = client.getOutputStream()
        val stream = Regex("/stream/([^/]+)/(\\d+)").matchEntire(path)
        when {
            path == "/$ROUTE/v4.0/init.php" ->
                out.reply("application/json; charset=utf-8", resource("/catalog.json").replace("{base}", baseUrl).toByteArray())
            path.startsWith("/$ROUTE/drawable-nodpi/") && path.matches(Regex(".*\\.(png|jpg)")) ->
                out.reply("image/" + (if (path.endsWith("jpg")) "jpeg" else "png"), image(path.substringAfterLast('/')))
            path == "/2.0/" && query["method"] == "album.search" ->
                out.reply("application/json; charset=utf-8", albumSearch(query["album"] ?: "").toByteArray())
            stream != null && BITRATES.indexOf(stream.groupValues[2].toInt()) > 0 ->
                stream(out, stream.groupValues[2].toInt(), headers["icy-metadata"] == "1")
            else -> out.reply("text/plain", "not found".toByteArray(), "404 Not Found")
        }
    }

    private fun OutputStream.reply(type: String, body: ByteArray, status: String = "200 OK") {
        write("HTTP/1.1 $status\r\ncontent-type: $type\r\ncontent-length: ${body.size}\r\nconnection: close\r\n\r\n".toByteArray())
        write(body)
        flush()
    }

    /** One solid colour per name (albums.json gives the album covers' colours). */
    private fun image(name: String): ByteArray {
        val album = albums.getAsJsonArray("albums").map { it.asJsonObject }
            .firstOrNull { name.startsWith(coverName(it["title"].asString)) }
        val colour = album?.let { Color.decode(it["color"].asString) } ?: when (name.substringBefore('.')) {
            "missing_cover" -> Color.GRAY
            "missing_logo" -> Color.LIGHT_GRAY
            else -> Color(name.hashCode() and 0xFFFFFF)
        }
        val img = BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB)
        img.createGraphics().apply { color = colour; fillRect(0, 0, 64, 64); dispose() }
        return ByteArrayOutputStream().also { ImageIO.write(img, if (name.endsWith("jpg")) "jpg" else "png", it) }.toByteArray()
    }

    private fun coverName(title: String) = "cover_" + Integer.toHexString(title.hashCode())

    /** last.fm's answer shape; the requested text is matched against albums.json "title" ("Artist - Title"). */
    private fun albumSearch(text: String): String {
        val found = albums.getAsJsonArray("albums").map { it.asJsonObject }
            .filter { it["title"].asString.equals(text.trim(), ignoreCase = true) }
        val matches = found.map { album ->
            val cover = "$baseUrl/$ROUTE/drawable-nodpi/${coverName(album["title"].asString)}"
            mapOf(
                "name" to album["name"].asString, "artist" to album["artist"].asString, "mbid" to "",
                "image" to listOf("small", "medium", "large", "extralarge").map { mapOf("#text" to "$cover-$it.png", "size" to it) }
            )
        }
        return Gson().toJson(mapOf("results" to mapOf(
            "opensearch:totalResults" to matches.size.toString(),
            "albummatches" to mapOf("album" to matches),
            "@attr" to mapOf("for" to text)
        )))
    }

    /**
     * Endless silent MPEG-1 Layer III at 48 kHz (1152 samples = 24 ms a frame, 144 * bitrate / 48000 bytes, no
     * padding): a header with zeroed side info and main data decodes to silence. Paced at the bitrate after a
     * 3-second head start; with `Icy-MetaData: 1` a metadata block follows every METAINT bytes of audio.
     */
    private fun stream(out: OutputStream, kbps: Int, icy: Boolean) {
        out.write(("HTTP/1.1 200 OK\r\ncontent-type: audio/mpeg\r\nicy-name: stand-in\r\nicy-br: $kbps\r\n" +
            (if (icy) "icy-metaint: $METAINT\r\n" else "") + "connection: close\r\n\r\n").toByteArray())
        val frame = ByteArray(144 * kbps * 1000 / 48000)
        frame[0] = 0xFF.toByte(); frame[1] = 0xFB.toByte() // sync, MPEG-1, Layer III, no CRC
        frame[2] = (BITRATES.indexOf(kbps) shl 4 or (1 shl 2)).toByte() // bitrate index, 48 kHz, no padding
        frame[3] = 0xC4.toByte() // mono, original
        val start = System.currentTimeMillis()
        var sent = 0L
        var untilMeta = METAINT
        var lastTitle: String? = null
        while (true) {
            var pos = 0
            while (pos < frame.size) {
                val n = if (icy) minOf(untilMeta, frame.size - pos) else frame.size - pos
                out.write(frame, pos, n)
                pos += n
                untilMeta -= n
                if (icy && untilMeta == 0) {
                    val title = titles[((System.currentTimeMillis() - start) / titleMillis % titles.size).toInt()]
                    out.write(metaBlock(title.takeIf { it != lastTitle }))
                    lastTitle = title
                    untilMeta = METAINT
                }
            }
            sent += frame.size
            val ahead = sent * 8 / kbps - (System.currentTimeMillis() - start) - 3_000
            if (ahead > 0) { out.flush(); Thread.sleep(ahead) }
        }
    }

    /** Length byte (in 16-byte units) then `StreamTitle='...';` padded with zeros; a lone 0 when nothing changed. */
    private fun metaBlock(title: String?): ByteArray {
        if (title == null) return byteArrayOf(0)
        val text = "StreamTitle='$title';".toByteArray()
        val blocks = (text.size + 15) / 16
        return byteArrayOf(blocks.toByte()) + text.copyOf(blocks * 16)
    }

    companion object {
        const val ROUTE = "czsk-radios"
        private const val METAINT = 8192
        /** MPEG-1 Layer III bitrates in kbit/s by header index (0 = free format, unused). */
        private val BITRATES = listOf(0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320)

        private fun resource(name: String) =
            StubServer::class.java.getResource(name)!!.readText()

        fun start(): StubServer =
            StubServer(ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"))).also { thread(isDaemon = true, name = "stub-server-accept") { it.accept() } }
    }
}
