/*
 * Contract for an ad that can be loaded, shown and told of an error.
 */
package agency.ratin.ratinads;

public interface Ad {
    void show();
    void error(String error);
    void load();
}
