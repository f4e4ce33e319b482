/*
 * Inner data of the gift content replies, holding only the gift key as a public field.
 */
package co.midalor.sdk.internal.net.action.v2.pojo;

import java.io.Serializable;

public class ContainerForGetAndDeleteGiftContentResponseEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    public String gift_key;
}
