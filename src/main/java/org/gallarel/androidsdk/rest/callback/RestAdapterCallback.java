package org.gallarel.androidsdk.rest.callback;

import org.gallarel.androidsdk.rest.model.MatrixError;
import org.gallarel.androidsdk.util.Injection;
import org.gallarel.androidsdk.util.JsonUtils;
import org.gallarel.androidsdk.util.Log;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Turns a Retrofit outcome into the ApiCallback's: the body on success, the server's MatrixError
 * on an HTTP error, a network or unexpected error otherwise.
 */
public class RestAdapterCallback<T> implements Callback<T> {
    private static final String LOG_TAG = "RestAdapterCallback";

    /** Sends the request again (kept for the callers that pass one; nothing retries by itself). */
    public interface RequestRetryCallBack {
        void onRetry();
    }

    private final String mEventDescription;
    private final ApiCallback<T> mApiCallback;
    private final RequestRetryCallBack mRequestRetryCallBack;

    public RestAdapterCallback(String description, Object unsentEventsManager, ApiCallback<T> apiCallback,
                               RequestRetryCallBack requestRetryCallBack) {
        this(description, unsentEventsManager, false, apiCallback, requestRetryCallBack);
    }

    public RestAdapterCallback(String description, Object unsentEventsManager, boolean ignoreEventTimeLifeOffline,
                               ApiCallback<T> apiCallback, RequestRetryCallBack requestRetryCallBack) {
        mEventDescription = description;
        mApiCallback = apiCallback;
        mRequestRetryCallBack = requestRetryCallBack;
        Injection.Reporter reporter = Injection.get(Injection.Reporter.class);
        if (reporter != null && description != null) {
            reporter.onApiInvoke(description);
        }
    }

    @Override
    public void onResponse(Call<T> call, Response<T> response) {
        if (mApiCallback == null) {
            return;
        }
        try {
            if (response.isSuccessful()) {
                mApiCallback.onSuccess(response.body());
                return;
            }
            MatrixError error = null;
            String body = response.errorBody() != null ? response.errorBody().string() : null;
            try {
                error = body != null ? JsonUtils.getGson().fromJson(body, MatrixError.class) : null;
            } catch (Exception e) {
                Log.e(LOG_TAG, mEventDescription + ": unreadable error body " + body);
            }
            if (error == null) {
                error = new MatrixError(MatrixError.UNKNOWN, response.message());
            }
            error.mStatus = response.code();
            error.mReason = response.message();
            error.mErrorBodyAsString = body;
            mApiCallback.onMatrixError(error);
        } catch (IOException e) {
            mApiCallback.onNetworkError(e);
        } catch (Exception e) {
            Log.e(LOG_TAG, mEventDescription + " failed", e);
            mApiCallback.onUnexpectedError(e);
        }
    }

    @Override
    public void onFailure(Call<T> call, Throwable t) {
        Log.e(LOG_TAG, mEventDescription + " failed: " + t);
        if (mApiCallback == null) {
            return;
        }
        if (t instanceof IOException) {
            mApiCallback.onNetworkError((IOException) t);
        } else {
            mApiCallback.onUnexpectedError(t instanceof Exception ? (Exception) t : new Exception(t));
        }
    }
}
