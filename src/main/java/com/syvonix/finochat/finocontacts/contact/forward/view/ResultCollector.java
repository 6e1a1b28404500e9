/*
 * Appends each emitted batch of search results to the list given at construction. The caller reads
 * that list once the stream completes.
 */
package com.syvonix.finochat.finocontacts.contact.forward.view;

import com.syvonix.finochat.finocontacts.contact.forward.model.BaseSearchResult;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.functions.Consumer;

final class ResultCollector<T> implements Consumer<List<? extends BaseSearchResult>> {
    final ArrayList results;

    ResultCollector(ArrayList results) {
        this.results = results;
    }

    @Override
    public final void accept(List<? extends BaseSearchResult> list) {
        this.results.addAll(list);
    }
}
