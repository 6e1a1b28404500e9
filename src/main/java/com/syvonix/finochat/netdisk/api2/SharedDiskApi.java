/*
 * Declares the Retrofit endpoints for shared-disk groups and files under swan/manager/netdisk.
 * Lists and searches are paged by page and size and return wrapper types. A single file is read or
 * deleted by id. listFiles and searchFiles use the same GET path; searchFiles also sends fileName.
 * A null netdiskType is left out of the query. SharedDiskApiDefaults fills in the default page,
 * size and netdiskType for searchFiles.
 */
package com.syvonix.finochat.netdisk.api2;

import com.syvonix.finochat.model.space.SharedDiskFile;
import com.syvonix.finochat.model.space.SharedDiskFiles;
import com.syvonix.finochat.model.space.SharedDiskGroups;

import io.reactivex.Completable;
import io.reactivex.Single;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface SharedDiskApi {

    // swan/manager/netdisk/group?page={page}&size={size}
    @GET("swan/manager/netdisk/group")
    @NotNull
    Single<SharedDiskGroups> listGroups(@Query("page") int page, @Query("size") int size);

    // swan/manager/netdisk/file?page={page}&size={size}&group={groupId}&netdiskType={netdiskType}
    @GET("swan/manager/netdisk/file")
    @NotNull
    Single<SharedDiskFiles> listFiles(@Query("group") @NotNull String groupId,
            @Query("page") int page, @Query("size") int size,
            @Query("netdiskType") @Nullable Integer netdiskType);

    // swan/manager/netdisk/file?group={groupId}&page=0&size=50&fileName={fileName}&netdiskType={netdiskType}
    @GET("swan/manager/netdisk/file")
    @NotNull
    Single<SharedDiskFiles> searchFiles(
            @Query("group") @NotNull String groupId, @Query("page") int page,
            @Query("size") int size, @Query("fileName") @NotNull String fileName,
            @Query("netdiskType") @Nullable Integer netdiskType);

    /**
     * Reads one file by id through the {id} path segment, the same resource that deleteFile
     * removes.
     */
    @GET("swan/manager/netdisk/file/{id}")
    @NotNull
    Single<SharedDiskFile> getFile(@Path("id") @NotNull String fileId);

    // swan/manager/netdisk/file/{id}
    @DELETE("swan/manager/netdisk/file/{id}")
    @NotNull
    Completable deleteFile(@Path("id") @NotNull String fileId);

    /**
     * Holds the default-argument bridge for searchFiles.
     */
    final class SharedDiskApiDefaults {

        public static Single searchFiles$default(
                SharedDiskApi api, String groupId, int page, int size, String fileName,
                Integer netdiskType, int mask, Object handler) {
            // A non-null handler stands for a super call with defaults, which this bridge rejects
            // by throwing.
            if (handler != null) {
                throw new UnsupportedOperationException(
                        "Super calls with default arguments not supported in this target,"
                                + " function: searchFile");
            } else {
                // Mask bits follow the parameter order: 1 groupId, 2 page, 4 size, 8 fileName, 16
                // netdiskType. groupId and fileName have no defaults. With mask 22 the call uses
                // page 0, size 50 and a null netdiskType, so netdiskType is left out of the query.
                if ((mask & 2) != 0) {
                    page = 0;
                }

                if ((mask & 4) != 0) {
                    size = 50;
                }

                if ((mask & 16) != 0) {
                    netdiskType = null;
                }

                return api.searchFiles(groupId, page, size, fileName, netdiskType);
            }
        }
    }
}
