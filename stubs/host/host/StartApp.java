/*
 * main runs the start test through JUnitCore and exits 1 on any failure. The test binds the stub
 * server on its default port, or on a free one when that throws, and stops it in finally. It
 * builds the launcher activity and steps the main looper in 10 ms slices until an activity starts
 * or a dialog shows. Then it builds that activity or takes the dialog's window and walks its shown
 * views for texts.
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jaltelin.love.AnalyticsApplication;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

import stubserver.StubApiServer;

/**
 * Starts the app on this machine: the stub API server, then, under Robolectric, the application and
 * the launcher activity, as Android would. When the app has routed, it prints the screen reached
 * with its visible texts and saves a picture of it in target/start-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(StartApp.class);
        for (Failure f : result.getFailures()) System.err.println(f.getTrace());
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        StubApiServer server;
        try {
            server = StubApiServer.start(StubApiServer.DEFAULT_PORT);
        } catch (IOException busy) {
            server = StubApiServer.start(0);
        }
        System.out.println("Stub API server: " + server.baseUrl());
        try {
            AnalyticsApplication.getInstance().setApiPath(server.baseUrl());
            String pkg = RuntimeEnvironment.getApplication().getPackageName();
            Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(pkg);
            Activity boot = Robolectric.buildActivity(activityClass(launch), launch).setup().get();
            // Runs the main looper and its clock until the app starts a screen or shows a dialog.
            for (int i = 0; i < 3000 && shadowOf(boot).peekNextStartedActivity() == null
                    && (ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing()); i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
                Thread.sleep(20);
            }
            Intent next = shadowOf(boot).getNextStartedActivity();
            Dialog dialog = ShadowDialog.getLatestDialog();
            Activity screen = next == null ? boot : Robolectric.buildActivity(activityClass(next), next).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            View window = next == null && dialog != null ? dialog.getWindow().getDecorView() : screen.getWindow().getDecorView();
            System.out.println("Screen: " + screen.getClass().getSimpleName() + (next == null && dialog != null ? " (dialog)" : ""));
            printTexts(window);
            Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
            window.draw(new Canvas(bitmap));
            File png = new File("target/start-screen.png");
            png.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Picture: " + png.getAbsolutePath());
        } finally {
            server.stop();
        }
    }

    private static Class<? extends Activity> activityClass(Intent intent) throws ClassNotFoundException {
        ComponentName c = intent.getComponent() != null ? intent.getComponent()
                : intent.resolveActivity(RuntimeEnvironment.getApplication().getPackageManager());
        return Class.forName(c.getClassName()).asSubclass(Activity.class);
    }

    private static void printTexts(View v) {
        if (!v.isShown()) return;
        if (v instanceof TextView) {
            TextView t = (TextView) v;
            CharSequence s = t.getText().length() > 0 ? t.getText() : t.getHint();
            if (s != null && s.length() > 0) System.out.println("  " + s);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) printTexts(((ViewGroup) v).getChildAt(i));
        }
    }
}
