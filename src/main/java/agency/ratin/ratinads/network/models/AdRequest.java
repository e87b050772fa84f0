package agency.ratin.ratinads.network.models;

/**
 * Body of the ad request: the placement type (INTERSTITIAL, BANNER_320X50, BANNER_320X100) and the
 * app and zone ids.
 */
public class AdRequest {
    /**
     * One of INTERSTITIAL, BANNER_320X50 or BANNER_320X100, sent as given.
     */
    String type;

    /**
     * Boxed ids: a null goes into the body unchecked.
     */
    Long app;

    Long zone;

    public AdRequest(String type, Long app, Long zone) {
        this.type = type;
        this.app = app;
        this.zone = zone;
    }
}
