/*
 * Covers the navigation drawer, the match and sympathy lists and the ranking screen against the
 * stub server, with ME as the signed-in user of sex 1. Each test seeds users, likes, visits, chat
 * messages or photos through http, builds an activity with the intent from withImei, waits for a
 * list adapter to fill and clicks a row through clickUser, checking which screen and extras the
 * started Intent carries. The drawer test installs ShadowStartIfNeeded so that navigation through
 * startActivityIfNeeded shows up among the started activities.
 */
package com.jaltelin.love;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;
import com.jaltelin.love.fragment.FragmentLike;
import com.jaltelin.love.model.UserData;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** The drawer, the match and sympathy lists and the ranking. */
@RunWith(RobolectricTestRunner.class)
public class ListsTest extends TestSupport {

    /**
     * ME's imei; setUp makes it the app's imei and creates the matching server user.
     */
    private static final String ME = "1001";

    @Before
    public void setUp() throws Exception {
        AnalyticsApplication.getInstance().setImei(ME);
        AnalyticsApplication.getInstance().setMySex(1);
        user(ME, "Me", 1);
    }

    // ---- server API helpers ----

    private void user(String imei, String name, int mysex) throws Exception {
        // The desired sex is the other one (1 seeks 2, anything else seeks 1); the extra pairs add
        // a name, a phone, language "en" and an email made from the imei.
        newUser(imei, name, 30, mysex, mysex == 1 ? 2 : 1, "name", "phone", "lang", "en", "email", imei + "@test");
    }

    private void photo(String imei) throws Exception {
        // A 4 by 4 PNG, Base64 encoded without line breaks, is posted as the user's foto, so the
        // ranking has one user with a thumbnail to fetch.
        java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
        android.graphics.Bitmap.createBitmap(4, 4, android.graphics.Bitmap.Config.ARGB_8888)
                .compress(android.graphics.Bitmap.CompressFormat.PNG, 100, png);
        String foto = android.util.Base64.encodeToString(png.toByteArray(), android.util.Base64.NO_WRAP);
        http("POST", "SetNewUser/", new JSONObject().put("imei", imei).put("foto", foto).toString());
    }

    private void like(String voter, String target) throws Exception {
        // The Vote path takes the target before the voter, so like(a, b) records a liking b.
        http("GET", "Vote/" + target + "/" + voter + "/True", null);
    }

    // ---- Robolectric helpers ----

    private static Intent withImei(Class<?> cls) {
        // The component is named by package and class, and EXTRA_MESSAGE carries ME as the
        // signed-in imei.
        return new Intent(Intent.ACTION_MAIN).setClassName("com.jaltelin.love", cls.getName())
                .putExtra(BaseActivity.EXTRA_MESSAGE, ME);
    }

    /** Waits until the list holds a user row, then clicks the real row view of that user. */
    private static Intent clickUser(BaseActivity activity, ListView list, String imei) throws Exception {
        // Waits for at least one row, then looks for the item with the given imei and builds a
        // fresh row view for it with getView.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        ListAdapter a = list.getAdapter();
        for (int i = 0; i < a.getCount(); i++) {
            if (((UserData) a.getItem(i)).GetImei().equals(imei)) {
                View row = a.getView(i, null, list);
                // Lists with an item listener get an item click; otherwise the click goes to the
                // row view's own listener, so both ways of wiring rows are covered.
                if (list.getOnItemClickListener() != null)
                    list.performItemClick(row, i, i);
                else
                    row.performClick();
                // Returns the intent the click started, or null when none was started.
                return shadowOf(activity).getNextStartedActivity();
            }
        }
        throw new AssertionError("no row for " + imei);
    }

    private static ListView likeList(SympatyActivity activity, String mode) throws Exception {
        // The list holder lets the lambda hand out the ListView; only a FragmentLike whose "mode"
        // argument matches and whose view already exists counts.
        List<ListView> found = new ArrayList<>();
        waitFor(() -> {
            for (Fragment f : activity.getSupportFragmentManager().getFragments())
                if (f instanceof FragmentLike && mode.equals(f.getArguments().getString("mode")) && f.getView() != null) {
                    found.add(f.getView().findViewById(R.id.list));
                    return true;
                }
            return false;
        });
        return found.get(0);
    }

