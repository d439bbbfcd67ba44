package extensions

import okhttp3.Headers
import okhttp3.HttpUrl
import okhttp3.RequestBody

sealed class Http(
        val url: HttpUrl,
        val headers: Headers
) {
    /**
     * Constant data holder for POST requests
     */
    class Post(
            url: HttpUrl,
            headers: Headers = Headers.of(),
            val body: RequestBody? = null
    ) : Http(url, headers)

    /**
     * Constant data holder for PUT requests
     */
    class Put(
            url: HttpUrl,
            headers: Headers = Headers.of(),
            val body: RequestBody? = null
    ) : Http(url, headers)

    /**
     * Constant data holder for GET requests
     */
    class Get(
            url: HttpUrl,
            headers: Headers = Headers.of()
    ) : Http(url, headers)

    /**
     * Constant data holder for OPTIONS requests
     */
    class Options(
            url: HttpUrl,
            headers: Headers = Headers.of()
    ) : Http(url, headers)

    /**
     * Constant data holder for DELETE requests
     */
    class Delete(
            url: HttpUrl,
            headers: Headers = Headers.of(),
            val body: RequestBody? = null
    ) : Http(url, headers)
}
