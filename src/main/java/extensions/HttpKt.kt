/*
 * Builds OkHttp request bodies and runs `Http` request descriptions, turning each outcome into a
 * `Result`. `jsonBody` serialises a `JsonBuilder` block or takes a ready JSON string, and
 * `formBody` makes a form body from key/value pairs. `performHttp` maps the `Http` subtype onto an
 * OkHttp method and runs the call synchronously. It returns the raw `Response` for a success, and
 * a `BadResponse`, `Timeout` or `NoConnection` error otherwise. `runHttp` takes such an action,
 * parses the response body as JSON and hands it to `parseJson`, so any parse failure ends as
 * `NotParsed`.
 */
package extensions

import com.google.gson.JsonParser
import java.net.SocketTimeoutException
import okhttp3.FormBody
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response

fun jsonBody(block: JsonBuilder.() -> Unit): RequestBody {
    // A fresh builder is used for each call, so the result is always one braced object, e.g.
    // `{"a":1}`.
    val content = block.let {
        val b = JsonBuilder()
        it.invoke(b)
        b.toString()
    }

    return RequestBody.create(MediaType.parse("application/json; charset=utf-8"), content)
}

fun jsonBody(json: String): RequestBody {
    return RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json)
}

/**
 * Pairs are added in the given order, and a repeated name is added again rather than replaced.
 */
fun formBody(vararg values: Pair<String, String>): FormBody {
    return FormBody.Builder().run {
        values.forEach {
            add(it.first, it.second)
        }
        build()
    }
}

/**
 * Handles the heavy lifting for making a Http request.
 *
 * @param client OkHttpClient to be used in the request
 * @param request Http instance with information for the request
 */
fun performHttp(client: OkHttpClient, request: Http): Result<ApiError, Response> {
    return try {
        client.newCall(
                Request.Builder()
                        .url(request.url)
                        .headers(request.headers)
                        .apply {
                            // OkHttp needs a body for POST and PUT, so a null body becomes an
                            // empty one. DELETE and OPTIONS may go without a body.
                            when (request) {
                                is Http.Post -> post(request.body ?: RequestBody.create(null, ByteArray(0)))
                                is Http.Put -> put(request.body ?: RequestBody.create(null, ByteArray(0)))
                                is Http.Get -> get()
                                is Http.Options -> method("OPTIONS", null)
                                is Http.Delete -> delete(request.body)
                            }
                        }
                        .build())
                .execute()
                .let { response ->
                    when {
                        // Only 2xx codes count as success. The response is returned open, and
                        // `runHttp` closes it through `use`.
                        response.isSuccessful -> {
                            response.success()
                        }
                        else -> {
                            val code = response.code()
                            val headers = response.headers()
                            // A missing or unreadable body gives "", so the error still carries
                            // the code and headers.
                            val body = try {
                                response.body()!!.string()
                            } catch (e: Exception) {
                                ""
                            }

                            ApiError.BadResponse(code, headers, body).failure()
                        }
                    }
                }
    } catch (e: SocketTimeoutException) {
        // This must be caught before the generic `Exception`, or timeouts would be reported as
        // `NoConnection`.
        ApiError.Timeout("${e.javaClass}: ${e.message ?: "No more information"}").failure()
    } catch (e: Exception) {
        ApiError.NoConnection("${e.javaClass}: ${e.message ?: "No more information"}").failure()
    }
}

/**
 * Run a Http request and get the response as a JSON object
 *
 * @param action Action method to use for the request
 * @param parseJson a function that takes the parsed JSON and returns a value
 * @return Action result of `Result.success` with parsed value or `Result.failure` with an `ApiError`
 */
inline fun <reified V> Http.runHttp(
        action: (Http) -> Result<ApiError, Response>,
        parseJson: Json.() -> V
):
        Result<ApiError, V> {
    return action.invoke(this)
            .pass { response ->
                try {
                    // `use` closes the response once the stream is parsed. A missing body throws
                    // here and is caught below.
                    response.use { JsonRoot(JsonParser().parse(it.body()!!.charStream())) }.success()
                } catch (e: Exception) {
                    e.printStackTrace()
                    // No JSON was read, so the JSON text field is empty.
                    ApiError.NotParsed(e.message ?: "", "").failure()
                }
            }
            .pass { jsonRoot ->
                try { parseJson.invoke(jsonRoot).success() }
                catch(e: ElementNotParsed) {
                    e.printStackTrace()
                    // The `ElementNotParsed` message already names the failing key path, so it is
                    // passed on as is.
                    ApiError.NotParsed(jsonRoot.toString(), e.message ?: "").failure<V>()
                }
                catch (e: Exception) {
                    e.printStackTrace()
                    ApiError.NotParsed(jsonRoot.toString(), "Parsing failed with ${e.javaClass}. ${e.message}").failure<V>()
                }
            }
}
