/*
 * Plain holder for one ADDRESS_TO row: an id, two UUID strings and a numeric address id, all boxed
 * so that missing values stay null. Activity.getAddressToList returns lists of these, fetched
 * through AddressToDao by the Activity's id.
 */
package co.midalor.sdk.internal.dao;

/**
 * Entity mapped to table ADDRESS_TO.
 */
public class AddressTo {

    /**
     * Null until the row has been stored and given a key.
     */
    private Long id;
    private String appUuid;
    private String userUuid;
    private Long toAddressId;

    public AddressTo() {
    }

    public AddressTo(Long id, String appUuid, String userUuid, Long toAddressId) {
        this.id = id;
        this.appUuid = appUuid;
        this.userUuid = userUuid;
        this.toAddressId = toAddressId;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getAppUuid() {
        return appUuid;
    }

    public void setAppUuid(String appUuid) {
        this.appUuid = appUuid;
    }

    public String getUserUuid() {
        return userUuid;
    }

    public void setUserUuid(String userUuid) {
        this.userUuid = userUuid;
    }

    public Long getToAddressId() {
        return toAddressId;
    }

    public void setToAddressId(Long toAddressId) {
        this.toAddressId = toAddressId;
    }

}
