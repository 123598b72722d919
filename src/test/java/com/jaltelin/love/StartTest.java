/*
 * Checks where BootstrapActivity routes the user and the LoginActivity flows, with the stub server
 * and the app's Phonesex shared preferences as the state each test sets up. Most waits use the
 * WithClock variants, which move the looper clock so delayed steps run. user creates an account
 * with an email and password; prefs reads or seeds the stored IMEI that decides between signup and
 * a known user; waitForDialog and message read the dialogs bootstrap shows.
 */
package com.jaltelin.love;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** The start of the app: routing by BootstrapActivity, sign-in and password reminder. */
@RunWith(RobolectricTestRunner.class)
public class StartTest extends TestSupport {

    @Test
    public void newDeviceGoesToSignupAndKeepsItsId() throws Exception {
        BootstrapActivity a = Robolectric.buildActivity(BootstrapActivity.class).setup().get();
        assertEquals(SignupActivity.class.getName(), waitForStartWithClock(a).getComponent().getClassName());
        // A new device gets a numeric id, saved under IMEI and set in the app.
        String imei = prefs().getString("IMEI", null);
        assertTrue(imei.matches("[0-9]+"));
        assertEquals(imei, AnalyticsApplication.getInstance().getImei());
    }

    @Test
    public void knownUserGoesToTheScreenAskedOrTheFindScreen() throws Exception {
        user("4242", "ann@example.com", "pw");
        // Seeding the stored id makes this device a known user.
        prefs().edit().putString("IMEI", "4242").commit();
        Intent chat = waitForStartWithClock(Robolectric.buildActivity(BootstrapActivity.class).setup().get());
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("4242", chat.getStringExtra("Phonesex.MESSAGE"));
        // The default -9 makes the assert fail if the extra is missing.
        assertEquals(1, chat.getIntExtra("SESSO", -9));

        // The activity extra names the screen wanted; nav_match must lead to MatchActivity.
        Intent asked = new Intent(RuntimeEnvironment.getApplication(), BootstrapActivity.class).putExtra("activity", "nav_match");
        Intent match = waitForStartWithClock(Robolectric.buildActivity(BootstrapActivity.class, asked).setup().get());
        assertEquals(MatchActivity.class.getName(), match.getComponent().getClassName());
    }

    @Test
    public void bannedUserGetsTheDialogThenTheLoginPage() throws Exception {
        user("4243", "ban@example.com", "pw");
        // The stub server reports 4243 as banned.
        server.setBanned("4243", true);
        prefs().edit().putString("IMEI", "4243").commit();
        BootstrapActivity a = Robolectric.buildActivity(BootstrapActivity.class).setup().get();
        AlertDialog banned = waitForDialog(null);
        assertEquals(a.getString(R.string.banned_message), message(banned));
        // Nothing starts while the ban dialog shows.
        assertNull(shadowOf(a).peekNextStartedActivity());
        banned.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(a.isFinishing());

        // Moving the clock 3.5 s lets the delayed login start run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3500));
        Intent login = shadowOf(a).getNextStartedActivity();
        // Resolved through the package manager instead of read from getComponent.
        assertEquals(LoginActivity.class.getName(), login.resolveActivity(a.getPackageManager()).getClassName());
    }

    @Test
    public void versionBelowTheServerMinimumPromptsToUpdateOrContinue() throws Exception {
        // A minimum version of 42, which the test expects the installed build to be below.
        server.setConfig("last_version", "42");
        BootstrapActivity a = Robolectric.buildActivity(BootstrapActivity.class).setup().get();
        AlertDialog prompt = waitForDialog(null);
        assertEquals(a.getString(R.string.update_message), message(prompt));

        // Update opens the package's page and fetches the config again, which still asks for 42.
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("https://play.google.com/store/apps/details?id=com.jaltelin.love",
                shadowOf(a).getNextStartedActivity().getDataString());
        // waitForDialog(prompt) requires a different dialog, so the second fetch must show a new
        // prompt.
        AlertDialog again = waitForDialog(prompt);
        assertNull(shadowOf(a).peekNextStartedActivity());

        // The negative button dismisses the prompt and goes on; with no stored id that leads to
        // signup.
        again.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertEquals(SignupActivity.class.getName(), waitForStartWithClock(a).getComponent().getClassName());
    }

    @Test
    public void signInStoresTheIdOnlyOnSuccess() throws Exception {
        user("4244", "Bob@Mail.Example-2.com", "secret");
        LoginActivity a = Robolectric.setupActivity(LoginActivity.class);
        ((EditText) a.findViewById(R.id.userEmail)).setText("Bob@Mail.Example-2.com");
        ((EditText) a.findViewById(R.id.userPassword)).setText("wrong");
        a.findViewById(R.id.signin_button).performClick();
        waitForWithClock(() -> ShadowToast.shownToastCount() == 1);
        // A wrong password gets the not-found toast.
        assertEquals("User not found, try again or register", ShadowToast.getTextOfLatestToast());

        // A failed call ("Service unavailable") is no id either.
        AnalyticsApplication.getInstance().setApiPath(server.baseUrl() + "missing/");
        ((EditText) a.findViewById(R.id.userPassword)).setText("secret");
        a.findViewById(R.id.signin_button).performClick();
        waitForWithClock(() -> ShadowToast.shownToastCount() == 2);
        // Neither failure stored an id or started a screen.
        assertFalse(prefs().contains("IMEI"));
        assertNull(shadowOf(a).peekNextStartedActivity());

        // Back at the real path the correct password succeeds, the id is saved and bootstrap
        // starts again.
        AnalyticsApplication.getInstance().setApiPath(server.baseUrl());
        a.findViewById(R.id.signin_button).performClick();
        Intent boot = waitForStartWithClock(a);
        assertEquals(BootstrapActivity.class.getName(), boot.getComponent().getClassName());
        assertEquals("4244", prefs().getString("IMEI", null));
    }

    @Test
    public void passwordReminderNeedsAnEmailAndReportsTheServerAnswer() throws Exception {
        user("4245", "cy@example.com", "pw");
        LoginActivity a = Robolectric.setupActivity(LoginActivity.class);
        EditText email = a.findViewById(R.id.userEmail);
        a.findViewById(R.id.cancel_signin_button).performClick();
        // With no email the reminder only sets an error and sends nothing, so no toast.
        assertEquals("required", email.getError().toString());
        assertEquals(0, ShadowToast.shownToastCount());

        email.setText("cy@example.com");
        a.findViewById(R.id.cancel_signin_button).performClick();
        waitForWithClock(() -> ShadowToast.shownToastCount() == 1);
        // The toast names the email the server answered for.
        assertEquals("A reminder was sent to cy@example.com", ShadowToast.getTextOfLatestToast());
    }

    private SharedPreferences prefs() {
        // The same preferences file the app keeps its IMEI in.
        return RuntimeEnvironment.getApplication().getSharedPreferences("Phonesex", Activity.MODE_PRIVATE);
    }

    private void user(String imei, String email, String password) throws Exception {
        // Every user made here is Ann, 30, mysex 2 and desiredsex 1.
        newUser(imei, "Ann", 30, 2, 1, "email", email, "password", password);
    }

    private static AlertDialog waitForDialog(Dialog previous) throws Exception {
        // Matches only a showing dialog other than previous; pass null when none was open before.
        waitForWithClock(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog() != previous
                && ShadowDialog.getLatestDialog().isShowing());
        assertNotSame(previous, ShadowDialog.getLatestDialog());
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static String message(AlertDialog d) {
        return ((TextView) d.findViewById(android.R.id.message)).getText().toString();
    }
}
