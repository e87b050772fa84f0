package agency.ratin.ratinads.network.models;

/**
 * One ad from the server: its ids, the target URL a tap opens and the cover image URL.
 */
public class AdResponse {
    /**
     * Boxed fields: any getter may return null, and unboxing that into an int throws.
     */
    Integer id;

    Integer campaignId;

    String url;

    String cover;

    public Integer getId() {
        return id;
    }

    public Integer getCampaignId() {
        return campaignId;
    }

    public String getUrl() {
        return url;
    }

    public String getCover() {
        return cover;
    }
}
