// Stand-in for the AMap location SDK's AMapLocationClientOption (com.amap.api.location, not on
// Maven Central): only the purpose the app sets.
package com.amap.api.location;

public class AMapLocationClientOption {
    public enum AMapLocationPurpose { SignIn, Transport, Sport }

    private AMapLocationPurpose locationPurpose;

    public AMapLocationPurpose getLocationPurpose() { return locationPurpose; }

    public void setLocationPurpose(AMapLocationPurpose purpose) { this.locationPurpose = purpose; }
}
