/*
 * Describes a POST request to twitter/message_with_media. Unlike PostTwitterMessage, it extends
 * AbsActionWithImage and passes ContentType.IMAGE to the base constructor. The nested builder
 * fills a PostTwitterMessageWithMediaEntity whose token key, secret and message are flat fields on
 * the entity rather than members of a nested twitter object. Success and error replies are typed
 * as BaseResponseEntity and ErrorEntity.
 */
package co.midalor.sdk.internal.net.action.v2.me;

import co.midalor.sdk.internal.net.action.v2.AbsActionWithImage;
import co.midalor.sdk.internal.net.action.v2.AbsNetworkAction;
import co.midalor.sdk.internal.net.action.v2.IAction;
import co.midalor.sdk.internal.net.action.v2.me.pojo.PostTwitterMessageWithMediaEntity;
import co.midalor.sdk.internal.net.action.v2.pojo.BaseResponseEntity;
import co.midalor.sdk.internal.net.action.v2.pojo.ErrorEntity;

public class PostTwitterMessageWithMedia extends AbsActionWithImage<PostTwitterMessageWithMediaEntity> {
    
    public static class PostTwitterMessageWithMediaEntityBuilder extends
            IAction.RequestEntityBuilder<PostTwitterMessageWithMediaEntity> {
        
        /**
         * Token key and secret are stored directly on the entity, so no nested object has to exist
         * first; only pEntity itself must already have been created by initRequestEntityBuilder.
         */
        public PostTwitterMessageWithMediaEntityBuilder setTokenKey(String token) {
            pEntity.setTokenKey(token);
            return this;
        }
        
        public PostTwitterMessageWithMediaEntityBuilder setTokenSecret(String tokenSecret) {
            pEntity.setTokenSecret(tokenSecret);
            return this;
        }
        
        public PostTwitterMessageWithMediaEntityBuilder setTwitterMessage(String message) {
            pEntity.setMessage(message);
            return this;
        }
        
        @Override
        public PostTwitterMessageWithMediaEntity initRequestEntityBuilder() {
            return pEntity = new PostTwitterMessageWithMediaEntity();
        }
        
    }
    
    private static final String PATH = "twitter/message_with_media";
    
    public PostTwitterMessageWithMedia() {
        this(PATH);
    }
    
    public PostTwitterMessageWithMedia(String path) {
        // The extra ContentType.IMAGE argument is what sets this apart from the plain message
        // action, which calls the base constructor without a content type.
        super(path, AbsNetworkAction.ActionMethod.POST, BaseResponseEntity.class, ErrorEntity.class,
                AbsNetworkAction.ContentType.IMAGE);
    }
    
}
