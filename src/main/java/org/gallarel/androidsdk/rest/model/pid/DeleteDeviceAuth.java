package org.gallarel.androidsdk.rest.model.pid;

/** The user-interactive auth of a device deletion. */
public class DeleteDeviceAuth {
    public String type;
    public String session;
    public String user;
    public String password;
}
