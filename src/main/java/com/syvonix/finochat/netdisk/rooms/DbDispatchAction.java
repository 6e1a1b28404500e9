/*
 * Runs a full remote listing through two steps in a fixed order: stale local rows are removed or
 * unpublished first, then the listed files are saved.
 */
package com.syvonix.finochat.netdisk.rooms;

import com.syvonix.finochat.model.space.SpaceFile;

import java.util.List;

import org.jetbrains.annotations.NotNull;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Lambda;

final class DbDispatchAction extends Lambda implements Function2 {
    final DbRemoveAction $removeAction;
    final DbSaveAction $saveAction;

    public void invoke(@NotNull List<SpaceFile> list, @NotNull String spaceType) {
        // Both steps get the same list and space type. Removal reads the table before any rows
        // from this list are written.
        this.$removeAction.invoke(list, spaceType);
        this.$saveAction.invoke(list, spaceType);
    }

    @Override
    public Object invoke(Object o1, Object o2) {
        invoke((List) o1, (String) o2);
        return Unit.INSTANCE;
    }

    DbDispatchAction(DbRemoveAction dbRemoveAction, DbSaveAction dbSaveAction) {
        super(2);
        this.$removeAction = dbRemoveAction;
        this.$saveAction = dbSaveAction;
    }
}
