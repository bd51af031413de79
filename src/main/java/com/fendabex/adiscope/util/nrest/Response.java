package com.fendabex.adiscope.util.nrest;

/**
 * An HTTP reply: 2xx is successful and has the converted body; otherwise errorBody has the text.
 */
public class Response<T> {

    private final int code;
    private final T body;
    private final String errorBody;

    Response(int code, T body, String errorBody) {
        this.code = code;
        this.body = body;
        this.errorBody = errorBody;
    }

    public boolean isSuccessful() {
        return code >= 200 && code < 300;
    }

    public int code() {
        return code;
    }

    public T body() {
        return body;
    }

    public String errorBody() {
        return errorBody;
    }
}
