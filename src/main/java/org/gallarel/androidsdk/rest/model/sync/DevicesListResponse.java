package org.gallarel.androidsdk.rest.model.sync;

import java.util.List;

public class DevicesListResponse {
    public List<DeviceInfo> devices;
}
