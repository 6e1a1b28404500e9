/*
 * Runs as a doOnSuccess step in favorite, before the success toast. It reports a FAVORITE trace
 * for media files that came from the netdisk.
 */
package com.syvonix.finochat.repository.netdisk;

import com.syvonix.finochat.model.space.FileReq;
import com.syvonix.finochat.model.space.FileRsp;
import com.syvonix.finochat.model.space.Operation;
import com.syvonix.finochat.model.space.SpaceFile;

import io.reactivex.functions.Consumer;

import kotlin.collections.CollectionsKt;

final class FavoriteTraceReporter<T> implements Consumer<FileRsp> {

    final FileReq fileReq;

    FavoriteTraceReporter(FileReq fileReq) {
        this.fileReq = fileReq;
    }

    @Override
    public final void accept(FileRsp rsp) {
        // The trace is sent only when the request type is a media message type and a source
        // netdisk ID exists. The trace then carries the one new netdisk ID taken from the
        // response.
        if (SpaceFile.Companion.getMediaMessageType().contains(this.fileReq.getType()) && this.fileReq.getSrcNetdiskID() != null) {
            NetdiskService.INSTANCE.reportTrace(this.fileReq.getSrcRoom(), Operation.FAVORITE, this.fileReq.getSrcNetdiskID(), CollectionsKt.listOf(rsp.getNetDiskID()));
        }

    }
}
