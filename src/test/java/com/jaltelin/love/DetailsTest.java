/*
 * Drives UserDetailActivity for one user looking at another, with both accounts created on the
 * stub server in setUp and only Anna given a city. Each test opens the screen through open with a
 * MODE extra, waits until her name and age show, then checks how that mode shapes the buttons and
 * what the server holds after a visit, an answer, a vote, a superlike or a report. Server state is
 * read back with the same endpoints the app calls, such as GetMatchList, DownloadSpecific,
 * GetTodaySuperlike and ReportUser.
 */
package com.jaltelin.love;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.RadioButton;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

/** Another user's details screen against the stub server. "Me" looks at "Anna". */
@RunWith(RobolectricTestRunner.class)
public class DetailsTest extends TestSupport {

    /**
     * Imei strings of the viewer and of the viewed user; setUp makes ME the app's own imei, so
     * every request from the screen is sent as ME.
     */
    private static final String ME = "2001", YOU = "2002";

    @Before
    public void setUp() throws Exception {
        AnalyticsApplication.getInstance().setImei(ME);
        // Arguments are imei, name, age 30, own sex and desired sex: Me is 1 seeking 2 and Anna is
        // 2 seeking 1, so each fits the other's search.
        newUser(ME, "Me", 30, 1, 2);
        newUser(YOU, "Anna", 30, 2, 1);
        // Only Anna gets a location, which is why her location row reads Turin.
        http("POST", "SetLocationV2/", "{\"latitude\":\"45.07\",\"longitude\":\"7.68\",\"imei\":\"" + YOU + "\",\"city\":\"Turin\"}");
    }

    private String list(String imei, String type) throws Exception {
        // The list is asked for with an empty lastaccess; callers only search the raw JSON text
        // for a quoted imei.
        return http("POST", "GetMatchList/", "{\"imei\":\"" + imei + "\",\"type\":\"" + type + "\",\"lastaccess\":\"\"}");
    }

    /** Opens Anna's details as the lists and cards do, and waits for her profile. */
    private UserDetailActivity open(String mode) throws Exception {
        // USERIMEI names the profile to show and Phonesex.MESSAGE carries the viewer's imei, the
        // same pair the lists and cards pass.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserDetailActivity.class)
                .putExtra("USERIMEI", YOU).putExtra("Phonesex.MESSAGE", ME).putExtra("MODE", mode);
        UserDetailActivity a = Robolectric.buildActivity(UserDetailActivity.class, intent).setup().get();
        // The name field reading "Anna, 30" marks the profile download as finished; checking the
        // other views earlier could read them still empty.
        waitFor(() -> "Anna, 30".equals(text(a, R.id.name_age_text)));
        return a;
    }

