/*
 * Hosts every screen in one container and owns the VPN lifecycle. onCreate sets up the binding,
 * MainVM and ads, shows the splash fragment and binds to OpenVPNService. EventBus Actions posted
 * elsewhere reach eventBusReciever between onStart and onStop and are passed to MainVM.
 * ConnectionVM's connect and disconnect requests arrive through invokeOAR, which reuses
 * onActivityResult. A start builds a VpnProfile from config, stored tracker text and
 * connectionInfo and launches it, while a stop uses the bound service. config and connectionInfo
 * must be set before a start request, since loadVpnProfile reads both.
 */
package com.zaldanix.app;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.zaldanix.app.Client.Client;
import com.zaldanix.app.Models.Action;
import com.zaldanix.app.Models.ConnectionInfo;
import com.zaldanix.app.Views.ConnectionFragment;
import com.zaldanix.app.Views.SplashFragment;
import com.zaldanix.app.databinding.ActivityMainBinding;
import com.google.android.gms.ads.MobileAds;

import de.blinkt.openvpn.VpnProfile;
import de.blinkt.openvpn.core.ConfigParser;
import de.blinkt.openvpn.core.OpenVPNService;
import de.blinkt.openvpn.core.ProfileManager;
import de.blinkt.openvpn.core.VPNLaunchHelper;
import de.blinkt.openvpn.core.VpnStatus;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainActivity extends AppCompatActivity {
    public ActivityMainBinding view;
    FragmentManager manager;
    int container = R.id.container;
    /**
     * Static reference to the most recently created activity, set in onCreate.
     */
    private static MainActivity context;
    private boolean isBound = false;
    private boolean shouldRemoveSplash = false;
    /**
     * Server address, port and protocol that loadVpnProfile writes over the parsed config.
     */
    public ConnectionInfo connectionInfo = null;
    /**
     * Base OpenVPN configuration text; loadVpnProfile parses it followed by the stored tracker
     * text.
     */
    public String config = null;
    private String SPLASH_TAG = "SPLASH";

    /**
     * ThreadMode.MAIN delivers on the main thread whatever thread posted; delivery happens only
     * while registered, from onStart to onStop.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void eventBusReciever(Action action) {
        view.getVm().eventManager(action);
    }

    @Override
    protected void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    Bundle instance;

    Fragment topFragment = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = savedInstanceState;
        context = this;
        // The binding must exist before MainVM is attached and before gotoFragment looks up the
        // container.
        view = DataBindingUtil.setContentView(this, R.layout.activity_main);
        Client.init(this);
        view.setVm(new MainVM(this));
        MobileAds.initialize(this, initializationStatus -> {});
        gotoFragment(new SplashFragment());

        shouldRemoveSplash = true;

        Intent intent = new Intent(this, OpenVPNService.class);
        intent.setAction(OpenVPNService.START_SERVICE);
        // BIND_AUTO_CREATE creates the service if needed; mVPNService is filled asynchronously in
        // mConnection and stays null until onServiceConnected runs.
        isBound = bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Records the fragment as top, then replaces the container with a slide animation and adds the
     * transaction to the back stack. When saved state is present it does nothing, because the
     * fragment manager restores the earlier fragments on recreation.
     */
    void gotoFragment(Fragment nextFragment){
        topFragment = nextFragment;
        if (findViewById(container) != null) {
            if (instance != null) {
                return;
            }
            getSupportFragmentManager()
                    .beginTransaction()
                    .setCustomAnimations(R.animator.slide_up, 0, 0, R.animator.slide_down)
                    .show(nextFragment)
                    .replace(container, nextFragment, nextFragment.getTag())
                    .addToBackStack(null)
                    .commit();
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Rebinds on every resume because onPause unbinds; isBound tracks whether an unbind is
        // still owed.
        Intent intent = new Intent(this, OpenVPNService.class);
        intent.setAction(OpenVPNService.START_SERVICE);
        isBound = bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Clearing the flag first keeps onDestroy from unbinding a second time.
        if (isBound) {
            isBound = false;
            unbindService(mConnection);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        if (isBound) {
            unbindService(mConnection);
        }
    }

    private OpenVPNService mVPNService;
    private VpnProfile vpnProfile;

    ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className,
                                       IBinder service) {
            // We've bound to the service, cast the IBinder and get the service instance
            OpenVPNService.LocalBinder binder = (OpenVPNService.LocalBinder) service;
            // Kept for the stop path, which passes it to VPNLaunchHelper.stopOpenVpn.
            mVPNService = binder.getService();
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {

        }


    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // invokeOAR passes RESULT_OK, so manual calls also pass this check.
        if (resultCode == RESULT_OK) {
            // Start path: a failed load shows an error toast instead of launching.
            if (requestCode == ConnectionVM.START_VPN_PROFILE) {
                if (loadVpnProfile()) {
                    VPNLaunchHelper.startOpenVpn(vpnProfile, getBaseContext());
                } else {
                    Toast.makeText(this, R.string.import_config_error, Toast.LENGTH_LONG).show();
                }
            }
            // Stop path relies on the service reference from the binding.
            if (requestCode == ConnectionVM.STOP_VPN_PROFILE) {
                VPNLaunchHelper.stopOpenVpn(mVPNService);
            }

        }
    }

    /**
     * Entry point for ConnectionVM to run the start or stop branch without any activity having
     * been launched.
     */
    public void invokeOAR(int requestCode, int resultCode, Intent data) {
        onActivityResult(requestCode, resultCode, data);

    }

    /**
     * Asks for permission and starts only when the profile loaded.
     */
    private void prepareVpn() {
        if (loadVpnProfile()) {
            startVpn();
        }
    }

    /**
     * Appends the tracker text saved in preferences (empty if none) to config, parses the result
     * and converts it to a VpnProfile. It then overrides server name, port and transport from
     * connectionInfo and registers the profile with ProfileManager. Returns false only on a read
     * or parse error; any other exception propagates to the caller.
     */
    private boolean loadVpnProfile() {
        ConfigParser cp = new ConfigParser();

        StringBuilder sb = new StringBuilder();
        sb.append(config);
        sb.append(PrefsUtils.getFromPrefs(this, PrefsUtils.TRACKERS, ""));

        ByteArrayInputStream bais = new ByteArrayInputStream(sb.toString().getBytes(StandardCharsets.UTF_8));
        InputStreamReader isr = new InputStreamReader(bais);

        try {

            cp.parseConfig(isr);

            vpnProfile = cp.convertProfile();
            // Example: a port of 443 becomes the string "443".
            vpnProfile.mServerPort = String.valueOf(connectionInfo.getPort());
            vpnProfile.mServerName = connectionInfo.getIp();

            try {
                // Only the exact lowercase "udp" selects UDP, so "UDP" or "tcp" select TCP; a null
                // protocol falls back to UDP through the catch.
                vpnProfile.mUseUdp = connectionInfo.getProtocol().equals("udp");
            } catch (NullPointerException e) {
                vpnProfile.mUseUdp = true;
            }


            ProfileManager.getInstance(this).addProfile(vpnProfile);
        } catch (IOException | ConfigParser.ConfigParseError e) {
            e.printStackTrace();
            return false;
        }

        return true;
    }

    /**
     * Prepare for vpn connect with required permission
     */
    private void startVpn() {
        // A null result means permission is already granted, so the start branch runs at once;
        // otherwise the dialog's result returns to onActivityResult with START_VPN_PROFILE.
        Intent intent = OpenVPNService.prepare(this);
        if (intent != null) {
            VpnStatus.updateStateString("USER_VPN_PERMISSION", "", R.string.state_user_vpn_permission,
                    VpnStatus.ConnectionStatus.LEVEL_WAITING_FOR_USER_INPUT);
            // Start the query
            try {
                startActivityForResult(intent, ConnectionVM.START_VPN_PROFILE);
            } catch (ActivityNotFoundException ane) {
                // A device with no activity for the VPN dialog logs an error instead of crashing.
                VpnStatus.logError(R.string.no_vpn_support_image);
            }
        } else {
            onActivityResult(ConnectionVM.START_VPN_PROFILE, RESULT_OK, null);
        }
    }

    @Override
    public void onBackPressed() {
        // Reads the fragment actually in the container rather than the value gotoFragment last
        // set, since back navigation may have changed it.
        topFragment = getSupportFragmentManager().findFragmentById(R.id.container);
        // On the connection or splash screen, back closes the activity instead of popping to an
        // earlier fragment.
        if (topFragment instanceof ConnectionFragment || topFragment instanceof SplashFragment)
            finish();
        else
            super.onBackPressed();
    }

    /**
     * Reads the whole asset into memory in 4096-byte chunks and decodes it with the platform
     * default charset. On an IOException it logs and returns whatever was read, which is empty if
     * the open failed.
     */
    private String getConfigJSON(Context context) {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        try (BufferedInputStream inputStream = new BufferedInputStream(context.getAssets().open("du_pid.json"))) {
            byte[] buf = new byte[4096];
            int len;
            while ((len = inputStream.read(buf)) > 0) {
                outputStream.write(buf, 0, len);
            }
        } catch (IOException e) {
            Log.e("", "IOException :" + e.getMessage());
        }
        return outputStream.toString();
    }

}
