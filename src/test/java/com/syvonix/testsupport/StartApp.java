// The README's start command (test support, not one of the tests: its name is outside the test
// run's patterns, so only -Dtest=StartApp runs it). It starts the stand-in servers (stubs/server),
// points the app's "ext" preferences at them, launches the launcher activity of the manifest (or
// -Dstart.activity: an activity class or an ARouter path) under Robolectric with the app's own
// Application, follows the activities the app starts for -Dstart.seconds, prints the texts the
// screen shows and saves a PNG of it (-Dstart.png).
package com.syvonix.testsupport;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import stubserver.StubServer;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        StubServer server = StubServer.start(Integer.getInteger("start.port", 0));
        try {
            Map<String, Object> ext = new LinkedHashMap<>();
            ext.put("apiUrl", "http://127.0.0.1:" + server.port());
            for (String kv : System.getProperty("start.ext", "").split(",(?=\\w+=)")) {
                int eq = kv.indexOf('=');
                if (eq > 0) ext.put(kv.substring(0, eq).trim(), kv.substring(eq + 1).trim());
            }
            writePrefs("ext", ext);
            System.out.println("stand-in servers on http://127.0.0.1:" + server.port());

            // The device's free storage, which the SDK checks before it starts.
            org.robolectric.shadows.ShadowStatFs.registerStats(android.os.Environment.getDataDirectory(), 100_000, 100_000, 100_000);
            // The device's ANDROID_ID, as a phone has (Robolectric's device has none).
            android.provider.Settings.Secure.putString(null, android.provider.Settings.Secure.ANDROID_ID, "9e3f0c2a7b5d4e61");
            Application app = RuntimeEnvironment.getApplication();
            System.out.println("application " + app.getClass().getName());
            List<ActivityController<? extends Activity>> followed = new ArrayList<>();
            Activity activity = launch(app, first(app, System.getProperty("start.activity", "")), followed);
            long end = System.currentTimeMillis() + 1000L * Integer.getInteger("start.seconds", 6);
            while (System.currentTimeMillis() < end) {
                Thread.sleep(100);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                // A finished activity is destroyed, as the system does (its onDestroy cancels what it scheduled).
                for (ActivityController<? extends Activity> c : new ArrayList<>(followed)) {
                    if (c.get().isFinishing()) {
                        c.pause().stop().destroy();
                        followed.remove(c);
                    }
                }
                Intent next = shadowOf(app).getNextStartedActivity();
                if (next == null || next.getComponent() == null) continue;
                try {
                    activity = launch(app, next, followed);
                } catch (RuntimeException e) {
                    System.out.println("  failed: " + e); // the screen before it stays
                    e.printStackTrace(System.out);
                }
            }
            show(activity);
        } finally {
            server.stop();
        }
    }

    /** An ARouter path (/group/name), an activity class name, or the manifest's launcher activity. */
    private static Intent first(Application app, String target) {
        if (target.startsWith("/")) {
            ARouter.init(app);
            ARouter.getInstance().build(target).navigation(app);
            Intent routed = shadowOf(app).getNextStartedActivity();
            if (routed == null) throw new IllegalArgumentException("no activity route " + target);
            return routed;
        }
        if (!target.isEmpty()) return new Intent().setClassName(app, target);
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        if (launcher == null) throw new IllegalStateException("the manifest names no launcher activity; give -Dstart.activity");
        return launcher;
    }

    private static Activity launch(Application app, Intent intent, List<ActivityController<? extends Activity>> followed)
            throws ClassNotFoundException {
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        System.out.println("activity " + cls.getName());
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent);
        followed.add(controller);
        return controller.setup().get();
    }

    /** Writes a preferences file before the Application starts (it is created lazily, on first use). */
    static void writePrefs(String name, Map<String, Object> values) throws Exception {
        Path dir = RuntimeEnvironment.getTempDirectory()
                .createIfNotExists(com.syvonix.finochatapp.R.class.getPackage().getName() + "-dataDir").resolve("shared_prefs");
        Files.createDirectories(dir);
        StringBuilder xml = new StringBuilder("<?xml version='1.0' encoding='utf-8' standalone='yes' ?>\n<map>\n");
        for (Map.Entry<String, Object> e : values.entrySet()) {
            String v = String.valueOf(e.getValue());
            String key = e.getKey().replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;");
            if (v.equals("true") || v.equals("false")) {
                xml.append("  <boolean name=\"").append(key).append("\" value=\"").append(v).append("\" />\n");
            } else {
                xml.append("  <string name=\"").append(key).append("\">")
                        .append(v.replace("&", "&amp;").replace("<", "&lt;")).append("</string>\n");
            }
        }
        Files.write(dir.resolve(name + ".xml"), xml.append("</map>\n").toString().getBytes(StandardCharsets.UTF_8));
    }

    /** Prints the visible texts of the activity (and of a dialog or toast over it) and saves its PNG. */
    private static void show(Activity activity) throws Exception {
        System.out.println("screen " + activity.getClass().getName() + (activity.isFinishing() ? " (finishing)" : ""));
        View root = activity.getWindow().getDecorView();
        printTexts(root);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("dialog:");
            printTexts(dialog.getWindow().getDecorView());
        }
        if (ShadowToast.getTextOfLatestToast() != null) System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        File png = new File(System.getProperty("start.png", "target/start.png")).getAbsoluteFile();
        if (root.getWidth() > 0 && root.getHeight() > 0) {
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            png.getParentFile().mkdirs();
            try (OutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("png " + png);
        }
    }

    private static void printTexts(View v) {
        if (!v.isShown()) return;
        if (v instanceof TextView t) {
            CharSequence s = t.getText().length() > 0 ? t.getText() : t.getHint();
            if (s != null && s.length() > 0) System.out.println("  " + (t.getText().length() > 0 ? "" : "(hint) ") + s);
        }
        if (v instanceof ViewGroup g) {
            for (int i = 0; i < g.getChildCount(); i++) printTexts(g.getChildAt(i));
        }
    }
}
