/*
 * Holds the list that a gift types reply carries under "data". getData returns the stored list
 * itself, and it is null until setData runs.
 */
package co.midalor.sdk.internal.net.action.v2.applications.pojo;

import co.midalor.sdk.internal.dao.GiftType;

import java.io.Serializable;
import java.util.List;

/**
 * Reply of GetGiftTypes: {"data": [gift type, ...]}.
 */
public class GetGiftTypesResponseEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    private List<GiftType> data;

    public List<GiftType> getData() {
        return data;
    }

    public void setData(List<GiftType> data) {
        this.data = data;
    }
}
