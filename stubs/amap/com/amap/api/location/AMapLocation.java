// Stand-in for the AMap location SDK's AMapLocation (com.amap.api.location, not on Maven Central):
// a Location with the address parts and error the app reads. The stand-in never has a position.
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {
    /** The error code the real SDK gives when locating failed (no provider could fix a position). */
    public static final int ERROR_CODE_FAILURE_LOCATION = 12;

    private int errorCode;
    private String errorInfo = "";
    private String address = "";
    private String province = "";
    private String city = "";
    private String district = "";

    public AMapLocation(String provider) {
        super(provider);
    }

    public int getErrorCode() { return errorCode; }
    public void setErrorCode(int errorCode) { this.errorCode = errorCode; }
    public String getErrorInfo() { return errorInfo; }
    public void setErrorInfo(String errorInfo) { this.errorInfo = errorInfo; }
    public String getAddress() { return address; }
    public String getProvince() { return province; }
    public String getCity() { return city; }
    public String getDistrict() { return district; }

    @Override
    public String toString() {
        return "AMapLocation{errorCode=" + errorCode + ", errorInfo=" + errorInfo + ", " + super.toString() + "}";
    }
}
