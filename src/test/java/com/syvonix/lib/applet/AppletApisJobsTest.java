package com.syvonix.lib.applet;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import com.syvonix.finochatapp.AppStart;
import com.syvonix.lib.applet.client.FinAppClient;
import com.syvonix.lib.applet.client.FinAppConfig;
import com.syvonix.lib.applet.db.DbManager;
import com.syvonix.lib.applet.device.ActivityTracker;
import com.syvonix.lib.applet.interfaces.FinCallback;
import com.syvonix.lib.applet.ipc.FinAppAIDLService;
import com.syvonix.lib.applet.ipc.FinAppAidlRouter;
import com.syvonix.lib.applet.ipc.FinAppProcessPool;
import com.syvonix.lib.applet.main.FinAppDataSource;
import com.syvonix.lib.applet.main.FinAppHomeActivity;
import com.syvonix.lib.applet.main.FinAppSplashActivity;
import com.syvonix.lib.applet.modules.mediaviewer.MediaViewerActivity;
import com.syvonix.lib.applet.modules.mediaviewer.MediaViewerData;
import com.syvonix.lib.applet.page.view.webview.FinPageWebView;
import com.syvonix.lib.applet.page.view.webview.FinWebView;
import com.syvonix.lib.applet.page.view.webview.JsBridge;
import com.syvonix.lib.applet.sdk.api.IAppletApiManager;
import com.syvonix.lib.applet.utils.StorageUtil;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The applet's picture and video JS APIs, called by its script over the page bridge of a running applet. */
public class AppletApisJobsTest extends AppletRuntimeStart {

    /** The runtime behind its licence gate (the test holds the licence; no key passes it), an applet opened as the store opens it. */
    private FinAppHomeActivity openApplet(String appId) throws Exception {
        IAppletApiManager manager = licensedRuntime();
        manager.startApplet(app, appId);
        await("the applet's splash", () -> shadowOf(app).peekNextStartedActivity() != null);
        ActivityController<FinAppSplashActivity.AppSplash0> splash = Robolectric.buildActivity(
                FinAppSplashActivity.AppSplash0.class, shadowOf(app).getNextStartedActivity()).setup();
        await("the applet's home", () -> splash.get().isFinishing());
        splash.pause().stop().destroy();
        return Robolectric.buildActivity(FinAppHomeActivity.AppHome0.class, shadowOf(app).getNextStartedActivity()).setup().get();
    }

    private int calls;

    /** The applet's script calls a JS API over the page bridge; answers the prefix its answer will carry. */
    private String ask(FinAppHomeActivity home, String api, String params) {
        WebView service = home.getAppService().getWebView();
        JsBridge bridge = (JsBridge) shadowOf(service).getJavascriptInterface(FinWebView.JS_INTERFACE_NAME);
        idle(100);
        bridge.invokeHandler(api, params, String.valueOf(++calls));
        idle(10);
        return "javascript:FinChatJSBridge.invokeCallbackHandler(" + calls + ",";
    }

    /** The result the bridge handed back to the script for that call. */
    private static String answer(FinAppHomeActivity home, String prefix) {
        WebView service = home.getAppService().getWebView();
        await("the answer " + prefix, () -> String.valueOf(shadowOf(service).getLastEvaluatedJavascript()).startsWith(prefix));
        String js = shadowOf(service).getLastEvaluatedJavascript();
        return js.substring(prefix.length(), js.length() - 1);
    }

    private String callApi(FinAppHomeActivity home, String api, String params) {
        return answer(home, ask(home, api, params));
    }

