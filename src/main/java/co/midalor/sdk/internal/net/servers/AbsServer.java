package co.midalor.sdk.internal.net.servers;

import android.os.Bundle;

import co.midalor.sdk.internal.net.action.v2.IAction;
import co.midalor.sdk.internal.net.action.v2.pojo.ErrorEntity;

import org.apache.http.client.methods.HttpRequestBase;
import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.map.PropertyNamingStrategy;
import org.codehaus.jackson.map.annotate.JsonSerialize;

/**
 * A server that actions are sent to: builds the HTTP request of an action and reads the reply,
 * {"data": ...} into the action's response class or {"error": {"code", "message"}} into its error
 * class. JSON names are the bean names in snake case.
 */
public abstract class AbsServer {

    protected ObjectMapper pObjMapper;
    protected IAction<?> pAction;
    protected Object pRequestEntity;

    public AbsServer() {
        pObjMapper = new ObjectMapper();
        pObjMapper.setPropertyNamingStrategy(PropertyNamingStrategy.CAMEL_CASE_TO_LOWER_CASE_WITH_UNDERSCORES);
        pObjMapper.configure(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        pObjMapper.setSerializationInclusion(JsonSerialize.Inclusion.NON_NULL);
        initJsonMixInRegistry();
    }

    protected abstract void initJsonMixInRegistry();

    protected void setupInitData(Bundle extra) {
        pAction = (IAction<?>) extra.getSerializable("ACTION_PARAM");
        pRequestEntity = pAction.getRequestEntity();
    }

    public abstract HttpRequestBase getRequestMethod(Bundle extra);

    /**
     * Reads a reply to the action last given to getRequestMethod.
     *
     * @return the response entity, or an ErrorEntity (HTTP status as the code when it is not 2xx)
     */
    public Object parseResponse(int httpStatus, String body) {
        if (httpStatus < 200 || httpStatus >= 300) {
            return new ErrorEntity(httpStatus, "HTTP " + httpStatus);
        }
        try {
            JsonNode root = pObjMapper.readTree(body);
            if (root != null && root.has("error")) {
                return pObjMapper.readValue(root, pAction.getErrorClass());
            } else if (root != null && root.has("data")) {
                return pObjMapper.readValue(root, pAction.getResponseClass());
            }
            return new ErrorEntity(-1, "No error or data found in server response");
        } catch (Exception e) {
            return new ErrorEntity(-1, "Unreadable server response: " + e.getMessage());
        }
    }
}
