/*
 * HTTP status codes that apiError compares against bad responses.
 */
package extensions

enum class ErrorCode(val code: Int) {
    error400(400),
    error401(401),
    error403(403),
    error404(404),
    error409(409),
    error500(503);
}
