package co.midalor.bigfishscenepack.susi.model;

import org.json.JSONObject;

/**
 * The answer of a sign-in: the account's token, email and name, or the field messages.
 */
public class SignInResponse extends AccountResponse {
    public FieldMessage email_login;
    public FieldMessage pass;

    public static SignInResponse from(JSONObject answer) {
        SignInResponse response = new SignInResponse();
        response.read(answer);
        response.email_login = FieldMessage.from(answer, "email_login");
        response.pass = FieldMessage.from(answer, "pass");
        return response;
    }

    public String getValidationText() {
        return FieldMessage.join(email_login, pass);
    }
}
