/*
 * Checks the help screen reached through the drawer button: its three links open a mail chooser,
 * the store page and the privacy policy, and back goes from help to the connection screen and then
 * finishes the activity. A back press on the splash screen finishes too, and nothing the splash
 * scheduled runs afterwards.
 */
package com.zaldanix.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.zaldanix.app.Views.ConnectionFragment;
import com.zaldanix.app.Views.HelpFragment;
import com.zaldanix.app.Views.SplashFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

public class HelpTest extends Host {
    /** The next intent for another app, skipping the interstitials the connection screen shows. */
    private Intent nextOutside() {
        Intent next;
        do {
            next = shadowOf(main.get()).getNextStartedActivity();
        } while (next.getComponent() != null);
        return next;
    }

    private HelpFragment helpScreen() {
        connectionScreen().binding.drawerButton.performClick();
        assertTrue(await(() -> fragment() instanceof HelpFragment, 5000));
        return (HelpFragment) fragment();
    }

    @Test
    public void helpLinksOpenMailStoreAndPrivacyPolicy() {
        HelpFragment help = helpScreen();
        help.binding.contact.performClick();
        // Contact opens a chooser that wraps a SENDTO mail intent in EXTRA_INTENT.
        Intent chooser = nextOutside();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("ZaldaNix Feedback", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:contact@support.example", mail.getDataString());

        help.binding.feedback.performClick();
        assertEquals("market://details?id=com.zaldanix.app", nextOutside().getDataString());
        help.binding.privacy.performClick();
        assertEquals(main.get().getString(R.string.privacy_policy), nextOutside().getDataString());
    }

    @Test
    public void backLeavesHelpForConnectionAndFinishesOnConnection() {
        helpScreen();
        main.get().onBackPressed();
        assertTrue(await(() -> fragment() instanceof ConnectionFragment, 5000));
        assertFalse(main.get().isFinishing());
        main.get().onBackPressed();
        assertTrue(main.get().isFinishing());
    }

    @Test
    public void backOnSplashFinishes() throws Exception {
        settings("forcedMinimumVersion=broken");
        start();
        // The splash screen is checked within 1 s, before its 2.5 s delay can move on.
        assertTrue(await(() -> fragment() instanceof SplashFragment, 1000));
        main.get().onBackPressed();
        assertTrue(main.get().isFinishing());

        // Gone before the splash screen's 2.5 s delay is up: nothing of it runs later.
        List<Throwable> uncaught = new ArrayList<>();
        // Records exceptions thrown on any thread while the app is gone.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> uncaught.add(e));
        try {
            main.pause().stop().destroy();
            // Cleared so Host.closeApp does not destroy the activity a second time.
            main = null;
            // 3 s outlasts the 2.5 s delay, so anything still scheduled would have fired by now.
            Thread.sleep(3000);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(null);
        }
        assertEquals(Collections.emptyList(), uncaught);
    }
}
