package com.syvonix.finochat.modules.base;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import androidx.viewpager.widget.ViewPager;
import com.syvonix.finochat.mine.view.PersonalDetailActivity;
import com.syvonix.finochat.modules.common.MediaViewerActivity;
import com.syvonix.finochat.sdkcommon.R;
import com.syvonix.finochat.services.ServiceFactory;
import com.syvonix.finochatapp.AppStart;
import com.yalantis.ucrop.UCropActivity;
import java.io.File;
import java.io.FileOutputStream;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The user's avatar: picked from the album, cropped, uploaded and set; then viewed and saved. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AvatarTest extends AppStart {

    @Test
    public void avatarIsCroppedUploadedAndSetThenTheViewerSavesIt() throws Exception {
        loggedIn("alice", "alice-pass");
        shadowOf(app).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        PersonalDetailActivity detail = Robolectric.buildActivity(PersonalDetailActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(detail);

        click(detail.findViewById(R.id.avatar_container));
        Intent chooser = shadow.getNextStartedActivityForResult().intent;
        File picture = new File(app.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(1200, 900, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadow.receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));

        Intent cropIntent = shadow.getNextStartedActivityForResult().intent;
        assertEquals(UCropActivity.class.getName(), cropIntent.getComponent().getClassName());
        UCropActivity crop = Robolectric.buildActivity(UCropActivity.class, cropIntent).setup().get();
        ViewGroup root = (ViewGroup) ((ViewGroup) crop.findViewById(android.R.id.content)).getChildAt(0);
        click(((ViewGroup) root.getChildAt(1)).getChildAt(1));
        shadow.receiveResult(cropIntent, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());

        await("the new avatar", () -> {
            String url = ServiceFactory.getInstance().getSessionManager().getCurrentSession().getMyUser().getAvatarUrl();
            return url != null && url.startsWith("mxc://");
        });

        ShadowToast.reset();
        click(detail.findViewById(R.id.avatar));
        Intent viewer = shadow.getNextStartedActivity();
        assertEquals(MediaViewerActivity.class.getName(), viewer.getComponent().getClassName());
        MediaViewerActivity media = Robolectric.buildActivity(MediaViewerActivity.class, viewer).setup().get();
        ViewPager pager = media.findViewById(R.id.view_pager);
        pager.getChildAt(0).findViewById(R.id.photoView).performLongClick();
        ListView items = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class);
        items.performItemClick(items.getChildAt(0), 0, items.getItemIdAtPosition(0));
        await("the save's outcome", () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
    }
}
