package com.quadarix.core;

/**
 * This callback function type can be applied to receive the response of an HTTP(S) request.
 */
@FunctionalInterface
interface HttpResponseCallback {
    /**
     * The passed method will be invoked with the response data of the HTTP(S) request.
     *
     * @param request      The request issued.
     * @param responseData The response data of the completed request.
     * @param statusCode   The HTTP status code of the completed request.
     * @param errorMessage The error message if any of the request.
     */
    void onResponse(HttpRequest request, String responseData, int statusCode, String errorMessage);
}
