/*
 * Event pairing a net-disk id with a list of tags, posted through RxBus so that subscribers
 * receive both together.
 */
package com.syvonix.finochat.repository.eventbus;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public final class FileTagRefreshEvent implements Event {
    @NotNull
    private final String netDiskID;
    @NotNull
    private final List<String> tag;

    @NotNull
    public final String getNetDiskID() {
        return this.netDiskID;
    }

    @NotNull
    public final List<String> getTag() {
        return this.tag;
    }

    public void post() {
        Event.DefaultImpls.post(this);
    }

    /**
     * The tag list is stored as given, not copied, so later changes to that list are visible to
     * subscribers.
     */
    public FileTagRefreshEvent(@NotNull String netDiskID, @NotNull List<String> tag) {
        this.netDiskID = netDiskID;
        this.tag = tag;
    }
}
