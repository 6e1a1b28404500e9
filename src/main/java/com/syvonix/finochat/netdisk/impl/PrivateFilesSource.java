/*
 * Bridges a LiveData-based file loader to a Single. On subscription it builds a FileViewModel for
 * the private space and attaches a success listener and an error listener to its LiveData outputs.
 * It then triggers the load, so whichever listener fires first settles the Single.
 */
package com.syvonix.finochat.netdisk.impl;

import com.syvonix.finochat.model.space.SpaceFile;
import com.syvonix.finochat.model.space.SpaceType;
import com.syvonix.finochat.netdisk.rooms.FileViewModel;

import java.util.List;

import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;

import org.jetbrains.annotations.NotNull;

import kotlin.jvm.internal.Intrinsics;

final class PrivateFilesSource implements SingleOnSubscribe<List<SpaceFile>> {
    public static final PrivateFilesSource INSTANCE = new PrivateFilesSource();

    PrivateFilesSource() {
    }

    @Override
    public final void subscribe(@NotNull SingleEmitter<List<SpaceFile>> emitter) {
        Intrinsics.checkParameterIsNotNull(emitter, "emitter");
        FileViewModel fileViewModel = new FileViewModel();
        fileViewModel.setType(SpaceType.Private);
        // Both listeners are attached before the refresh so a result posted by it is not missed.
        // observeForever must run on the main thread, so subscription has to happen there.
        fileViewModel.getFiles().observeForever(new SuccessListener(emitter));
        fileViewModel.getError().observeForever(new ErrorListener(emitter));
        // Starts the load using refresh's default argument.
        FileViewModel.refresh$default(fileViewModel, false, 1, null);
    }
}
