/*
 * Exposes the private net-disk file list to other modules as an RxJava Single. The class is
 * registered under a route path, so callers can look it up by that path instead of referencing it
 * directly.
 */
package com.syvonix.finochat.netdisk.impl;

import com.alibaba.android.arouter.facade.annotation.Route;
import android.content.Context;

import com.syvonix.finochat.netdisk.api.NetDiskApi;

import io.reactivex.Single;

import org.jetbrains.annotations.NotNull;

import kotlin.jvm.internal.Intrinsics;

@Route(path = "/finonetdisk/netdiskapi")
public final class NetDiskApiImpl implements NetDiskApi {
    public NetDiskApiImpl() {
    }

    @Override
    public void init(@NotNull Context context) {
        Intrinsics.checkParameterIsNotNull(context, "context");
    }

    @Override
    @NotNull
    public Single<?> getPrivateFiles() {
        // The Single is cold: every subscription runs PrivateFilesSource again, which builds a new
        // view model and issues a new load.
        Single single = Single.create(PrivateFilesSource.INSTANCE);
        Intrinsics.checkExpressionValueIsNotNull(single, "Single.create<List<Space\u2026del.loadFiles()\n        }");
        return single;
    }
}
