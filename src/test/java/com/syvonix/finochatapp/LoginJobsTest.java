package com.syvonix.finochatapp;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import java.util.concurrent.TimeUnit;

import com.syvonix.finochat.repository.account.RetailAccountHelper;
import com.syvonix.finochat.services.ServiceFactory;
import com.syvonix.finochat.widget.LoginItemView;
import com.syvonix.finochat.widget.RadioTab;
import com.syvonix.finochatapp.modules.login.ui.LoginActivity;
import com.syvonix.finochatapp.modules.login.ui.StaffLoginActivity;
import com.syvonix.finochatapp.modules.login.ui.TradingAccountLoginAcitivity;

import org.junit.Test;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Every login meets the licence check (code 10000), and each screen shows its refusal. */
public class LoginJobsTest extends AppStart {
    private static final String REFUSED = "appkey校验失败";

    @Test
    public void passwordLoginChecksItsFieldsThenIsRefused() throws Exception {
        // The button takes one tap in three seconds (its throttle runs on the computation scheduler).
        TestScheduler clock = new TestScheduler();
        RxJavaPlugins.setComputationSchedulerHandler(s -> clock);
        try {
            start("appType", "STAFF", "isFirstUse", false);
            LoginActivity login = launch(LoginActivity.class);
            View widget = login.findViewById(R.id.widget_login_psw);
            ((EditText) widget.findViewById(R.id.et_login_account)).setText("alice");
            click(widget.findViewById(R.id.btn_login));
            assertEquals("用户名或密码为空", ShadowToast.getTextOfLatestToast());

            clock.advanceTimeBy(3, TimeUnit.SECONDS);
            ((EditText) widget.findViewById(R.id.et_login_psw)).setText("alice-pass");
            click(widget.findViewById(R.id.btn_login));
            await("the refusal", () -> REFUSED.equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
            assertNull(shadowOf(app).getNextStartedActivity());
        } finally {
            RxJavaPlugins.reset();
        }
    }

    @Test
    public void smsCodeReachesTheServerAndTheSmsLoginIsRefused() throws Exception {
        start("appType", "STAFF", "isFirstUse", false);
        View widget = launch(LoginActivity.class).findViewById(R.id.widget_login_sms);
        // alice's number at the stand-in server (a number no account has gets no code).
        ((EditText) widget.findViewById(R.id.et_login_phone)).setText("13800000001");
        click(widget.findViewById(R.id.tv_get_verification));
        await("the code sent", () -> "验证码已发送".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));

        ((EditText) widget.findViewById(R.id.et_login_code)).setText("123456");
        click(widget.findViewById(R.id.btn_login));
        TextView error = widget.findViewById(R.id.tv_remind_error);
        assertEquals(REFUSED, error.getText().toString());
        assertEquals(View.VISIBLE, error.getVisibility());
    }

    @Test
    public void staffLoginIsRefusedInEachOfItsThreeModes() throws Exception {
        start("appType", "STAFF", "isFirstUse", false, "isSaas", true);
        StaffLoginActivity login = launch(StaffLoginActivity.class);
        ((CheckBox) login.findViewById(R.id.cb_agree)).setChecked(true);

        click(login.findViewById(R.id.tv_login_pwd));
        ((LoginItemView) login.findViewById(R.id.liv_account)).setContent("alice", false);
        ((EditText) login.findViewById(R.id.pwv_login).findViewById(R.id.et_password)).setText("alice-pass");
        assertRefused(login);

        click(login.findViewById(R.id.tv_login_code));
        ((LoginItemView) login.findViewById(R.id.liv_phone)).setContent("13800000000", false);
        ((LoginItemView) login.findViewById(R.id.liv_code)).setContent("123456", false);
        assertRefused(login);

        ((RadioTab) login.findViewById(R.id.rt_login)).select(1);
        idle(0);
        ((LoginItemView) login.findViewById(R.id.liv_id_code)).setContent("fino", false);
        ((LoginItemView) login.findViewById(R.id.liv_company_account)).setContent("alice", false);
        ((EditText) login.findViewById(R.id.pwv_company_login).findViewById(R.id.et_password)).setText("alice-pass");
        assertRefused(login);
    }

    private void assertRefused(StaffLoginActivity login) {
        ShadowToast.reset();
        click(login.findViewById(R.id.bt_login));
        await("the refusal", () -> REFUSED.equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void tradeLoginIsRefusedAndItsGuestFallbackToo() throws Exception {
        start("appType", "RETAIL");
        TradingAccountLoginAcitivity login = launch(TradingAccountLoginAcitivity.class);
        ((EditText) login.findViewById(R.id.login_username)).setText("alice");
        ((EditText) login.findViewById(R.id.login_password)).setText("alice-pass");
        click(login.findViewById(R.id.button_login));
        // The refused trade login falls back to the device login, refused as well: the screen stays.
        assertNull(shadowOf(app).getNextStartedActivity());
        assertFalse(login.isFinishing());
    }

    /** A trade login after a trade account's logout (the same level): its order is not moved to the new account. */
    @Test
    public void anOrderIsNotTransposedToAnAccountOfTheSameLevel() throws Exception {
        loggedIn("alice", "alice-pass");
        ServiceFactory.getInstance().getSessionManager().getCurrentSession().getCredentials().payload.put("level", 3.0);
        RetailAccountHelper.Companion.saveCache(null);
        try {
            assertFalse(RetailAccountHelper.Companion.isTranspose());
        } finally {
            RetailAccountHelper.Companion.setHomeServerConnectionConfigLogoutLast(null);
            RetailAccountHelper.Companion.setMxFileStoreLogoutLast(null);
        }
    }
}
