package co.midalor.sdk.internal.net.action.v2.pojo;

import java.io.Serializable;

/**
 * A {"data": ...} reply whose content the caller does not read.
 */
public class BaseResponseEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    private Object data;

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{data=" + data + "}";
    }
}
