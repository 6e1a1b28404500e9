/*
 * Turns raw app bar offsets into three states and calls onStateChanged only when the state
 * changes, keeping the last state in currentState.
 */
package com.syvonix.finocustomerservice.wallet;

import com.google.android.material.appbar.AppBarLayout;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class AppBarStateListener implements AppBarLayout.OnOffsetChangedListener {
    /**
     * Starts IDLE, so a first offset partway through the scroll range reports nothing.
     */
    private State currentState = State.IDLE;

    public enum State {
        EXPANDED,
        COLLAPSED,
        IDLE
    }

    public abstract void onStateChanged(@Nullable AppBarLayout appBarLayout, @NotNull State toState);

    @Override
    public void onOffsetChanged(@Nullable AppBarLayout appBarLayout, int offset) {
        State newState;
        if (offset == 0) {
            if (this.currentState != State.EXPANDED) {
                onStateChanged(appBarLayout, State.EXPANDED);
            }
            newState = State.EXPANDED;
        } else if (Math.abs(offset) >= (appBarLayout != null ? appBarLayout.getTotalScrollRange() : 0)) {
            if (this.currentState != State.COLLAPSED) {
                onStateChanged(appBarLayout, State.COLLAPSED);
            }
            newState = State.COLLAPSED;
        } else {
            if (this.currentState != State.IDLE) {
                onStateChanged(appBarLayout, State.IDLE);
            }
            newState = State.IDLE;
        }
        this.currentState = newState;
    }
}
