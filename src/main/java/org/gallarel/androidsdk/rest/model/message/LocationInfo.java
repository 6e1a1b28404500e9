package org.gallarel.androidsdk.rest.model.message;

public class LocationInfo {
    public String name;
    public String address;
    public double latitude;
    public double longitude;
    public String image;
    public Long size;

    public LocationInfo deepCopy() {
        LocationInfo copy = new LocationInfo();
        copy.name = name;
        copy.address = address;
        copy.latitude = latitude;
        copy.longitude = longitude;
        copy.image = image;
        copy.size = size;
        return copy;
    }
}
