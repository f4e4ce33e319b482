/*
 * Request body for importing Google contacts: a GoogleEntity token wrapper plus an App that holds
 * a uuid.
 */
package co.midalor.sdk.internal.net.action.v2.me.pojo;

import co.midalor.sdk.internal.net.action.v2.pojo.App;
import java.io.Serializable;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * {"google": {"token"}, "app": {"uuid"}}
 */
public class PostGoogleContactsRequestEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    private GoogleEntity googleEntity;
    private App app;

    /**
     * Without the annotation, the key would follow the accessor name googleEntity; the annotation
     * sets it to google when reading and when writing.
     */
    @JsonProperty("google")
    public GoogleEntity getGoogleEntity() {
        return googleEntity;
    }

    @JsonProperty("google")
    public void setGoogleEntity(GoogleEntity googleEntity) {
        this.googleEntity = googleEntity;
    }

    public App getApp() {
        return app;
    }

    public void setApp(App app) {
        this.app = app;
    }

}
