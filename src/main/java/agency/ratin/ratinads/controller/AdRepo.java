/*
 * Defines an ad repository typed by its response class: load fetches an ad and reports it through
 * AdRepoCallback, view and click report user actions, and the protected hooks let a subclass cache
 * the response under its own keys and decide when that cache expires.
 */
package agency.ratin.ratinads.controller;

import agency.ratin.ratinads.network.models.ActionRequest;
import agency.ratin.ratinads.network.models.AdRequest;
import agency.ratin.ratinads.network.models.AdResponse;

import android.content.Context;

import com.google.gson.Gson;

public abstract class AdRepo<R extends AdResponse> {

    /**
     * Epoch seconds as BaseRepo sets them; 0 means not yet set, so the first window check on a new
     * instance passes.
     */
    long adCacheTimestamp = 0;
    long viewTimestamp = 0;
    long clickTimestamp = 0;

    Gson gson = new Gson();
    Context context;

    public AdRepo(Context context) {
        this.context = context;
    }

    public abstract void load(AdRequest request, AdRepoCallback callback);

    protected abstract String getTag();

    protected abstract String getTimestampTag();

    protected abstract void SaveToFile(R advers);

    protected abstract R getFromFile();

    protected abstract boolean isCacheExpired();

    public abstract void view(ActionRequest request);

    public abstract void click(ActionRequest request);
}
