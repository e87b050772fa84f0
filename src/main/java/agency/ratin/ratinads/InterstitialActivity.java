/*
 * Full-screen activity that displays one interstitial image ad with a close button and reports its
 * views and clicks. onCreate reads the ad id, campaign id, image URL and target URL from the
 * launching Intent and builds one ActionRequest from the ids. It then creates the view tree in
 * code and hides the status bar and action bar. Tapping the image opens the target URL and reports
 * a click, and each onResume reports a view. Reports go straight through the RatinAds client, so
 * RatinAds.init must have run in the process.
 */
package agency.ratin.ratinads;

import agency.ratin.ratinads.network.AdActionsListener;
import agency.ratin.ratinads.network.models.ActionRequest;
import agency.ratin.ratinads.network.models.ActionResponse;

import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.squareup.picasso.Picasso;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class InterstitialActivity extends AppCompatActivity implements AdActionsListener {
    ConstraintLayout container;
    ImageView closeButton;
    ImageView adImage;
    FrameLayout.LayoutParams layoutParams;
    FrameLayout.LayoutParams closeButtonParams;
    FrameLayout.LayoutParams adImageParams;
    String imageCover = "";
    String targetURL = "";
    FrameLayout layout;
    Integer adId = 0;
    Integer campaignId = 0;
    ActionRequest request;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        imageCover = getIntent().getStringExtra("IMAGE_URL");
        targetURL = getIntent().getStringExtra("TARGET_URL");
        // Missing ids fall back to 0, so the ActionRequest is still built.
        adId = getIntent().getIntExtra("ADVERTISEMENT_ID", 0);
        campaignId = getIntent().getIntExtra("CAMPAIGN_ID", 0);
        // A missing or empty image extra falls back to a fixed default cover URL.
        if(imageCover == null || imageCover.equals("")){
            imageCover = "http://pic.example/advertise/cover/295532f1-2a37-4134-97a8-6a2c4052e48a.jpg";
        }
        request = new ActionRequest(adId, campaignId);
        createViews();
        // createViews must run first, since it builds container.
        setContentView(container);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        try {
            // getSupportActionBar returns null when the theme has no action bar; the catch keeps
            // that case from crashing.
            getSupportActionBar().hide();
        } catch (NullPointerException ignored) {
        }
    }

    private void createViews() {
        float dp = Resources.getSystem().getDisplayMetrics().density;

        container = new ConstraintLayout(this);

        layoutParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        );

        closeButtonParams = new FrameLayout.LayoutParams((int) (dp * 24), (int) (dp * 24));
        // The close button is a 24 dp square 12 dp from the top-left corner, e.g. 48x48 px with 24
        // px margins at density 2.0.
        closeButtonParams.topMargin = closeButtonParams.leftMargin = (int) (dp * 12);
        closeButton = new ImageView(this);
        closeButton.setLayoutParams(closeButtonParams);
        closeButton.setOnClickListener(v -> finish());
        // Context.getDrawable(int) exists only from API 21; older versions use the Resources
        // method.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            closeButton.setImageDrawable(getDrawable(R.drawable.close));
        }else{
            closeButton.setImageDrawable(getResources().getDrawable(R.drawable.close));
        }

        adImageParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        );

        adImage = new ImageView(this);
        adImage.setLayoutParams(adImageParams);
        adImage.setOnClickListener(v -> {
            goToTarget();
        });

        // The sample drawable shows until Picasso has loaded the cover.
        Picasso.get().load(imageCover).placeholder(R.drawable.sample_is).into(adImage);

        layout = new FrameLayout(this);
        layout.setLayoutParams(layoutParams);
        layout.addView(adImage);
        // Added after the image so it draws above it and receives taps in its corner first.
        layout.addView(closeButton);
        container.addView(layout);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so returning from the opened target link also sends another view
        // report.
        onViewed(request);
    }

    private void goToTarget(){
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(targetURL));
        // The click is reported only if startActivity does not throw; an exception skips the
        // report.
        try {
            startActivity(intent);
            onClicked(request);
        }catch (Exception e){ }
    }

    @Override
    public void onViewed(ActionRequest actionRequest) {
        // Fire-and-forget: the response and any failure are ignored, and getClient returns null
        // until RatinAds.init has run.
        RatinAds.getClient().services().view(new ActionRequest(actionRequest.getAdvertise(), actionRequest.getCampaign())).enqueue(new Callback<ActionResponse>() {
            @Override
            public void onResponse(Call<ActionResponse> call, Response<ActionResponse> response) {

            }

            @Override
            public void onFailure(Call<ActionResponse> call, Throwable t) {

            }
        });
    }

    @Override
    public void onClicked(ActionRequest actionRequest) {
        // Same pattern as onViewed, sent to the click endpoint with a fresh ActionRequest holding
        // the same ids.
        RatinAds.getClient().services().click(new ActionRequest(actionRequest.getAdvertise(), actionRequest.getCampaign())).enqueue(new Callback<ActionResponse>() {
            @Override
            public void onResponse(Call<ActionResponse> call, Response<ActionResponse> response) {

            }

            @Override
            public void onFailure(Call<ActionResponse> call, Throwable t) {

            }
        });
    }
}
