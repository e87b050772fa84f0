/*
 * Builds the help screen: inflates fragment_help into the public binding, which the tests click
 * through, and creates a HelpVM with this fragment.
 */
package com.zaldanix.app.Views;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;

import com.zaldanix.app.HelpVM;
import com.zaldanix.app.R;
import com.zaldanix.app.databinding.FragmentHelpBindingImpl;

/**
 * Help screen with the contact, feedback and privacy links.
 */
public class HelpFragment extends Fragment {
    public FragmentHelpBindingImpl binding;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_help, container, false);
        // The HelpVM is not kept in a field; binding is already set when it receives the fragment.
        new HelpVM(this);
        return binding.getRoot();
    }
}
