/*
 * Adds a content type and an image URL string to the base action, and writes both to the object
 * stream after the base fields. The constructor fixes the content type, which getContentType
 * returns in place of the base default of JSON. The image URL is set separately, through
 * setImageUrl.
 */
package co.midalor.sdk.internal.net.action.v2;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

/**
 * An action sent as a multipart form: the image file at a local path, plus the entity's fields.
 */
public abstract class AbsActionWithImage<E> extends AbsNetworkAction<E> {

    private ContentType mContentType;
    private String mImageUrl;

    protected AbsActionWithImage() {
    }

    public AbsActionWithImage(String path, ActionMethod method, Class<?> responseClass, Class<?> extraClass,
                              ContentType contentType) {
        super(path, method, responseClass, extraClass);
        mContentType = contentType;
    }

    @Override
    public ContentType getContentType() {
        return mContentType;
    }

    public void setImageUrl(String imageUrl) {
        mImageUrl = imageUrl;
    }

    public String getImageUrl() {
        return mImageUrl;
    }

    @Override
    public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
        super.readExternal(in);
        // These fields are read after the base fields and in the same order writeExternal writes
        // them, so the two methods must change together.
        mContentType = (ContentType) in.readObject();
        mImageUrl = (String) in.readObject();
    }

    @Override
    public void writeExternal(ObjectOutput out) throws IOException {
        super.writeExternal(out);
        out.writeObject(mContentType);
        out.writeObject(mImageUrl);
    }
}
