package com.quadarix.core;

/**
 * An HTTP request for HttpClient: URL, method, content type and body.
 */
class HttpRequest {
    static final int METHOD_GET = 1;
    static final int METHOD_POST = 2;
    static final int CONTENT_TYPE_JSON = 1;

    private final String url;
    private final int method;
    private final int contentType;
    private final String body;

    private HttpRequest(HttpRequestBuilder builder) {
        this.url = builder.url;
        this.method = builder.method;
        this.contentType = builder.contentType;
        this.body = builder.body;
    }

    String getUrl() {
        return url;
    }

    int getMethod() {
        return method;
    }

    int getContentType() {
        return contentType;
    }

    String getBody() {
        return body;
    }

    /**
     * A plain GET unless told otherwise.
     */
    static class HttpRequestBuilder {
        private final String url;
        private int method = METHOD_GET;
        private int contentType = 0;
        private String body;

        HttpRequestBuilder(String url) {
            this.url = url;
        }

        /**
         * 1 is GET, 2 is POST.
         */
        HttpRequestBuilder setMethod(int method) {
            this.method = method;
            return this;
        }

        /**
         * 1 is JSON.
         */
        HttpRequestBuilder setContentType(int contentType) {
            this.contentType = contentType;
            return this;
        }

        HttpRequestBuilder setBody(String body) {
            this.body = body;
            return this;
        }

        HttpRequest build() {
            return new HttpRequest(this);
        }
    }
}
