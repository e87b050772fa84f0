/*
 * Callback for an ad load, giving the ready ad or an error message.
 */
package agency.ratin.ratinads;

public interface AdResponseCallback<R extends Ad> {
    void onAdReady(R ad);
    void onError(String error);
}
