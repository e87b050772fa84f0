/*
 * Drives the connection screen: it wires the help and connect buttons, loads two interstitial ads,
 * and listens for VPN status broadcasts. The constructor reads the current OpenVPNService state to
 * paint the button, then registers a receiver whose status string repaints the button through
 * setupButtonUI. On a connected status the receiver also shows the connected ad, if its callback
 * reported it ready. Tapping connect goes through handleConnection, which either asks for VPN
 * permission or calls MainActivity.invokeOAR with the start or stop request code.
 * unregisterBroadcast must be called on the same activity to undo the constructor's registration.
 */
package com.zaldanix.app;

import agency.ratin.ratinads.Ad;
import agency.ratin.ratinads.AdResponseCallback;
import agency.ratin.ratinads.InterstitialAd;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;

import com.zaldanix.app.Models.Action;
import com.zaldanix.app.Views.ConnectionFragment;
import com.zaldanix.app.Views.HelpFragment;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;

import de.blinkt.openvpn.core.OpenVPNService;
import de.blinkt.openvpn.core.VpnStatus;

import org.greenrobot.eventbus.EventBus;

public class ConnectionVM {
    private String TAG = getClass().getSimpleName();
    /**
     * Request codes shared with MainActivity.onActivityResult; START_VPN_PROFILE is also used for
     * the system permission dialog, so an OK from that dialog reaches the same start branch.
     */
    public static final int START_VPN_PROFILE = 12;

    public static final int STOP_VPN_PROFILE = 13;

    /**
     * Status names compared against the broadcast "status" extra and OpenVPNService.getState();
     * they serve as case labels in setupButtonUI and handleConnection.
     */
    public static final String UNKNOWN_LEVEL = "UNKNOWN_LEVEL";

    public static final String CONNECTED = "CONNECTED";

    public static final String LEVEL_CONNECTED = "LEVEL_CONNECTED";

    public static final String LEVEL_AUTH_FAILED = "LEVEL_AUTH_FAILED";

    public static final String LEVEL_WAITING_FOR_USER_INPUT = "LEVEL_WAITING_FOR_USER_INPUT";

    public static final String LEVEL_CONNECTING_SERVER_REPLIED = "LEVEL_CONNECTING_SERVER_REPLIED";

    public static final String LEVEL_CONNECTING_NO_SERVER_REPLY_YET = "LEVEL_CONNECTING_NO_SERVER_REPLY_YET";

    public static final String LEVEL_NONETWORK = "LEVEL_NONETWORK";

    public static final String LEVEL_NOTCONNECTED = "LEVEL_NOTCONNECTED";

    public static final String LEVEL_START = "LEVEL_START";

    public static final String LEVEL_VPNPAUSED = "LEVEL_VPNPAUSED";

    /**
     * Set when the connected interstitial reports ready, cleared on its load error, and checked by
     * the receiver before showing that ad on connect.
     */
    private boolean connectedAdLoaded = false;


    public static final String TEST_INTERSTITIAL_AD_UNIT_ID = "/6499/example/interstitial";
    ConnectionFragment view;

    /**
     * Posts a navigation Action on the EventBus; MainActivity receives it on the main thread and
     * passes it to MainVM.
     */
    View.OnClickListener helpOCL = v -> {
        EventBus.getDefault().post(new Action(Action.NAVIGATION, new HelpFragment()));
    };

    /**
     * Reads the service state at tap time rather than the last broadcast value, so the start or
     * stop choice uses the current state.
     */
    View.OnClickListener connectionOcl = v -> {
        handleConnection(OpenVPNService.getState());
    };

    /**
     * Last status string delivered by the broadcast receiver; starts as not connected.
     */
    private String connectionStatus = LEVEL_NOTCONNECTED;

    /**
     * The startup ad is shown as soon as it is ready, with no other condition.
     */
    AdResponseCallback startupAdCallback=new AdResponseCallback() {
        @Override
        public void onAdReady(Ad ad) {
            ad.show();
        }

        @Override
        public void onError(String s) {
            Log.d(TAG, "onError: "+s);
        }
    };

    /**
     * The connected ad is only marked ready here; the receiver shows it later, when a connected
     * status arrives.
     */
    AdResponseCallback connectedAdCallback=new AdResponseCallback() {
        @Override
        public void onAdReady(Ad ad) {
            connectedAdLoaded=true;
        }

        @Override
        public void onError(String s) {
            Log.d(TAG, "onError: "+s);
            connectedAdLoaded=false;
        }
    };

    private final AdListener interstitialAdListener = new AdListener() {
        @Override
        public void onAdLoaded() {
            super.onAdLoaded();
            view.startupInterstitialAd.show();
        }
    };

    private final AdListener connectedAdListener = new AdListener() {
        @Override
        public void onAdLoaded() {
            super.onAdLoaded();
            connectedAdLoaded=true;
        }
    };


