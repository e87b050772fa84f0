package agency.ratin.ratinads.network.models;

/**
 * Answer to a view or click report; its content is not read.
 */
public class ActionResponse {
}
