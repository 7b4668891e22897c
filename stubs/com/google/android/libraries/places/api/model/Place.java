// Plain stand-in for the Google Places SDK widget's Place (not served in a version that has it).
// A test builds one with builder() and puts it in the result Intent under Autocomplete.EXTRA_PLACE.
package com.google.android.libraries.places.api.model;

import com.google.android.gms.maps.model.LatLng;

import java.io.Serializable;

public final class Place implements Serializable {
    public enum Field { ID, NAME, ADDRESS, LAT_LNG }

    private String name, address;
    private double[] latLng;

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    public LatLng getLatLng() {
        return latLng == null ? null : new LatLng(latLng[0], latLng[1]);
    }

    public static Builder builder() {
        return new Builder();
    }

    public static final class Builder {
        private final Place place = new Place();

        public Builder setName(String name) {
            place.name = name;
            return this;
        }

        public Builder setAddress(String address) {
            place.address = address;
            return this;
        }

        public Builder setLatLng(LatLng latLng) {
            place.latLng = latLng == null ? null : new double[]{latLng.latitude, latLng.longitude};
            return this;
        }

        public Place build() {
            return place;
        }
    }
}
