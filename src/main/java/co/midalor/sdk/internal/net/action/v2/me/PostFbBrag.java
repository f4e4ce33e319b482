/*
 * Posts a brag to the player's Facebook wall, with a builder that assembles the request entity's
 * nested Facebook token and its message.
 */
package co.midalor.sdk.internal.net.action.v2.me;

import co.midalor.sdk.internal.net.action.v2.AbsNetworkAction;
import co.midalor.sdk.internal.net.action.v2.IAction;
import co.midalor.sdk.internal.net.action.v2.me.pojo.FacebookEntity;
import co.midalor.sdk.internal.net.action.v2.me.pojo.PostFbBragEntity;
import co.midalor.sdk.internal.net.action.v2.pojo.BaseResponseEntity;

/**
 * POST me/facebook/brag {"facebook": {"token"}, "message"}: a brag on the player's Facebook wall.
 */
public class PostFbBrag extends AbsNetworkAction<PostFbBragEntity> {

    private static final String PATH = "facebook/brag";

    public static class PostFbBragRequestEntityBuilder extends IAction.RequestEntityBuilder<PostFbBragEntity> {

        private static final long serialVersionUID = 1L;

        @Override
        public PostFbBragEntity initRequestEntityBuilder() {
            // setFbToken relies on this step: it calls getFacebook().setToken with no null check,
            // so initRequestEntityBuilder must run before it, or there is no FacebookEntity to
            // hold the token.
            pEntity = new PostFbBragEntity();
            pEntity.setFacebook(new FacebookEntity());
            return pEntity;
        }

        public PostFbBragRequestEntityBuilder setFbToken(String token) {
            pEntity.getFacebook().setToken(token);
            return this;
        }

        public PostFbBragRequestEntityBuilder setMessage(String message) {
            pEntity.setMessage(message);
            return this;
        }
    }

    public PostFbBrag() {
        super(PATH, ActionMethod.POST, BaseResponseEntity.class);
    }
}