    /** Taps the sheet's entry at that row (row 0 of a source sheet is the album). */
    private static void tapSheet(int row) {
        await("the source sheet", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog sheet = ShadowDialog.getLatestDialog();
        List<View> views = new ArrayList<>(List.of(sheet.getWindow().getDecorView()));
        for (int i = 0; i < views.size(); i++) {
            if (views.get(i) instanceof ListView) {
                ListView list = (ListView) views.get(i);
                list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
                idle(10);
                return;
            }
            if (views.get(i) instanceof ViewGroup) {
                for (int c = 0; c < ((ViewGroup) views.get(i)).getChildCount(); c++) {
                    views.add(((ViewGroup) views.get(i)).getChildAt(c));
                }
            }
        }
        throw new AssertionError("no list in the sheet");
    }

    /** The file behind a finfile:// path of the applet's answer. */
    private File tempFile(String answer, String key) throws Exception {
        String path = new JSONObject(answer).getString(key);
        assertTrue(path, path.startsWith("finfile://tmp_"));
        return new File(StorageUtil.getMiniAppTempDir(app, "app-notes"), path.substring("finfile://".length()));
    }

    private ContentValues lastInsert() {
        List<ShadowContentResolver.InsertStatement> inserts = shadowOf(app.getContentResolver()).getInsertStatements();
        return inserts.get(inserts.size() - 1).getContentValues();
    }

    @Test
    public void theImageApisChooseDescribeCompressPreviewAndSave() throws Exception {
        FinAppHomeActivity home = openApplet("app-notes");
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("png", "image/png");
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File photo = new File(app.getFilesDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        String chosen = ask(home, "chooseImage", "{\"count\":1,\"sourceType\":[\"album\",\"camera\"]}");
        tapSheet(0);
        org.robolectric.shadows.ShadowActivity.IntentForResult picker = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.intent.getAction());
        assertEquals("image/*", picker.intent.getType());
        shadowOf(home).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        String answer = answer(home, chosen);
        assertTrue(answer, answer.contains("chooseImage:ok"));
        String picked = new JSONObject(answer).getJSONArray("tempFilePaths").getString(0);
        File copy = tempFile("{\"p\":\"" + picked + "\"}", "p");
        assertEquals(photo.length(), copy.length());

        String info = callApi(home, "getImageInfo", "{\"src\":\"" + picked + "\"}");
        assertTrue(info, info.contains("\"width\":40") && info.contains("\"height\":20"));

        String compressed = callApi(home, "compressImage", "{\"src\":\"" + picked + "\",\"quality\":50}");
        assertTrue(compressed, compressed.contains("compressImage:ok") && tempFile(compressed, "tempFilePath").isFile());
        assertTrue(callApi(home, "compressImage", "{\"src\":\"finfile://../../x.png\"}").contains(":fail"));

        while (shadowOf(app).getNextStartedActivity() != null) ;
        ask(home, "previewImage", "{\"urls\":[\"finfile://tmp_other.png\",\"" + picked + "\"],\"current\":\"" + picked + "\"}");
        Intent viewer = started(MediaViewerActivity.class);
        assertEquals(1, viewer.getIntExtra(MediaViewerActivity.EXTRA_INDEX, -1));
        ArrayList<MediaViewerData> shown = viewer.getParcelableArrayListExtra(MediaViewerActivity.EXTRA_DATA);
        assertEquals(copy.getAbsolutePath(), shown.get(1).getUrl());

        String saved = callApi(home, "saveImageToPhotosAlbum", "{\"filePath\":\"" + picked + "\"}");
        assertTrue(saved, saved.contains("saveImageToPhotosAlbum:ok"));
        assertEquals("image/png", lastInsert().getAsString(MediaStore.MediaColumns.MIME_TYPE));
        assertTrue(callApi(home, "saveImageToPhotosAlbum", "{\"filePath\":\"finfile://tmp_none.png\"}").contains(":fail"));

        assertTrue(callApi(home, "onUserCaptureScreen", "{}").contains("onUserCaptureScreen:ok"));
    }

    @Test
    public void compressImageWithoutQualityDoesNotGiveTheLowestQuality() throws Exception {
        FinAppHomeActivity home = openApplet("app-notes");
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("jpg", "image/jpeg");
        Bitmap picture = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 64; x++) {
            for (int y = 0; y < 64; y++) {
                picture.setPixel(x, y, Color.rgb(x * 4, y * 4, x * y % 256));
            }
        }
        File photo = new File(StorageUtil.getMiniAppTempDir(app, "app-notes"), "photo.jpg");
        photo.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(photo)) {
            picture.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }

