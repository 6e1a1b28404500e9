package org.gallarel.androidsdk.rest.model.sync;

/** One of the user's devices (GET devices). */
public class DeviceInfo {
    public String device_id;
    public String display_name;
    public String last_seen_ip;
    public long last_seen_ts;
}
