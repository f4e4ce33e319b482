/*
 * Wraps the User carried by a get-me response. Jackson leaves null fields out of the JSON, and
 * Java externalization stores just that one user object.
 */
package co.midalor.sdk.internal.net.action.v2.me.pojo;

import co.midalor.sdk.internal.dao.User;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

import org.codehaus.jackson.map.annotate.JsonSerialize;

@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class ContainerForGetMeResponseEntity
        implements
        Externalizable {

    private User mUser;

    public User getUser() {
        return mUser;
    }

    @Override
    public void readExternal(ObjectInput aObjectInput) throws IOException, ClassNotFoundException {
        // The cast expects the single object that writeExternal wrote; a stream holding a non-User
        // object throws ClassCastException.
        mUser = (User) aObjectInput.readObject();
    }

    public void setUser(User aUser) {
        mUser = aUser;
    }

    @Override
    public void writeExternal(ObjectOutput aObjectOutput) throws IOException {
        aObjectOutput.writeObject(mUser);
    }

}
