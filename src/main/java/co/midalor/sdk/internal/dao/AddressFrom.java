/*
 * Plain holder for one ADDRESS_FROM row: an id, two UUID strings and a numeric address id, all
 * boxed so that missing values stay null. Activity.getAddressFromList returns lists of these,
 * fetched through AddressFromDao by the Activity's id.
 */
package co.midalor.sdk.internal.dao;

/**
 * Entity mapped to table ADDRESS_FROM.
 */
public class AddressFrom {

    /**
     * Null until the row has been stored and given a key.
     */
    private Long id;
    private String appUuid;
    private String userUuid;
    private Long fromAddressId;

    public AddressFrom() {
    }

    public AddressFrom(Long id, String appUuid, String userUuid, Long fromAddressId) {
        this.id = id;
        this.appUuid = appUuid;
        this.userUuid = userUuid;
        this.fromAddressId = fromAddressId;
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

    public Long getFromAddressId() {
        return fromAddressId;
    }

    public void setFromAddressId(Long fromAddressId) {
        this.fromAddressId = fromAddressId;
    }

}
