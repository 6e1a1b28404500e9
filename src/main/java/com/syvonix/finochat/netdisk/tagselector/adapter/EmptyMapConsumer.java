/*
 * onNext handler that discards each emitted map, because TagAdapter.loadTags does its work in
 * doOnNext and in the completion action instead.
 */
package com.syvonix.finochat.netdisk.tagselector.adapter;

import com.syvonix.finochat.model.db.Friend;

import java.util.HashMap;
import java.util.List;

import io.reactivex.functions.Consumer;

final class EmptyMapConsumer<T> implements Consumer<HashMap<String, List<Friend>>> {
    public static final EmptyMapConsumer INSTANCE = new EmptyMapConsumer();

    @Override
    public final void accept(HashMap<String, List<Friend>> hashMap) {
    }
}
