package update;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import androidx.appcompat.app.AlertDialog;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.jaltelin.love.R;

/**
 * Tells the user that this version is not the one the server expects. Update opens the package's
 * store page (or its web page when the app did not come from the store) and then fetches the
 * config again; Continue goes on with this version.
 */
public class VersionChecker {

    public interface VersionCheckListener {
        void onContinue();

        void onRetry();
    }

    public static void checkUpdate(final Activity activity, final String packageName, FirebaseAnalytics analytics,
                                   final boolean isPlayStore, final VersionCheckListener listener) {
        analytics.logEvent("update_show", null);
        new AlertDialog.Builder(activity)
                .setTitle(activity.getString(R.string.update_title))
                .setMessage(activity.getString(R.string.update_message))
                .setCancelable(false)
                .setPositiveButton(activity.getString(R.string.update_button), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String page = isPlayStore ? "market://details?id=" : "https://play.google.com/store/apps/details?id=";
                        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(page + packageName)));
                        listener.onRetry();
                    }
                })
                .setNegativeButton(activity.getString(R.string.update_continue), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onContinue();
                    }
                })
                .show();
    }
}
