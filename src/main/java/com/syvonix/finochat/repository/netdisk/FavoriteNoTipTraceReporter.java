/*
 * Runs as a doOnSuccess step in favoriteNoTip. It reports a FAVORITE trace for media files that
 * were favorited from the netdisk.
 */
package com.syvonix.finochat.repository.netdisk;

import com.syvonix.finochat.model.space.FileReq;
import com.syvonix.finochat.model.space.FileRsp;
import com.syvonix.finochat.model.space.Operation;
import com.syvonix.finochat.model.space.SpaceFile;

import io.reactivex.functions.Consumer;

import kotlin.collections.CollectionsKt;

final class FavoriteNoTipTraceReporter<T> implements Consumer<FileRsp> {

    final FileReq fileReq;

    FavoriteNoTipTraceReporter(FileReq fileReq) {
        this.fileReq = fileReq;
    }

    @Override
    public final void accept(FileRsp rsp) {
        // Both conditions are needed. For example, a media file with no source netdisk ID is
        // skipped, because reportTrace requires a non-null ID. The trace lists only the single new
        // netdisk ID returned by the favorite response.
        if (SpaceFile.Companion.getMediaMessageType().contains(this.fileReq.getType()) && this.fileReq.getSrcNetdiskID() != null) {
            NetdiskService.INSTANCE.reportTrace(this.fileReq.getSrcRoom(), Operation.FAVORITE, this.fileReq.getSrcNetdiskID(), CollectionsKt.listOf(rsp.getNetDiskID()));
        }

    }
}
