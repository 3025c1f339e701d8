/*
 * Checks the phone login flow: number entry on `LoginActivity`, a code by SMS or call, and
 * verification on `VerifyActivity`, plus silent re-login at start and logout from the drawer.
 * Tests type into the `txt_number` field both screens share and wait on what the server records:
 * SMS log, codes, push tokens and cart. They then assert on shared preferences, `CartManager` and
 * toasts. The main looper is idled by hand, one second at a time for the resend timer and once
 * after an SMS broadcast, so handlers and receivers have run before anything is checked.
 */
package com.zenvelia.hummart;

import static com.zenvelia.hummart.CheckoutJobTest.click;
import static com.zenvelia.hummart.CheckoutJobTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;

import com.zenvelia.hummart.util.AppSharedPref;
import com.zenvelia.hummart.util.CartManager;
import com.zenvelia.hummart.util.SmsListenerTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.time.Duration;
import java.util.Map;

/** J7 login: number, code by SMS or call, verification; silent re-login at start; logout. */
@RunWith(RobolectricTestRunner.class)
public class LoginJobTest extends AppDriver {
    /**
     * Stored with its leading 0. The login screen is typed the ten digits without it, and the
     * screens show the full form.
     */
    private static final String PHONE = "03001234567";  // the seeded customer

    @Test
    public void loginFromTheDrawerWithTheCodeReadFromTheSms() {
        // A fixed device id, used below as the key under which the server keeps the push token.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        // The controller is kept so that home can be paused and resumed after the login result
        // arrives.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, new Intent()).setup();
        MainActivity main = controller.get();
        while (shadowOf(main).getNextStartedActivity() != null) ;  // what home started on its own
        main.findViewById(R.id.loginContainer).performClick();
        // Peeking leaves the for-result request in the queue for `follow`, and `asked.intent` is
        // later used to route the result back to home.
        ShadowActivity.IntentForResult asked = shadowOf(main).peekNextStartedActivityForResult();
        LoginActivity login = (LoginActivity) follow(main);
        VerifyActivity verify = verifyScreen(login, "3001234567");
        assertEquals("Enter the 4-digit code sent to " + PHONE, text(verify, R.id.lbl_note));
        assertEquals("Resend code in 60 sec", text(verify, R.id.txt_timer));

        // Delivers the first message the server sent; the code screen fills the code field from
        // it.
        sms(server.smsLog().get(0));
        assertEquals(server.lastCode(PHONE), text(verify, R.id.txt_number));
        click(verify, "Verify");
        waitFor("login done", verify::isFinishing);
        assertTrue(AppSharedPref.read("IS_CUSTOMER_LOGIN", false));
        assertEquals("1", AppSharedPref.read("CUSTOMER_ID", ""));
        assertEquals("ayesha.khan@example.com", AppSharedPref.read("EMAIL", ""));
        waitFor("push token registered", () -> !server.fcmTokens().isEmpty());
        assertEquals(PHONE, server.fcmTokens().get("a1b2c3d4e5f60718").get("mobile_number"));
        waitFor("customer info", () -> AppSharedPref.getCustomerInfoModel() != null);
        assertEquals("Ayesha", AppSharedPref.getCustomerInfoModel().getFirstname());

        // The code screen answers the home screen's request: home reloads for the customer.
        assertTrue((verify.getIntent().getFlags() & Intent.FLAG_ACTIVITY_FORWARD_RESULT) != 0);
        // Robolectric does not deliver results between activities by itself, so the code screen's
        // result is handed to home here.
        shadowOf(main).receiveResult(asked.intent, shadowOf(verify).getResultCode(), shadowOf(verify).getResultIntent());
        // Receiving the result clears `CACHE_LOADED`, which makes home load again for the
        // customer.
        assertFalse(AppSharedPref.read("CACHE_LOADED", true));
        // Pausing and resuming makes the drawer show the logged-in state: the logout entry and the
        // number.
        controller.pause().resume();
        assertEquals(View.VISIBLE, main.findViewById(R.id.logOutContainer).getVisibility());
        assertEquals(PHONE, text(main, R.id.tvNumber));
    }

