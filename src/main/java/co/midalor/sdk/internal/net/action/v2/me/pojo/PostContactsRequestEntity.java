/*
 * Request body that adds contacts from one source, naming them by usernames, emails or uuids. Each
 * list has its own setter, and any list that is not set stays null.
 */
package co.midalor.sdk.internal.net.action.v2.me.pojo;

import java.io.Serializable;
import java.util.List;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * {"source": "contacts"|"gg", "usernames"|"emails"|"uuids": [...]}
 */
public class PostContactsRequestEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    private String source;
    private List<String> usernames;
    private List<String> emails;
    private List<String> UUIDS;

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public List<String> getUsernames() {
        return usernames;
    }

    public void setUsernames(List<String> usernames) {
        this.usernames = usernames;
    }

    public List<String> getEmails() {
        return emails;
    }

    public void setEmails(List<String> emails) {
        this.emails = emails;
    }

    /**
     * The annotation fixes the JSON key of this getter and setter pair to lowercase uuids,
     * whatever the all-caps Java name would give.
     */
    @JsonProperty("uuids")
    public List<String> getUUIDS() {
        return UUIDS;
    }

    @JsonProperty("uuids")
    public void setUUIDS(List<String> UUIDS) {
        this.UUIDS = UUIDS;
    }

}
