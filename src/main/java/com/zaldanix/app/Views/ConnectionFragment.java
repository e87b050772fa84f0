/*
 * Builds the connection screen: inflates fragment_connection into the public binding, then hands
 * this fragment to a new ConnectionVM, which the fragment keeps only to call unregisterBroadcast
 * when the view is destroyed.
 */
package com.zaldanix.app.Views;

import agency.ratin.ratinads.InterstitialAd;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;

import com.zaldanix.app.ConnectionVM;
import com.zaldanix.app.R;
import com.zaldanix.app.databinding.FragmentConnectionBindingImpl;

/**
 * Connection screen; its ConnectionVM lives as long as the view and stops listening when it goes.
 */
public class ConnectionFragment extends Fragment {
    public FragmentConnectionBindingImpl binding;
    public InterstitialAd startupInterstitialAd;
    public InterstitialAd connectedInterstitialAd;
    private ConnectionVM vm;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_connection, container, false);
        // binding is assigned first, so it is already set when ConnectionVM receives this
        // fragment.
        vm = new ConnectionVM(this);
        return binding.getRoot();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // vm is only set in onCreateView, so this relies on that having run for this view.
        vm.unregisterBroadcast();
    }
}
