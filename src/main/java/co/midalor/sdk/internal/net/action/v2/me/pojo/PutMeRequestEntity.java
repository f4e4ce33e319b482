/*
 * Holds the profile fields for a user update inside a nested PutMeUserJSON object, which getUser()
 * exposes for JSON writing, with snake_case keys taken from its public field names. The setters on
 * the outer class write straight into that inner object, which the constructor always creates. The
 * class is Externalizable and writes only the inner object, which is Serializable, so the whole
 * state travels through Java serialization. Equality and hashing on both classes cover all six
 * fields.
 */
package co.midalor.sdk.internal.net.action.v2.me.pojo;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.codehaus.jackson.JsonGenerator;
import org.codehaus.jackson.map.JsonSerializer;
import org.codehaus.jackson.map.SerializerProvider;
import org.codehaus.jackson.map.annotate.JsonSerialize;

import co.midalor.sdk.ui.util.RaveUtils;

public class PutMeRequestEntity implements Externalizable {
	
	private static class PutMeUserJSON implements Serializable {

        private static final long serialVersionUID = 4662877846800871780L;
        
        public Date birthdate;
        public String display_name;
        public String name;
        public String username;
        public String gender;
        public String email;
        
        /**
         * Formats the birthdate as a year-month-day string using the default locale and time zone;
         * creating a new SimpleDateFormat on each call avoids sharing one formatter, which is not
         * thread-safe.
         */
        private static final class GGDateTimeSerializer extends JsonSerializer<Date> {
            @Override
            public void serialize(Date value, JsonGenerator jgen, SerializerProvider provider)
                    throws IOException {
                if (value != null) {
                    jgen.writeString(new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(value));
                } else {
                    // A null date is written as the four-letter string null, not as a JSON null
                    // value.
                    jgen.writeString("null");
                }
            }
        }
        
        /**
         * Placing the custom serializer on the getter routes birthdate through
         * GGDateTimeSerializer when Jackson writes this object.
         */
        @JsonSerialize(using = GGDateTimeSerializer.class)
        public Date getBirthdate() {
            return birthdate;
        }

        /**
         * Starts from 1 and folds each of the six fields in with multiplier 31, counting null as
         * 0; with every field null the result is 31 to the sixth power, 887503681, which still
         * fits in an int.
         */
        @Override
        public int hashCode() {
            final int prime = 31;
            int result = 1;
            result = prime * result + ((birthdate == null) ? 0 : birthdate.hashCode());
            result = prime * result + ((display_name == null) ? 0 : display_name.hashCode());
            result = prime * result + ((name == null) ? 0 : name.hashCode());
            result = prime * result + ((username == null) ? 0 : username.hashCode());
            result = prime * result + ((gender == null) ? 0 : gender.hashCode());
            result = prime * result + ((email == null) ? 0 : email.hashCode());
            return result;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            // The exact class match means subclasses are never equal.
            if (obj == null || PutMeUserJSON.class != obj.getClass()) {
                return false;
            }
            PutMeUserJSON other = (PutMeUserJSON) obj;
            // Compares the same six fields that hashCode mixes in, so objects that are equal also
            // hash alike.
            return RaveUtils.equals(birthdate, other.birthdate) && RaveUtils.equals(display_name, other.display_name)
                    && RaveUtils.equals(name, other.name) && RaveUtils.equals(username, other.username)
                    && RaveUtils.equals(gender, other.gender) && RaveUtils.equals(email, other.email);
        }
        
    }
    
    private PutMeUserJSON user;

    /**
     * Creating user here means the setters never meet a null inner object; Externalizable also
     * requires this public no-argument constructor, after which readExternal replaces user with
     * the stored one.
     */
    public PutMeRequestEntity() {
        user = new PutMeUserJSON();
    }

    /*************************************
     * Java Serialization
     *************************************/
    
    /**
     * This method is used during Java Serialization to customize how
     * an instance of this class is deserialized.
     *
     * @param input
     */
    @Override
    public void readExternal(final ObjectInput input) throws IOException, ClassNotFoundException {
        // Deserialize the PutMeUserJSON object
        user = (PutMeUserJSON) input.readObject();
    }

    /**
     * This method is used during Java Serialization to customize how
     * an instance of this class is serialized.
     *
     * @param output
     * @throws IOException
     */
    @Override
    public void writeExternal(final ObjectOutput output) throws IOException {
        // Serialize the PutMeUserJSON object
        output.writeObject(user);
    }
    
    public PutMeUserJSON getUser() {
        return user;
    }
    
    /**
     * Each setter writes one field of the inner object, whose names use snake_case; for example,
     * setDisplayName fills display_name and setRealName fills name.
     */
    public void setBirthdate(Date birthdate) {
    	user.birthdate = birthdate;
    }
    
    public void setDisplayName(String displayName) {
    	user.display_name = displayName;
    }
    
    public void setRealName(String realName) {
    	user.name = realName;
    }
    
    public void setUsername(String username) {
    	user.username = username;
    }
    
    public void setGender(String gender) {
    	user.gender = gender;
    }
    
    public void setEmail(String email) {
    	user.email = email;
    }

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// With user null this yields 31; otherwise it yields 31 plus the inner hash.
		result = prime * result + ((user == null) ? 0 : user.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (PutMeRequestEntity.class != obj.getClass()) {
			return false;
		}
		PutMeRequestEntity other = (PutMeRequestEntity) obj;
		// A null user equals only another null user; otherwise the inner object's equals decides.
		if (user == null) {
			if (other.user != null) {
				return false;
			}
		} else if (!user.equals(other.user)) {
			return false;
		}
		return true;
	}

	/**
	 * PutMeUserJSON defines no toString, so the user part prints in Object's default
	 * class-name-and-hash form.
	 */
	@Override
	public String toString() {
		return "PutMeRequestEntity [user=" + user + "]";
	}
	
}
