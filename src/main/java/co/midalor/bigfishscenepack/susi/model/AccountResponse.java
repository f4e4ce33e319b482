package co.midalor.bigfishscenepack.susi.model;

import org.json.JSONObject;

/**
 * An answer that signs a user in: on success, the user's token, email and name.
 */
public class AccountResponse {
    public boolean success;
    public String usertoken;
    public String useremail;
    public String username;

    void read(JSONObject answer) {
        success = answer.optBoolean("success");
        usertoken = answer.optString("usertoken", null);
        useremail = answer.optString("useremail", null);
        username = answer.optString("username", null);
    }
}