    @Test
    public void onlyAValidNumberGoesOnAWrongCodeIsRefusedAndACutTokenUploadIsRecorded() {
        LoginActivity login = launch(LoginActivity.class, new Intent());
        View next = login.findViewById(R.id.btn_next);
        // In turn: nine digits, a number starting with 4, and eleven digits with a leading 0. Next
        // must stay disabled for each.
        for (String bad : new String[]{"300123456", "4001234567", "03001234567"}) {
            type(login, bad);
            assertFalse(bad, next.isEnabled());
        }
        VerifyActivity verify = verifyScreen(login, "3111111111");
        // Three digits keep Verify disabled; the code has four.
        type(verify, "123");
        assertFalse(verify.findViewById(R.id.btn_verify).isEnabled());
        String code = server.lastCode("03111111111");
        // Picks a code that surely differs from the real one.
        type(verify, code.equals("0000") ? "1111" : "0000");
        click(verify, "Verify");
        waitFor("refusal", () -> "Please try again.".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(AppSharedPref.read("IS_CUSTOMER_LOGIN", false));

        // The right code: a new customer, with no cart on the server yet, is in; the push token's
        // upload breaks off, with an error that has no message, and is left to be tried again.
        AppSharedPref.write("FCM_TOKEN_UPLOADED", true);
        // The server breaks off the push token upload. Setting the flag true first lets the test
        // see the failure turn it to false.
        server.cut.add("device/register");
        type(verify, code);
        click(verify, "Verify");
        waitFor("login done", verify::isFinishing);
        assertTrue(AppSharedPref.read("IS_CUSTOMER_LOGIN", false));
        assertEquals(111, shadowOf(verify).getResultCode());
        // The read defaults to true, so only an explicit write of false passes.
        waitFor("upload failed", () -> !AppSharedPref.read("FCM_TOKEN_UPLOADED", true));
    }

    @Test
    public void afterTheTimerACallOrAResendSendsANewCode() {
        Intent intent = new Intent().putExtra("phone_number", PHONE);
        // Launched directly with the number extra, so no message has been sent before this test's
        // call.
        VerifyActivity verify = launch(VerifyActivity.class, intent);
        View resend = verify.findViewById(R.id.resendContainer);
        assertEquals(View.GONE, resend.getVisibility());
        // 61 one-second steps carry the 60-second timer past its end.
        tick(61);
        assertEquals(View.VISIBLE, resend.getVisibility());
        assertEquals(View.GONE, verify.findViewById(R.id.txt_timer).getVisibility());

        // Asking for a call restarts the timer: the resend options hide and the countdown shows 60
        // again.
        click(verify, "Get code by call");
        assertEquals(View.GONE, resend.getVisibility());
        assertEquals("Resend code in 60 sec", text(verify, R.id.txt_timer));
        waitFor("call", () -> "Verification code sent".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("call", server.smsLog().get(0).get("via"));

        tick(61);
        click(verify, "Resend code");
        // A second log entry means the resend added one message after the call.
        waitFor("sms", () -> server.smsLog().size() == 2);
        assertEquals("sms", server.smsLog().get(1).get("via"));
    }

    @Test
    public void atStartTheCustomerIsReLoggedInWithTheServerCartThenLogsOutFromTheDrawer() throws IOException {
        // The server cart gets two of the item while the local cart is emptied, so a quantity of 2
        // at home can only come from syncing with the server.
        signIn(PHONE);
        CheckoutJobTest.adminLogin();
        CheckoutJobTest.cart("FRT001", 2);
        CartManager.getInstance().removeAllCartItems();
        MainActivity main = launch(MainActivity.class, new Intent());
        waitFor("cart synced", () -> CartManager.getInstance().getCartQuantity() == 2);
        assertTrue(AppSharedPref.read("IS_CUSTOMER_LOGIN", false));

        // Logout clears the login, token, phone and cart, starts a fresh `MainActivity` and
        // finishes the current one.
        main.findViewById(R.id.logOutContainer).performClick();
        assertFalse(AppSharedPref.read("IS_CUSTOMER_LOGIN", false));
        // The read defaults to "x", so an emptied value is told apart from a missing key.
        assertEquals("", AppSharedPref.read("AUTH_TOKEN", "x"));
        assertEquals("", AppSharedPref.read("PHONE", "x"));
        assertEquals(0, CartManager.getInstance().getCartQuantity());
        assertNull(CartManager.getInstance().getQuoteId());
        assertEquals(MainActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.isFinishing());
    }

    @Test
    public void anExpiredLoginIsRefusedByTheInfoRefreshAndLoggedOutAtStart() throws IOException {
        signIn(PHONE);
        // An invalid token, which the server refuses.
        AppSharedPref.write("AUTH_TOKEN", "Bearer expired");
        // The address screen's customer-info refresh is refused, and the server's message is shown
        // as a toast.
        launch(GetAllAddressActivity.class, new Intent());
        waitFor("info refused", () -> "The consumer isn't authorized to access self.".equals(ShadowToast.getTextOfLatestToast()));

        // At start, home finds the login expired, logs out and finishes.
        MainActivity main = launch(MainActivity.class, new Intent());
        waitFor("logged out", () -> !AppSharedPref.read("IS_CUSTOMER_LOGIN", true));
        assertEquals("Token expired, please login again", ShadowToast.getTextOfLatestToast());
        assertTrue(main.isFinishing());
    }

    /** Types the number, taps Next and opens the code screen the server's answer starts. */
    private VerifyActivity verifyScreen(LoginActivity login, String number) {
        type(login, number);
        click(login, "Next");
        // Waits for the server's answer to start the code screen. Peeking leaves the intent queued
        // for `follow`.
        waitFor("code sent", () -> shadowOf(login).peekNextStartedActivity() != null);
        // `LoginActivity` finishes itself when it starts the code screen, which is why the code
        // screen forwards its result.
        assertTrue(login.isFinishing());
        return (VerifyActivity) follow(login);
    }

    /** Lets the seconds pass one by one, as the timer's handler needs. */
    private static void tick(int seconds) {
        // Each step advances the main looper's clock by one second and runs whatever has become
        // due.
        for (int i = 0; i < seconds; i++) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /**
     * Both the login and the code screen use the id `txt_number` for their input field.
     */
    private static void type(Activity a, String text) {
        ((EditText) a.findViewById(R.id.txt_number)).setText(text);
    }

    /** The phone receives the server's text message, as Android broadcasts it. */
    private static void sms(Map<String, Object> sent) {
        Intent intent = new Intent("android.provider.Telephony.SMS_RECEIVED");
        // `SmsListenerTest.pdu` builds one PDU from the sender and text the server logged, and it
        // is sent with the "3gpp" format.
        intent.putExtra("pdus", new Object[]{SmsListenerTest.pdu((String) sent.get("sender"), (String) sent.get("text"))});
        intent.putExtra("format", "3gpp");
        RuntimeEnvironment.getApplication().sendBroadcast(intent);
        // Runs the receiver's main-thread work, so the code field is filled before the test reads
        // it.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
