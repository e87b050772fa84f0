/*
 * Runs the app under Robolectric with native graphics and prints, as text, each screen it settles
 * on: the current fragment's visible texts, any interstitial and any open dialog. After start it
 * replays the comma-separated taps from launch.taps, settling after each, and can save the top
 * activity as a PNG. Interstitials the app starts are built as activities on a stack with the main
 * activity paused below, VPN consent is answered OK, and intents to other apps and toasts are
 * printed.
 */
package com.zaldanix.app;

import static org.robolectric.Shadows.shadowOf;

import agency.ratin.ratinads.InterstitialActivity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import java.io.FileOutputStream;
import java.nio.file.Paths;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVpnService;

/**
 * Starts the app as a user would see it, with the stand-in servers: mvn -q test -Dtest=Launch
 * [-Dlaunch.taps=view_id,back,dialog:positive,...] [-Dlaunch.png=FILE] [-Dbackend.settings=FILE].
 * Not a test: surefire's default includes skip it.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch extends Host {
    /**
     * Interstitials on screen, newest first: push adds at the head and peek reads it.
     */
    private final Deque<ActivityController<InterstitialActivity>> interstitials = new ArrayDeque<>();
    /**
     * Toasts already printed, so each growth in the toast list prints once.
     */
    private int toastsSeen;

    @Test
    public void run() throws Exception {
        // A file named by backend.settings replaces the backend's settings for this run.
        if (System.getProperty("backend.settings") != null) {
            backend.settings = Paths.get(System.getProperty("backend.settings"));
        }
        start();
        settle();
        // The default empty property splits into one empty token, which is skipped; once the
        // activity finishes, the remaining taps are skipped too.
        for (String tap : System.getProperty("launch.taps", "").split(",")) {
            if (tap.isEmpty() || main.get().isFinishing()) {
                continue;
            }
            System.out.println("> tap " + tap);
            tap(tap);
            settle();
        }
        String png = System.getProperty("launch.png");
        if (png != null) {
            screenshot(top(), png);
            System.out.println("screenshot written to " + png);
        }
    }

    private Activity top() {
        // The newest interstitial covers the main activity, so back and screenshots go to it.
        return interstitials.isEmpty() ? main.get() : interstitials.peek().get();
    }

    private void tap(String tap) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (tap.equals("back")) {
            top().onBackPressed();
        } else if (tap.startsWith("dialog:") && dialog != null && dialog.isShowing()) {
            // dialog:positive and dialog:negative pick those buttons; any other dialog: suffix
            // picks the neutral one.
            int which = tap.endsWith("positive") ? AlertDialog.BUTTON_POSITIVE
                    : tap.endsWith("negative") ? AlertDialog.BUTTON_NEGATIVE : AlertDialog.BUTTON_NEUTRAL;
            dialog.getButton(which).performClick();
        } else {
            // Resolves the tap as a view id name in the app's package; 0 means no such id.
            int id = main.get().getResources().getIdentifier(tap, "id", main.get().getPackageName());
            // Views are looked up on the main activity, so a covering interstitial is closed with
            // back and popped by follow first.
            if (id != 0 && !interstitials.isEmpty()) {
                System.out.println("closing the interstitial first (back)");
                top().onBackPressed();
                await(() -> false, 200);
                follow();
            }
            View view = id == 0 ? null : main.get().findViewById(id);
            if (view == null) {
                System.out.println("no view '" + tap + "' on this screen");
            } else {
                view.performClick();
            }
        }
    }

    /** Runs the app until its screen stays the same for three seconds, printing each screen. */
    private void settle() {
        // One-element arrays let the lambda below update the last screen and the time it changed.
        String[] last = {""};
        long[] since = {System.currentTimeMillis()};
        await(() -> {
            follow();
            String screen = describe();
            if (!screen.equals(last[0])) {
                System.out.print(screen);
                last[0] = screen;
                since[0] = System.currentTimeMillis();
            }
            // Done once the description has stayed the same for over 3 s; await gives up after 30
            // s.
            return System.currentTimeMillis() - since[0] > 3000;
        }, 30000);
    }

    /** Shows the interstitials the app starts, closes finished ones, and prints toasts and intents. */
    private void follow() {
        // A finished interstitial is torn down and the main activity resumed, as when returning to
        // it.
        if (!interstitials.isEmpty() && interstitials.peek().get().isFinishing()) {
            interstitials.pop().pause().stop().destroy();
            main.resume();
        }
        ShadowActivity.IntentForResult started;
        // Handles every activity start recorded on the main activity, in order.
        while ((started = shadowOf(main.get()).getNextStartedActivityForResult()) != null) {
            Intent out = started.intent;
            if (out.getComponent() != null
                    && out.getComponent().getClassName().equals(InterstitialActivity.class.getName())) {
                // Paused as the system would pause an activity that another covers.
                main.pause();
                interstitials.push(Robolectric.buildActivity(InterstitialActivity.class, out).setup());
            } else if (started.requestCode == ConnectionVM.START_VPN_PROFILE) {
                // The system's VPN consent screen, answered OK; the consent is then remembered.
                System.out.println("VPN consent screen: OK");
                // Null makes later prepare calls report consent as given.
                ShadowVpnService.setPrepareResult(null);
                shadowOf(main.get()).receiveResult(out, Activity.RESULT_OK, null);
            } else {
                // A chooser carries its wrapped intent in EXTRA_INTENT; for other intents this is
                // null and only action and data print.
                Intent target = out.getParcelableExtra(Intent.EXTRA_INTENT);
                System.out.println("intent to another app: " + out.getAction() + " " + out.getData()
                        + (target == null ? "" : " (" + out.getStringExtra(Intent.EXTRA_TITLE) + ": "
                        + target.getAction() + " " + target.getData() + ")"));
            }
        }
        List<Toast> toasts = shadowOf(main.get().getApplication()).getShownToasts();
        if (toastsSeen < toasts.size()) {
            toastsSeen = toasts.size();
            // Only the latest toast's text prints, even if several appeared since the last check.
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }
    }

    private String describe() {
        StringBuilder screen = new StringBuilder();
        if (main.get().isFinishing()) {
            return "MainActivity finished\n";
        }
        if (!interstitials.isEmpty()) {
            Intent intent = interstitials.peek().get().getIntent();
            screen.append("InterstitialActivity: ad ").append(intent.getIntExtra("ADVERTISEMENT_ID", 0))
                    .append(", cover ").append(intent.getStringExtra("IMAGE_URL"))
                    .append(", target ").append(intent.getStringExtra("TARGET_URL")).append('\n');
        }
        Fragment fragment = fragment();
        screen.append("screen: ").append(fragment == null ? "none" : fragment.getClass().getSimpleName());
        // getView is null until the fragment has created its view.
        if (fragment != null && fragment.getView() != null) {
            texts(fragment.getView(), screen);
        }
        screen.append('\n');
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (dialog != null && dialog.isShowing()) {
            screen.append("dialog: ").append(shadowOf(dialog).getTitle()).append(" / ")
                    .append(shadowOf(dialog).getMessage());
            for (int which : new int[] {AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE,
                    AlertDialog.BUTTON_NEUTRAL}) {
                View button = dialog.getButton(which);
                // Only buttons the dialog shows are listed.
                if (button != null && button.getVisibility() == View.VISIBLE) {
                    screen.append(" [").append(((TextView) button).getText()).append(']');
                }
            }
            screen.append('\n');
        }
        return screen.toString();
    }

    /**
     * Walks visible views depth first: a TextView, which includes buttons, adds its text, a
     * ProgressBar adds a placeholder, and other groups recurse; an invisible or gone view hides
     * its whole subtree.
     */
    private static void texts(View view, StringBuilder screen) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            screen.append(" [").append(((TextView) view).getText()).append(']');
        } else if (view instanceof android.widget.ProgressBar) {
            screen.append(" [loading...]");
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), screen);
            }
        }
    }

    private static void screenshot(Activity activity, String file) throws Exception {
        View root = activity.getWindow().getDecorView();
        int width = root.getResources().getDisplayMetrics().widthPixels;
        int height = root.getResources().getDisplayMetrics().heightPixels;
        // Measures and lays out the decor view at the full display size before drawing, so the
        // bitmap holds the whole screen.
        root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
