/*
 * Walks SignupActivity through its fragment steps, found by the tags username, mysex, age,
 * desiredsex, photo and store, against the stub server. toAccountStep fills the first five and
 * next moves on; account fills the store step and saves; step checks that a named fragment is
 * resumed before returning its view, so a helper fails at the step where the flow stops. Tests
 * cover the full signup, refusals by input or by the server, a server that is down, and the
 * private photo limit with its fragment hosted on its own.
 */
package com.jaltelin.love;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.jaltelin.love.fragment.FragmentUserPrphotos;
import com.shawnlin.numberpicker.NumberPicker;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;

/** The signup steps against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class SignupTest extends TestSupport {

    @Test
    public void wholeSignupCreatesUserAndOpensChat() throws Exception {
        // Built through a controller so the test can recreate the activity later, as on rotation.
        ActivityController<SignupActivity> screen = Robolectric.buildActivity(SignupActivity.class).setup();
        toAccountStep(screen.get(), true);
        // Turning the device keeps the answers and adds no step again.
        SignupActivity activity = screen.recreate().get();
        assertEquals(6, activity.getSupportFragmentManager().getBackStackEntryCount());
        // Mixed case, a dot and a hyphen in the email; the Login call below sends the same case
        // with %40 for the @.
        account(activity, "New.User@Mail.Example-2.com", "secret");
        Intent chat = waitForStart(activity);

        // The id is read after signup, since the app made it for this device.
        String imei = AnalyticsApplication.getSettings().getImei();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(imei, chat.getStringExtra("Phonesex.MESSAGE"));
        assertEquals(1, chat.getIntExtra("SESSO", -1));
        JSONObject user = new JSONObject(http("GET", "DownloadSpecific/" + imei, null))
                .getJSONObject("DownloadSpecificResult");
        assertEquals("Alice", user.getString("username"));
        // radioDesiredFemale on the mysex step is stored as sex 2, and radioDesiredMale on the
        // desiredsex step as desiredsex 1.
        assertEquals("2", user.getString("sex"));
        assertEquals("1", user.getString("desiredsex"));
        assertEquals("30", user.getString("age"));
        // The photo picked in toAccountStep reached the server.
        assertTrue(user.getString("photo").length() > 0);
        // Login must find the new account by the email and password given, its reply naming the
        // id.
        assertTrue(http("GET", "Login/New.User%40Mail.Example-2.com/secret", null).contains(imei));
        assertEquals("Alice", AnalyticsApplication.getSettings().getUsername());
    }

    @Test
    public void emptyUsernameIsRefused() {
        SignupActivity activity = Robolectric.setupActivity(SignupActivity.class);
        View step = step(activity, "username");
        // Next with an empty name must set an error on the field and not push the mysex step.
        step.findViewById(R.id.Next).performClick();
        idle();
        assertNotNull(((EditText) step.findViewById(R.id.username)).getError());
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("mysex"));
    }

    @Test
    public void emailOfAnotherUserIsRefused() throws Exception {
        // An existing user already holds this email, so the server refuses it at signup.
        newUser("other", "Bob", 40, 1, 2, "email", "taken@example.com", "password", "pw");
        SignupActivity activity = Robolectric.setupActivity(SignupActivity.class);
        toAccountStep(activity, false);
        account(activity, "taken@example.com", "secret");

        assertEquals("Email already registered",
                ((EditText) step(activity, "store").findViewById(R.id.email)).getError().toString());
        // Neither a screen is started nor a user created for this device; httpOr returns empty on
        // an error status.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(httpOr("", "GET", "DownloadSpecific/" + AnalyticsApplication.getSettings().getImei(), null).isEmpty());
    }

    @Test
    public void failedCreationIsShownAndStaysOnSignup() throws Exception {
        ActivityController<SignupActivity> screen = Robolectric.buildActivity(SignupActivity.class).setup();
        SignupActivity activity = screen.get();
        toAccountStep(activity, false);
        // The server is stopped before the button is pressed, so the creation call fails and the
        // toast is its only outcome.
        server.stop();
        // Skipact sends the creation too, which is why the stopped server makes it fail.
        step(activity, "store").findViewById(R.id.Skipact).performClick();
        waitFor(() -> ShadowToast.getLatestToast() != null);

        assertEquals("Exception retry", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Turning the device sends nothing again.
        screen.recreate();
        // Waits 300 ms of real time so a repeated call would have come back; the count staying 1
        // shows recreate sent nothing.
        idle(300);
        assertEquals(1, ShadowToast.shownToastCount());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the preview decodes the picked file
    public void privatePhotoRefusedAtTheLimitLeavesNoPreview() throws Exception {
        // User 4300 is made current and given five private photos, which the test treats as the
        // limit.
        newUser("4300", "Alice", 30, 2, 1);
        AnalyticsApplication.getInstance().setImei("4300");
        for (int i = 0; i < 5; i++) http("POST", "UploadPrivate/4300", png(8, 8));
        // A bare FragmentActivity hosts the step alone, outside the signup flow.
        FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
        FragmentUserPrphotos step = new FragmentUserPrphotos();
        // commitNow attaches the fragment at once, so requireView works on the next line.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, step).commitNow();

        step.requireView().findViewById(R.id.AddPrPhoto).performClick();
        File picked = File.createTempFile("picked", ".png");
        Files.write(picked.toPath(), png(8, 8));
        // The picked file comes back as a file URI; the NATIVE graphics mode lets the preview
        // decode it.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(picked)));
        waitFor(() -> ShadowToast.getLatestToast() != null);
        // The refused upload must leave no preview in picontainer.
        assertEquals(0, ((ViewGroup) step.requireView().findViewById(R.id.picontainer)).getChildCount());
    }

    /** Username "Alice", a woman (2) who looks for men (1), age 30, optionally a picked photo. */
    private void toAccountStep(SignupActivity activity, boolean pickPhoto) throws Exception {
        View step = step(activity, "username");
        ((EditText) step.findViewById(R.id.username)).setText("Alice");
        next(step);
        step = step(activity, "mysex");
        ((RadioButton) step.findViewById(R.id.radioDesiredFemale)).setChecked(true);
        next(step);
        step = step(activity, "age");
        ((NumberPicker) step.findViewById(R.id.age)).setValue(30);
        next(step);
        step = step(activity, "desiredsex");
        ((RadioButton) step.findViewById(R.id.radioDesiredMale)).setChecked(true);
        next(step);
        step = step(activity, "photo");
        // Without a photo the step is passed by Next alone; with one, the picker intent is
        // answered from a registered content URI first.
        if (pickPhoto) {
            step.findViewById(R.id.SaveMainPhoto).performClick();
            Intent picker = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_PICK, picker.getAction());
            Uri image = Uri.parse("content://com.example.gallery/images/7");
            byte[] png = png(40, 40);
            // Registered after the picker starts and before the result, which is when the app
            // reads the stream.
            shadowOf(activity.getContentResolver()).registerInputStreamSupplier(image, () -> new ByteArrayInputStream(png));
            shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(image));
            idle();
        }
        next(step);
        // Only checks that the store step is on top; callers fill it.
        step(activity, "store");
    }

    private void account(SignupActivity activity, String email, String password) {
        View step = step(activity, "store");
        ((EditText) step.findViewById(R.id.email)).setText(email);
        ((EditText) step.findViewById(R.id.pwd)).setText(password);
        // idle runs what the click posted; the server reply may still be pending, and callers wait
        // for it.
        step.findViewById(R.id.Saveact).performClick();
        idle();
    }

    private static void next(View step) {
        step.findViewById(R.id.Next).performClick();
        idle();
    }

    /** The view of the step on top, which must be the one named. */
    private static View step(SignupActivity activity, String name) {
        // idle first so a step pushed by the previous click is resumed before it is checked.
        idle();
        Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag(name);
        assertNotNull("step " + name, fragment);
        assertTrue("step " + name + " shown", fragment.isResumed());
        return fragment.requireView();
    }
}
