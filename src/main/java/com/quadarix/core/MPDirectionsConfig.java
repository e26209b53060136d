/*
 * Holds the options for one directions request: avoided way types, travel mode, a time with a flag
 * telling whether it is a departure or an arrival time, and a language. Values are set once by the
 * package-private constructor, normally through the nested Builder, which starts from walking
 * mode, departure, no time and "en", and exposed only through getters.
 */
package com.quadarix.core;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MPDirectionsConfig {

    private final String travelMode;
    private final Date time;
    private final OnRouteResultListener routeResultListener;
    private final boolean isDeparture;
    private final List<String> avoidedWayTypes;
    final String language;

    MPDirectionsConfig(List<String> avoidedWayTypes, String travelMode, Date time, boolean isDeparture, String language, OnRouteResultListener onRouteResultListener)
    {
        this.travelMode = travelMode;
        this.time = time;
        this.routeResultListener = null;
        this.isDeparture = isDeparture;
        this.avoidedWayTypes = avoidedWayTypes;
        this.language = language;
    }

    public List<String> getAvoidedWayTypes() {
        return avoidedWayTypes;
    }

    public boolean getIsDeparture() {
        return isDeparture;
    }

    public String getLanguage(){ return this.language; }

    public OnRouteResultListener getRouteResultListener() {
        return routeResultListener;
    }

    public Date getTime() {
        return time;
    }

    public String getTravelMode() {
        return travelMode;
    }

    static class Builder{
        private String travelMode = "WALKING";
        private Date time = null;
        private boolean isDeparture = true;
        /**
         * Created once per Builder and handed as the same list object to every build(), so later
         * addAvoidedWayType calls also appear in configs already built.
         */
        private final List<String> avoidedWayTypes;
        private String language = "en";

        public Builder() {
            avoidedWayTypes = new ArrayList<>();
        }

        public Builder addAvoidedWayType(String avoid){
            this.avoidedWayTypes.add(avoid);
            return this;
        }

        /**
         * Departure and arrival share one time field, so the last setter wins: setDepartureTime(a)
         * then setArrivalTime(b) builds time b with isDeparture false.
         */
        public Builder setDepartureTime(Date departureDate) {
            this.time = departureDate;
            this.isDeparture = true;
            return this;
        }

        public Builder setTravelMode(String travelMode) {
            this.travelMode = travelMode;
            return this;
        }

        public Builder setArrivalTime(Date arrivalDate) {
            this.time = arrivalDate;
            this.isDeparture = false;
            return this;
        }

        public Builder setLanguage( String lang )
        {
            this.language = lang;
            return this;
        }

        public MPDirectionsConfig build(){
            return new MPDirectionsConfig(avoidedWayTypes, travelMode, time, isDeparture, language, null);
        }
    }
}
