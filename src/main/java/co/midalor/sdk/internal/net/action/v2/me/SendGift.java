package co.midalor.sdk.internal.net.action.v2.me;

import co.midalor.sdk.internal.net.action.v2.AbsNetworkAction;
import co.midalor.sdk.internal.net.action.v2.IAction;
import co.midalor.sdk.internal.net.action.v2.IPendingAction;
import co.midalor.sdk.internal.net.action.v2.me.pojo.SendGiftRequestEntity;
import co.midalor.sdk.internal.net.action.v2.me.pojo.SendGiftResponseEntity;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.List;

/**
 * A gift request that can be kept pending and written out through readExternal and writeExternal.
 */
public class SendGift extends AbsNetworkAction<SendGiftRequestEntity> implements IPendingAction {
	
	/*************************************
     * Instance Variables
     *************************************/
    String uuid;
    String key;
    List<String> users;
    
    /*************************************
     * Constructors
     *************************************/
	public SendGift(String uuid, String key, List<String> users) {
    	// Posts to "gifts" and maps the reply to SendGiftResponseEntity.
    	super("gifts", AbsNetworkAction.ActionMethod.POST, SendGiftResponseEntity.class);
    	this.uuid = uuid;
    	this.key = key;
    	this.users = users;
    	// The request entity is built from the fields set just above, so these assignments must
    	// come before initEntity.
    	initEntity(new IAction.RequestEntityBuilder<SendGiftRequestEntity>() {
		    private static final long serialVersionUID = 6128324927652124783L;

	        @Override
	        public SendGiftRequestEntity initRequestEntityBuilder() {
	            // Reads the current fields, so restored values are used after deserialization
	            return new SendGiftRequestEntity(SendGift.this.uuid, SendGift.this.key, SendGift.this.users);
	        }
        });
    }
    
    /**
     * Public no-argument constructor required by Java Externalizable.
     */
    public SendGift() {
        this(null, null, null);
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
        // First deserialize the superclass data.
        super.readExternal(input);

        // Now deserialize the data specific to this class.
        uuid = (String) input.readObject();
        // Reads must follow the exact order used in writeExternal: uuid, key, users.
        key = (String) input.readObject();
        // Unchecked cast. The element type of the restored list is not verified here.
        users = (List<String>) input.readObject();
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
        // First serialize the superclass data.
        super.writeExternal(output);

        // Now serialize the data specific to this class.
        output.writeObject(uuid);
        // Writes must follow the exact order read back in readExternal. A null field is written as
        // null and restored as null.
        output.writeObject(key);
        output.writeObject(users);
    }

}
