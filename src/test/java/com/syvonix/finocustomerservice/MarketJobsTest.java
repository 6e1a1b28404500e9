package com.syvonix.finocustomerservice;

import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.android.arouter.launcher.ARouter;
import com.syvonix.finochatapp.AppStart;
import com.syvonix.finocustomerservice.mine.MyQrCodeActivity;
import com.syvonix.finocustomerservice.mine.PersonalDetailActivity;
import com.syvonix.finocustomerserviceapi.ConsultService;
import com.syvonix.lib.applet.Answers;
import com.syvonix.lib.applet.client.FinAppClient;
import com.syvonix.lib.applet.interfaces.IApi;
import com.syvonix.finocustomerservice.poster.MakePosterActivity;
import com.syvonix.finocustomerservice.poster.PosterActivity;
import com.syvonix.finocustomerservice.poster.ProductsActivity;
import com.syvonix.finocustomerservice.poster.SharePosterActivity;
import com.syvonix.finocustomerservice.wallet.RankActivity;
import com.syvonix.finocustomerservice.wallet.WalletActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The market jobs of a staff member: posters, the points wallet and ranking, the applet extension APIs (the discover feed: BenchJobsTest). */
public class MarketJobsTest extends AppStart {

    private String tokenOf(String user) throws Exception {
        String login = send("POST", "/_matrix/client/r0/login", null,
                "{\"type\":\"m.login.password\",\"user\":\"" + user + "\",\"password\":\"" + user + "-pass\"}");
        return login.replaceAll(".*\"access_token\":\"([^\"]+)\".*", "$1");
    }

    /** alice's app started with the integrator's IM share applet in its settings, as a host app gives it: the posters' and cards' codes open it. */
    private void loggedInWithImShareApplet() throws Exception {
        loggedIn("alice", "alice-pass",
                "shareAppletParams", "{\"im\":{\"shareType\":\"SWAN_IM\",\"path\":\"/pages/studio/index\",\"title\":\"顾问专区\"}}");
    }

    @Test
    public void theWalletRanksStaffByTheirForwards() throws Exception {
        String bob = tokenOf("bob");
        send("POST", "/api/v1/adviserZone/forward/articles/article1/trans", bob, "{}");
        send("POST", "/api/v1/adviserZone/forward/articles/article2/trans", bob, "{}");
        send("POST", "/api/v1/adviserZone/forward/articles/article1/trans", tokenOf("alice"), "{}");
        loggedIn("alice", "alice-pass");

        WalletActivity wallet = launch(WalletActivity.class);
        TextView rank = wallet.findViewById(R.id.tv_perf_rank);
        await("alice's rank", () -> "2".equals(rank.getText().toString()));
        click(wallet.findViewById(R.id.fl_rank));
        Intent ranking = started(RankActivity.class);
        RankActivity ranks = Robolectric.buildActivity(RankActivity.class, ranking).setup().get();
        RecyclerView list = ranks.findViewById(R.id.rv_rank);
        await("the ranking", () -> list.getAdapter().getItemCount() == 3 && list.getChildCount() >= 1);
        // Bob (two forwards) heads the ranking, ahead of the seed's first user.
        assertEquals("Bob", ((TextView) list.getChildAt(0).findViewById(R.id.tv_name)).getText().toString());
    }

    @Test
    public void aStaffMemberWithoutPointsHasNoRank() throws Exception {
        loggedIn("alice", "alice-pass");
        WalletActivity wallet = launch(WalletActivity.class);
        TextView rank = wallet.findViewById(R.id.tv_perf_rank);
        await("alice's points", () -> "0".equals(((TextView) wallet.findViewById(R.id.tv_integral)).getText().toString()));
        assertEquals("--", rank.getText().toString());
    }

    /** A tap on the rank while the points could not be loaded (the server is out of reach) leaves the wallet as it is. */
    @Test
    public void aTapOnTheRankBeforeThePointsLoadedIsIgnored() throws Exception {
        loggedIn("alice", "alice-pass");
        server.stop();
        WalletActivity wallet = launch(WalletActivity.class);
        click(wallet.findViewById(R.id.fl_rank));
        assertEquals(null, shadowOf(app).getNextStartedActivity());
    }

