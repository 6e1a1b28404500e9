package org.gallarel.androidsdk.rest.model;

import com.google.gson.annotations.SerializedName;

import java.util.Arrays;
import java.util.List;

/** An error the homeserver answers with: {"errcode": ..., "error": ...}. */
public class MatrixError {
    public static final String FORBIDDEN = "M_FORBIDDEN";
    public static final String UNKNOWN = "M_UNKNOWN";
    public static final String UNKNOWN_TOKEN = "M_UNKNOWN_TOKEN";
    public static final String BAD_JSON = "M_BAD_JSON";
    public static final String NOT_JSON = "M_NOT_JSON";
    public static final String NOT_FOUND = "M_NOT_FOUND";
    public static final String LIMIT_EXCEEDED = "M_LIMIT_EXCEEDED";
    public static final String USER_IN_USE = "M_USER_IN_USE";
    public static final String ROOM_IN_USE = "M_ROOM_IN_USE";
    public static final String BAD_PAGINATION = "M_BAD_PAGINATION";
    public static final String UNAUTHORIZED = "M_UNAUTHORIZED";
    public static final String TOO_LARGE = "M_TOO_LARGE";
    public static final String MISSING_TOKEN = "M_MISSING_TOKEN";

    private static final List<String> SUPPORTED = Arrays.asList(FORBIDDEN, UNKNOWN, UNKNOWN_TOKEN, BAD_JSON, NOT_JSON,
            NOT_FOUND, LIMIT_EXCEEDED, USER_IN_USE, ROOM_IN_USE, BAD_PAGINATION, UNAUTHORIZED, TOO_LARGE, MISSING_TOKEN);

    public String errcode;
    public String error;
    @SerializedName("retry_after_ms")
    public Integer retry_after_ms;

    /** The HTTP status and reason of the answer that carried the error. */
    public transient Integer mStatus;
    public transient String mReason;
    public transient String mErrorBodyAsString;

    public MatrixError() {
    }

    public MatrixError(String errcode, String error) {
        this.errcode = errcode;
        this.error = error;
    }

    public String getMessage() {
        return error;
    }

    public String getLocalizedMessage() {
        if (error != null && !error.isEmpty()) {
            return error;
        }
        return errcode != null ? errcode : mReason;
    }

    public boolean isSupportedErrorCode() {
        return SUPPORTED.contains(errcode);
    }

    @Override
    public String toString() {
        return "MatrixError{errcode=" + errcode + ", error=" + error + ", status=" + mStatus + "}";
    }
}
