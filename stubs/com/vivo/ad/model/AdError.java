/*
 * Stand-in for vivo's ad SDK: the error that a failed fetch reports.
 */
package com.vivo.ad.model;

public class AdError {

    private final String message;

    public AdError(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return "AdError: " + message;
    }
}
