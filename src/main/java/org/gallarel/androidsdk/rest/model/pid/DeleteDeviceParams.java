package org.gallarel.androidsdk.rest.model.pid;

public class DeleteDeviceParams {
    public DeleteDeviceAuth auth;
}
