/*
 * Stand-in for vivo's ad SDK: the settings of one splash ad.
 */
package com.vivo.mobilead.splash;

public class SplashAdParams {

    final int fetchTimeout;
    private final String description;

    SplashAdParams(int fetchTimeout, String description) {
        this.fetchTimeout = fetchTimeout;
        this.description = description;
    }

    @Override
    public String toString() {
        return description;
    }

    public static class Builder {

        private final String posId;
        private int fetchTimeout;
        private String appTitle;
        private String appDesc;
        private int orientation;

        public Builder(String posId) {
            this.posId = posId;
        }

        public void setFetchTimeout(int fetchTimeout) {
            if (fetchTimeout <= 0) {
                throw new IllegalArgumentException("fetch timeout must be positive: " + fetchTimeout);
            }
            this.fetchTimeout = fetchTimeout;
        }

        public void setAppTitle(String appTitle) {
            this.appTitle = appTitle;
        }

        public void setAppDesc(String appDesc) {
            this.appDesc = appDesc;
        }

        public void setSplashOrientation(int orientation) {
            this.orientation = orientation;
        }

        public SplashAdParams build() {
            return new SplashAdParams(fetchTimeout, "posId=" + posId + ", fetchTimeout=" + fetchTimeout
                    + ", appTitle=" + appTitle + ", appDesc=" + appDesc + ", orientation=" + orientation);
        }
    }
}
