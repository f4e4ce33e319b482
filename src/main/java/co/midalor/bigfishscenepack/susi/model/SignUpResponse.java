package co.midalor.bigfishscenepack.susi.model;

import org.json.JSONObject;

/**
 * The answer of a sign-up: the new account's token, email and name, or the field messages.
 */
public class SignUpResponse extends AccountResponse {
    public FieldMessage reg_email;
    public FieldMessage reg_pass;
    public FieldMessage reg_pass_confirm;

    public static SignUpResponse from(JSONObject answer) {
        SignUpResponse response = new SignUpResponse();
        response.read(answer);
        response.reg_email = FieldMessage.from(answer, "reg_email");
        response.reg_pass = FieldMessage.from(answer, "reg_pass");
        response.reg_pass_confirm = FieldMessage.from(answer, "reg_pass_confirm");
        return response;
    }

    public String getValidationText() {
        return FieldMessage.join(reg_email, reg_pass, reg_pass_confirm);
    }
}
