/*
 * Request body carrying a list of user strings for a group block; setUsers stores the caller's
 * list itself, so later changes to that list show in the request.
 */
package co.midalor.sdk.internal.net.action.v2.me.pojo;

import java.io.Serializable;
import java.util.ArrayList;

public class CreateGroupBlockRequestEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    private ArrayList<String> users;

    public ArrayList<String> getUsers() {
        return users;
    }

    public void setUsers(ArrayList<String> users) {
        this.users = users;
    }

}
