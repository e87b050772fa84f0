/*
 * Builds the splash screen: inflates fragment_splash, creates a SplashVM and sets it as the
 * binding's vm so the loading indicator follows it; when the view goes, the view model's timer is
 * cancelled.
 */
package com.zaldanix.app.Views;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;

import com.zaldanix.app.R;
import com.zaldanix.app.SplashVM;
import com.zaldanix.app.databinding.FragmentSplashBindingImpl;

/**
 * First screen: shows the loading indicator while SplashVM checks the config and fetches the server.
 */
public class SplashFragment extends Fragment {
    public FragmentSplashBindingImpl binding;
    private SplashVM vm;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_splash, container, false);
        vm = new SplashVM(this);
        binding.setVm(vm);
        return binding.getRoot();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancelling here keeps the timer's delayed work from running once the screen is gone,
        // which HelpTest checks by leaving during the splash delay.
        vm.timer.cancel();
    }
}
