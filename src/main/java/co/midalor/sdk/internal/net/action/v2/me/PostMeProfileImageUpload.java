package co.midalor.sdk.internal.net.action.v2.me;

import co.midalor.sdk.internal.net.action.v2.AbsActionWithImage;
import co.midalor.sdk.internal.net.action.v2.me.pojo.PutMeResponseEntity;

/**
 * POST me/profile_image (multipart "picture"): a new profile picture; the reply is the user.
 */
public class PostMeProfileImageUpload extends AbsActionWithImage<PutMeResponseEntity> {

    private static final String PATH = "profile_image";

    public PostMeProfileImageUpload() {
        super(PATH, ActionMethod.POST, PutMeResponseEntity.class, null, ContentType.IMAGE);
    }
}
