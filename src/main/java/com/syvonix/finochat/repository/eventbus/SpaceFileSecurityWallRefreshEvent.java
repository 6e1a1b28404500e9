/*
 * Event pairing a net-disk id with a SecurityWall that may be null, sent to RxBus subscribers by
 * post.
 */
package com.syvonix.finochat.repository.eventbus;

import com.syvonix.finochat.model.space.SecurityWall;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class SpaceFileSecurityWallRefreshEvent implements Event {
    @NotNull
    private final String netDiskID;
    /**
     * Unlike the id, this may be null, so subscribers must check it before use.
     */
    @Nullable
    private final SecurityWall securityWall;

    @NotNull
    public final String getNetDiskID() {
        return this.netDiskID;
    }

    @Nullable
    public final SecurityWall getSecurityWall() {
        return this.securityWall;
    }

    public void post() {
        Event.DefaultImpls.post(this);
    }

    public SpaceFileSecurityWallRefreshEvent(@NotNull String netDiskID, @Nullable SecurityWall securityWall) {
        this.netDiskID = netDiskID;
        this.securityWall = securityWall;
    }
}
