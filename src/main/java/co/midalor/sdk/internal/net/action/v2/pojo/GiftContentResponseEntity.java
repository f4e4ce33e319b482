/*
 * Reply holder for reading or deleting gift content: data holds the container with the gift key,
 * which is read as getData().gift_key.
 */
package co.midalor.sdk.internal.net.action.v2.pojo;

import java.io.Serializable;

/**
 * Reply of GetGiftContent / DeleteGiftContent: {"data": {"gift_key": ...}}.
 */
public class GiftContentResponseEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    private ContainerForGetAndDeleteGiftContentResponseEntity data;

    public ContainerForGetAndDeleteGiftContentResponseEntity getData() {
        return data;
    }

    public void setData(ContainerForGetAndDeleteGiftContentResponseEntity data) {
        this.data = data;
    }
}
