/*
 * Runs one private chat screen. onCreate reads both user ids from the intent, builds the list,
 * wires the send and attach buttons, adds a banner for non-VIP users and requests the other user's
 * thumbnail. onResume starts loadChat. Each GetChatResult appends the new messages, advances
 * lastupdate and schedules the next poll while the screen is resumed, and onPause cancels the
 * pending poll. Sending text or a photo first passes askProfilePic and the daily limits from
 * VipManager. A successful reply from SetChat or SetChatImage reloads the chat at once instead of
 * waiting for the next poll. Image rows fetch their picture lazily, once per message.
 */
package com.jaltelin.love;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.Lifecycle;

import com.jaltelin.love.ads.Banner;
import com.jaltelin.love.fragment.DialogProfilePic;
import com.jaltelin.love.model.Download;
import com.jaltelin.love.model.Upload;
import com.jaltelin.love.model.UserData;
import com.jaltelin.love.services.GetChat;
import com.jaltelin.love.services.GetPrivateImage;
import com.jaltelin.love.services.GetPrivateList;
import com.jaltelin.love.services.GetThumbImage;
import com.jaltelin.love.services.SetChat;
import com.jaltelin.love.services.SetChatImage;
import com.jaltelin.love.services.SetImage;
import com.jaltelin.love.utils.AdmobID;
import com.jaltelin.love.utils.Common;
import com.jaltelin.love.utils.VipManager;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

/**
 * The private chat with the user in USERIMEI (named UTENTE); Phonesex.MESSAGE is my own id. The
 * messages are fetched with GetChat and fetched again every few seconds while the screen is open,
 * from the lastupdate the server sent back. An image message is "[img]" + the id of one of the
 * sender's private photos.
 */
public class PhoneSexActivity extends AppCompatActivity {

    /**
     * Matched in onActivityResult. A picked image returned under this code is uploaded as my
     * photo, and results with any other code are ignored.
     */
    private static final int PICK_IMAGE_PROFILE = 100;
    /**
     * The delay between one fetch result and the next fetch, 5 seconds.
     */
    private static final long REFRESH_MS = 5000;
    /**
     * The text after the prefix is the photo id passed to GetPrivateImage. For example, "[img]42"
     * fetches photo "42".
     */
    private static final String IMAGE_PREFIX = "[img]";

    private String myImei;
    private String otherImei;
    /**
     * "0" is sent on the first fetch. After that it holds the GetData of the first row of the last
     * non-empty reply, so each poll asks only for newer messages.
     */
    private String lastupdate = "0";
    /**
     * Prevents overlapping GetChat calls. It is set in loadChat and cleared in GetChatResult.
     */
    private boolean loading;

