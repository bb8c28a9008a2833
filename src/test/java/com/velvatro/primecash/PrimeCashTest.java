package com.velvatro.primecash;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.TextView;

import com.velvatro.utils.Constant;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.FileInputStream;
import java.io.InputStream;
import java.net.ServerSocket;
import java.security.KeyStore;
import java.time.Duration;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import api.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

// The app's jobs through its own screens, against the API stand-in, which gets the HTTPS requests for the server's host.
// The JDK's own TLS runs both ends: Conscrypt, once installed, breaks it in the same JVM.
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class PrimeCashTest {
    private static ApiServer server;
    private static int users;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new ApiServer(0);
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(server.port()));
        // The device trusts the stand-in's certificate, as it trusts the real server's.
        KeyStore trusted = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(server.trustStore().toFile())) {
            trusted.load(in, ApiServer.PASSWORD.toCharArray());
        }
        TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trust.init(trusted);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(null, trust.getTrustManagers(), null);
        HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());
    }

    @AfterClass
    public static void stopServer() throws Exception {
        server.stop();
    }

    @Before
    public void resetConstants() {
        Constant.itemUser = null;
        Constant.isLoadTask = false;
        Constant.adCount = 0;
        Constant.adImpressionCount = Constant.adClickCount = Constant.adVideoCount = 0;
        // Animations off, as a device can set them: else the progress bar's frames move the clock past the ad timers.
        ValueAnimator.setDurationScale(0f);
    }

    @Test
    public void registerRefusesBadFormsBeforeAnyCallThenMakesAccount() throws Exception {
        RegisterActivity register = next(launch(), R.id.button_login_register, RegisterActivity.class).get();
        String mobile = String.valueOf(9000000000L + ++users);
        fill(register, R.id.et_regis_mobile, mobile, R.id.et_regis_pass, "secret", R.id.et_regis_cpass, "secret");
        assertEquals("Please enter Username", toastAfterClick(register, R.id.button_submit));
        fill(register, R.id.et_regis_username, "Asha", R.id.et_regis_cpass, "other");
        assertEquals("Password and Confirm password not matched", toastAfterClick(register, R.id.button_submit));

        submit(register, mobile, "");
        assertTrue(register.isFinishing());
    }

    @Test
    public void logInSetsUserAndOpensMainOrShowsServerError() throws Exception {
        String mobile = register("");
        LoginActivity login = launch();
        fill(login, R.id.et_login_mobile, mobile);
        assertEquals("Please enter Password", toastAfterClick(login, R.id.button_login));
        fill(login, R.id.et_login_pass, "wrong");
        assertEquals("Wrong mobile number or password", toastAfterClick(login, R.id.button_login));
        assertNull(shadowOf(login).getNextStartedActivity());

        logIn(mobile);
        assertEquals(mobile, Constant.itemUser.getMobile());
        assertEquals("user" + mobile, Constant.itemUser.getName());
    }

    @Test
    public void earnByAdsOverOneRoundThenSeeEarnings() throws Exception {
        ActivityController<MainActivity> main = logIn(register(""));

        ActivityController<AdActivity> ad = startAd(main);
        assertEquals("Please wait 25 second to earn", text(ad.get(), R.id.tv_ad));
        Dialog before = ShadowDialog.getLatestDialog();
        idleFor(24);
        assertSame(before, ShadowDialog.getLatestDialog());
        idleFor(1);
        credited(ad, main);

        ad = startAd(main);
        assertEquals("Click any one to earn and watch ad for 30 seconds to earn", text(ad.get(), R.id.tv_ad));
        leaveByAd(ad, 10);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        leaveByAd(ad, 30);
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        ad.pause().resume(); // coming back once more credits no second click
        credited(ad, main);

        ad = startAd(main);
        assertEquals("Watch full video", text(ad.get(), R.id.tv_ad));
        assertEquals(0, Constant.adCount);
        credited(ad, main);

        main.get().findViewById(R.id.button_main_earning).performClick();
        assertEquals("Rs. 0.55", shownText(main.get(), R.id.tv_earning_balance));
        assertEquals("1", text(main.get(), R.id.tv_earning_impression));
        assertEquals("1", text(main.get(), R.id.tv_earning_click));
        assertEquals("1", text(main.get(), R.id.tv_earning_install));
        ad = startAd(main);
        assertEquals("Please wait 25 second to earn", text(ad.get(), R.id.tv_ad));
        // Offline when the timer ends: nothing is credited, so no success is shown.
        shadowOf(ad.get().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        idleFor(25);
        assertEquals("Please connect to internet and try again", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    // The server can't be reached: the two tabs left before their requests end stay quiet, the open one shows the error.
    @Test
    public void tabsLeftBeforeTheirRequestsFailDoNotCrash() throws Exception {
        MainActivity main = logIn(register("")).get();
        String port = System.getProperty("https.proxyPort");
        ServerSocket closed = new ServerSocket(0);
        closed.close();
        System.setProperty("https.proxyPort", String.valueOf(closed.getLocalPort()));
        try {
            int shown = ShadowToast.shownToastCount();
            main.findViewById(R.id.button_main_earning).performClick();
            main.findViewById(R.id.button_main_paytm).performClick();
            main.findViewById(R.id.button_main_earning).performClick();
            waitFor(() -> ShadowToast.shownToastCount() > shown);
        } finally {
            System.setProperty("https.proxyPort", port);
        }
    }

    @Test
    public void referralCountsOnReferrersEarnings() throws Exception {
        String mobile = register("");
        logIn(mobile);
        register(Constant.itemUser.getReferalID());

        MainActivity main = logIn(mobile).get();
        assertEquals("1", shownText(main, R.id.tv_earning_ref));
        assertEquals("Rs. 0", text(main, R.id.tv_earning_balance));
    }

    @Test
    public void payoutToPaytmAndFreechargeTakesFromBalance() throws Exception {
        ActivityController<MainActivity> main = logIn(register(""));
        ActivityController<AdActivity> ad = startAd(main);
        idleFor(25);
        credited(ad, main);

        MainActivity activity = main.get();
        activity.findViewById(R.id.button_main_paytm).performClick();
        assertEquals("Rs. 0.05", shownText(activity, R.id.tv_paytm_balance));
        fill(activity, R.id.et_paytm_amount, "0.02");
        assertEquals("Please enter mobile number", toastAfterClick(activity, R.id.button_paytm));
        fill(activity, R.id.et_paytm_mobile, "9876543210", R.id.et_paytm_amount, "");
        assertEquals("Please enter amount", toastAfterClick(activity, R.id.button_freecharge));
        fill(activity, R.id.et_paytm_amount, "1");
        assertEquals("Insufficient balance", toastAfterClick(activity, R.id.button_paytm));

        fill(activity, R.id.et_paytm_amount, "0.02");
        assertEquals("Payment Successfull", toastAfterClick(activity, R.id.button_paytm));
        activity.findViewById(R.id.button_main_paytm).performClick();
        assertEquals("Rs. 0.03", shownText(activity, R.id.tv_paytm_balance));
        fill(activity, R.id.et_paytm_mobile, "9876543210", R.id.et_paytm_amount, "0.03");
        assertEquals("Payment Successfull", toastAfterClick(activity, R.id.button_freecharge));
        activity.findViewById(R.id.button_main_paytm).performClick();
        assertEquals("Rs. 0.00", shownText(activity, R.id.tv_paytm_balance));
    }

    // The manifest's launcher, as the device starts it.
    private static LoginActivity launch() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return (LoginActivity) Robolectric.buildActivity(type, intent).setup().get();
    }

    private static String register(String referral) throws Exception {
        String mobile = String.valueOf(9000000000L + ++users);
        submit(next(launch(), R.id.button_login_register, RegisterActivity.class).get(), mobile, referral);
        return mobile;
    }

    // Fills the form with a good account and submits it: the app goes back to LoginActivity.
    private static void submit(RegisterActivity register, String mobile, String referral) {
        fill(register, R.id.et_regis_username, "user" + mobile, R.id.et_regis_mobile, mobile, R.id.et_regis_pass, "secret",
                R.id.et_regis_cpass, "secret", R.id.et_regis_code, referral);
        assertEquals("Register Successfully", toastAfterClick(register, R.id.button_submit));
        assertEquals(LoginActivity.class.getName(), shadowOf(register).getNextStartedActivity().getComponent().getClassName());
    }

    // Logs in and waits for the main screen to load today's task.
    private static ActivityController<MainActivity> logIn(String mobile) throws Exception {
        LoginActivity login = launch();
        fill(login, R.id.et_login_mobile, mobile, R.id.et_login_pass, "secret");
        login.findViewById(R.id.button_login).performClick();
        waitFor(login::isFinishing);
        ActivityController<MainActivity> main = started(login, MainActivity.class);
        waitFor(() -> Constant.adImpressionCount > 0);
        return main;
    }

    private static ActivityController<AdActivity> startAd(ActivityController<MainActivity> main) {
        ActivityController<AdActivity> ad = next(main.get(), R.id.button_main_ad, AdActivity.class);
        shadowOf(Looper.getMainLooper()).idle();
        return ad;
    }

    // Taps an ad, stays away for the given seconds and comes back.
    private static void leaveByAd(ActivityController<AdActivity> ad, int seconds) {
        ad.get().findViewById(R.id.adView_ad2).performClick();
        ad.pause();
        idleFor(seconds);
        ad.resume();
    }

    // Waits for the alert of a credited ad, taps OK and returns to the main screen, which reloads today's task.
    private static void credited(ActivityController<AdActivity> ad, ActivityController<MainActivity> main) {
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Ad Successfully Viewed", ((TextView) alert.findViewById(android.R.id.message)).getText().toString());
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ad.get().isFinishing());
        main.pause().resume();
        assertFalse(Constant.isLoadTask);
    }

    private static <T extends Activity> ActivityController<T> next(Activity from, int buttonId, Class<T> type) {
        from.findViewById(buttonId).performClick();
        return started(from, type);
    }

    private static <T extends Activity> ActivityController<T> started(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup();
    }

    private static void fill(Activity activity, Object... idsAndTexts) {
        for (int i = 0; i < idsAndTexts.length; i += 2) {
            ((EditText) activity.findViewById((Integer) idsAndTexts[i])).setText((String) idsAndTexts[i + 1]);
        }
    }

    private static String toastAfterClick(Activity activity, int buttonId) {
        int shown = ShadowToast.shownToastCount();
        activity.findViewById(buttonId).performClick();
        waitFor(() -> ShadowToast.shownToastCount() > shown);
        return ShadowToast.getTextOfLatestToast();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    // The text of a view that a fragment fills in once the server answers.
    private static String shownText(Activity activity, int id) {
        waitFor(() -> activity.findViewById(id) != null && text(activity, id).length() > 0);
        return text(activity, id);
    }

    private static void idleFor(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    // Runs the main looper until the condition holds: AsyncTasks work on a real thread.
    private static void waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            LockSupport.parkNanos(10_000_000);
        }
        fail("timed out");
    }
}
