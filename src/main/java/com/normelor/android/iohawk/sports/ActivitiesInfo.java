/*
 * Two nested holders: ActivitiesBean for the summary of one ride and, inside it, LocationBean for
 * each point of the track, linked through the location list. Fields are filled with setters and
 * read with getters, and nothing is parsed here. The MyListViewAdapters class turns the summary
 * text into numbers when it draws a row.
 */
package com.normelor.android.iohawk.sports;

import java.util.List;

/**
 * Stored rides as the history list shows them: one ActivitiesBean per gpsinfo row, its track as
 * LocationBeans. Every value stays the text read from the table.
 */
public class ActivitiesInfo {

    public static class ActivitiesBean {
        /**
         * Holds the ride start in seconds, as text; MyListViewAdapters multiplies it by 1000 to
         * get milliseconds.
         */
        private String timeInterval;
        private String distance;
        private String time;
        private String topSpeed;
        private String avgSpeed;
        /**
         * Holds the caller's list by reference, because setLocation assigns it without copying;
         * later changes made through either reference show in both.
         */
        private List<LocationBean> location;

        public String getTimeInterval() {
            return timeInterval;
        }

        public void setTimeInterval(String timeInterval) {
            this.timeInterval = timeInterval;
        }

        public String getDistance() {
            return distance;
        }

        public void setDistance(String distance) {
            this.distance = distance;
        }

        public String getTime() {
            return time;
        }

        public void setTime(String time) {
            this.time = time;
        }

        public void setTopSpeed(String topSpeed) {
            this.topSpeed = topSpeed;
        }

        public String getAvgSpeed() {
            return avgSpeed;
        }

        public void setAvgSpeed(String avgSpeed) {
            this.avgSpeed = avgSpeed;
        }

        public List<LocationBean> getLocation() {
            return location;
        }

        public void setLocation(List<LocationBean> location) {
            this.location = location;
        }

        public static class LocationBean {
            /**
             * The coordinates stay text, so altitude, latitude and longitude must be parsed before
             * any map or distance math.
             */
            private String altitude;
            private String latitude;
            private String longitude;

            public String getAltitude() {
                return altitude;
            }

            public void setAltitude(String altitude) {
                this.altitude = altitude;
            }

            public String getLatitude() {
                return latitude;
            }

            public void setLatitude(String latitude) {
                this.latitude = latitude;
            }

            public String getLongitude() {
                return longitude;
            }

            public void setLongitude(String longitude) {
                this.longitude = longitude;
            }
        }
    }
}