    @Test
    public void openingShowsProfileAndRecordsVisit() throws Exception {
        UserDetailActivity a = open("RANK");
        assertEquals("Turin", text(a, R.id.location_tv));
        // Merely opening the screen records a visit on the server, so ME shows up in Anna's visit
        // list.
        assertTrue(list(YOU, "visit").contains("\"" + ME + "\""));
        // RANK offers no vote
        assertEquals(View.GONE, a.findViewById(R.id.details_like_button).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.details_sullike_button).getVisibility());
    }

    @Test
    public void theirAnswerShowsOnlyAfterMine() throws Exception {
        // Anna answers the smoke question with 1 before the screen opens, so her answer is already
        // on the server.
        http("POST", "UpdateInformation/", "{\"imei\":\"" + YOU + "\",\"property\":\"smoke\",\"value\":1}");
        UserDetailActivity a = open("RANK");
        View theirs = a.findViewById(R.id.RValueSmoke);
        // Her answer stays hidden while ME has not given one of his own.
        assertEquals(View.GONE, theirs.getVisibility());

        // Tapping his own empty answer row opens a single-choice dialog; picking an item and
        // confirming sends ME's answer to the server.
        a.findViewById(R.id.SValueSmoke).performClick();
        idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        shadowOf(dialog.getListView()).performItemClick(1); // "no" = 2
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // Once he has answered, Anna's "yes" appears, his own prompt row hides and the server
        // holds his value 2.
        waitFor(() -> theirs.getVisibility() == View.VISIBLE);
        assertEquals(a.getString(R.string.yes), text(a, R.id.RValueSmoke));
        assertEquals(View.GONE, a.findViewById(R.id.SValueSmoke).getVisibility());
        assertTrue(http("GET", "DownloadSpecific/" + ME, null).contains("\"smoke\":\"2\""));
    }

    @Test
    public void likeInLikemeModeCompletesMatch() throws Exception {
        // The path puts the target before the voter, so this records Anna liking ME before the
        // screen opens.
        http("GET", "Vote/" + ME + "/" + YOU + "/True", null);
        UserDetailActivity a = open("LIKEME");
        // In LIKEME mode she already likes him, so only liking back is offered.
        assertEquals(View.GONE, a.findViewById(R.id.details_dislike_button).getVisibility());

        a.findViewById(R.id.details_like_button).performClick();
        // The match dialog is looked up in the platform fragment manager, not the support one,
        // under the tag "DialogIsMatch".
        waitFor(() -> a.getFragmentManager().findFragmentByTag("DialogIsMatch") != null);
        assertTrue(list(ME, "match").contains("\"" + YOU + "\""));
    }

    @Test
    public void superlikeOpensChatUntilDailyLimit() throws Exception {
        // With the superlike setting at 1 the first superlike opens the chat and the second is
        // refused with a toast.
        AnalyticsApplication.getInstance().setSuperlike(1);
        UserDetailActivity a = open("VISIT");
        while (shadowOf(a).getNextStartedActivity() != null) ; // the location permission request
        // The queue of started activities is empty here, so the next intent waitForStart returns
        // is the chat.
        a.findViewById(R.id.details_sullike_button).performClick();
        Intent chat = waitForStart(a);
        assertEquals(PhoneSexActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(YOU, chat.getStringExtra("USERIMEI"));
        assertEquals(ME, chat.getStringExtra("Phonesex.MESSAGE"));

        http("GET", "Vote/" + YOU + "/" + ME + "/False", null); // a later vote keeps today's superlike counted
        a.findViewById(R.id.details_sullike_button).performClick();
        idle();
        // The second tap only shows the super_like_re toast and starts no activity.
        assertEquals("Superlike: " + a.getString(R.string.super_like_re), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void reportFromMenuClosesScreen() throws Exception {
        UserDetailActivity a = open("VISIT");
        // The settings button shows a popup; its action_edit_name item opens the report dialog
        // tagged "fragment_edit_name" in the support fragment manager.
        a.findViewById(R.id.details_settings_Button).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(R.id.action_edit_name));
        idle();
        DialogFragment report = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag("fragment_edit_name");
        assertNotNull(report);
        ((RadioButton) report.getView().findViewById(R.id.radioRptFake)).setChecked(true);
        report.getView().findViewById(R.id.rptConfirm).performClick();

        // Confirming a report with the Fake reason finishes the screen.
        waitFor(a::isFinishing);
        // the server already holds this report
        assertTrue(http("GET", "ReportUser/" + YOU + "/" + ME + "/Fake", null).contains("\"-1\""));
    }

    @Test
    public void locationRowOffersSettingsWhenLocationIsOff() throws Exception {
        // With location off the screen shows the GPS row instead of the profile row, and tapping
        // it opens the system location settings.
        shadowOf(locationManager()).setLocationEnabled(false);
        UserDetailActivity a = open("RANK");
        assertEquals(View.VISIBLE, a.findViewById(R.id.gpsItem).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.profileItem).getVisibility());
        a.findViewById(R.id.gpsItem).performClick();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(a).getNextStartedActivity().getAction());
    }
}
