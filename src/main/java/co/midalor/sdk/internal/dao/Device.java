/*
 * Holds one DEVICE row, whose only column is its key; id is null until set or written back by
 * DeviceDao after an insert.
 */
package co.midalor.sdk.internal.dao;

/**
 * Entity mapped to table DEVICE.
 */
public class Device {

    private Long id;

    public Device() {
    }

    public Device(Long id) {
        this.id = id;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

}
