/*
 * Holds the advertise and campaign ids that BaseRepo sends as the JSON body of view and click
 * reports.
 */
package agency.ratin.ratinads.network.models;

public class ActionRequest {
    /**
     * Both fields are boxed Integers, so either may be null; the default Gson used by the
     * converter leaves null fields out of the JSON.
     */
    Integer advertise;

    Integer campaign;

    public Integer getAdvertise() {
        return advertise;
    }

    public void setAdvertise(Integer advertise) {
        this.advertise = advertise;
    }

    public Integer getCampaign() {
        return campaign;
    }

    public void setCampaign(Integer campaign) {
        this.campaign = campaign;
    }

    public ActionRequest(Integer advertise, Integer campaign) {
        this.advertise = advertise;
        this.campaign = campaign;
    }
}