    /** Robolectric's task manager drops startActivityIfNeeded: hand it to startActivity, which is recorded. */
    @Implements(Activity.class)
    public static class ShadowStartIfNeeded extends ShadowActivity {
        @Implementation
        protected boolean startActivityIfNeeded(Intent intent, int requestCode, Bundle options) {
            // Always reports the activity as started, so callers take the started branch.
            realActivity.startActivity(intent);
            return true;
        }
    }

    // ---- (a) the drawer ----

    @Test
    @Config(shadows = ShadowStartIfNeeded.class)
    public void drawerItemsOpenTheirScreensAfterTheInterstitial() {
        // Each drawer item at index i must start the screen at the same index in screens;
        // nav_profile opens Response.
        MatchActivity activity = Robolectric.buildActivity(MatchActivity.class, withImei(MatchActivity.class)).setup().get();
        Menu menu = ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu();
        int[] items = {R.id.nav_chat, R.id.nav_near, R.id.nav_match, R.id.nav_simpaty, R.id.nav_rank, R.id.nav_profile};
        Class<?>[] screens = {ChatActivity.class, ChatNearestActivity.class, MatchActivity.class,
                SympatyActivity.class, RankActivity.class, Response.class};
        for (int i = 0; i < items.length; i++) {
            menu.performIdentifierAction(items[i], 0);
            Intent next = shadowOf(activity).getNextStartedActivity();
            assertNotNull("item " + i, next);
            assertEquals(screens[i].getName(), next.getComponent().getClassName());
        }

        // The share item starts a chooser rather than a screen of the app.
        menu.performIdentifierAction(R.id.nav_share, 0);
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(activity).getNextStartedActivity().getAction());

        // Back first shows a confirm dialog; only its positive button finishes the activity.
        activity.onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void getAccessCountsReachTheDrawerAndTabBadges() throws Exception {
        // Anna likes ME, and Bea gets a visit and a chat message with ME, so both the sympathy and
        // the match counters have one new item.
        user("2001", "Anna", 2);
        user("2002", "Bea", 2);
        like("2001", ME);
        http("GET", "Visit/" + ME + "/2002", null);
        http("POST", "SetChat/", new JSONObject().put("imei", "2002").put("chater", ME).put("text", "hi").toString());

        ActivityController<SympatyActivity> screen = Robolectric.buildActivity(SympatyActivity.class, withImei(SympatyActivity.class)).setup();
        SympatyActivity activity = screen.get();
        Menu menu = ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu();
        TextView simp = (TextView) menu.findItem(R.id.nav_simpaty).getActionView();
        TextView match = (TextView) menu.findItem(R.id.nav_match).getActionView();
        waitFor(() -> "New 1".contentEquals(simp.getText()) && "New 1".contentEquals(match.getText()));

        TabLayout tabs = activity.findViewById(R.id.tab_layout);
        // The first two tabs show the same counts as number badges.
        assertEquals(1, tabs.getTabAt(0).getBadge().getNumber());
        assertEquals(1, tabs.getTabAt(1).getBadge().getNumber());

        // Once the like and the message are seen, the next resume clears both badges.
        waitFor(() -> likeList(activity, "likeyou").getAdapter() != null);
        // Reading the chat marks the message as seen on the server.
        http("GET", "GetChat/" + ME + "/2002/0", null);
        // Pausing and resuming triggers the counter reload, which now finds nothing new and clears
        // both drawer labels.
        screen.pause().resume();
        waitFor(() -> simp.getText().length() == 0 && match.getText().length() == 0);
    }

    @Test
    public void everyResumeReloadsTheVipFlagFromTheServer() throws Exception {
        // Marks ME as VIP on the server; setup runs onResume, which reloads the flag into the app
        // config.
        server.setVip(ME, true);
        Robolectric.buildActivity(MatchActivity.class, withImei(MatchActivity.class)).setup();
        waitFor(() -> AnalyticsApplication.getConfig().getIsVip());
    }

