/*
 * Applies a batch of remote private-space file events to the local SpaceFile table, one row at a
 * time. Each usable entry is converted by the shared SpaceFileConverter and then routed by its
 * event string. An update event updates the row, a delete event deletes it, and anything else is
 * inserted or replaced. An entry is skipped while DbService reports it is stopped, or when its
 * type or content is empty.
 */
package com.syvonix.finochat.netdisk.rooms;

import com.syvonix.finochat.model.space.SpaceFile;
import com.syvonix.finochat.repository.DbService;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Lambda;

final class DbApplyAction extends Lambda implements Function2 {
    final SpaceFileConverter $converter;
    final FileViewModel viewModel;

    DbApplyAction(FileViewModel fileViewModel, SpaceFileConverter spaceFileConverter) {
        super(2);
        this.viewModel = fileViewModel;
        this.$converter = spaceFileConverter;
    }

    /**
     * A null or empty list does nothing. spaceType reaches only the converter, which uses it when
     * no stored row has the same resource ID.
     */
    public void invoke(@Nullable List<SpaceFile> list, @NotNull String spaceType) {
        if (list != null && true != list.isEmpty()) {
            for (SpaceFile spaceFile : list) {
                // The stopped check runs for every entry. If a stop happens midway, the loop still
                // runs to the end, but it writes none of the remaining entries.
                if (!DbService.INSTANCE.isStopped()) {
                    if (spaceFile.getType().length() != 0) {
                        CharSequence content = spaceFile.getContent();
                        if (!(content == null || content.length() == 0)) {
                            // Conversion runs before the event is read, so delete entries also go
                            // through the converter's database lookup.
                            com.syvonix.finochat.model.db.SpaceFile converted = this.$converter.invoke(spaceFile, spaceType);
                            String event = spaceFile.getEvent();
                            if (event != null) {
                                // The hash comparisons only narrow the branch, and equals still
                                // decides. A string that matches a hash but not the text falls
                                // through to insertOrReplace.
                                int hashCode = event.hashCode();
                                if (hashCode != -1335458389) {
                                    if (hashCode != -1183792455) {
                                        if (hashCode == -838846263 && event.equals("update")) {
                                            FileViewModel.daoFor(this.viewModel).update(converted);
                                            // continue skips the insertOrReplace below, so an
                                            // updated entry is not written a second time.
                                            continue;
                                        }
                                    } else {
                                        event.equals("insert");
                                    }
                                } else if (event.equals("delete")) {
                                    FileViewModel.daoFor(this.viewModel).delete(converted);
                                    continue;
                                }
                            }
                            // Inserts, missing and unknown events are stored as they come
                            FileViewModel.daoFor(this.viewModel).insertOrReplace(converted);
                        }
                    }
                }
            }
        }
    }

    @Override
    public Object invoke(Object o, Object o1) {
        // Bridge for Function2 callers that casts its arguments unchecked and returns Unit. A
        // non-List first argument fails with ClassCastException.
        invoke((List) o, (String) o1);
        return Unit.INSTANCE;
    }
}
