/*
 * Posts a Facebook message with an image as a multipart request, using a nested builder to fill
 * the message and token of the request entity. Failures map to ErrorEntity and success maps to
 * BaseResponseEntity.
 */
package co.midalor.sdk.internal.net.action.v2.me;

import co.midalor.sdk.internal.net.action.v2.AbsActionWithImage;
import co.midalor.sdk.internal.net.action.v2.IAction;
import co.midalor.sdk.internal.net.action.v2.me.pojo.PostFacebookMessageWithMediaEntity;
import co.midalor.sdk.internal.net.action.v2.pojo.BaseResponseEntity;
import co.midalor.sdk.internal.net.action.v2.pojo.ErrorEntity;

/**
 * POST me/facebook/message_with_media (multipart "picture", "message", "token"): a Facebook post
 * with an image.
 */
public class PostFacebookMessageWithMedia extends AbsActionWithImage<PostFacebookMessageWithMediaEntity> {

    private static final String PATH = "facebook/message_with_media";

    public static class PostFacebookMessageWithMediaEntityBuilder extends
            IAction.RequestEntityBuilder<PostFacebookMessageWithMediaEntity> {

        private static final long serialVersionUID = 1L;

        @Override
        public PostFacebookMessageWithMediaEntity initRequestEntityBuilder() {
            // Assigns the new entity to the builder's pEntity and returns it; the setters below
            // write into pEntity, so they act on whatever entity the most recent call here
            // created.
            return pEntity = new PostFacebookMessageWithMediaEntity();
        }

        public PostFacebookMessageWithMediaEntityBuilder setFacebookMessage(String message) {
            pEntity.setMessage(message);
            return this;
        }

        public PostFacebookMessageWithMediaEntityBuilder setToken(String token) {
            pEntity.setToken(token);
            return this;
        }
    }

    public PostFacebookMessageWithMedia() {
        // Passes ErrorEntity as the error type and ContentType.IMAGE to the image-capable base
        // class, which handles the multipart body.
        super(PATH, ActionMethod.POST, BaseResponseEntity.class, ErrorEntity.class, ContentType.IMAGE);
    }
}
