/*
 * Declares the three ad API calls, each a POST whose body Gson converts to JSON: fetching an ad,
 * reporting a view and reporting a click.
 */
package agency.ratin.ratinads.network;

import agency.ratin.ratinads.network.models.ActionRequest;
import agency.ratin.ratinads.network.models.ActionResponse;
import agency.ratin.ratinads.network.models.AdRequest;
import agency.ratin.ratinads.network.models.AdResponse;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface Endpoints {

    /**
     * The leading slashes make Retrofit resolve these paths from the host root, dropping any path
     * in the base URL.
     */
    @POST("/public/adpod/ads/init")
    Call<AdResponse> getAd(@Body AdRequest body);

    @POST("/public/adpod/ads/view")
    Call<ActionResponse> view(@Body ActionRequest body);

    @POST("/public/adpod/ads/click")
    Call<ActionResponse> click(@Body ActionRequest body);

}
