/*
 * Reply holder listing applications: data wraps a Container whose public applications list holds
 * Application items. Both levels stay null until set.
 */
package co.midalor.sdk.internal.net.action.v2.pojo;

import co.midalor.sdk.internal.dao.Application;

import java.io.Serializable;
import java.util.List;

/**
 * {"data": {"applications": [{"uuid", "name"}, ...]}}.
 */
public class ApplicationsResponseEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    public static class Container implements Serializable {

        private static final long serialVersionUID = 1L;

        public List<Application> applications;
    }

    private Container data;

    public Container getData() {
        return data;
    }

    public void setData(Container data) {
        this.data = data;
    }
}
