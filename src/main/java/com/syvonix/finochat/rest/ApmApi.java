/*
 * Retrofit service that POSTs a StatisticsReq body to data-static/report/mobile under the base
 * URL; the Completable signals only completion or error.
 */
package com.syvonix.finochat.rest;

import com.syvonix.finochat.model.statistics.StatisticsReq;

import io.reactivex.Completable;

import org.jetbrains.annotations.NotNull;

import retrofit2.http.Body;
import retrofit2.http.POST;

public interface ApmApi {

    @POST("data-static/report/mobile")
    @NotNull
    Completable report(@Body @NotNull StatisticsReq req);
}
