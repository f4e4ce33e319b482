package co.midalor.sdk.internal.net.action.v2;

import java.io.Serializable;

/**
 * Body type of actions that send none.
 */
public class EmptyRequestEntity implements Serializable {

    private static final long serialVersionUID = 1L;
}
