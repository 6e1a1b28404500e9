package com.syvonix.finochat.modules.common;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.syvonix.finochat.sdkcommon.R;
import com.syvonix.finochat.utils.MediaChooser;
import com.syvonix.finochatapp.AppStart;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** Scanning a QR code: an album picture decoded and its text parsed, and the invite rules on scanned room codes. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QrScanTest extends AppStart {

    private QrCodeScanActivity scanner() {
        shadowOf(app).grantPermissions(android.Manifest.permission.CAMERA, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        com.alibaba.android.arouter.launcher.ARouter.getInstance().navigation(com.syvonix.finochat.sdk.IChatUIManager.class)
                .scanQrCode(caller, true);
        return Robolectric.buildActivity(QrCodeScanActivity.class, shadowOf(caller).getNextStartedActivity()).setup().get();
    }

    private static File qrPicture(File dir, String text) throws Exception {
        BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200);
        Bitmap bitmap = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 200; x++) {
            for (int y = 0; y < 200; y++) bitmap.setPixel(x, y, m.get(x, y) ? Color.BLACK : Color.WHITE);
        }
        File file = new File(dir, "qr.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    @Test
    public void albumPictureIsDecodedAndPlainTextOpensTheTextViewer() throws Exception {
        loggedIn("alice", "alice-pass");
        QrCodeScanActivity scanner = scanner();
        File picture = qrPicture(app.getCacheDir(), "meet at noon");

        shadowOf(scanner).clickMenuItem(1);
        Intent pick = shadowOf(scanner).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(scanner).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        await("the text viewer", () -> shadowOf(scanner).peekNextStartedActivity() != null);

        Intent viewer = shadowOf(scanner).getNextStartedActivity();
        assertEquals(TextViewerActivity.class.getName(), viewer.getComponent().getClassName());
        // The scanner hands the text back to its caller and closes.
        assertEquals("meet at noon", shadowOf(scanner).getResultIntent().getStringExtra("SCAN_RESULT"));
        TextViewerActivity shown = Robolectric.buildActivity(TextViewerActivity.class, viewer).setup().get();
        assertEquals("meet at noon", ((TextView) shown.findViewById(R.id.text)).getText().toString());
    }

    private static String roomCode(String domain, Long expireTs, String senderId) {
        return "{\"version\":1,\"type\":\"roomAdding\",\"payload\":\"{\\\"roomId\\\":\\\"!r:localhost\\\","
                + (senderId == null ? "" : "\\\"senderId\\\":\\\"" + senderId + "\\\",")
                + (expireTs == null ? "" : "\\\"expireTs\\\":" + expireTs + ",")
                + "\\\"domain\\\":\\\"" + domain + "\\\"}\"}";
    }

    @Test
    public void roomInvitesAreCheckedForDomainExpiryAndSender() throws Exception {
        loggedIn("alice", "alice-pass");
        QrCodeScanActivity scanner = scanner();
        long later = System.currentTimeMillis() + 60_000;

        scanner.onScanQRCodeSuccess(roomCode("elsewhere.org", later, "@bob:localhost"));
        assertEquals("您没有权限加入此房间", ShadowToast.getTextOfLatestToast());
        scanner.onScanQRCodeSuccess(roomCode("127.0.0.1", System.currentTimeMillis() - 1, "@bob:localhost"));
        assertEquals("二维码已失效", ShadowToast.getTextOfLatestToast());
        scanner.onScanQRCodeSuccess(roomCode("127.0.0.1", later, null));
        assertEquals("邀请人Id无效", ShadowToast.getTextOfLatestToast());
    }

    /** A personal QR link, a user's code and a valid room invite open the person's profile or the channel's introduction. */
    @Test
    public void personalLinksUserCodesAndRoomInvitesOpenTheirScreens() throws Exception {
        loggedIn("alice", "alice-pass");
        QrCodeScanActivity scanner = scanner();
        String code = java.util.Base64.getUrlEncoder().withoutPadding().encodeToString("@bob:localhost".getBytes());
        scanner.onScanQRCodeSuccess(serverUrl() + "/r/" + code);
        await("bob's profile", () -> shadowOf(app).peekNextStartedActivity() != null);
        assertEquals("@bob:localhost", shadowOf(app).getNextStartedActivity().getStringExtra("userId"));

        scanner.onScanQRCodeSuccess(serverUrl() + "/r/nobody");
        await("the unknown user", () -> org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog() != null);

        scanner.onScanQRCodeSuccess("{\"version\":1,\"type\":\"userAdding\",\"payload\":\"{\\\"senderId\\\":\\\"@carol:localhost\\\"}\"}");
        assertEquals("@carol:localhost", shadowOf(app).getNextStartedActivity().getStringExtra("userId"));

        scanner.onScanQRCodeSuccess(roomCode("127.0.0.1", System.currentTimeMillis() + 60_000, "@bob:localhost"));
        Intent join = shadowOf(app).getNextStartedActivity();
        assertEquals("!r:localhost", join.getStringExtra("roomId"));
        assertEquals("@bob:localhost", join.getStringExtra("inviteUserId"));
    }
    /** The text viewer, as the scanner and the disk start it: a long press selects all; copy fills the clipboard, forward opens the forward screen with the text. */
    @Test
    public void theTextViewerCopiesAndForwardsTheText() throws Exception {
        loggedIn("alice", "alice-pass");
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        TextViewerActivity.Companion.start(caller, "meet at noon", false, null, null);
        TextViewerActivity viewer = Robolectric.buildActivity(TextViewerActivity.class, shadowOf(caller).getNextStartedActivity()).setup().get();
        TextView text = viewer.findViewById(R.id.text);
        for (String item : new String[] {viewer.getString(R.string.copy), viewer.getString(R.string.forward)}) {
            text.performLongClick();
            android.view.ViewGroup menu = (android.view.ViewGroup) shadowOf(app).getLatestPopupWindow().getContentView();
            for (int i = 0; i < menu.getChildCount(); i++) {
                if (item.equals(((TextView) menu.getChildAt(i)).getText().toString())) click(menu.getChildAt(i));
            }
        }
        android.content.ClipboardManager clipboard = (android.content.ClipboardManager) app.getSystemService(android.content.Context.CLIPBOARD_SERVICE);
        assertEquals("meet at noon", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        Intent forward = shadowOf(app).getNextStartedActivity();
        assertEquals(com.syvonix.finochat.finocontacts.contact.forward.view.ForwardActivity.class.getName(), forward.getComponent().getClassName());
        assertEquals("meet at noon", ((com.syvonix.finochat.model.forward.ForwardText) forward.getParcelableExtra("FORWARD_KEY_BASE_MODEL")).getText());
    }
}
