package com.google.android.gms.location;

/**
 * Stand-in for the Play services location settings request. The settings client checks the
 * device's GPS directly, so the requests added here are not kept.
 */
public class LocationSettingsRequest {

    public static class Builder {

        public Builder addLocationRequest(LocationRequest request) {
            return this;
        }

        public LocationSettingsRequest build() {
            return new LocationSettingsRequest();
        }
    }
}
