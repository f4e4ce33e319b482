package co.midalor.sdk.internal.net.action.v2.pojo;

import co.midalor.sdk.internal.dao.Achievement;

import java.io.Serializable;
import java.util.List;

/**
 * {"data": {"achievements": [...]}}.
 */
public class AchievementsResponseEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    public static class Container implements Serializable {

        private static final long serialVersionUID = 1L;

        public List<Achievement> achievements;
    }

    private Container data;

    public Container getData() {
        return data;
    }

    public void setData(Container data) {
        this.data = data;
    }
}
