/*
 * Request body for an activity brag: a message type string and a list of recipient strings.
 * setRecipients keeps the caller's list itself, so later edits to that list change this body.
 */
package co.midalor.sdk.internal.net.action.v2.me.pojo;

import java.io.Serializable;
import java.util.List;

public class PostActivityBragEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    private String msgType;
    private List<String> recipients;

    public String getMsgType() {
        return msgType;
    }

    public void setMsgType(String msgType) {
        this.msgType = msgType;
    }

    public List<String> getRecipients() {
        return recipients;
    }

    public void setRecipients(List<String> recipients) {
        this.recipients = recipients;
    }

}
