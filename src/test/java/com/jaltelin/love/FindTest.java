/*
 * Drives the two card screens, ChatActivity (Find) and ChatNearestActivity (Nearby), against the
 * stub server, with "me" as sex 1 seeking sex 2. Server state is seeded before a screen opens
 * through user, located and raw Vote, SuperLike and ReportUser calls, and read back afterwards
 * with GetTodaySuperlike and DownloadSpecific. Cards are worked through the like, dislike,
 * superlike and options buttons or through touch sequences built by drag, and each step waits on
 * the name-and-age text of the current card to know a new card has loaded. The Nearby tests set up
 * location through the shadow LocationManager and, in one case, the MilanGeocoder shadow.
 */
package com.jaltelin.love;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.provider.Settings;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.jaltelin.love.fragment.FragmentReportUser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

/** Find and Nearby against the stub server: "me" (a man looking for women) and the women shown as cards. */
@RunWith(RobolectricTestRunner.class)
public class FindTest extends TestSupport {

    /**
     * The app-side settings and the server user must agree: both make "me" sex 1 seeking sex 2,
     * the same value open passes as SESSO.
     */
    @Before
    public void setUp() throws Exception {
        AnalyticsApplication app = AnalyticsApplication.getInstance();
        app.setImei("me");
        app.setDesiredSex(2);
        user("me", 1, 2);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // an empty photo decodes to no picture
    public void likeOnUserWhoLikedMeShowsMatchDialogThatOpensChat() throws Exception {
        // pic is the only woman when the screen opens, so she is the first card and her 8 by 8 PNG
        // fills the card picture.
        newUser("pic", "pic", 30, 2, 1, "foto", Base64.encodeToString(png(8, 8), Base64.NO_WRAP));
        ChatActivity find = open(ChatActivity.class);
        waitFor(() -> name(find).equals("pic, 30"));
        // ann is created after the first card loaded, and the vote path (target, then voter)
        // records ann liking me, so she comes up next and liking her completes a match.
        user("ann", 2, 1);
        http("GET", "Vote/me/ann/True", null);
        find.findViewById(R.id.thumbdown).performClick();
        waitFor(() -> name(find).equals("ann, 30"));
        find.findViewById(R.id.like).performClick();
        waitFor(() -> find.getFragmentManager().findFragmentByTag("DialogIsMatch") != null);
        DialogFragment dialog = (DialogFragment) find.getFragmentManager().findFragmentByTag("DialogIsMatch");
        // The card picture still shows pic's photo when ann's card has none; the dialog must get
        // no picture rather than the stale one.
        assertNull("ann has no photo, so not pic's", dialog.getArguments().getParcelable("userpic"));
        AlertDialog match = (AlertDialog) dialog.getDialog();
        assertEquals("ann", ((TextView) match.findViewById(R.id.usermatch)).getText().toString());
        // The dialog's positive button opens the chat with ann.
        match.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent chat = shadowOf(find).getNextStartedActivity();
        assertEquals(PhoneSexActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("ann", chat.getStringExtra("USERIMEI"));
    }

    @Test
    public void dislikeLoadsNextCardAndThatUserDoesNotComeBack() throws Exception {
        // The order of the two cards is not fixed, so the test records the first name and waits
        // for a different one; after both dislikes no woman is left.
        user("ann", 2, 1);
        user("bea", 2, 1);
        ChatActivity find = open(ChatActivity.class);
        waitFor(() -> name(find).endsWith(", 30"));
        String first = name(find);
        find.findViewById(R.id.thumbdown).performClick();
        waitFor(() -> name(find).endsWith(", 30") && !name(find).equals(first));
        find.findViewById(R.id.thumbdown).performClick();
        waitFor(() -> name(find).equals("No user found"));
    }

    @Test
    public void cardTapOpensDetailsShortDragResetsSwipeLeftDislikes() throws Exception {
        user("ann", 2, 1);
        ChatActivity find = open(ChatActivity.class);
        waitFor(() -> name(find).equals("ann, 30"));
        View card = find.findViewById(R.id.cardLayout);
        // A zero-distance drag sends only down and up, which counts as a tap and opens the details
        // in RANK mode.
        drag(card, 0);
        Intent details = shadowOf(find).getNextStartedActivity();
        assertEquals(UserDetailActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("RANK", details.getStringExtra("MODE"));
        assertEquals("ann", details.getStringExtra("USERIMEI"));
        // A 40 px drag is too short to count as a swipe: the card snaps back with no rotation to
        // its laid-out x, and 200 ms later it is still ann.
        drag(card, 40);
        assertEquals(0f, card.getRotation(), 0f);
        assertEquals("back where the layout put it", card.getLeft(), card.getX(), 0f);
        idle(200);
        assertEquals("ann, 30", name(find));
        // A 300 px drag to the left dislikes ann, the only card, so the list runs out.
        drag(card, -300);
        waitFor(() -> name(find).equals("No user found"));
    }

    @Test
    public void superlikeUnderLimitOpensChat() throws Exception {
        user("ann", 2, 1);
        ChatActivity find = open(ChatActivity.class);
        waitFor(() -> name(find).equals("ann, 30"));
        // The superlike button opens the chat with ann; the one-element array lets the lambda keep
        // the intent it polled.
        find.findViewById(R.id.bookSup).performClick();
        Intent[] chat = new Intent[1];
        waitFor(() -> (chat[0] = shadowOf(find).getNextStartedActivity()) != null);
        assertEquals(PhoneSexActivity.class.getName(), chat[0].getComponent().getClassName());
        assertEquals("ann", chat[0].getStringExtra("USERIMEI"));
        assertEquals("{\"GetTodaySuperlikeResult\":\"1\"}", http("GET", "GetTodaySuperlike/me", null));
    }

    @Test
    public void superlikeAtDailyLimitShowsLimitAndSendsNothing() throws Exception {
        // Three superlikes sent by me to x1, x2 and x3 are recorded today, so the server count is
        // 3 before the screen opens.
        for (String x : new String[]{"x1", "x2", "x3"}) {
            user(x, 2, 1);
            http("GET", "SuperLike/" + x + "/me", null);
        }
        user("ann", 2, 1);
        ChatActivity find = open(ChatActivity.class);
        waitFor(() -> name(find).equals("ann, 30"));
        find.findViewById(R.id.bookSup).performClick();
        // At the limit the tap only shows the all_limit toast: the count stays 3, no chat starts,
        // the card stays ann and the like button stays visible.
        idle(300);
        assertEquals("Superlike: " + find.getString(R.string.all_limit), ShadowToast.getTextOfLatestToast());
        assertEquals("{\"GetTodaySuperlikeResult\":\"3\"}", http("GET", "GetTodaySuperlike/me", null));
        assertNull(shadowOf(find).getNextStartedActivity());
        assertEquals("ann, 30", name(find));
        assertEquals(View.VISIBLE, find.findViewById(R.id.like).getVisibility());
    }

    @Test
    public void reportRemovesCardAndSecondReportIsAlreadySignaled() throws Exception {
        user("ann", 2, 1);
        user("bea", 2, 1);
        ChatActivity find = open(ChatActivity.class);
        waitFor(() -> name(find).endsWith(", 30"));
        String first = name(find);
        // A Fake report takes the current card away and loads the other woman.
        report(find, R.id.radioRptFake);
        waitFor(() -> name(find).endsWith(", 30") && !name(find).equals(first));
        String second = name(find);
        // user gives each woman her imei as name, so cutting ", 30" off the card text yields the
        // imei to report with.
        http("GET", "ReportUser/" + second.replace(", 30", "") + "/me/Other", null); // reported before, elsewhere
        report(find, R.id.radioRptOther);
        // Reporting someone the server already holds a report for shows "Already Signaled" and
        // leaves the card in place.
        waitFor(() -> "Already Signaled".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(second, name(find));
    }

    /** The platform geocoder has no data here: this one names every place "Milano". */
    @Implements(Geocoder.class)
    public static class MilanGeocoder {
        /**
         * Ignores the coordinates and maxResults and always returns one Italian address with
         * locality Milano, so the city the app sends is known.
         */
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            Address a = new Address(Locale.ITALY);
            a.setLocality("Milano");
            return Collections.singletonList(a);
        }
    }

    @Test
    @Config(shadows = MilanGeocoder.class)
    public void nearbySendsLocationAndShowsNearerUserFirst() throws Exception {
        // me sits at 45.46, 9.18; near is 0.01 degrees off on each axis while far is 0.23 and 0.49
        // off, so near must come first.
        user("far", 2, 1);
        user("near", 2, 1);
        located("far", "45.69", "9.67");
        located("near", "45.47", "9.19");
        located("me", "45.46", "9.18"); // from an earlier visit: the first card is asked for before the new fix is sent
        // Location is switched on, both location permissions are granted and a GPS fix at me's own
        // position is simulated before the screen opens.
        LocationManager lm = locationManager(true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(45.46);
        here.setLongitude(9.18);
        shadowOf(lm).simulateLocation(here);
        ChatNearestActivity nearby = open(ChatNearestActivity.class);
        // The app sends the new fix and the geocoded city to the server, which then holds Milano
        // for me.
        waitFor(() -> http("GET", "DownloadSpecific/me", null).contains("\"city\":\"Milano\""));
        waitFor(() -> name(nearby).endsWith(", 30"));
        assertEquals("near, 30", name(nearby));
        View card = nearby.findViewById(R.id.cardLayout);
        drag(card, 40);
        // The Nearby card also snaps back after a short drag, to its laid-out y.
        assertEquals("back where the layout put it", card.getTop(), card.getY(), 0f);
    }

    @Test
    public void nearbyWithLocationOffShowsGpsMessageAndSettingsButton() throws Exception {
        // With location off the noGPS panel shows and the card picture is hidden; the panel's
        // second child is the button that opens the location settings.
        locationManager(false);
        ChatNearestActivity nearby = open(ChatNearestActivity.class);
        idle(200);
        ViewGroup noGps = nearby.findViewById(R.id.noGPS);
        assertEquals(View.VISIBLE, noGps.getVisibility());
        assertEquals(View.INVISIBLE, nearby.findViewById(R.id.nearest_userPicture).getVisibility());
        noGps.getChildAt(1).performClick();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(nearby).getNextStartedActivity().getAction());
    }

    // ---- helpers ----

    private static LocationManager locationManager(boolean on) {
        // Switches the location setting and both the GPS and network providers together, so the
        // screen finds every source on or every source off.
        LocationManager lm = locationManager();
        shadowOf(lm).setLocationEnabled(on);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, on);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, on);
        return lm;
    }

    private static <T extends Activity> T open(Class<T> screen) {
        // Every screen gets "me" as Phonesex.MESSAGE and SESSO 2, matching the desired sex set in
        // setUp.
        Intent intent = new Intent(AnalyticsApplication.getInstance(), screen)
                .putExtra("Phonesex.MESSAGE", "me").putExtra("SESSO", 2);
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static String name(Activity card) {
        // The current card's name-and-age text, e.g. "ann, 30", or "No user found" once no card is
        // left.
        return text(card, R.id.nearest_userNameAge);
    }

    private static void drag(View card, float dx) {
        // All events share the down time t: down at (200, 200), a move by dx 10 ms later only when
        // dx is not 0, and up at the end point 20 ms after down.
        long t = SystemClock.uptimeMillis();
        card.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 200, 200, 0));
        if (dx != 0) card.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 200 + dx, 200, 0));
        card.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 200 + dx, 200, 0));
    }

    private static void report(ChatActivity find, int reason) throws Exception {
        // Opens the options popup, picks its action_edit_name item, lets the fragment transaction
        // run so the report dialog has a view, checks the given reason and confirms.
        find.findViewById(R.id.options).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.action_edit_name));
        idle();
        FragmentReportUser dialog = (FragmentReportUser) find.getSupportFragmentManager().findFragmentByTag("fragment_edit_name");
        ((RadioGroup) dialog.getView().findViewById(R.id.radioRptUsr)).check(reason);
        dialog.getView().findViewById(R.id.rptConfirm).performClick();
    }

    private void user(String imei, int mysex, int desiredsex) throws Exception {
        // The imei doubles as the name and every user is 30, so card texts read "imei, 30".
        newUser(imei, imei, 30, mysex, desiredsex);
    }

    private void located(String imei, String lat, String lng) throws Exception {
        // Sends coordinates with no city, so the server holds only the position for these users.
        http("POST", "SetLocationV2/", "{\"imei\":\"" + imei + "\",\"latitude\":\"" + lat + "\",\"longitude\":\"" + lng + "\"}");
    }
}
