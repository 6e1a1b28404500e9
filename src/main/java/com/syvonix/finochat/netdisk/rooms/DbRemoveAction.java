/*
 * Reconciles the local table with a full remote listing of one space. Stored rows whose resource
 * ID is absent from the listing are deleted. In the public space, a row that can be found again is
 * kept and only marked not public. Deletions are batched into one transaction after the scan.
 */
package com.syvonix.finochat.netdisk.rooms;

import com.syvonix.finochat.model.db.SpaceFileDao;
import com.syvonix.finochat.model.space.SpaceFile;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Lambda;
import kotlin.collections.CollectionsKt;

final class DbRemoveAction extends Lambda implements Function2 {
    final FileViewModel viewModel;

    public void invoke(@NotNull List<SpaceFile> spaceFiles, @NotNull String spaceType) {
        // Uses the same query as loading: for public these are the owner's rows flagged public,
        // and for room the rows of the current room.
        List<com.syvonix.finochat.model.db.SpaceFile> queryFilesFor = FileViewModel.queryFilesFor(this.viewModel, spaceType);
        // With no stored rows nothing can be stale, so the ID scan is skipped.
        if (queryFilesFor != null && !queryFilesFor.isEmpty()) {
            // contains on this ArrayList is linear, so the scan costs stored rows times listed
            // files.
            ArrayList<String> remoteIds = new ArrayList<>(CollectionsKt.collectionSizeOrDefault((Iterable) spaceFiles, 10));
            for (SpaceFile spaceFile : spaceFiles) {
                remoteIds.add(spaceFile.getNetdiskID());
            }
            ArrayList<com.syvonix.finochat.model.db.SpaceFile> toDelete = new ArrayList<>();
            for (com.syvonix.finochat.model.db.SpaceFile spaceFile : queryFilesFor) {
                if (!remoteIds.contains(spaceFile.getResourceID())) {
                    // Public files that vanished remotely are only unpublished locally
                    if (spaceType.equals("public")) {
                        com.syvonix.finochat.model.db.SpaceFile unique = FileViewModel.daoFor(this.viewModel).queryBuilder().where(SpaceFileDao.Properties.ResourceID.eq(spaceFile.getResourceID())).unique();
                        if (unique != null) {
                            unique.setIsPublic(false);
                            FileViewModel.daoFor(this.viewModel).update(unique);
                            continue;
                        }
                    }
                    // Rows of other spaces, and public rows the lookup could not find, are
                    // deleted.
                    toDelete.add(spaceFile);
                }
            }
            FileViewModel.daoFor(this.viewModel).deleteInTx(toDelete);
        }
    }

    @Override
    public Object invoke(Object o, Object o1) {
        invoke((List) o, (String) o1);
        return Unit.INSTANCE;
    }

    DbRemoveAction(FileViewModel fileViewModel) {
        super(2);
        this.viewModel = fileViewModel;
    }
}
