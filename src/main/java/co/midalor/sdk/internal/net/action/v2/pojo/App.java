/*
 * Application reference holding only a uuid. The annotations fix the key to lowercase uuid on both
 * accessors, whatever the all-caps accessor names would give.
 */
package co.midalor.sdk.internal.net.action.v2.pojo;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonProperty;

public class App implements Serializable {

    private static final long serialVersionUID = 1L;

    private String uuid;

    @JsonProperty("uuid")
    public String getUUID() {
        return uuid;
    }

    @JsonProperty("uuid")
    public void setUUID(String uuid) {
        this.uuid = uuid;
    }
}
