/*
 * Reads a password reset reply: success is false when the key is missing, and forgotPassword is
 * null unless the reply holds an object under "forgotPassword".
 */
package co.midalor.bigfishscenepack.susi.model;

import org.json.JSONObject;

/**
 * The answer of a password reset request.
 */
public class ForgotPasswordResponse {
    public boolean success;
    public FieldMessage forgotPassword;

    public static ForgotPasswordResponse from(JSONObject answer) {
        ForgotPasswordResponse response = new ForgotPasswordResponse();
        response.success = answer.optBoolean("success");
        response.forgotPassword = FieldMessage.from(answer, "forgotPassword");
        return response;
    }
}
