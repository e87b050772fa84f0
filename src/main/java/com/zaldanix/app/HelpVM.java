/*
 * Wires the help screen's three buttons. Contact opens a mail chooser, feedback delegates to
 * MainVM.gotoPlay, and privacy opens the URL held in the privacy_policy string resource. Every
 * intent is started from the fragment's activity, so the fragment must be attached when a button
 * is tapped.
 */
package com.zaldanix.app;

import android.content.Intent;
import android.net.Uri;

import com.zaldanix.app.Views.HelpFragment;

public class HelpVM {

    HelpFragment view;

    public HelpVM(HelpFragment view) {
        this.view = view;
        view.binding.contact.setOnClickListener(v->{
            openMail();
        });
        view.binding.feedback.setOnClickListener(v->{
            MainVM.gotoPlay(view.getActivity());
        });
        view.binding.privacy.setOnClickListener(v->{
            openPrivacyPolicy(view.getActivity().getResources().getString(R.string.privacy_policy));
        });
    }

    private void openMail() {
        String email = "contact@support.example";
        // ACTION_SENDTO with a mailto URI limits the chooser to apps that handle mail.
        Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
        emailIntent.setData(Uri.parse("mailto:"+email));
        view.getActivity().startActivity(Intent.createChooser(emailIntent,
                view.getActivity().getResources().getString(R.string.app_name) + " Feedback"));
    }

    private void openPrivacyPolicy(String url){
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(url));
        view.getActivity().startActivity(i);
    }

}