    /**
     * Only ever appended to, in arrival order. The adapter reads this same list.
     */
    private final ArrayList<UserData> messages = new ArrayList<>();
    private ArrayAdapter<UserData> adapter;
    private ListView list;
    private EditText input;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * A single Runnable instance, so removeCallbacks(refresh) can find and cancel the one posted
     * by postDelayed.
     */
    private final Runnable refresh = this::loadChat;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate so that the views inflated afterwards use it.
        setTheme(Common.GetTheme());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phonesex);

        Intent intent = getIntent();
        otherImei = intent.getStringExtra("USERIMEI");
        myImei = intent.getStringExtra("Phonesex.MESSAGE");

        Toolbar toolbar = findViewById(R.id.chat_toolbar);
        setSupportActionBar(toolbar);
        // getSupportActionBar is non-null here because the toolbar was installed on the line
        // before.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(intent.getStringExtra("UTENTE"));

        adapter = new ArrayAdapter<UserData>(this, R.layout.chat_row, messages) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Reuses the recycled row when the list offers one and inflates a new row only
                // otherwise. bindRow must therefore reset every view it touches.
                return bindRow(getItem(position), convertView != null ? convertView
                        : getLayoutInflater().inflate(R.layout.chat_row, parent, false));
            }
        };
        list = findViewById(R.id.chat_list);
        list.setAdapter(adapter);
        input = findViewById(R.id.chat_input);
        findViewById(R.id.chat_send).setOnClickListener(v -> sendMessage());
        findViewById(R.id.chat_attach).setOnClickListener(v -> sendImage());

        // Non-VIP users get an anchored banner. VIP users get none.
        if (!AnalyticsApplication.getConfig().getIsVip()) {
            Banner banner = new Banner(AdmobID.BannerPrivateChat, this, Common.BannerType.Anchored, 0);
            ((LinearLayout) findViewById(R.id.chat_banner)).addView(banner.loadAd());
        }

        // The thumbnail arrives later in setImageContent.
        new GetThumbImage(this).execute(otherImei);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Starts polling each time the screen comes to the front. GetChatResult keeps the cycle
        // going.
        loadChat();
    }

    @Override
    protected void onPause() {
        // Cancels the next poll before pausing. A fetch already in flight still finishes, but
        // GetChatResult will not reschedule because the screen is no longer resumed.
        handler.removeCallbacks(refresh);
        super.onPause();
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    private View bindRow(UserData m, View row) {
        TextView text = row.findViewById(R.id.chat_row_text);
        ImageView image = row.findViewById(R.id.chat_row_image);
        ((LinearLayout) row).setGravity(m.GetImei().equals(myImei) ? Gravity.END : Gravity.START);
        if (m.GetUser().startsWith(IMAGE_PREFIX)) {
            text.setVisibility(View.GONE);
            image.setVisibility(View.VISIBLE);
            // Sets the bitmap even when it is still null, so a recycled row does not keep another
            // message's picture.
            image.setImageBitmap(m.GetFoto());
            // The flag lives on the message, not the row. Each image is therefore requested once,
            // however often its row is rebound. A null result leaves the row blank and, since the
            // flag stays set, the image is not requested again.
            if (!m.GetRequested()) {
                m.SetRequested(true);
                new GetPrivateImage() {
                    @Override
                    protected void onPostExecute(Download result) {
                        if (result != null) {
                            m.SetFoto(result.GetFoto());
                            // Redraws the list so the row rebinds with the loaded bitmap.
                            adapter.notifyDataSetChanged();
                        }
                    }
                }.execute(m.GetUser().substring(IMAGE_PREFIX.length()));
            }
        } else {
            image.setVisibility(View.GONE);
            text.setVisibility(View.VISIBLE);
            text.setText(m.GetUser());
        }
        return row;
    }

    private void loadChat() {
        // Removes any pending poll first, so a manual reload does not leave a second one
        // scheduled.
        handler.removeCallbacks(refresh);
        // If a fetch is already running, this call is dropped. The running fetch schedules the
        // next poll itself.
        if (loading) return;
        loading = true;
        new GetChat(this).execute(myImei, otherImei, lastupdate);
    }

    public void GetChatResult(ArrayList<UserData> result) {
        loading = false;
        if (!result.isEmpty()) {
            // A null GetData keeps the previous lastupdate rather than resetting it.
            if (result.get(0).GetData() != null) lastupdate = result.get(0).GetData();
            messages.addAll(result);
            adapter.notifyDataSetChanged();
            // Scrolls to the newest message after each batch.
            list.setSelection(messages.size() - 1);
        }
        // Reschedules only while the screen is resumed. If it is not, onResume restarts the cycle
        // later.
        if (getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED))
            handler.postDelayed(refresh, REFRESH_MS);
    }

    public void setImageContent(Download result) {
        if (result != null && result.GetFoto() != null)
            ((ImageView) findViewById(R.id.chat_thumb)).setImageBitmap(result.GetFoto());
    }

    // With message_pic_mandatory set, no message goes out until my photo is approved.
    private boolean askProfilePic() {
        // Returns false, allowing the send, when the setting is off or my photo is approved.
        // Otherwise it shows the toast and the dialog and returns true, which blocks the send.
        if (!AnalyticsApplication.getConfig().isMessagePicMandatory() || AnalyticsApplication.getConfig().isPhotoApproved())
            return false;
        Toast.makeText(this, R.string.chat_pic_needed, Toast.LENGTH_LONG).show();
        DialogProfilePic dialog = new DialogProfilePic();
        dialog.setArguments(new Bundle());
        dialog.show(getFragmentManager(), "DialogProfilePic");
        return true;
    }

    private void sendMessage() {
        String text = input.getText().toString().trim();
        // Empty text returns before askProfilePic runs, because of the short-circuit, so blank
        // input never opens the dialog.
        if (text.isEmpty() || askProfilePic()) return;
        // The daily message limit is checked after the photo rule and before anything is sent.
        if (VipManager.GetLimitMessageDay()) {
            Toast.makeText(this, R.string.chat_limit_message, Toast.LENGTH_LONG).show();
            return;
        }
        new SetChat(this).execute(myImei, otherImei, text);
    }

    public void SetChatResult(Integer result) {
        // Any non-negative result counts as sent. The input is cleared and the chat reloads at
        // once so the new message appears.
        if (result >= 0) {
            input.setText("");
            loadChat();
        } else {
            Toast.makeText(this, R.string.chat_error, Toast.LENGTH_LONG).show();
        }
    }

    // The image is one of my private photos, picked by id.
    private void sendImage() {
        if (askProfilePic()) return;
        if (VipManager.GetLimitAttachmentDay()) {
            Toast.makeText(this, R.string.chat_limit_attach, Toast.LENGTH_LONG).show();
            return;
        }
        ArrayList<Download> photos;
        try {
            // Waits on the calling thread for up to 5 seconds. A timeout or any other failure is
            // treated the same as having no private photos.
            photos = new GetPrivateList(null).execute(myImei).get(5000, TimeUnit.MILLISECONDS);
        } catch (Exception ex) {
            photos = new ArrayList<>();
        }
        if (photos.isEmpty()) {
            Toast.makeText(this, R.string.chat_no_private, Toast.LENGTH_LONG).show();
            return;
        }
        // ids and labels are parallel arrays, so the dialog's position `which` selects the id that
        // is sent.
        final String[] ids = new String[photos.size()];
        String[] labels = new String[photos.size()];
        for (int i = 0; i < ids.length; i++) {
            // The value sent for each choice is that row's GetImei value, and the label shows it.
            ids[i] = photos.get(i).GetImei();
            labels[i] = getString(R.string.chat_photo, ids[i]);
        }
        new AlertDialog.Builder(this)
                .setTitle(R.string.chat_pick_photo)
                .setItems(labels, (d, which) -> new SetChatImage(this).execute(myImei, otherImei, ids[which]))
                .setNegativeButton(R.string.close, null)
                .show();
    }

    public void SetChatImageResult(String result) {
        // Any reply containing "ok" counts as success and triggers a reload. Any other reply is
        // shown to the user as it is.
        if (result.contains("ok")) {
            loadChat();
        } else {
            Toast.makeText(this, result, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful pick under PICK_IMAGE_PROFILE is handled. It is downsized, uploaded
        // with SetImage, and the reply comes back to setUploadedImageContent.
        if (resultCode == Activity.RESULT_OK && requestCode == PICK_IMAGE_PROFILE) {
            try {
                Upload upload = new Upload();
                upload.SetImei(myImei);
                upload.SetImage(Common.getDownsizedImageBytes(data.getData(), getContentResolver()));
                new SetImage(this).execute(upload);
            } catch (Exception ex) {
                Toast.makeText(this, R.string.chat_error, Toast.LENGTH_LONG).show();
            }
        }
    }

    public void setUploadedImageContent(String result) {
        Toast.makeText(this, result.contains("ok") ? getString(R.string.chat_pic_sent) : result, Toast.LENGTH_LONG).show();
    }
}
