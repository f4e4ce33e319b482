/*
 * Holds one REST call's path, method, reply class, optional extra class, query map and body, and
 * writes them to an object stream and reads them back in one fixed order. A caller constructs the
 * action, fills the query with prepareAction and fills the body with initEntity. A sender then
 * reads getPath, getQueryParams, getContentType and getRequestEntity. Subclasses override getPath
 * to put ids into the path, and image actions override getContentType.
 */
package co.midalor.sdk.internal.net.action.v2;

import co.midalor.sdk.internal.net.action.v2.pojo.ErrorEntity;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;
import java.util.TreeMap;

/**
 * Base of the REST actions. The path is relative to the controller's segment; the query is given
 * with prepareAction and the body with initEntity.
 */
public abstract class AbsNetworkAction<E> implements IAction<E>, Externalizable {

    public enum ActionMethod {
        GET, POST, PUT, DELETE
    }

    public enum ContentType {
        /**
         * Each constant carries its media type string, which getContentType returns.
         */
        JSON("application/json"), IMAGE("multipart/form-data");

        private final String contentType;

        ContentType(String contentType) {
            this.contentType = contentType;
        }

        public String getContentType() {
            return contentType;
        }
    }

    private String mPath;
    private ActionMethod mMethod;
    private Class<?> mResponseClass;
    private Class<?> mExtraClass;
    /**
     * TreeMap keeps the keys sorted, so getQueryParams emits them in alphabetical order; the map
     * starts empty, so the query string is null until prepareAction adds entries.
     */
    private Map<String, String> mQuery = new TreeMap<String, String>();
    private E mEntity;

    /**
     * For Externalizable.
     */
    protected AbsNetworkAction() {
    }

    public AbsNetworkAction(String path, ActionMethod method, Class<?> responseClass) {
        // A null extra class makes getErrorClass fall back to ErrorEntity.
        this(path, method, responseClass, null);
    }

    /**
     * @param extraClass the error class of the reply when it is an ErrorEntity, otherwise the
     *                   request entity class
     */
    public AbsNetworkAction(String path, ActionMethod method, Class<?> responseClass, Class<?> extraClass) {
        mPath = path;
        mMethod = method;
        mResponseClass = responseClass;
        mExtraClass = extraClass;
    }

    @Override
    public String getPath() {
        return mPath;
    }

    @Override
    public ActionMethod getMethod() {
        return mMethod;
    }

    @Override
    public ContentType getContentType() {
        return ContentType.JSON;
    }

    @Override
    public Class<?> getResponseClass() {
        return mResponseClass;
    }

    @Override
    public Class<?> getErrorClass() {
        // Example: an extra class that is not an ErrorEntity subtype, such as a request body
        // class, yields ErrorEntity.class, and so does null.
        if (mExtraClass != null && ErrorEntity.class.isAssignableFrom(mExtraClass)) {
            return mExtraClass;
        }
        return ErrorEntity.class;
    }

    @Override
    public E getRequestEntity() {
        return mEntity;
    }

    /**
     * Sets the query parameters; null values are left out.
     */
    public void prepareAction(Map<String, String> query) {
        // Each call replaces the whole map instead of merging into it, and a null argument leaves
        // the map empty.
        mQuery = new TreeMap<String, String>();
        if (query != null) {
            for (Map.Entry<String, String> entry : query.entrySet()) {
                if (entry.getValue() != null) {
                    // A null key makes TreeMap.put throw NullPointerException.
                    mQuery.put(entry.getKey(), entry.getValue());
                }
            }
        }
    }

    /**
     * Returns the live map, so changes a caller makes to it show up in getQueryParams.
     */
    public Map<String, String> getQueryMap() {
        return mQuery;
    }

    @Override
    public String getQueryParams() {
        if (mQuery.isEmpty()) {
            return null;
        }
        StringBuilder query = new StringBuilder();
        for (Map.Entry<String, String> entry : mQuery.entrySet()) {
            if (query.length() > 0) {
                query.append('&');
            }
            // Example: {limit=10, app_uuid=a b} gives "app_uuid=a%20b&limit=10".
            query.append(encode(entry.getKey())).append('=').append(encode(entry.getValue()));
        }
        return query.toString();
    }

    private static String encode(String value) {
        try {
            // URLEncoder writes a space as '+'. Swapping '+' for %20 cannot touch a real plus
            // sign, because URLEncoder has already turned it into %2B.
            return URLEncoder.encode(value, "UTF-8").replace("+", "%20");
        } catch (UnsupportedEncodingException e) {
            // The JVM always supports UTF-8, so this only wraps the checked exception.
            throw new IllegalStateException(e);
        }
    }

    /**
     * Takes the entity the builder holds.
     */
    public void initEntity(IAction.RequestEntityBuilder<E> builder) {
        // Keeps the builder's own entity object, so later changes to that object still reach
        // getRequestEntity.
        mEntity = builder.getEntity();
    }

    @SuppressWarnings("unchecked")
    @Override
    public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
        // Reads in exactly the order writeExternal writes. AbsActionWithImage appends its fields
        // after these, so all three lists must change together.
        mPath = (String) in.readObject();
        mMethod = (ActionMethod) in.readObject();
        mResponseClass = (Class<?>) in.readObject();
        mExtraClass = (Class<?>) in.readObject();
        mQuery = (Map<String, String>) in.readObject();
        mEntity = (E) in.readObject();
    }

    @Override
    public void writeExternal(ObjectOutput out) throws IOException {
        out.writeObject(mPath);
        out.writeObject(mMethod);
        out.writeObject(mResponseClass);
        out.writeObject(mExtraClass);
        out.writeObject(mQuery);
        // A body that is not Serializable is written as null, which avoids
        // NotSerializableException; after a round trip, getRequestEntity then returns null.
        out.writeObject(mEntity instanceof Serializable ? mEntity : null);
    }
}
