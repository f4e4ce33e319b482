/*
 * Error reply type: an Error with a numeric code and a message, wrapped under the error key. The
 * controller base sends any reply of this type or a subclass to the processor's Error method. When
 * an action returns no result, the controller base builds one itself with code -1.
 */
package co.midalor.sdk.internal.net.action.v2.pojo;

import java.io.Serializable;

/**
 * An {"error": {"code": int, "message": str}} reply.
 */
public class ErrorEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    public static class Error implements Serializable {

        private static final long serialVersionUID = 1L;

        private int code;
        private String message;

        /**
         * This empty constructor, like the one on ErrorEntity, lets reflective binding create an
         * instance before its fields are set.
         */
        public Error() {
        }

        public Error(int code, String message) {
            this.code = code;
            this.message = message;
        }

        public int getCode() {
            return code;
        }

        public void setCode(int code) {
            this.code = code;
        }

        public String getMessage() {
            return message;
        }

        public void setMessage(String message) {
            this.message = message;
        }

        @Override
        public String toString() {
            return code + ": " + message;
        }
    }

    private Error error;

    public ErrorEntity() {
    }

    public ErrorEntity(int code, String message) {
        this.error = new Error(code, message);
    }

    public Error getError() {
        return error;
    }

    public void setError(Error error) {
        this.error = error;
    }

    /**
     * Prints ErrorEntity{code: message}. A missing GetUsers reply, for example, gives
     * ErrorEntity{-1: No result for GetUsers}; a null error prints ErrorEntity{null}.
     */
    @Override
    public String toString() {
        return "ErrorEntity{" + error + "}";
    }
}
