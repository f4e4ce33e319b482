/*
 * Describes a POST request to twitter/message that carries a message text plus a token key and
 * secret, assembled by the nested builder into a PostTwitterMessageEntity. Replies are typed as
 * BaseResponseEntity on success and ErrorEntity on error.
 */
package co.midalor.sdk.internal.net.action.v2.me;

import co.midalor.sdk.internal.net.action.v2.AbsNetworkAction;
import co.midalor.sdk.internal.net.action.v2.IAction;
import co.midalor.sdk.internal.net.action.v2.me.pojo.PostTwitterMessageEntity;
import co.midalor.sdk.internal.net.action.v2.pojo.BaseResponseEntity;
import co.midalor.sdk.internal.net.action.v2.pojo.ErrorEntity;

public class PostTwitterMessage extends AbsNetworkAction<PostTwitterMessageEntity> {
    
    public static class PostTwitterMessageEntityBuilder extends IAction.RequestEntityBuilder<PostTwitterMessageEntity> {
        
        /**
         * The key and secret go into the nested object returned by getTwitter(), while the message
         * text is set on the entity itself, so these setters rely on that nested object being
         * present on the entity created in initRequestEntityBuilder.
         */
        public PostTwitterMessageEntityBuilder setTokenKey(String token) {
            pEntity.getTwitter().setKey(token);
            return this;
        }
        
        public PostTwitterMessageEntityBuilder setTokenSecret(String tokenSecret) {
            pEntity.getTwitter().setSecret(tokenSecret);
            return this;
        }
        
        public PostTwitterMessageEntityBuilder setTwitterMessage(String message) {
            pEntity.setMessage(message);
            return this;
        }
        
        @Override
        public PostTwitterMessageEntity initRequestEntityBuilder() {
            return pEntity = new PostTwitterMessageEntity();
        }
        
    }
    
    private static final String PATH = "twitter/message";
    
    public PostTwitterMessage() {
        this(PATH);
    }
    
    /**
     * Accepts any path; the no-argument constructor passes twitter/message.
     */
    public PostTwitterMessage(String path) {
        super(path, AbsNetworkAction.ActionMethod.POST, BaseResponseEntity.class, ErrorEntity.class);
    }
    
}
