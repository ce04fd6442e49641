package com.example.api;

/**
 * The push token of this device, with the app user and device it belongs to.
 */
public class AddDeviceRequest {
    private final String token;
    private final String userUuid;
    private final String deviceId;

    public AddDeviceRequest(String token, String userUuid, String deviceId) {
        this.token = token;
        this.userUuid = userUuid;
        this.deviceId = deviceId;
    }

    public String getToken() {
        return token;
    }

    public String getUserUuid() {
        return userUuid;
    }

    public String getDeviceId() {
        return deviceId;
    }
}
