/*
 * Request body that posts a Facebook token for contact import, held in a FacebookEntity.
 */
package co.midalor.sdk.internal.net.action.v2.me.pojo;

import java.io.Serializable;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * {"facebook": {"token"}}
 */
public class PostFacebookContactsRequestEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    private FacebookEntity facebookEntity;

    /**
     * Without the annotation, the key would follow the accessor name facebookEntity; the
     * annotation sets it to facebook when reading and when writing.
     */
    @JsonProperty("facebook")
    public FacebookEntity getFacebookEntity() {
        return facebookEntity;
    }

    @JsonProperty("facebook")
    public void setFacebookEntity(FacebookEntity facebookEntity) {
        this.facebookEntity = facebookEntity;
    }

}
