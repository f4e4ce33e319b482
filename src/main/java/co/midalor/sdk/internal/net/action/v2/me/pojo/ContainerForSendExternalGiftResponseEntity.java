package co.midalor.sdk.internal.net.action.v2.me.pojo;

import java.io.Serializable;
import java.util.List;

/**
 * The external ids a gift went to, per network.
 */
public class ContainerForSendExternalGiftResponseEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    public List<String> facebook_uids;
    public List<String> gplus_uids;
}
