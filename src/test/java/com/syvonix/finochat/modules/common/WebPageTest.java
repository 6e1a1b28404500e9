package com.syvonix.finochat.modules.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.widget.AdapterView;
import android.widget.GridView;

import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.syvonix.finochat.model.forward.ForwardUrl;
import com.syvonix.finochat.services.ServiceFactory;
import com.syvonix.finochat.sdkcommon.R;
import com.syvonix.finochatapp.AppStart;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

/** The in-app web page: the JS bridge's handlers as a page calls them, and the page's "more" menu. */
public class WebPageTest extends AppStart {

    @Test
    public void pageCallsTheBridgeAndTheMenuCopiesItsAddress() throws Exception {
        loggedIn("alice", "alice-pass");
        String url = serverUrl() + "/page.html";
        WebViewActivity activity = openPage(url);
        BridgeWebView web = find(activity.getWindow().getDecorView(), BridgeWebView.class);
        ShadowWebView shadow = shadowOf(web);
        assertEquals(url, shadow.getLastLoadedUrl());

        // The page finishes loading: the bridge's page side goes in and the resume's web_reloadPage reaches the page.
        shadow.getWebViewClient().onPageFinished(web, url);
        assertTrue(shadow.getLastEvaluatedJavascript().contains("web_reloadPage"));

        // The page asks for another web page (fin_openWebView) and gets its reply.
        BridgeWebView.NativeSide page = (BridgeWebView.NativeSide) shadow.getJavascriptInterface("BridgeNative");
        page.send("fin_openWebView", "{\"url\":\"https://example.org/next\"}", "js1");
        idle(10);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("https://example.org/next", next.getStringExtra("EXTRA_URL"));
        assertTrue(shadow.getLastEvaluatedJavascript().contains("\"js1\""));

        // Without a url the handler answers with error 100.
        page.send("fin_openWebView", "", "js2");
        idle(10);
        assertTrue(shadow.getLastEvaluatedJavascript().contains("100"));

        // More -> copy puts the page's address on the clipboard.
        shadowOf(activity).clickMenuItem(R.id.more);
        GridView sheet = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), GridView.class);
        assertNotNull(sheet);
        int copy = -1;
        for (int i = 0; i < sheet.getAdapter().getCount(); i++) {
            if (activity.getString(R.string.copy).equals(((android.view.MenuItem) sheet.getAdapter().getItem(i)).getTitle().toString())) copy = i;
        }
        sheet.performItemClick(null, copy, copy);
        idle(10);
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(url, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    /** A page titled with an order number stays shown; a page titled as a server's 404 gives way to the error view. */
    @Test
    public void onlyAnErrorPagesTitleShowsTheErrorView() throws Exception {
        loggedIn("alice", "alice-pass");
        WebViewActivity activity = openPage(serverUrl() + "/page.html");
        BridgeWebView web = find(activity.getWindow().getDecorView(), BridgeWebView.class);
        shadowOf(web).getWebChromeClient().onReceivedTitle(web, "Order 5004");
        assertEquals(android.view.View.VISIBLE, web.getVisibility());
        shadowOf(web).getWebChromeClient().onReceivedTitle(web, "404 Not Found");
        assertEquals(android.view.View.GONE, web.getVisibility());
    }

    /** The page's prompt answers with the button the user taps, or with CANCEL when it is dismissed, not at once. */
    @Test
    public void thePromptAnswersWithTheUsersChoice() throws Exception {
        loggedIn("alice", "alice-pass");
        String url = serverUrl() + "/page.html";
        WebViewActivity activity = openPage(url);
        BridgeWebView web = find(activity.getWindow().getDecorView(), BridgeWebView.class);
        ShadowWebView shadow = shadowOf(web);
        shadow.getWebViewClient().onPageFinished(web, url);
        BridgeWebView.NativeSide page = (BridgeWebView.NativeSide) shadow.getJavascriptInterface("BridgeNative");

        String prompt = "{\"title\":\"Leave\",\"content\":\"Sure?\",\"showCancel\":true,\"showConfirm\":true}";
        page.send("fin_showPromptModal", prompt, "js1");
        idle(10);
        assertFalse(String.valueOf(shadow.getLastEvaluatedJavascript()).contains("\"js1\""));
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        idle(10);
        assertTrue(shadow.getLastEvaluatedJavascript().contains("\"js1\""));
        assertTrue(shadow.getLastEvaluatedJavascript().contains("CONFIRM"));

        page.send("fin_showPromptModal", prompt, "js2");
        idle(10);
        ShadowDialog.getLatestDialog().cancel();
        idle(10);
        assertTrue(shadow.getLastEvaluatedJavascript().contains("\"js2\""));
        assertTrue(shadow.getLastEvaluatedJavascript().contains("CANCEL"));
    }

    /** Opens the in-app web page at url as another screen of the app starts it. */
    private static WebViewActivity openPage(String url) {
        android.app.Activity caller = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        WebViewActivity.start(caller, url);
        return Robolectric.buildActivity(WebViewActivity.class, shadowOf(caller).getNextStartedActivity()).setup().get();
    }

    /** What the engine hands the chooser for a page's <input type=file accept=image/*>. */
    private static android.webkit.WebChromeClient.FileChooserParams imageChooser() {
        return new android.webkit.WebChromeClient.FileChooserParams() {
            @Override public int getMode() { return MODE_OPEN; }
            @Override public String[] getAcceptTypes() { return new String[] {"image/*"}; }
            @Override public boolean isCaptureEnabled() { return false; }
            @Override public CharSequence getTitle() { return null; }
            @Override public String getFilenameHint() { return null; }
            @Override public Intent createIntent() { return null; }
        };
    }

    /** Taps the item of the page's "more" sheet that has the given title. */
    private static void more(WebViewActivity activity, String title) {
        shadowOf(activity).clickMenuItem(R.id.more);
        GridView sheet = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), GridView.class);
        for (int i = 0; i < sheet.getAdapter().getCount(); i++) {
            if (title.equals(((android.view.MenuItem) sheet.getAdapter().getItem(i)).getTitle().toString())) {
                sheet.performItemClick(null, i, i);
                idle(10);
                return;
            }
        }
        throw new AssertionError("no item " + title);
    }

    /** The menu forwards the page with its preview, favourites it into the disk, reloads it, and adds or removes the web app. */
    @Test
    public void theMenuForwardsFavouritesReloadsAndAddsTheWebApp() throws Exception {
        loggedIn("alice", "alice-pass");
        String url = serverUrl() + "/wiki/index.html";
        android.app.Activity caller = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        WebViewActivity.start(caller, url, null, 0, null, true, "{\"appId\":\"web-wiki\",\"installed\":false}");
        WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class, shadowOf(caller).getNextStartedActivity()).setup().get();

        // Forward: the link's preview (knowledge/inputing) goes to the forward screen.
        more(activity, activity.getString(R.string.forward));
        await("the forward screen", () -> shadowOf(app).peekNextStartedActivity() != null);
        Intent forward = shadowOf(app).getNextStartedActivity();
        ForwardUrl sent = forward.getParcelableExtra("FORWARD_KEY_BASE_MODEL");
        assertEquals("127.0.0.1", sent.getTitle());
        assertEquals(url, sent.getUrl());

        // Favourite: the link, with its preview, is saved in alice's disk.
        more(activity, activity.getString(R.string.favorite));
        String token = ServiceFactory.getInstance().getSessionManager().getCurrentSession().getCredentials().accessToken;
        java.net.URL mine = new java.net.URL(serverUrl() + "/api/v1/netdisk/event/self?start=0&access_token=" + token);
        await("the page in the disk", () -> {
            try (java.io.InputStream in = mine.openStream()) {
                return new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8).contains("wiki/index.html");
            } catch (java.io.IOException e) {
                throw new java.io.UncheckedIOException(e);
            }
        });

        // Reload: the page's address is loaded again after the view left it.
        BridgeWebView web = find(activity.getWindow().getDecorView(), BridgeWebView.class);
        web.loadUrl("about:blank");
        more(activity, activity.getString(R.string.refresh));
        assertEquals(url, shadowOf(web).getLastLoadedUrl());

        // The web app: added to alice's apps (finstore/ownership/install), then removed again.
        more(activity, activity.getString(R.string.fc_add_to_my_web_app));
        await("the web app added", () -> "添加成功".equals(ShadowToast.getTextOfLatestToast()));
        more(activity, activity.getString(R.string.fc_cancel_add_to_my_web_app));
        await("the web app removed", () -> "已从我的网页应用中移除".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** A picker that comes back OK with nothing picked still answers the page's file input. */
    @Test
    public void aPickerReturningNothingAnswersThePage() throws Exception {
        loggedIn("alice", "alice-pass");
        WebViewActivity activity = openPage(serverUrl() + "/page.html");
        BridgeWebView web = find(activity.getWindow().getDecorView(), BridgeWebView.class);
        boolean[] answered = new boolean[1];
        shadowOf(web).getWebChromeClient().onShowFileChooser(web, value -> answered[0] = value == null, imageChooser());
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(chooser, android.app.Activity.RESULT_OK, null);
        assertTrue(answered[0]);
    }

    /** The page's file input gets the picked file back; a download asks first, then goes to the download manager. */
    @Test
    public void thePageUploadsAPickedFileAndDownloadsAfterAsking() throws Exception {
        loggedIn("alice", "alice-pass");
        WebViewActivity activity = openPage(serverUrl() + "/page.html");
        BridgeWebView web = find(activity.getWindow().getDecorView(), BridgeWebView.class);
        ShadowWebView shadow = shadowOf(web);

        // The engine asks for a file for the page's <input type=file>; the picked image goes back to the page.
        android.net.Uri[][] picked = new android.net.Uri[1][];
        assertTrue(shadow.getWebChromeClient().onShowFileChooser(web, value -> picked[0] = value, imageChooser()));
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        android.net.Uri image = android.net.Uri.parse("content://media/external/images/media/7");
        shadowOf(activity).receiveResult(chooser, android.app.Activity.RESULT_OK, new Intent().setData(image));
        assertEquals(image, picked[0][0]);

        // A download: the name is asked about, then the download manager gets it into Downloads.
        String file = serverUrl() + "/files/report.pdf";
        shadow.getDownloadListener().onDownloadStart(file, "agent", "attachment; filename=report.pdf", "application/pdf", 10);
        android.app.AlertDialog ask = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        click(ask.getButton(android.app.AlertDialog.BUTTON_POSITIVE));
        android.app.DownloadManager dm = (android.app.DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        org.robolectric.shadows.ShadowDownloadManager downloads = shadowOf(dm);
        assertEquals(1, downloads.getRequestCount());
        org.robolectric.shadows.ShadowDownloadManager.ShadowRequest request = shadowOf(downloads.getRequest(0));
        assertEquals(file, request.getUri().toString());
        assertEquals("report.pdf", request.getTitle().toString());
        assertTrue(request.getDestination().toString().endsWith("/Download/report.pdf"));
        assertEquals("已经开始下载，请在通知栏查看", ShadowToast.getTextOfLatestToast());
    }
}
