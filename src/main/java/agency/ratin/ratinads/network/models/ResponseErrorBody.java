package agency.ratin.ratinads.network.models;

/**
 * Error body of a failed ad request, e.g. {"error":{"code":8100,"message":"..."}}.
 */
public class ResponseErrorBody {
    /**
     * Null when the body has no error object, as with a plain 500 answer.
     */
    Error error;

    public Error getError() {
        return error;
    }

    public static class Error {
        Integer code;

        String message;

        public Integer getCode() {
            return code;
        }

        public String getMessage() {
            return message;
        }
    }
}
