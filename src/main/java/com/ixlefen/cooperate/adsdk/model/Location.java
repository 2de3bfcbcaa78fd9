package com.ixlefen.cooperate.adsdk.model;

/**
 * A device location handed to the ad SDK.
 */
public class Location extends ProguardKeeper {
    private double latitude;
    private double longitude;

    public Location(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
