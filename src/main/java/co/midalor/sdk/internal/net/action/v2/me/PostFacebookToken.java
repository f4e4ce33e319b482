/*
 * Describes a POST request to the facebook/token path. The nested builder assembles a
 * PostFacebookTokenRequestEntity that holds a FacebookEntity carrying the token. The action
 * declares FacebookResponseEntity as the type for success replies and FacebookErrorEntity for
 * error replies.
 */
package co.midalor.sdk.internal.net.action.v2.me;

import co.midalor.sdk.internal.net.action.v2.AbsNetworkAction;
import co.midalor.sdk.internal.net.action.v2.IAction;
import co.midalor.sdk.internal.net.action.v2.me.pojo.FacebookEntity;
import co.midalor.sdk.internal.net.action.v2.me.pojo.FacebookErrorEntity;
import co.midalor.sdk.internal.net.action.v2.me.pojo.FacebookResponseEntity;
import co.midalor.sdk.internal.net.action.v2.me.pojo.PostFacebookTokenRequestEntity;

public class PostFacebookToken extends AbsNetworkAction<PostFacebookTokenRequestEntity> {
    
    public static class PostFacebookTokenRequestEntityBuilder extends IAction.RequestEntityBuilder<PostFacebookTokenRequestEntity> {
        
        private static final long serialVersionUID = -1961379013031895166L;
        
        @Override
        public PostFacebookTokenRequestEntity initRequestEntityBuilder() {
            // The nested FacebookEntity is created together with the request entity because
            // setFacebookToken writes straight into it through getFacebook(), so this must run
            // before any token is set.
            pEntity = new PostFacebookTokenRequestEntity();
            pEntity.setFacebook(new FacebookEntity());
            return pEntity;
        }
        
        public PostFacebookTokenRequestEntityBuilder setFacebookToken(String token) {
            pEntity.getFacebook().setToken(token);
            return this;
        }
    }
    
    private static final String PATH = "facebook/token";
    
    public PostFacebookToken() {
        this(PATH);
    }
    
    /**
     * Lets callers send the same request to another path; the no-argument constructor supplies
     * facebook/token.
     */
    public PostFacebookToken(String pBasePath) {
        super(pBasePath, AbsNetworkAction.ActionMethod.POST, FacebookResponseEntity.class, FacebookErrorEntity.class);
    }
    
}
