/*
 * Request body for fetching contacts; it has no fields to send.
 */
package co.midalor.sdk.internal.net.action.v2.me.pojo;

import java.io.Serializable;

public class GetContactsRequestEntity implements Serializable {

    private static final long serialVersionUID = 1L;

}
