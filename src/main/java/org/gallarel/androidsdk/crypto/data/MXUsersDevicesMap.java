package org.gallarel.androidsdk.crypto.data;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Objects by user id, then by device id. */
public class MXUsersDevicesMap<E> {
    private final Map<String, Map<String, E>> mMap = new HashMap<>();

    public Map<String, Map<String, E>> getMap() {
        return mMap;
    }

    public List<String> getUserIds() {
        return new ArrayList<>(mMap.keySet());
    }

    public List<String> getUserDeviceIds(String userId) {
        Map<String, E> devices = mMap.get(userId);
        return devices != null ? new ArrayList<>(devices.keySet()) : new ArrayList<>();
    }

    public E getObject(String deviceId, String userId) {
        Map<String, E> devices = mMap.get(userId);
        return devices != null ? devices.get(deviceId) : null;
    }

    public void setObject(E object, String userId, String deviceId) {
        if (object != null && userId != null && deviceId != null) {
            Map<String, E> devices = mMap.get(userId);
            if (devices == null) {
                devices = new HashMap<>();
                mMap.put(userId, devices);
            }
            devices.put(deviceId, object);
        }
    }
}
