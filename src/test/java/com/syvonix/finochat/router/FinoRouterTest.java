package com.syvonix.finochat.router;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.syvonix.finochat.modules.common.WebViewActivity;
import com.syvonix.finochatapp.AppStart;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Deep links and scanned text as the running app routes them. */
public class FinoRouterTest extends AppStart {

    @Test
    public void appSchemesAreRoutedAndOtherLinksOpenTheWebPage() throws Exception {
        start("appType", "STAFF", "isFirstUse", false);
        assertTrue(FinoRouter.INSTANCE.isFinoScheme("finochatapp://chat/room/!r:localhost"));
        assertTrue(FinoRouter.INSTANCE.isFinoScheme("jfbemp://work/todoList"));
        assertFalse(FinoRouter.INSTANCE.isFinoScheme("https://example.org/fino://x"));

        // A link of the app's scheme that names no known path falls back to the launch screen.
        shadowOf(app).clearNextStartedActivities();
        assertTrue(FinoRouter.INSTANCE.navigate(app, "fino://nothing/here", null));
        Intent launch = shadowOf(app).getNextStartedActivity();
        assertEquals(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()).getComponent(), launch.getComponent());

        // Any other http link opens the in-app web page.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FinoRouter.INSTANCE.navigate(activity, "https://example.org/page", null, 0, null);
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
    }
}
