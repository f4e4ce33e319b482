/*
 * Reply holder for updating the current user and uploading a profile image. Its data is a
 * ContainerForGetMeResponseEntity, not a container class of its own.
 */
package co.midalor.sdk.internal.net.action.v2.me.pojo;

import java.io.Serializable;

/**
 * Reply of PutMe and PostMeProfileImageUpload: {"data": {"user": {...}}}.
 */
public class PutMeResponseEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    private ContainerForGetMeResponseEntity data;

    public ContainerForGetMeResponseEntity getData() {
        return data;
    }

    public void setData(ContainerForGetMeResponseEntity data) {
        this.data = data;
    }
}
