/*
 * Runs when a security wall has been saved. It confirms with a short toast, posts a refresh event
 * carrying the file's netdisk ID and the new wall, then closes the activity.
 */
package com.syvonix.finochat.netdisk.detail;

import android.content.Context;
import android.widget.Toast;

import com.syvonix.finochat.model.space.SecurityWall;
import com.syvonix.finochat.netdisk.R;
import com.syvonix.finochat.repository.eventbus.SpaceFileSecurityWallRefreshEvent;

import io.reactivex.functions.Action;

import kotlin.jvm.internal.Intrinsics;

final class SetSucceededAction implements Action {
    final SecurityWall wall;
    final SpaceDetailSecurityWall activity;

    public final void run() {
        Toast toast = Toast.makeText((Context)this.activity, R.string.fc_set_succeed, Toast.LENGTH_SHORT);
        toast.show();
        Intrinsics.checkExpressionValueIsNotNull(toast, "Toast\n        .makeText(…         show()\n        }");
        (new SpaceFileSecurityWallRefreshEvent(SpaceDetailSecurityWall.access$getFile(this.activity).getNetdiskID(), this.wall)).post();
        // Finishing here returns the user to the previous screen only after the event has been
        // posted.
        this.activity.finish();
    }

    SetSucceededAction(SecurityWall wall, SpaceDetailSecurityWall activity) {
        this.wall = wall;
        this.activity = activity;
    }
}
