package co.midalor.sdk.internal.net.action.v2.me.pojo;

import java.io.Serializable;

/**
 * Reply of SendGift and RequestGift: {"data": {"succeeded": [uuid...], "failed": [{"uuid", "msg"}]}}.
 */
public class SendGiftResponseEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    private ContainerForSendOrRequestGiftResponseEntity data;

    public ContainerForSendOrRequestGiftResponseEntity getData() {
        return data;
    }

    public void setData(ContainerForSendOrRequestGiftResponseEntity data) {
        this.data = data;
    }
}
