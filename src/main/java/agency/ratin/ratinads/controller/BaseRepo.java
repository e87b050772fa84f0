/*
 * Serves ads through Retrofit with a 180-second cache stored in preferences via PrefsUtils, and
 * sends view and click reports, each limited to one per 30 seconds. load checks isCacheExpired
 * against the in-memory adCacheTimestamp. When the cache has expired, it requests an ad, hands the
 * body to the callback, and then stamps and saves it. Otherwise it parses the saved JSON back. All
 * three timestamps live in the instance, so a new BaseRepo always starts expired and unthrottled.
 */
package agency.ratin.ratinads.controller;

import agency.ratin.ratinads.PrefsUtils;
import agency.ratin.ratinads.RatinAds;
import agency.ratin.ratinads.network.models.ActionRequest;
import agency.ratin.ratinads.network.models.ActionResponse;
import agency.ratin.ratinads.network.models.AdRequest;
import agency.ratin.ratinads.network.models.AdResponse;
import agency.ratin.ratinads.network.models.ResponseErrorBody;

import android.content.Context;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class BaseRepo extends AdRepo<AdResponse> {

    public BaseRepo(Context context) {
        super(context);
    }

    @Override
    public void load(AdRequest request, AdRepoCallback callback) {
        // Because adCacheTimestamp starts at 0, the first load on an instance goes to the network.
        // For example, after a fetch at t=1000, a load at t=1150 reads the cache and one at t=1181
        // fetches again.
        if (isCacheExpired()) {
            RatinAds.getClient().services()
                    .getAd(request)
                    .enqueue(new Callback<AdResponse>() {
                        @Override
                        public void onResponse(Call<AdResponse> call, Response<AdResponse> response) {
                            // Success and error paths are independent checks; Retrofit gives a
                            // body only for 2xx codes, so one response never reaches both.
                            if (response.body() != null) {
                                AdResponse data = response.body();
                                // The callback runs before the stamp and the save, so an exception
                                // thrown from it leaves the cache unchanged.
                                callback.onAdFetched(data);
                                // The time is stamped only when a body arrives, so an error
                                // response keeps the old cache age and the next load tries the
                                // network again.
                                adCacheTimestamp = System.currentTimeMillis() / 1000;
                                SaveToFile(data);
                            }
                            // Every code from 400 on reaches onError: with the server's message for
                            // error 8100, else with the HTTP status text.
                            if (response.code() >= 400) {
                                String message = response.message();
                                if (response.errorBody() != null) {
                                    try {
                                        // A missing error object or code throws here and the empty
                                        // catch swallows it, leaving the HTTP status text as the
                                        // message.
                                        ResponseErrorBody error = gson.fromJson(response.errorBody().charStream(), ResponseErrorBody.class);
                                        // Only error code 8100 replaces the status text with the
                                        // server's message; any other code keeps the status text.
                                        if(error.getError().getCode().equals(8100)) {
                                            message = error.getError().getMessage();
                                        }
                                    } catch (Exception e) {
                                    }
                                }
                                callback.onError(message);
                            }
                        }

                        @Override
                        public void onFailure(Call<AdResponse> call, Throwable t) {
                            // Network and conversion failures pass the throwable's message, which
                            // can be null.
                            callback.onError(t.getMessage());
                        }
                    });
        } else {
            // If parsing the saved JSON throws, getFromFile yields null and the callback receives
            // null.
            AdResponse data = getFromFile();
            callback.onAdFetched(data);
        }
    }

    @Override
    public void view(ActionRequest request) {
        // At most one view call per 30 seconds, e.g. a view at t=100 blocks until t=131; the
        // window starts when the call is sent and again when it is answered, and a failed call
        // ends it.
        long current = System.currentTimeMillis() / 1000;
        if (current - viewTimestamp > 30) {
            viewTimestamp = current;
            // Sends a new ActionRequest built from the caller's advertise and campaign values.
            RatinAds.getClient()
                    .services()
                    .view(new ActionRequest(request.getAdvertise(), request.getCampaign()))
                    .enqueue(new Callback<ActionResponse>() {
                        @Override
                        public void onResponse(Call<ActionResponse> call, Response<ActionResponse> response) {
                            viewTimestamp = System.currentTimeMillis() / 1000;
                        }

                        @Override
                        public void onFailure(Call<ActionResponse> call, Throwable t) {
                            viewTimestamp = 0;
                        }
                    });
        }
    }

    @Override
    public void click(ActionRequest request) {
        // Uses the same 30-second throttle as view but with its own clickTimestamp, so views and
        // clicks never block each other.
        long current = System.currentTimeMillis() / 1000;
        if (current - clickTimestamp > 30) {
            clickTimestamp = current;
            RatinAds.getClient()
                    .services()
                    .click(new ActionRequest(request.getAdvertise(), request.getCampaign()))
                    .enqueue(new Callback<ActionResponse>() {
                        @Override
                        public void onResponse(Call<ActionResponse> call, Response<ActionResponse> response) {
                            clickTimestamp = System.currentTimeMillis() / 1000;
                        }

                        @Override
                        public void onFailure(Call<ActionResponse> call, Throwable t) {
                            clickTimestamp = 0;
                        }
                    });
        }
    }

    @Override
    public String getTag() {
        // Key for the cached ad JSON; the timestamp key appends TIME, giving BaseRepo and
        // BaseRepoTIME.
        return BaseRepo.class.getSimpleName();
    }

    @Override
    protected String getTimestampTag() {
        return BaseRepo.class.getSimpleName() + "TIME";
    }

    @Override
    protected void SaveToFile(AdResponse advers) {
        // Writes the JSON and the cache time under separate keys, so adCacheTimestamp must be set
        // before this call, as load does.
        String json = gson.toJson(advers);
        PrefsUtils.saveToPrefs(context, getTag(), json);
        PrefsUtils.saveToPrefs(context, getTimestampTag(), adCacheTimestamp);
    }

    @Override
    protected AdResponse getFromFile() {
        // The default is empty when nothing is saved; Gson exceptions from malformed JSON are
        // caught and become null.
        String payload = PrefsUtils.getFromPrefs(context, getTag(), "");
        try {
            return gson.fromJson(payload, AdResponse.class);
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    protected boolean isCacheExpired() {
        long current = System.currentTimeMillis() / 1000;
        // Expiry is strictly after 180 seconds: at exactly 180 the cache is still used.
        return (current - adCacheTimestamp) > 180;
    }
}
