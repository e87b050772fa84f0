/*
 * Receives the result of AdRepo.load: an ad, from the network or the cache, or an error message.
 */
package agency.ratin.ratinads.controller;

import agency.ratin.ratinads.network.models.AdResponse;

public interface AdRepoCallback {
    void onAdFetched(AdResponse ad);
    void onError(String err);
}
