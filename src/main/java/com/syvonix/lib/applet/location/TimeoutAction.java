/*
 * Completion handler for a provider's polling: if no location has been stored when the interval
 * ends, the search moves on to the next provider.
 */
package com.syvonix.lib.applet.location;

import io.reactivex.functions.Action;

final class TimeoutAction implements Action {
    final ProviderSearch search;

    TimeoutAction(ProviderSearch search) {
        this.search = search;
    }

    @Override
    public final void run() {
        // When completion follows a fix through takeUntil, the holder is already set and nothing
        // more happens.
        if (this.search.result.element == null) {
            this.search.invoke();
        }

    }
}
