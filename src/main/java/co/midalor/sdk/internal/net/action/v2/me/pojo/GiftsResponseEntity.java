/*
 * Reply holder for received gifts: data wraps a Container whose public gifts list holds Gift
 * items. Both levels stay null until set.
 */
package co.midalor.sdk.internal.net.action.v2.me.pojo;

import co.midalor.sdk.internal.dao.Gift;
import java.io.Serializable;
import java.util.List;

/**
 * Reply of GetGifts: {"data": {"gifts": [...]}}.
 */
public class GiftsResponseEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    public static class Container implements Serializable {

        private static final long serialVersionUID = 1L;

        public List<Gift> gifts;
    }

    private Container data;

    public Container getData() {
        return data;
    }

    public void setData(Container data) {
        this.data = data;
    }
}
