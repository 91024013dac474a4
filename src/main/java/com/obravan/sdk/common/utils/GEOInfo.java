/*
 * Holds one location. The source type and coordinates are fixed at construction. City, province
 * and address are filled in later by GEOUtils when the Geocoder finds them, and otherwise stay
 * null.
 */
package com.obravan.sdk.common.utils;

/**
 * A device location: type 1 is GPS, 2 is network.
 */
public class GEOInfo {
    private final int geoType;
    private final double latitude;
    private final double longitude;
    private String cityName;
    private String provinceName;
    private String address;

    public GEOInfo(int geoType, double latitude, double longitude) {
        this.geoType = geoType;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public int getGEOType() {
        return geoType;
    }

    /**
     * Nothing here gives a city code, so it is always 0.
     */
    public int getCityCode() {
        return 0;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getCityName() {
        return cityName;
    }

    public String getProvinceName() {
        return provinceName;
    }

    public String getAddress() {
        return address;
    }

    /**
     * Package-private, so only code in this package, such as GEOUtils, can fill in the place
     * names.
     */
    void setPlace(String cityName, String provinceName, String address) {
        this.cityName = cityName;
        this.provinceName = provinceName;
        this.address = address;
    }
}