    // ---- (b) matches, (c) sympathy ----

    @Test
    public void matchListShowsMutualLikeAndOpensTheChat() throws Exception {
        // Anna and ME like each other, while Bea only likes ME, so exactly one row is expected.
        user("2001", "Anna", 2);
        user("2002", "Bea", 2);
        like("2001", ME);
        like(ME, "2001");
        like("2002", ME); // one-way: no match

        MatchActivity activity = Robolectric.buildActivity(MatchActivity.class, withImei(MatchActivity.class)).setup().get();
        waitFor(() -> activity.findViewById(R.id.list) != null);
        ListView list = activity.findViewById(R.id.list);
        // clickUser already waited for the adapter, so the count check after it reads the filled
        // list; UTENTE carries the clicked user's name.
        Intent chat = clickUser(activity, list, "2001");
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(PhoneSexActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("2001", chat.getStringExtra("USERIMEI"));
        assertEquals("Anna", chat.getStringExtra("UTENTE"));
    }

    @Test
    public void likeYouTabShowsWhoLikedMeAndOpensDetailsInLikemeMode() throws Exception {
        user("2001", "Anna", 2);
        like("2001", ME);

        SympatyActivity activity = Robolectric.buildActivity(SympatyActivity.class, withImei(SympatyActivity.class)).setup().get();
        // A row of the likeyou tab opens the details in LIKEME mode, where liking back completes a
        // match.
        Intent details = clickUser(activity, likeList(activity, "likeyou"), "2001");
        assertEquals(UserDetailActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("2001", details.getStringExtra("USERIMEI"));
        assertEquals("LIKEME", details.getStringExtra("MODE"));

        // The tab kept while its view is made again lists the users in the new view too.
        Fragment tab = activity.getSupportFragmentManager().findFragmentByTag("f0");
        activity.getSupportFragmentManager().beginTransaction().detach(tab).commitNow();
        activity.getSupportFragmentManager().beginTransaction().attach(tab).commitNow();
        ListView again = tab.requireView().findViewById(R.id.list);
        waitFor(() -> again.getAdapter() != null && again.getAdapter().getCount() > 0);
    }

    // ---- (d) ranking ----

    @Test
    public void rankingListsUsersInTheServersOrderAndOpensDetailsInRankMode() throws Exception {
        // The ranked users share ME's sex 1; X and Y are of sex 2 and give 2002 two likes and 2003
        // one, while ME and 2001 get none.
        user("2001", "Anna", 1);
        user("2002", "Bea", 1);
        user("2003", "Cloe", 1);
        user("3001", "X", 2);
        user("3002", "Y", 2);
        like("3001", "2002");
        like("3002", "2002");
        like("3001", "2003");
        photo("2002");
        // With rank index 2 the list puts a row with an empty imei after every two users, as the
        // expected order below shows.
        AnalyticsApplication.getInstance().setRankIndex(2);

        // SESSO 1 asks for the ranking of sex-1 users, the group ME and the three women's
        // admirers' targets belong to.
        Intent intent = withImei(RankActivity.class).putExtra("SESSO", 1);
        RankActivity activity = Robolectric.buildActivity(RankActivity.class, intent).setup().get();
        ListView list = activity.findViewById(R.id.ListRank);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        List<String> order = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            order.add(((UserData) list.getAdapter().getItem(i)).GetImei());
        // Server order 2002, 2003, then 1001 and 2001 (no likes, sign-up order); an ad row after every 2.
        assertEquals(List.of("2002", "2003", "", ME, "2001", ""), order);
        // The visible rows fetch their thumbnails; the ones that fail (no photo, ad rows) leave the list as it is.
        waitFor(() -> ((UserData) list.getAdapter().getItem(0)).GetFoto() != null);

        // A ranking row opens the details in RANK mode, where no vote is offered.
        Intent details = clickUser(activity, list, "2003");
        assertEquals(UserDetailActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("2003", details.getStringExtra("USERIMEI"));
        assertEquals("RANK", details.getStringExtra("MODE"));
    }
}
