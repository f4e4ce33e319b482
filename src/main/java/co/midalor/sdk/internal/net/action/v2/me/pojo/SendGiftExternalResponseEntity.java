/*
 * Reply holder for an external gift send. Its data is a
 * ContainerForSendExternalGiftResponseEntity, which lists the Facebook and Google+ ids the gift
 * reached. data stays null until it is set.
 */
package co.midalor.sdk.internal.net.action.v2.me.pojo;

import java.io.Serializable;

/**
 * Reply of SendGiftExternal: {"data": {"facebook_uids": [...], "gplus_uids": [...]}}.
 */
public class SendGiftExternalResponseEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    private ContainerForSendExternalGiftResponseEntity data;

    public ContainerForSendExternalGiftResponseEntity getData() {
        return data;
    }

    public void setData(ContainerForSendExternalGiftResponseEntity data) {
        this.data = data;
    }
}
