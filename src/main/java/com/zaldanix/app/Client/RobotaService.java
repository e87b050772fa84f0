/*
 * Declares the four backend calls as a Retrofit interface whose implementation Client creates.
 * Each method returns an unexecuted Call that the caller runs. Every method takes a header map,
 * but Client's interceptor replaces request headers with its own map.
 */
package com.zaldanix.app.Client;

import com.zaldanix.app.Models.ClientKey;
import com.zaldanix.app.Models.ClientLog;
import com.zaldanix.app.Models.Config;
import com.zaldanix.app.Models.Server;
import com.zaldanix.app.Models.Trackers;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface RobotaService {
    @POST("/keys")
    Call<Server> getServer(@HeaderMap Map<String, String> headers, @Body ClientKey key);

    @GET("/config")
    Call<Config> getConfig(@HeaderMap Map<String, String> headers, @Query("torrentHash") String hash);

    @GET("/torrents")
    Call<Trackers> getTrackers(@HeaderMap Map<String, String> headers);

    @POST("/logs")
    Call<Void> log(@HeaderMap Map<String, String> headers, @Body ClientLog clientLog);
}