        long lowest = tempFile(callApi(home, "compressImage", "{\"src\":\"finfile://photo.jpg\",\"quality\":0}"), "tempFilePath").length();
        long plain = tempFile(callApi(home, "compressImage", "{\"src\":\"finfile://photo.jpg\"}"), "tempFilePath").length();
        assertTrue(plain + " bytes against " + lowest, plain > lowest);
    }

    @Test
    public void theVideoApisChoosePreviewAndSave() throws Exception {
        FinAppHomeActivity home = openApplet("app-notes");
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("mp4", "video/mp4");
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File clip = new File(app.getFilesDir(), "clip.mp4");
        java.nio.file.Files.write(clip.toPath(), new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'});
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(clip.getAbsolutePath()),
                MediaMetadataRetriever.METADATA_KEY_DURATION, "1500");
        ShadowMediaMetadataRetriever.addFrame(DataSource.toDataSource(clip.getAbsolutePath()), -1,
                Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888));

        String chosen = ask(home, "chooseVideo", "{\"sourceType\":[\"album\",\"camera\"]}");
        tapSheet(0);
        org.robolectric.shadows.ShadowActivity.IntentForResult picker = shadowOf(home).getNextStartedActivityForResult();
        assertEquals("video/*", picker.intent.getType());
        shadowOf(home).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(clip)));
        String answer = answer(home, chosen);
        assertTrue(answer, answer.contains("chooseVideo:ok") && answer.contains("\"duration\":1500")
                && answer.contains("\"width\":64") && answer.contains("\"height\":48"));
        assertTrue(tempFile(answer, "tempFilePath").isFile());
        assertTrue(tempFile(answer, "coverImagePath").isFile());
        String video = new JSONObject(answer).getString("tempFilePath");

        while (shadowOf(app).getNextStartedActivity() != null) ;
        ask(home, "previewVideo", "{\"url\":\"" + video + "\"}");
        ArrayList<MediaViewerData> shown = started(MediaViewerActivity.class).getParcelableArrayListExtra(MediaViewerActivity.EXTRA_DATA);
        assertEquals(2, shown.get(0).getType());
        assertEquals(tempFile(answer, "tempFilePath").getAbsolutePath(), shown.get(0).getUrl());

        String saved = callApi(home, "saveVideoToPhotosAlbum", "{\"filePath\":\"" + video + "\"}");
        assertTrue(saved, saved.contains("saveVideoToPhotosAlbum:ok"));
        assertEquals("video/mp4", lastInsert().getAsString(MediaStore.MediaColumns.MIME_TYPE));
    }

    @Test
    public void chooseVideosSheetCancelledAnswersCancel() throws Exception {
        FinAppHomeActivity home = openApplet("app-notes");
        String chosen = ask(home, "chooseVideo", "{\"sourceType\":[\"album\",\"camera\"]}");
        tapSheet(2);
        String answer = answer(home, chosen);
        assertTrue(answer, answer.contains("chooseVideo:cancel"));
    }

    @Test
    public void anActionSheetWithAnEmptyEntryReportsTheTappedRow() throws Exception {
        FinAppHomeActivity home = openApplet("app-notes");
        String asked = ask(home, "showActionSheet", "{\"itemList\":[\"Edit\",\"\",\"Delete\"]}");
        tapSheet(1);
        String answer = answer(home, asked);
        assertTrue(answer, answer.contains("showActionSheet:ok") && answer.contains("\"tapIndex\":2"));
    }

    @Test
    public void thePhoneCallAndModalApisAnswer() throws Exception {
        FinAppHomeActivity home = openApplet("app-notes");
        assertTrue(callApi(home, "makePhoneCall", "{\"phoneNumber\":\"10086\"}").contains("makePhoneCall:ok"));
        Intent dial = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:10086", dial.getDataString());
        assertTrue(callApi(home, "makePhoneCall", "{}").contains("makePhoneCall:fail"));

        String asked = ask(home, "showModal", "{\"title\":\"Delete?\",\"content\":\"The note goes.\",\"confirmText\":\"Yes\"}");
        await("the modal", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        List<View> views = new ArrayList<>(List.of(ShadowDialog.getLatestDialog().getWindow().getDecorView()));
        for (int i = 0; i < views.size(); i++) {
            if (views.get(i) instanceof android.widget.TextView && "Yes".contentEquals(((android.widget.TextView) views.get(i)).getText())) {
                views.get(i).performClick();
                break;
            }
            if (views.get(i) instanceof ViewGroup) {
                for (int c = 0; c < ((ViewGroup) views.get(i)).getChildCount(); c++) {
                    views.add(((ViewGroup) views.get(i)).getChildAt(c));
                }
            }
        }
        String answer = answer(home, asked);
        assertTrue(answer, answer.contains("showModal:ok") && answer.contains("\"confirm\":true"));
    }

    @Test
    public void theLocationApiAnswersWhereTheDeviceIs() throws Exception {
        FinAppHomeActivity home = openApplet("app-notes");
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        android.location.LocationManager locations = (android.location.LocationManager) app.getSystemService(android.content.Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(android.location.LocationManager.GPS_PROVIDER, true);
        shadowOf(locations).setProviderEnabled(android.location.LocationManager.NETWORK_PROVIDER, true);
        android.location.Location here = new android.location.Location(android.location.LocationManager.GPS_PROVIDER);
        here.setLatitude(31.23);
        here.setLongitude(121.47);
        here.setTime(System.currentTimeMillis());
        shadowOf(locations).simulateLocation(here);
        String asked = ask(home, "getLocation", "{}");
        shadowOf(locations).simulateLocation(here);
        String answer = answer(home, asked);
        assertTrue(answer, answer.contains("getLocation:ok"));
        // The device's position, in the map's coordinates (a few hundred metres off).
        assertEquals(31.23, new JSONObject(answer).getDouble("latitude"), 0.01);
        assertEquals(121.47, new JSONObject(answer).getDouble("longitude"), 0.01);
    }

    /** The applet's requests go out to the domains its release allows, and their answers come back; another domain is refused. */
    @Test
    public void theRequestApiReachesOnlyTheAppletsDomains() throws Exception {
        FinAppHomeActivity home = openApplet("app-notes");
        String answer = callApi(home, "request", "{\"url\":\"" + serverUrl() + "/api/v1/runtime/latest-basic-pack?sdkVer=2&sdkPlat=android\"}");
        assertTrue(answer, answer.contains("request:ok") && answer.contains("framework-1.0.0"));
        answer = callApi(home, "request", "{\"url\":\"http://example.org/\"}");
        assertTrue(answer, answer.contains("request:fail"));
    }

    /** A HEAD request asks whether a name is taken: its answer comes back with the status. */
    @Test
    public void aHeadRequestAnswersWithTheStatus() throws Exception {
        FinAppHomeActivity home = openApplet("app-notes");
        String answer = callApi(home, "request", "{\"url\":\"" + serverUrl() + "/api/v1/fdc/register/user_id/alice\",\"method\":\"HEAD\"}");
        assertTrue(answer, answer.contains("request:ok") && answer.contains("\"statusCode\":200"));
    }

    /** The connection drops while the answer's body comes in: the request fails, as one that never connects does. */
    @Test
    public void aRequestWhoseAnswerBreaksOffFails() throws Exception {
        FinAppHomeActivity home = openApplet("app-notes");
        String url = serverUrl() + "/notes";
        int port = server.port();
        server.stop();
        try (java.net.ServerSocket cut = new java.net.ServerSocket(port, 50, java.net.InetAddress.getByName("127.0.0.1"))) {
            new Thread(() -> {
                try {
                    while (true) {
                        try (java.net.Socket s = cut.accept()) {
                            java.io.BufferedReader in = new java.io.BufferedReader(new java.io.InputStreamReader(s.getInputStream()));
                            while (!in.readLine().isEmpty()) ;
                            s.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 100\r\n\r\n{\"notes\":".getBytes());
                        }
                    }
                } catch (Exception closed) {
                }
            }).start();
            String answer = callApi(home, "request", "{\"url\":\"" + url + "\"}");
            assertTrue(answer, answer.contains("request:fail"));
        }
    }

    /** The page shows an input aligned right, then updates it to "left": its text starts at the left again. */
    @Test
    public void anInputRealignedToTheLeftShowsItsTextFromTheStart() throws Exception {
        FinAppHomeActivity home = openApplet("app-notes");
        FinPageWebView page = find(home.getPageView(), FinPageWebView.class);
        JsBridge bridge = (JsBridge) shadowOf(page).getJavascriptInterface(FinWebView.JS_INTERFACE_NAME);
        String style = "{\"width\":300,\"height\":40,\"left\":10,\"top\":100,\"fontFamily\":\"\",\"fontSize\":16,\"fontWeight\":\"normal\","
                + "\"color\":\"#000000\",\"backgroundColor\":\"#ffffff\",\"marginBottom\":0,\"textAlign\":\"%s\"}";
        idle(100);
        bridge.invokeHandler("showKeyboard", "{\"type\":\"text\",\"maxLength\":140,\"placeholder\":\"Title\",\"placeholderStyle\":{\"fontSize\":14,"
                + "\"fontWeight\":\"normal\",\"color\":\"#999999\"},\"confirmType\":\"done\",\"adjustPosition\":true,\"defaultValue\":\"Notes\","
                + "\"cursor\":5,\"style\":" + String.format(style, "right") + "}", "1");
        String prefix = "javascript:FinChatJSBridge.invokeCallbackHandler(1,";
        await("the input shown", () -> String.valueOf(shadowOf(page).getLastEvaluatedJavascript()).startsWith(prefix));
        String shown = shadowOf(page).getLastEvaluatedJavascript();
        long inputId = new JSONObject(shown.substring(prefix.length(), shown.length() - 1)).getLong("inputId");

        bridge.invokeHandler("updateInput", "{\"inputId\":" + inputId + ",\"style\":" + String.format(style, "left") + "}", "2");
        idle(10);
        EditText input = find(home.getPageView().findViewById(R.id.fl_input), EditText.class);
        assertEquals(Gravity.START | Gravity.CENTER_VERTICAL, input.getGravity());
    }
}
