/*
 * Handles an incoming share by passing the shared items to the screen routed at
 * /finonetdisk/spaceSendSettingActivity, or by closing when there is nothing to pass on.
 */
package com.syvonix.finochat.share;

import android.content.ClipData;
import android.net.Uri;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.launcher.ARouter;
import com.syvonix.finochat.share.base.BaseShareActivity;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class ShareBySecretWallActivity extends BaseShareActivity {
    /**
     * Sends the base class's shared items under the key sharedDataItems, then finishes so this
     * pass-through activity does not stay open behind the next screen.
     */
    private final void navigateToSendSettings() {
        Postcard postcard = ARouter.getInstance().build("/finonetdisk/spaceSendSettingActivity");
        postcard.withParcelableArrayList("sharedDataItems", getSharedDataItems());
        postcard.navigation(this);
        finish();
    }

    @Override
    public void handleIncomingIntent() {
        ClipData clipData;
        if (Intrinsics.areEqual(this.getIntent().getType(), "text/plain")) {
            clipData = this.getIntent().getClipData();
            if ((clipData != null ? clipData.getItemCount() : 0) > 0) {
                Boolean isContentUri = null;
                if (clipData != null) {
                    ClipData.Item item = clipData.getItemAt(0);
                    if (item != null) {
                        Uri uri = item.getUri();
                        if (uri != null) {
                            String uriString = uri.toString();
                            if (uriString != null) {
                                isContentUri = StringsKt.startsWith(uriString, "content://", false);
                            }
                        }
                    }
                }

                // Comparing with true treats a null result, from a missing item, URI or string, as
                // no match.
                if (Intrinsics.areEqual(isContentUri, Boolean.valueOf(true))) {
                    this.navigateToSendSettings();
                    return;
                }
            }
        } else if (this.hasSharedDataItems()) {
            this.navigateToSendSettings();
            return;
        }

        this.finish();
    }
}
