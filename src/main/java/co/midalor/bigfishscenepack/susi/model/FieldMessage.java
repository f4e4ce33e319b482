package co.midalor.bigfishscenepack.susi.model;

import org.json.JSONObject;

/**
 * The server's message about one field of a request, e.g. an email already in use.
 */
public class FieldMessage {
    public String msg;

    /** The message under key, or null when the answer has none. */
    static FieldMessage from(JSONObject answer, String key) {
        JSONObject field = answer.optJSONObject(key);
        if (field == null) {
            return null;
        }
        FieldMessage message = new FieldMessage();
        message.msg = field.optString("msg");
        return message;
    }

    /** The non-empty messages, one a line. */
    static String join(FieldMessage... messages) {
        StringBuilder text = new StringBuilder();
        for (FieldMessage message : messages) {
            if (message != null && message.msg != null && !message.msg.isEmpty()) {
                text.append(text.length() > 0 ? "\n" : "").append(message.msg);
            }
        }
        return text.toString();
    }
}
