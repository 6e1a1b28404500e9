/*
 * Declares one Retrofit GET endpoint that returns a staff member's permissions as a Single, keyed
 * by the staff id in the path.
 */
package com.syvonix.finowork.api;

import com.syvonix.finowork.model.FanPermission;

import io.reactivex.Single;

import org.jetbrains.annotations.NotNull;

import retrofit2.http.GET;
import retrofit2.http.Path;

public interface PermissionApi {

    @GET("swan/manager/staff/{staffId}")
    @NotNull
    Single<FanPermission> getStaffPermission(@Path("staffId") @NotNull String staffId);
}
