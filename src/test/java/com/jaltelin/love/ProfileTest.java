/*
 * Drives the profile screen (Response), the settings screen and the private photo list in
 * Robolectric against the stub server that TestSupport starts before each test. setUp makes device
 * id 1001 the current one and creates its user on the server, so every test starts from a known
 * profile; some tests then seed more server data through http before building an activity. Each
 * test acts through views and dialogs, pumps the main looper with waitFor or idle until the
 * background call has come back, then checks both the screen and the server's copy, read back with
 * myProfile or a direct GET.
 */
package com.jaltelin.love;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.location.LocationManager;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;

import com.jaltelin.love.adapter.AdapterListPrivate;
import com.jaltelin.love.model.Download;
import com.shawnlin.numberpicker.NumberPicker;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;

/** The own profile, its edits, photo and city; the settings; the private photos. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest extends TestSupport {

    /**
     * The device id of the user under test; setUp registers it with the app and the server, and
     * myProfile and the upload paths build their URLs from it.
     */
    private static final String ME = "1001";
    private AnalyticsApplication app;

    @Before
    public void setUp() throws Exception {
        // Kept so tests can check the values the app caches after a save, as getSmoke and
        // getPhotos do below.
        app = AnalyticsApplication.getInstance();
        app.setImei(ME);
        // Name Marco, age 34, mysex 1 and desiredsex 2, plus lang en as an extra JSON pair; the
        // view test expects the two sexes as Men and Women.
        newUser(ME, "Marco", 34, 1, 2, "lang", "en");
    }

    /** Starts the app as Android does: BootstrapActivity stores my profile from the server's GetSex reply. */
    private void start() throws Exception {
        // The started intent is discarded; waiting for it only shows that bootstrap finished, and
        // the WithClock wait moves the looper clock so delayed steps can run.
        waitForStartWithClock(Robolectric.buildActivity(BootstrapActivity.class).setup().get());
    }

    private JSONObject myProfile() throws Exception {
        // Unwraps the GetSexResult object of the server's reply; the asserts read its fields with
        // getString and compare them as text.
        return new JSONObject(http("GET", "GetSex/" + ME, null)).getJSONObject("GetSexResult");
    }

    /** Clicks a profile value, then returns the edit dialog it opened. */
    private static AlertDialog openDialog(Response activity, int id) {
        // idle runs what the click posted, so the dialog it opens is the latest one ShadowDialog
        // knows of when it is fetched.
        activity.findViewById(id).performClick();
        idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    @Test
    public void profileShowsServerValuesInTheirViewsAndMyPhoto() throws Exception {
        // Photo, city and answers are put on the server first and start runs after, so the profile
        // stored at bootstrap already holds them.
        http("POST", "UploadImage/" + ME, png(40, 30));
        http("POST", "SetLocationV2/", "{\"latitude\":\"41.9\",\"longitude\":\"12.5\",\"imei\":\"" + ME + "\",\"city\":\"Roma\"}");
        // Numeric codes per property; the asserts below pair them with labels, for example smoke 1
        // is Yes, drink 2 is No and income 3 is High.
        String[][] answers = {{"height", "180"}, {"smoke", "1"}, {"drink", "2"}, {"child", "2"}, {"income", "3"},
                {"instruction", "1"}, {"relation", "2"}};
        for (String[] a : answers)
            http("POST", "UpdateInformation/", "{\"imei\":\"" + ME + "\",\"property\":\"" + a[0] + "\",\"value\":" + a[1] + "}");
        start();

        Response activity = Robolectric.buildActivity(Response.class).setup().get();
        assertEquals("Marco", text(activity, R.id.usernametextview));
        assertEquals("34", text(activity, R.id.agetextview));
        assertEquals("Roma", text(activity, R.id.citytextview));
        assertEquals("Men", text(activity, R.id.resposemysextextview));
        assertEquals("Women", text(activity, R.id.desiredsextextview));
        assertEquals("180", text(activity, R.id.heighttextview));
        // Weight was never sent, so its view keeps the Choose placeholder.
        assertEquals("Choose", text(activity, R.id.weighttextview));
        assertEquals("Yes", text(activity, R.id.smoketextview));
        assertEquals("No", text(activity, R.id.drinktextview));
        assertEquals("No", text(activity, R.id.childtextview));
        assertEquals("High", text(activity, R.id.incometextview));
        assertEquals("Low", text(activity, R.id.instructiontextview));
        assertEquals("Serious relationship", text(activity, R.id.relationtextview));
        // Not approved: the notice shows, and the approval dialog opens on entry.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.mainphotoNoPhotoTextVIew).getVisibility());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        ImageView photo = activity.findViewById(R.id.mainphotoimageview);
        // The photo comes from a background download, so the check polls; a bitmap 16 pixels wide
        // does not count, while the 40 x 30 upload passes.
        waitFor(() -> photo.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) photo.getDrawable()).getBitmap().getWidth() != 16);
    }

    @Test
    public void smokeAnswerIsSavedOnServerAndShownWithItsLabel() throws Exception {
        Response activity = Robolectric.buildActivity(Response.class).setup().get();
        AlertDialog dialog = openDialog(activity, R.id.smoketextview);
        // Position 1 is the second choice in the list; the asserts below show it is saved as 2 and
        // labelled No.
        dialog.getListView().performItemClick(null, 1, 1);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        // The save runs in the background, so the test waits for the label before reading the
        // server and the app's cached value.
        waitFor(() -> "No".equals(text(activity, R.id.smoketextview)));
        assertEquals("2", myProfile().getString("smoke"));
        assertEquals(2, app.getSmoke());
    }

    @Test
    public void newUsernameIsSavedOnServer() throws Exception {
        // start runs first so the profile holds the full record; checking age and mysex after the
        // rename shows the update keeps the other fields, not only the name.
        start();
        Response activity = Robolectric.buildActivity(Response.class).setup().get();
        AlertDialog dialog = openDialog(activity, R.id.usernametextview);
        ((EditText) dialog.findViewById(R.id.username)).setText("Giulio");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        waitFor(() -> "Giulio".equals(text(activity, R.id.usernametextview)));
        JSONObject me = myProfile();
        assertEquals("Giulio", me.getString("username"));
        assertEquals("34", me.getString("age"));
        assertEquals("1", me.getString("mysex"));
    }

    @Test
    public void pickedImageIsUploadedAndServedAsMyPhoto() throws Exception {
        // The shadow content resolver serves this URI from the PNG bytes, so the picked image
        // needs no real media store.
        Uri picked = Uri.parse("content://media/internal/images/media/7");
        byte[] image = png(60, 40);
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver())
                .registerInputStreamSupplier(picked, () -> new ByteArrayInputStream(image));
        // No photo exists yet: DownloadMe answers with an error status, which httpOr turns into
        // null.
        assertEquals(null, httpOr(null, "GET", "DownloadMe/" + ME, null));

        Response activity = Robolectric.buildActivity(Response.class).setup().get();
        activity.findViewById(R.id.mainphotoimageview).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // Returns the URI as the picker's result, as the system would after the user chooses an
        // image.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));

        // The no-photo notice hiding marks the end of the upload; only then is DownloadMe expected
        // to return a body.
        waitFor(() -> activity.findViewById(R.id.mainphotoNoPhotoTextVIew).getVisibility() == View.GONE);
        assertTrue(http("GET", "DownloadMe/" + ME, null).length() > 0);
    }

    @Test
    public void settingsChangedOnSettingsScreenAreReadBackFromServer() throws Exception {
        Response profile = Robolectric.buildActivity(Response.class).setup().get();
        profile.findViewById(R.id.profilesettingsbutton).performClick();
        Intent open = shadowOf(profile).getNextStartedActivity();
        // The button only asks for the settings screen; Robolectric does not launch it, so the
        // test builds it from the same intent.
        assertEquals(UserSettingsActivity.class.getName(), open.getComponent().getClassName());

        ActivityController<UserSettingsActivity> screen = Robolectric.buildActivity(UserSettingsActivity.class, open).setup();
        UserSettingsActivity settings = screen.get();
        NumberPicker maxDist = settings.findViewById(R.id.settings_max_dist);
        NumberPicker minAge = settings.findViewById(R.id.settings_min_age);
        waitFor(() -> maxDist.getValue() == 100); // the server's default, loaded
        assertEquals(80, ((NumberPicker) settings.findViewById(R.id.settings_max_age)).getValue());

        ((SwitchCompat) settings.findViewById(R.id.settings_newlike)).setChecked(false);
        minAge.setValue(25);
        maxDist.setValue(50);
        settings.findViewById(R.id.settings_save).performClick();
        screen.pause().stop().destroy(); // Back before the reply: its notice still shows, with no crash

        // The save outlives the destroyed screen, so the server is polled; a null body from an
        // error status or any parse failure counts as not yet. general must stay true, untouched
        // by the save.
        waitFor(() -> {
            try {
                JSONObject s = new JSONObject(httpOr(null, "GET", "GetUserSettings/" + ME, null))
                        .getJSONObject("GetUserSettingsResult");
                return s.getString("newlike").equalsIgnoreCase("false") && s.getString("min_age").equals("25")
                        && s.getString("max_dist").equals("50") && s.getString("general").equalsIgnoreCase("true");
            } catch (Exception e) {
                return false;
            }
        });
        // The notice is checked by its text against settings_saved, read through the destroyed
        // activity's resources.
        waitFor(() -> settings.getString(R.string.settings_saved).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void gpsOffOnCityActionShowsLocationDialog() throws Exception {
        // Both providers are off, so no location source is left and the city action must ask the
        // user to turn one on.
        LocationManager lm = locationManager();
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);

        Response activity = Robolectric.buildActivity(Response.class).setup().get();
        AlertDialog dialog = openDialog(activity, R.id.citytextview);
        // performClick is true only when a click listener ran, so this also checks that the button
        // is wired.
        assertTrue(dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick());
        idle();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void privatePhotosAreListedAndDeleted() throws Exception {
        // Two uploads give the list a known count of 2.
        http("POST", "UploadPrivate/" + ME, png(20, 20));
        http("POST", "UploadPrivate/" + ME, png(20, 20));

        PrivatePhotosActivity activity = Robolectric.buildActivity(PrivatePhotosActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.privatelist);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        // The row is built through the adapter for item 0 and its delete button clicked; it need
        // not be the row on screen.
        list.getAdapter().getView(0, null, list).findViewById(R.id.DeletePrivatePhoto).performClick();
        assertEquals("the tap does not wait for the server", 2, list.getAdapter().getCount());

        // After the server reply the adapter drops the row, the server lists one photo and the
        // app's photo count is 1.
        waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals(1, new JSONObject(http("GET", "DownloadPrivateList/" + ME, null))
                .getJSONArray("DownloadPrivateListResult").length());
        assertEquals(1, app.getPhotos());
    }

    @Test
    public void aRecycledPrivateRowShowsItsDeleteButtonAgain() {
        // Two items differing only in their id, 0 and 7; the row for 0 must hide its delete button
        // and the row for 7 must show it.
        Download hidden = new Download();
        hidden.SetImei("0");
        Download mine = new Download();
        mine.SetImei("7");
        Context context = RuntimeEnvironment.getApplication();
        AdapterListPrivate adapter = new AdapterListPrivate(context, new ArrayList<>(List.of(hidden, mine)));
        ListView list = new ListView(context);
        View row = adapter.getView(0, null, list);
        assertEquals(View.GONE, row.findViewById(R.id.DeletePrivatePhoto).getVisibility());
        // Passing row as the recycled view reuses the one whose button was hidden, so getView must
        // make it visible again instead of keeping the old state.
        assertEquals(View.VISIBLE, adapter.getView(1, row, list).findViewById(R.id.DeletePrivatePhoto).getVisibility());
    }
}
