package se.bratato.api.models;

/**
 * A point on the map, in degrees.
 */
public class Coordinates {

    private double latitude;
    private double longitude;

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
