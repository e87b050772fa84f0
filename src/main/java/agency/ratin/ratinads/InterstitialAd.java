/*
 * Loads an interstitial ad description through BaseRepo and shows it by launching
 * InterstitialActivity. A caller builds it with an Activity and a callback, then calls load().
 * After the callback's onAdReady, the caller calls show(), which passes the stored ids and URLs as
 * Intent extras under the keys InterstitialActivity reads. Load failures go to the callback's
 * onError.
 */
package agency.ratin.ratinads;

import agency.ratin.ratinads.controller.AdRepoCallback;
import agency.ratin.ratinads.controller.BaseRepo;
import agency.ratin.ratinads.network.models.AdRequest;
import agency.ratin.ratinads.network.models.AdResponse;

import android.app.Activity;
import android.content.Intent;

public class InterstitialAd implements Ad {
    String targetUrlPath = "";
    String imageCoverPath = "";
    Activity source;
    AdResponseCallback<InterstitialAd> adResponseListener;
    BaseRepo repo;
    Integer adId, campId;

    /**
     * Leaves the two-argument constructor as the only way to build one outside this class.
     */
    private InterstitialAd(){};

    public InterstitialAd(Activity context, AdResponseCallback<InterstitialAd> adResponseListener){
        this.source = context;
        this.adResponseListener = adResponseListener;
        repo = new BaseRepo(source);
    }

    @Override
    public void show() {
        // Called before onAdReady, this sends the empty default URLs, and the activity then falls
        // back to its default cover.
        Intent intent = new Intent(source, InterstitialActivity.class);
        intent.putExtra("ADVERTISEMENT_ID", adId);
        intent.putExtra("CAMPAIGN_ID", campId);
        intent.putExtra("IMAGE_URL", imageCoverPath);
        intent.putExtra("TARGET_URL", targetUrlPath);
        source.startActivity(intent);
    }

    @Override
    public void error(String error) {
        adResponseListener.onError(error);
    }

    @Override
    public void load() {
        AdRequest adRequest = new AdRequest("INTERSTITIAL", 222L, 222L);
        repo.load(adRequest, new AdRepoCallback() {
            @Override
            public void onAdFetched(AdResponse body) {
                handleResponse(body);
            }

            @Override
            public void onError(String message) {
                error(message);
            }
        });
    }

    /**
     * Copies every field before onAdReady, so a show() call made inside that callback already sees
     * them.
     */
    void handleResponse(AdResponse body){
        this.targetUrlPath = body.getUrl();
        this.imageCoverPath = body.getCover();
        this.adId = body.getId();
        this.campId = body.getCampaignId();
        adResponseListener.onAdReady(this);
    }
}
