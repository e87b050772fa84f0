/*
 * Pair of callbacks for an ad's view and click, each given an ActionRequest.
 */
package agency.ratin.ratinads.network;

import agency.ratin.ratinads.network.models.ActionRequest;

public interface AdActionsListener {
    void onViewed(ActionRequest request);
    void onClicked(ActionRequest request);
}