    /** A morning poster of the word made from the first type's top template (it needs no product); answers the share screen's start. */
    private Intent morningPoster(String word) {
        ARouter.getInstance().build("/finocustomerservice/posterActivity").navigation(app);
        PosterActivity posters = Robolectric.buildActivity(PosterActivity.class, started(PosterActivity.class)).setup().get();
        ViewPager pager = posters.findViewById(R.id.viewPager);
        await("the poster types", () -> pager.getAdapter() != null && pager.getAdapter().getCount() == 4);
        assertEquals("早安海报", pager.getAdapter().getPageTitle(0).toString());
        Fragment first = posters.getSupportFragmentManager().getFragments().get(0);
        await("the first type's templates", () -> first.getView() != null
                && ((RecyclerView) first.getView().findViewById(R.id.rv_poster)).getChildCount() == 2);
        View top = ((RecyclerView) first.getView().findViewById(R.id.rv_poster)).getChildAt(0);
        assertEquals(View.VISIBLE, top.findViewById(R.id.iv_new).getVisibility());

        // A morning poster needs no product: a word is enough.
        click(top.findViewById(R.id.iv_poster));
        MakePosterActivity make = Robolectric.buildActivity(MakePosterActivity.class, started(MakePosterActivity.class)).setup().get();
        Button makeIt = make.findViewById(R.id.bt_make_poster);
        await("the make button", makeIt::isEnabled);
        ((EditText) make.findViewById(R.id.et_referral_word)).setText(word);
        click(makeIt);
        Intent[] share = new Intent[1];
        await("the share screen", () -> (share[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(SharePosterActivity.class.getName(), share[0].getComponent().getClassName());
        return share[0];
    }

    @Test
    public void aPosterIsMadeFromATypesTemplateAndOpensToShare() throws Exception {
        loggedInWithImShareApplet();
        Intent share = morningPoster("早安，新的一周");
        assertEquals("早安，新的一周", share.getStringExtra("EXTRA_WORD"));
        assertEquals("Alice", share.getStringExtra("EXTRA_NAME"));
        assertTrue(share.getStringExtra("EXTRA_URL").contains("/wechat-service/wxa/qrcode/share?type=SWAN_IM&senseId=sense1&"));
        SharePosterActivity shown = Robolectric.buildActivity(SharePosterActivity.class, share).setup().get();
        ViewPager made = shown.findViewById(R.id.vp_poster);
        await("the type's templates to page through", () -> made.getAdapter() != null && made.getAdapter().getCount() == 2);

        // The poster is drawn on the template's background (fetched from the stand-in), then shared and saved.
        await("the shown page's drawn poster", () -> {
            Fragment page = shown.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.vp_poster + ":" + made.getCurrentItem());
            return page != null && page.getView() != null && ((ImageView) page.getView().findViewById(R.id.iv_raw)).getDrawable() != null;
        });
        click(shown.findViewById(R.id.iv_wechat_friends));
        // No WeChat on the device: its SDK says so.
        assertEquals(app.getString(com.syvonix.finowechatshare.R.string.fino_share_wechat_not_installed), ShadowToast.getTextOfLatestToast());
        shadowOf(app).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        click(shown.findViewById(R.id.iv_save_to_album));
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        File[] saved = new File(android.os.Environment.getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_DCIM), "Camera").listFiles();
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName().endsWith(".jpg") && saved[0].length() > 0);
    }

