/*
 * Request body for importing Google+ contacts: a GplusEntity token wrapper plus an App that holds
 * a uuid.
 */
package co.midalor.sdk.internal.net.action.v2.me.pojo;

import co.midalor.sdk.internal.net.action.v2.pojo.App;
import java.io.Serializable;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * {"gplus": {"token"}, "app": {"uuid"}}
 */
public class PostGplusContactsRequestEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    private GplusEntity gplusEntity;
    private App app;

    /**
     * Without the annotation, the key would follow the accessor name gplusEntity; the annotation
     * sets it to gplus when reading and when writing.
     */
    @JsonProperty("gplus")
    public GplusEntity getGplusEntity() {
        return gplusEntity;
    }

    @JsonProperty("gplus")
    public void setGplusEntity(GplusEntity gplusEntity) {
        this.gplusEntity = gplusEntity;
    }

    public App getApp() {
        return app;
    }

    public void setApp(App app) {
        this.app = app;
    }

}
