package com.dradavia.personifyevents.error

/**
 * A failed call: who made it, the server's or transport's message, what was being done, the path,
 * and the HTTP status and request headers where there are any.
 */
open class ApiError(
    val source: Any?,
    message: String,
    val errorMessage: String,
    val path: String,
    val statusCode: Int? = null,
    val headers: Map<String, String>? = null
) : AppError(message) {

    constructor(
        description: String,
        feedback: String,
        url: String,
        responseCode: Int? = null,
        responseHeaders: Map<String, String>? = null
    ) : this(null, description, feedback, url, responseCode, responseHeaders)
}