    public ConnectionVM(ConnectionFragment view) {
        this.view = view;
        new AdRequest.Builder().build();
        // Paints the button from the service's current state so the screen is right before any
        // broadcast arrives.
        setupButtonUI(OpenVPNService.getState());
        Log.d(TAG, " StatChange: Initial: "+OpenVPNService.getState());
        view.binding.drawerButton.setOnClickListener(helpOCL);
        view.binding.connectionButton.setOnClickListener(connectionOcl);
        // Both ads are bound to the fragment's activity and loaded at once; the startup ad then
        // shows itself from its callback.
        view.startupInterstitialAd=new InterstitialAd(view.getActivity(),startupAdCallback);
        view.connectedInterstitialAd=new InterstitialAd(view.getActivity(),connectedAdCallback);
        view.startupInterstitialAd.load();
        view.connectedInterstitialAd.load();
        status=VpnStatus.ConnectionStatus.LEVEL_NOTCONNECTED;
        // Matches the OpenVPN status broadcast action; each intent carries the level name in its
        // "status" extra.
        filter= new IntentFilter("de.blinkt.openvpn.VPN_STATUS");
        stateReceiver=new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                connectionStatus = intent.getStringExtra("status");
                setupButtonUI(connectionStatus);
                Log.d(TAG, " StatChange: "+intent.getStringExtra("status"));

                // Example: LEVEL_CONNECTED while connectedAdLoaded is false repaints the button to
                // the connected look but shows no ad.
                if (connectionStatus.equals(LEVEL_CONNECTED) || connectionStatus.equals(CONNECTED))
                    if (connectedAdLoaded) {
                        view.connectedInterstitialAd.show();
                    }
            }
        };
        // The receiver is registered on the activity, not the fragment; unregisterBroadcast
        // reverses this.
        view.getActivity().registerReceiver(stateReceiver,filter);
    }

    /**
     * Maps a status to one of three looks: connected (blue, 42sp), idle (not-connected background,
     * 42sp) or connecting (orange, 36sp). Only the connecting look removes the text's click
     * listener, so taps on the text are ignored mid-connect. Any unrecognised string falls through
     * default into the connecting look.
     */
    private void setupButtonUI(String state) {
        switch (state){
            case LEVEL_CONNECTED:
            case CONNECTED: {
                view.binding.connectionText.setOnClickListener(connectionOcl);
                view.binding.connectionButton.setBackgroundResource(R.drawable.button_bg_blue_connected);
                view.binding.connectionText.setText(R.string.state_connected);
                view.binding.connectionText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 42);
                break;
            }

            case LEVEL_NONETWORK:
            case LEVEL_VPNPAUSED:
            case LEVEL_NOTCONNECTED:
            case UNKNOWN_LEVEL:{
                view.binding.connectionText.setOnClickListener(connectionOcl);
                view.binding.connectionButton.setBackgroundResource(R.drawable.button_bg_not_connected);
                view.binding.connectionText.setText(R.string.connect);
                view.binding.connectionText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 42);
                break;
            }
            case LEVEL_CONNECTING_NO_SERVER_REPLY_YET:
            case LEVEL_CONNECTING_SERVER_REPLIED:
            case LEVEL_START:
            default: {
                view.binding.connectionText.setOnClickListener(null);
                view.binding.connectionButton.setBackgroundResource(R.drawable.button_bg_orange_connecting);
                view.binding.connectionText.setText(R.string.connecting);
                view.binding.connectionText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 36);
            }
        }
    }
    /***************************************** Network Interface ******************************************************************/

    VpnStatus.ConnectionStatus status;
    IntentFilter filter;
    BroadcastReceiver stateReceiver;

    /**
     * Must target the same activity that registered the receiver; Android throws
     * IllegalArgumentException when the receiver is not registered.
     */
    public  void unregisterBroadcast()
    {
        view.getActivity().unregisterReceiver(stateReceiver);
    }

    /************************************************* Util *********************************************************************/

    private void handleConnection(String status) {
        Log.d(TAG, "handleConnection: "+status);
        // prepare returns an intent only while the user has not yet granted VPN permission. In
        // that case the state is set to waiting for user input and the system dialog is launched
        // with START_VPN_PROFILE, whose OK result reaches MainActivity.onActivityResult.
        Intent intent = OpenVPNService.prepare(view.getActivity());
        if (intent != null) {
            VpnStatus.updateStateString("USER_VPN_PERMISSION", "", R.string.state_user_vpn_permission,
                    VpnStatus.ConnectionStatus.LEVEL_WAITING_FOR_USER_INPUT);
            // Ask the user for the VPN permission first
            view.getActivity().startActivityForResult(intent, START_VPN_PROFILE);
        } else {
            // With permission already granted, a connected state requests stop and every other
            // state, connecting included, requests start. The cast requires the fragment's host
            // activity to be MainActivity.
            switch (status){
                case LEVEL_CONNECTED:
                case CONNECTED:
                    ((MainActivity)(view.getActivity())).invokeOAR(STOP_VPN_PROFILE,Activity.RESULT_OK,null);
                    break;
                default:
                    ((MainActivity)(view.getActivity())).invokeOAR(START_VPN_PROFILE,Activity.RESULT_OK,null);
            }
        }
    }


}
