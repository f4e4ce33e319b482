package co.midalor.sdk.internal.net.action.v2;

import java.io.Serializable;

/**
 * A typed REST call: where it goes, how, with which body, and which class its reply is read into.
 *
 * @param <E> the request body type
 */
public interface IAction<E> extends Serializable {

    String getPath();

    /**
     * @return the URL-encoded query string, or null when there is none
     */
    String getQueryParams();

    AbsNetworkAction.ContentType getContentType();

    AbsNetworkAction.ActionMethod getMethod();

    /**
     * @return the class a {"data": ...} reply is read into
     */
    Class<?> getResponseClass();

    /**
     * @return the class an {"error": ...} reply is read into
     */
    Class<?> getErrorClass();

    /**
     * @return the request body, or null
     */
    E getRequestEntity();

    /**
     * Builds a request body. The entity is made once, when the builder is made, so the builder's
     * setters can fill it straight away.
     */
    public static abstract class RequestEntityBuilder<E> implements Serializable {

        private static final long serialVersionUID = 1L;

        protected E pEntity;

        public RequestEntityBuilder() {
            pEntity = initRequestEntityBuilder();
        }

        public abstract E initRequestEntityBuilder();

        public E getEntity() {
            return pEntity;
        }
    }
}
