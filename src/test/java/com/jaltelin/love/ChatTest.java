/*
 * Robolectric tests that open PhoneSexActivity against the stub server and drive it through
 * TestSupport's http, newUser, waitFor and idle helpers. Each test starts from two users who have
 * voted for each other, with "me" as the current device. The tests check the screen's list and
 * toasts as well as what GetChat returns from the server. This shows both that a message is
 * displayed and whether it was actually stored.
 */
package com.jaltelin.love;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.jaltelin.love.model.UserData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** The private chat against the stub server: two matched users, "me" and "you". */
@RunWith(RobolectricTestRunner.class)
public class ChatTest extends TestSupport {

    @Before
    public void setUp() throws Exception {
        // Makes "me" the local user, so the chat sends as "me" to "you".
        AnalyticsApplication.getInstance().setImei("me");
        for (String u : new String[]{"me", "you"})
            newUser(u, u, 30, 1, 1);
        // Both votes are cast, one per direction, so the two users are matched before any chat
        // opens.
        http("GET", "Vote/you/me/True", null);
        http("GET", "Vote/me/you/True", null);
    }

    @Test
    public void sentMessageReachesServerAndShows() throws Exception {
        PhoneSexActivity chat = openChat();
        send(chat, "hello");
        ListView list = chat.findViewById(R.id.chat_list);
        waitFor(() -> list.getCount() == 1);
        assertEquals("hello", rowText(list, 0));
        // Reads the conversation from the server side; the text must appear there, not only in the
        // local list.
        assertTrue(http("GET", "GetChat/you/me/0", null).contains("\"hello\""));
        // The input must be emptied once a send succeeds.
        assertEquals("", ((EditText) chat.findViewById(R.id.chat_input)).getText().toString());
    }

    @Test
    public void otherUsersMessageAppearsOnRefresh() throws Exception {
        PhoneSexActivity chat = openChat();
        ListView list = chat.findViewById(R.id.chat_list);
        // Posts as "you" straight to the server, so the screen can learn of the message only by
        // fetching again.
        http("POST", "SetChat/", "{\"imei\":\"you\",\"chater\":\"me\",\"text\":\"hi there\"}");
        // Moves the main looper five seconds ahead so that callbacks scheduled in that span run,
        // including any timed refetch.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        waitFor(() -> list.getCount() == 1);
        assertEquals("hi there", rowText(list, 0));
        // The row's id is the sender, which lets the adapter tell incoming rows from outgoing
        // ones.
        assertEquals("you", ((UserData) list.getItemAtPosition(0)).GetImei());
    }

    @Test
    public void pastDailyLimitSendingIsRefused() throws Exception {
        // The limit comes from the server's config row, which the start hands on to the store.
        server.setConfig("message", "1");
        // Starting BootstrapActivity is what loads the lowered limit of 1.
        BootstrapActivity boot = Robolectric.buildActivity(BootstrapActivity.class).setup().get();
        // A started next activity means startup has finished reading the config.
        waitFor(() -> shadowOf(boot).peekNextStartedActivity() != null);
        PhoneSexActivity chat = openChat();
        ListView list = chat.findViewById(R.id.chat_list);
        send(chat, "first");
        waitFor(() -> list.getCount() == 1);
        // This second send exceeds the limit of one message.
        send(chat, "second");
        idle(300);
        // The refusal happens before any request, so the server never stores the text.
        assertFalse(http("GET", "GetChat/you/me/0", null).contains("second"));
        assertEquals(chat.getString(R.string.chat_limit_message), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void emptyMessageIsNotSent() throws Exception {
        PhoneSexActivity chat = openChat();
        // Whitespace only: the send is dropped, so the server list below stays empty.
        send(chat, "   ");
        idle(300);
        assertEquals("{\"GetChatResult\":[]}", http("GET", "GetChat/you/me/0", null));
    }

    @Test
    public void privatePhotoIsSentAsImageRow() throws Exception {
        // Gives "me" one private photo on the server; the body only needs to exist, not to be a
        // valid image.
        http("POST", "UploadPrivate/me", "not-really-a-jpeg");
        PhoneSexActivity chat = openChat();
        ListView list = chat.findViewById(R.id.chat_list);
        chat.findViewById(R.id.chat_attach).performClick();
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(picker);
        // Picks the first photo in the picker dialog.
        shadowOf(picker.getListView()).performItemClick(0);
        waitFor(() -> list.getCount() == 1);
        // An image row carries "[img]" followed by the photo id as its text; here the stub's first
        // photo is id 1.
        assertEquals("[img]1", ((UserData) list.getItemAtPosition(0)).GetUser());
        View row = list.getAdapter().getView(0, null, list);
        // An image row shows the picture and hides the text view.
        assertEquals(View.VISIBLE, row.findViewById(R.id.chat_row_image).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.chat_row_text).getVisibility());
    }

    @Test
    public void mandatoryProfilePicIsAskedBeforeFirstMessage() throws Exception {
        // When a profile picture is required, the first message must open the picture dialog
        // instead of sending.
        AnalyticsApplication.getInstance().setMessagePicMandatory(true);
        PhoneSexActivity chat = openChat();
        send(chat, "hello");
        idle(300);
        assertNotNull(chat.getFragmentManager().findFragmentByTag("DialogProfilePic"));
        // Nothing reaches the server while the dialog is waiting.
        assertEquals("{\"GetChatResult\":[]}", http("GET", "GetChat/you/me/0", null));
    }

    // ---- helpers ----

    private PhoneSexActivity openChat() throws Exception {
        // Every chat under test opens as "me" talking to "you".
        Intent intent = new Intent(AnalyticsApplication.getInstance(), PhoneSexActivity.class)
                .putExtra("USERIMEI", "you").putExtra("Phonesex.MESSAGE", "me").putExtra("UTENTE", "you");
        PhoneSexActivity chat = Robolectric.buildActivity(PhoneSexActivity.class, intent).setup().get();
        assertEquals("you", chat.getTitle().toString());
        idle(300); // the first GetChat and the thumbnail
        return chat;
    }

    /**
     * Sends exactly as a user would: it types the text, then clicks the button.
     */
    private static void send(PhoneSexActivity chat, String text) {
        ((EditText) chat.findViewById(R.id.chat_input)).setText(text);
        chat.findViewById(R.id.chat_send).performClick();
    }

    private static String rowText(ListView list, int i) {
        // Builds a fresh row from the adapter to read the text that the list would actually
        // display.
        View row = list.getAdapter().getView(i, null, list);
        return ((TextView) row.findViewById(R.id.chat_row_text)).getText().toString();
    }
}
