/*
 * Checks a first start: the splash fragment shows, the bound root is the container view, a key
 * pair and a UUID are stored, and the UUID goes out as the X-RV-UUID header. A second start must
 * keep the same key pair.
 */
package com.zaldanix.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.zaldanix.app.Client.Client;
import com.zaldanix.app.Views.SplashFragment;

import org.junit.Test;

public class StartTest extends Host {
    @Test
    public void startShowsSplashStoresKeyPairAndFillsHeaders() throws Exception {
        // This value makes the backend's /config fail, so the app stays on the splash screen for
        // the checks.
        settings("forcedMinimumVersion=broken");
        start();
        assertTrue(await(() -> fragment() instanceof SplashFragment, 1000));
        assertSame(main.get().view.getRoot(), main.get().findViewById(R.id.container));
        String publicKey = PrefsUtils.getFromPrefs(main.get(), PrefsUtils.PUBLIC, "");
        String privateKey = PrefsUtils.getFromPrefs(main.get(), PrefsUtils.PRIVATE, "");
        assertFalse(publicKey.isEmpty());
        assertFalse(privateKey.isEmpty());
        assertEquals(PrefsUtils.getFromPrefs(main.get(), PrefsUtils.UUID, ""), Client.getHeaderMap().get("X-RV-UUID"));
        assertFalse(Client.getHeaderMap().get("X-RV-UUID").isEmpty());

        main.pause().stop().destroy();
        start();
        assertEquals(publicKey, PrefsUtils.getFromPrefs(main.get(), PrefsUtils.PUBLIC, ""));
        assertEquals(privateKey, PrefsUtils.getFromPrefs(main.get(), PrefsUtils.PRIVATE, ""));
    }
}
