/*
 * Helpers for failed HTTP calls that pick a Retrofit HttpException out of a generic Throwable and
 * read the response's error body as JSON with the app's shared Gson. onHttpError hands the
 * exception to a callback, parseError and error target a caller-chosen type, and commonError
 * parses into CommonRsp. A throwable that is not an HttpException is ignored or yields null
 * instead of failing.
 */
package com.syvonix.finochat.rest;

import com.syvonix.finochat.components.utils.gson.GsonKt;
import com.syvonix.finochat.model.CommonRsp;
import com.google.gson.Gson;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import okhttp3.ResponseBody;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import retrofit2.HttpException;
import retrofit2.Response;

public final class ErrorHandleKt {
    /**
     * Runs block only for an HttpException; any other throwable, such as a network IOException, is
     * dropped without a call.
     */
    public static final void onHttpError(@NotNull Throwable e, @NotNull Function1<? super HttpException, Unit> block) {
        HttpException castException;
        if (e instanceof HttpException) {
            castException = (HttpException) e;
        } else {
            castException = null;
        }

        HttpException httpException = castException;
        if (httpException != null) {
            block.invoke(httpException);
        }

    }

    /**
     * Returns null when e is not an HttpException, otherwise delegates to error with the same type
     * argument.
     */
    @Nullable
    public static final <T> T parseError(@NotNull Throwable e) {
        HttpException httpException;
        if (e instanceof HttpException) {
            httpException = (HttpException) e;
        } else {
            httpException = null;
        }

        return httpException != null ? ErrorHandleKt.<T>error(httpException) : null;
    }

    public static final <T> T error(@NotNull HttpException httpException) {
        Response<?> response = httpException.response();
        if (response == null) {
            throw new NullPointerException();
        }

        GsonKt.getGson();
        ResponseBody errorBody = response.errorBody();
        if (errorBody != null) {
            errorBody.charStream();
        }
        // T is only known at inlined call sites; this compiled form cannot parse into it
        throw new NullPointerException();
    }

    public static final <T> T error(@NotNull Response<?> response) {
        GsonKt.getGson();
        ResponseBody errorBody = response.errorBody();
        if (errorBody != null) {
            errorBody.charStream();
        }
        // T is only known at inlined call sites; this compiled form cannot parse into it
        throw new NullPointerException();
    }

    /**
     * Parses the error body into CommonRsp, and throws NullPointerException when the exception
     * carries no response.
     */
    @NotNull
    public static final CommonRsp commonError(@NotNull HttpException httpException) {
        Response<?> response = httpException.response();
        if (response == null) {
            throw new NullPointerException();
        }

        Gson gson = GsonKt.getGson();
        ResponseBody errorBody = response.errorBody();
        return gson.fromJson(errorBody != null ? errorBody.charStream() : null, CommonRsp.class);
    }

    /**
     * Same parsing as the HttpException overload, for a Response already at hand, so there is no
     * null-response check.
     */
    @NotNull
    public static final CommonRsp commonError(@NotNull Response<?> response) {
        Gson gson = GsonKt.getGson();
        ResponseBody errorBody = response.errorBody();
        return gson.fromJson(errorBody != null ? errorBody.charStream() : null, CommonRsp.class);
    }
}
