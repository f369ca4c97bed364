/*
 * Gson model for a routes reply whose keys match the Google Directions API JSON. It nests routes,
 * each with legs, each leg with steps, and each step with a start and end location in lat and lng.
 * Only these keys and the top-level status are mapped; every other key in the reply is ignored
 * while parsing.
 */
package com.welrevex.iforms.service.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class ResponseGoogleRoute implements Serializable {
    /**
     * A single point in decimal degrees; a missing key leaves 0.0.
     */
    public class ResponseGoogleRouteLocation {
        @SerializedName("lat")
        private double lat;

        @SerializedName("lng")
        private double lng;

        public double getLat() {
            return lat;
        }

        public void setLat(double lat) {
            this.lat = lat;
        }

        public double getLng() {
            return lng;
        }

        public void setLng(double lng) {
            this.lng = lng;
        }
    }

    /**
     * One step of a leg, described only by the points where it starts and ends.
     */
    public class ResponseGoogleRouteStep {
        @SerializedName("end_location")
        private ResponseGoogleRouteLocation endLocation;

        @SerializedName("start_location")
        private ResponseGoogleRouteLocation startLocation;

        public ResponseGoogleRouteLocation getEndLocation() {
            return endLocation;
        }

        public void setEndLocation(ResponseGoogleRouteLocation endLocation) {
            this.endLocation = endLocation;
        }

        public ResponseGoogleRouteLocation getStartLocation() {
            return startLocation;
        }

        public void setStartLocation(ResponseGoogleRouteLocation startLocation) {
            this.startLocation = startLocation;
        }
    }

    /**
     * A leg between two waypoints, kept as its ordered list of steps.
     */
    public class ResponseGoogleRouteLeg {
        @SerializedName("steps")
        private List<ResponseGoogleRouteStep> steps;

        public List<ResponseGoogleRouteStep> getSteps() {
            return steps;
        }

        public void setSteps(List<ResponseGoogleRouteStep> steps) {
            this.steps = steps;
        }
    }

    /**
     * One candidate route, made of its legs in travel order.
     */
    public class ResponseGoogleRouteRoute {
        @SerializedName("legs")
        private List<ResponseGoogleRouteLeg> legs;

        public List<ResponseGoogleRouteLeg> getLegs() {
            return legs;
        }

        public void setLegs(List<ResponseGoogleRouteLeg> legs) {
            this.legs = legs;
        }
    }

    /**
     * Stays null when the reply has no "routes" key, so callers should check it before iterating.
     */
    @SerializedName("routes")
    private List<ResponseGoogleRouteRoute> routes;

    /**
     * Kept as the raw status string from the reply and not mapped to any enum.
     */
    @SerializedName("status")
    private String status;

    public List<ResponseGoogleRouteRoute> getRoutes() {
        return routes;
    }

    public void setRoutes(List<ResponseGoogleRouteRoute> routes) {
        this.routes = routes;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