    /** Save tapped while the poster's templates are still on their way (none yet): nothing is saved, and no crash. */
    @Test
    public void savingAPosterBeforeItsTemplatesComeSavesNothing() throws Exception {
        loggedIn("alice", "alice-pass");
        // Shown and tapped before the main thread has handled the templates' reply.
        SharePosterActivity shown = Robolectric.buildActivity(SharePosterActivity.class, morningPoster("早安")).create().start().resume().get();
        shadowOf(app).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        click(shown.findViewById(R.id.iv_save_to_album));
        File[] saved = new File(android.os.Environment.getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_DCIM), "Camera").listFiles();
        assertTrue(saved == null || saved.length == 0);
    }

    /** A product poster: its product is picked from the served products, which lets the poster be made. */
    @Test
    public void aProductPosterTakesAProductPickedFromTheList() throws Exception {
        loggedIn("alice", "alice-pass");
        ARouter.getInstance().build("/finocustomerservice/posterActivity").navigation(app);
        PosterActivity posters = Robolectric.buildActivity(PosterActivity.class, started(PosterActivity.class)).setup().get();
        ViewPager pager = posters.findViewById(R.id.viewPager);
        await("the poster types", () -> pager.getAdapter() != null && pager.getAdapter().getCount() == 4);
        assertEquals("产品海报", pager.getAdapter().getPageTitle(2).toString());
        pager.setCurrentItem(2);
        Fragment[] product = new Fragment[1];
        await("the product templates", () -> {
            for (Fragment f : posters.getSupportFragmentManager().getFragments()) {
                if (f.getArguments() != null && f.getArguments().getInt("EXTRA_POSTER_TYPE_ID", -1) == 0 && f.getView() != null
                        && ((RecyclerView) f.getView().findViewById(R.id.rv_poster)).getChildCount() == 2) product[0] = f;
            }
            return product[0] != null;
        });
        click(((RecyclerView) product[0].getView().findViewById(R.id.rv_poster)).getChildAt(0).findViewById(R.id.iv_poster));
        MakePosterActivity make = Robolectric.buildActivity(MakePosterActivity.class, started(MakePosterActivity.class)).setup().get();
        Button makeIt = make.findViewById(R.id.bt_make_poster);
        assertFalse(makeIt.isEnabled());

        click(make.findViewById(R.id.rl_choose_item));
        org.robolectric.shadows.ShadowActivity.IntentForResult pick = shadowOf(make).getNextStartedActivityForResult();
        assertEquals(ProductsActivity.class.getName(), pick.intent.getComponent().getClassName());
        ProductsActivity products = Robolectric.buildActivity(ProductsActivity.class, pick.intent).setup().get();
        await("the products", () -> products.findViewById(R.id.rv_product) != null
                && ((RecyclerView) products.findViewById(R.id.rv_product)).getChildCount() > 0
                && ((RecyclerView) products.findViewById(R.id.rv_product)).getAdapter().getItemCount() == 2);
        click(((RecyclerView) products.findViewById(R.id.rv_product)).getChildAt(0));
        assertTrue(products.isFinishing());
        shadowOf(make).receiveResult(pick.intent, shadowOf(products).getResultCode(), shadowOf(products).getResultIntent());
        assertEquals("稳健增长混合", ((TextView) make.findViewById(R.id.tv_product)).getText().toString());
        await("the make button", makeIt::isEnabled);
    }

    /** My QR code (the me tab's row): the studio card carries the mini program's code of a sense id the server keeps, and is shared to WeChat's moments. */
    @Test
    public void myQrCodeShowsTheStudioCardWithItsCodeAndSharesIt() throws Exception {
        loggedInWithImShareApplet();
        MyQrCodeActivity qr = myQrCode();
        // The screen's loading dialog closes once the share poster (the image a share sends) is made;
        // the code then takes the layout's placeholder's place.
        android.app.Dialog loading = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        ImageView code = qr.findViewById(R.id.iv_qr_code);
        android.graphics.drawable.Drawable.ConstantState placeholder = qr.getResources().getDrawable(R.drawable.csstaff_placeholder, null).getConstantState();
        await("the share poster", () -> !loading.isShowing());
        await("the card's code", () -> code.getDrawable() != null && code.getDrawable().getConstantState() != placeholder);
        await("alice's name on the card", () -> "Alice".equals(((TextView) qr.findViewById(R.id.tv_name)).getText().toString()));

        await("the share sheet", () -> {
            if (qr.getSupportFragmentManager().findFragmentByTag("wechat") == null) click(qr.findViewById(R.id.bt_share));
            return qr.getSupportFragmentManager().findFragmentByTag("wechat") != null;
        });
        androidx.fragment.app.DialogFragment sheet = (androidx.fragment.app.DialogFragment) qr.getSupportFragmentManager().findFragmentByTag("wechat");
        click(sheet.getDialog().findViewById(R.id.rl_wechat_circle));
        // No WeChat on the device: its SDK says so.
        String notInstalled = app.getString(com.syvonix.finowechatshare.R.string.fino_share_wechat_not_installed);
        await("WeChat's absence told", () -> notInstalled.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The code's link that my QR code hands on with its share events carries no session token. */
    @Test
    public void myQrCodesShareLinkCarriesNoSessionToken() throws Exception {
        loggedInWithImShareApplet();
        MyQrCodeActivity qr = myQrCode();
        await("the code's link", () -> !((String) org.robolectric.util.ReflectionHelpers.getField(qr, "qrUrl")).isEmpty());
        String link = org.robolectric.util.ReflectionHelpers.getField(qr, "qrUrl");
        assertFalse(link, link.contains("jwt"));
    }

    /** My QR code, opened from the me tab's row. */
    private MyQrCodeActivity myQrCode() {
        Fragment me = (Fragment) ARouter.getInstance().build("/finocustomerservice/employeeFragment").navigation();
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, me).commitNow();
        click(host.findViewById(R.id.ll_mine_qrcode));
        return Robolectric.buildActivity(MyQrCodeActivity.class, started(MyQrCodeActivity.class)).setup().get();
    }

    /** Without the integrator's IM share applet there is no share poster to make: the card shows, and its loading dialog closes. */
    @Test
    public void myQrCodeWithoutAShareAppletClosesItsLoadingDialog() throws Exception {
        loggedIn("alice", "alice-pass");
        MyQrCodeActivity qr = myQrCode();
        android.app.Dialog loading = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        await("alice's name on the card", () -> "Alice".equals(((TextView) qr.findViewById(R.id.tv_name)).getText().toString()));
        assertFalse("the loading dialog still shows", loading.isShowing());
    }

    /** The applet extension APIs customer service registers: the personal card, saving an image, drawing a template. */
    @Test
    public void theAppletsOpenTheCardSaveAnImageAndDrawATemplate() throws Exception {
        loggedIn("alice", "alice-pass");
        // Customer service registers its APIs when it is first had, as its callers have it.
        ARouter.getInstance().navigation(ConsultService.class);
        Map<String, IApi> apis = FinAppClient.INSTANCE.getExtensionApiManager().getRegisteredApis();

        // The host's part: the upload service the card's screen binds runs, as on a device.
        com.syvonix.finochat.repository.upload.FileUploadService uploads =
                Robolectric.setupService(com.syvonix.finochat.repository.upload.FileUploadService.class);
        Intent bind = new Intent(app, com.syvonix.finochat.repository.upload.FileUploadService.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new android.content.ComponentName(app, com.syvonix.finochat.repository.upload.FileUploadService.class), uploads.onBind(bind));
        Answers card = new Answers();
        apis.get("openPersonalCard").invoke("openPersonalCard", new JSONObject(), card);
        ActivityController<PersonalDetailActivity> detail =
                Robolectric.buildActivity(PersonalDetailActivity.class, started(PersonalDetailActivity.class)).setup();
        detail.pause().stop().destroy();
        await("the card's answer", () -> !card.got.isEmpty());
        assertTrue(card.got.toString(), card.got.get(0).startsWith("ok {\"modified\":"));

        Bitmap dot = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        dot.compress(Bitmap.CompressFormat.PNG, 100, png);
        Answers saved = new Answers();
        apis.get("swan_saveImageToPhotosAlbum").invoke("swan_saveImageToPhotosAlbum", new JSONObject()
                .put("image", "data:image/png;base64," + Base64.encodeToString(png.toByteArray(), Base64.NO_WRAP)), saved);
        assertEquals(List.of("ok {}"), saved.got);

        File avatar = new File(app.getCacheDir(), "avatar.png");
        Files.write(avatar.toPath(), png.toByteArray());
        Answers drawn = new Answers();
        apis.get("drawTemplateImage").invoke("drawTemplateImage", new JSONObject().put("template", "TEXT_TWEET")
                .put("data", new JSONObject().put("avatar", avatar.getPath()).put("name", "alice").put("time", "09:00")
                        .put("text", "早安").put("appletName", "顾问专区")), drawn);
        await("the drawn template", () -> !drawn.got.isEmpty());
        assertTrue(drawn.got.get(0), drawn.got.get(0).startsWith("ok ")
                && new JSONObject(drawn.got.get(0).substring(3)).getString("path").startsWith("finfile://tmp_"));
    }
}
