package co.midalor.sdk.internal.net.action.v2.me.pojo;

import java.io.Serializable;
import java.util.List;

/**
 * The users a gift (request) went to, and those it failed for with the reason.
 */
public class ContainerForSendOrRequestGiftResponseEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    public static class SendGiftFailure implements Serializable {

        private static final long serialVersionUID = 1L;

        public String uuid;
        public String msg;
    }

    public List<String> succeeded;
    public List<SendGiftFailure> failed;
}
