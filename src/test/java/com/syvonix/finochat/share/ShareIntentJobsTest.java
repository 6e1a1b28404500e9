package com.syvonix.finochat.share;

import android.content.Intent;
import android.net.Uri;

import com.syvonix.finochat.services.ServiceFactory;
import com.syvonix.finochatapp.AppStart;
import com.syvonix.finochatapp.R;

import com.syvonix.finochat.netdisk.securityWall.SpaceSendSettingActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Android's share intents, as another app sends them, received by the share screens of the manifest. */
public class ShareIntentJobsTest extends AppStart {

    private String myFiles() throws Exception {
        String token = ServiceFactory.getInstance().getSessionManager().getCurrentSession().getCredentials().accessToken;
        java.net.URL url = new java.net.URL(serverUrl() + "/api/v1/netdisk/event/self?start=0&access_token=" + token);
        return new String(url.openStream().readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
    }

    /** A shared text is saved in the user's disk as a favourite. */
    @Test
    public void aTextSharedToTheDiskIsSavedThere() throws Exception {
        loggedIn("alice", "alice-pass");
        Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "minutes of the meeting");
        share.setPackage(app.getPackageName());
        // The manifest's share screens take the intent.
        java.util.List<android.content.pm.ResolveInfo> targets = app.getPackageManager().queryIntentActivities(share, 0);
        assertTrue(targets.toString(), targets.stream()
                .anyMatch(r -> r.activityInfo.name.equals(ShareToSecretDiskActivity.class.getName())));
        Robolectric.buildActivity(ShareToSecretDiskActivity.class, share.setClass(app, ShareToSecretDiskActivity.class)).setup();
        await("the favourite saved", () -> app.getString(R.string.favorite_success).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(myFiles().contains("minutes of the meeting"));
    }

    /** A shared file is uploaded; the screen closes at once and the upload says when it is done. */
    @Test
    public void aFileSharedToTheDiskIsUploaded() throws Exception {
        loggedIn("alice", "alice-pass");
        org.robolectric.Shadows.shadowOf(android.webkit.MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("pdf", "application/pdf");
        File file = new File(app.getCacheDir(), "plan.pdf");
        Files.write(file.toPath(), "%PDF plan".getBytes());
        Intent share = new Intent(app, ShareToSecretDiskActivity.class).setAction(Intent.ACTION_SEND)
                .setType("application/pdf").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
        ShareToSecretDiskActivity screen = Robolectric.buildActivity(ShareToSecretDiskActivity.class, share).setup().get();
        assertTrue(screen.isFinishing());
        await("the upload done", () -> app.getString(R.string.has_sent).equals(ShadowToast.getTextOfLatestToast()));
    }

    /** A shared picture goes up resized, so its upload is not kept as the original picture. */
    @Test
    public void aPictureSharedToTheDiskIsNotKeptAsTheOriginal() throws Exception {
        loggedIn("alice", "alice-pass");
        org.robolectric.Shadows.shadowOf(android.webkit.MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("png", "image/png");
        File file = new File(app.getCacheDir(), "photo.png");
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(3000, 2000, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", file);
        Intent share = new Intent(app, ShareToSecretDiskActivity.class).setAction(Intent.ACTION_SEND)
                .setType("image/png").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
        Robolectric.buildActivity(ShareToSecretDiskActivity.class, share).setup();
        await("the upload done", () -> app.getString(R.string.has_sent).equals(ShadowToast.getTextOfLatestToast()));
        String url = com.google.gson.JsonParser.parseString(com.google.gson.JsonParser.parseString(myFiles()).getAsJsonArray()
                .get(0).getAsJsonObject().get("content").getAsString()).getAsJsonObject().get("url").getAsString();
        org.gallarel.androidsdk.db.MXMediasCache cache = ServiceFactory.getInstance().getSessionManager().getCurrentSession().getMediasCache();
        assertEquals(null, cache.mediaCacheFileByCompressionType(url, "origin", "image/png"));
        assertTrue(cache.mediaCacheFile(url, "image/png") != null);
    }

    /** A text with a link shared to a friend goes to the forward screen as the link's preview. */
    @Test
    public void aLinkSharedToAFriendIsForwardedWithItsPreview() throws Exception {
        loggedIn("alice", "alice-pass");
        Intent share = new Intent(app, ShareToFriendActivity.class).setAction(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, "read this https://example.org/guide");
        ShareToFriendActivity screen = Robolectric.buildActivity(ShareToFriendActivity.class, share).setup().get();
        await("the forward screen", () -> org.robolectric.Shadows.shadowOf(app).peekNextStartedActivity() != null);
        Intent forward = org.robolectric.Shadows.shadowOf(app).getNextStartedActivity();
        com.syvonix.finochat.model.forward.ForwardUrl sent = forward.getParcelableExtra("FORWARD_KEY_BASE_MODEL");
        assertEquals("example.org", sent.getTitle());
        assertEquals("https://example.org/guide", sent.getUrl());
        assertTrue(screen.isFinishing());
    }

    /** A file shared "by security wall" goes to the disk's send settings with the shared item. */
    @Test
    public void aFileSharedBySecurityWallGoesToTheSendSettings() throws Exception {
        loggedIn("alice", "alice-pass");
        File file = new File(app.getCacheDir(), "report.pdf");
        Files.write(file.toPath(), "%PDF report".getBytes());
        Intent share = new Intent(app, ShareBySecretWallActivity.class).setAction(Intent.ACTION_SEND)
                .setType("application/pdf").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
        ShareBySecretWallActivity screen = Robolectric.buildActivity(ShareBySecretWallActivity.class, share).setup().get();
        assertTrue(screen.isFinishing());
        Intent settings = org.robolectric.Shadows.shadowOf(app).getNextStartedActivity();
        assertEquals(SpaceSendSettingActivity.class.getName(), settings.getComponent().getClassName());
        assertEquals(1, settings.getParcelableArrayListExtra("sharedDataItems").size());
    }
}
