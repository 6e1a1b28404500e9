/*
 * Writes every usable file of a remote listing into the local table in a single insert-or-replace
 * transaction. Entries are filtered by the same rules as the event path: skipped while DbService
 * is stopped, or when type or content is empty. The entries that pass go through
 * SpaceFileConverter.
 */
package com.syvonix.finochat.netdisk.rooms;

import com.syvonix.finochat.model.space.SpaceFile;
import com.syvonix.finochat.repository.DbService;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Lambda;

final class DbSaveAction extends Lambda implements Function2 {
    final SpaceFileConverter $converter;
    final FileViewModel viewModel;

    public void invoke(@Nullable List<SpaceFile> list, @NotNull String spaceType) {
        if (list != null && true != list.isEmpty()) {
            // Rows are gathered first so the write is one transaction instead of one statement per
            // file.
            ArrayList<com.syvonix.finochat.model.db.SpaceFile> rows = new ArrayList<>();
            for (SpaceFile spaceFile : list) {
                if (!DbService.INSTANCE.isStopped()) {
                    if (spaceFile.getType().length() != 0) {
                        CharSequence content = spaceFile.getContent();
                        if (!(content == null || content.length() == 0)) {
                            rows.add(this.$converter.invoke(spaceFile, spaceType));
                        }
                    }
                }
            }
            // Runs even when every entry was filtered out, in which case the list passed is empty.
            FileViewModel.daoFor(this.viewModel).insertOrReplaceInTx(rows);
        }
    }

    @Override
    public Object invoke(Object o, Object o1) {
        invoke((List) o, (String) o1);
        return Unit.INSTANCE;
    }

    DbSaveAction(FileViewModel fileViewModel, SpaceFileConverter spaceFileConverter) {
        super(2);
        this.viewModel = fileViewModel;
        this.$converter = spaceFileConverter;
    }
}
