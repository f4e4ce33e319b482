/*
 * Request body for creating a group from a key, a display name and three flags. Each accessor
 * name, with get or set removed, matches its underscored field name.
 */
package co.midalor.sdk.internal.net.action.v2.me.pojo;

import java.io.Serializable;

public class CreateGroupRequestEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    private String key;
    private String display_name;
    /**
     * The three flags are primitive booleans, so an unset flag reads as false and can never be
     * null.
     */
    private boolean is_private;
    private boolean is_visible;
    private boolean is_closed;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getDisplay_name() {
        return display_name;
    }

    public void setDisplay_name(String display_name) {
        this.display_name = display_name;
    }

    public boolean getIs_private() {
        return is_private;
    }

    public void setIs_private(boolean is_private) {
        this.is_private = is_private;
    }

    public boolean getIs_visible() {
        return is_visible;
    }

    public void setIs_visible(boolean is_visible) {
        this.is_visible = is_visible;
    }

    public boolean getIs_closed() {
        return is_closed;
    }

    public void setIs_closed(boolean is_closed) {
        this.is_closed = is_closed;
    }

}
