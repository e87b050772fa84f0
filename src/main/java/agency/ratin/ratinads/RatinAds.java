/*
 * Process-wide static holder for the identity, company and network Client set by init; getClient
 * returns null until init runs, and each init call replaces all three.
 */
package agency.ratin.ratinads;

import agency.ratin.ratinads.network.Client;

import android.content.Context;

public class RatinAds {

    private static String IDENTITY;
    private static String COMPANY;
    private static Client client;

    private RatinAds(){}

    public static String getCompany() {
        return COMPANY;
    }

    public static String getIDENTITY() {
        return IDENTITY;
    }

    public static void init(Context context, String identity, String company){
        IDENTITY = identity;
        COMPANY = company;
        client = new Client(context);
    }

    public static Client getClient(){
        return client;
    }

}
