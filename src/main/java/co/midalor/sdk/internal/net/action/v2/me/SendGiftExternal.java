package co.midalor.sdk.internal.net.action.v2.me;

import co.midalor.sdk.internal.net.action.v2.AbsNetworkAction;
import co.midalor.sdk.internal.net.action.v2.IAction;
import co.midalor.sdk.internal.net.action.v2.IPendingAction;
import co.midalor.sdk.internal.net.action.v2.me.pojo.SendGiftExternalRequestEntity;
import co.midalor.sdk.internal.net.action.v2.me.pojo.SendGiftExternalResponseEntity;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.List;

/**
 * An external gift request that can be kept pending and written out through readExternal and
 * writeExternal.
 */
public class SendGiftExternal extends AbsNetworkAction<SendGiftExternalRequestEntity> implements IPendingAction {
	
	/*************************************
     * Instance Variables
     *************************************/
    String key;
    /**
     * Either id list may be null. Java serialization writes null and restores it unchanged.
     */
    List<String> fbUids;
    List<String> gpUids;
    
    /*************************************
     * Constructors
     *************************************/
    public SendGiftExternal() {
    	this(null, null, null);
    }

	public SendGiftExternal(String key, List<String> fbUids, List<String> gpUids) {
    	// Posts to "gifts/external" and maps the reply to SendGiftExternalResponseEntity.
    	super("gifts/external", AbsNetworkAction.ActionMethod.POST, SendGiftExternalResponseEntity.class);
    	this.key = key;
    	this.fbUids = fbUids;
    	this.gpUids = gpUids;
    	// The request entity is built from the fields assigned above, so those assignments must
    	// happen before initEntity.
    	initEntity(new IAction.RequestEntityBuilder<SendGiftExternalRequestEntity>() {
		    private static final long serialVersionUID = 6128324927652124783L;

	        @Override
	        public SendGiftExternalRequestEntity initRequestEntityBuilder() {
	            // Reads the current fields, so restored values are used after deserialization
	            return new SendGiftExternalRequestEntity(SendGiftExternal.this.key, SendGiftExternal.this.fbUids,
	                    SendGiftExternal.this.gpUids);
	        }
        });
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
        key = (String) input.readObject();
        // Reads must follow the exact order used in writeExternal: key, fbUids, gpUids.
        fbUids = (List<String>) input.readObject();
        gpUids = (List<String>) input.readObject();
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
        output.writeObject(key);
        // Writes must follow the exact order read back in readExternal. Reordering either method
        // breaks previously stored instances.
        output.writeObject(fbUids);
        output.writeObject(gpUids);
    }

}
