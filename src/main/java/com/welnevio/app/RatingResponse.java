/*
 * Holds one success flag, read through isSuccess; Java's default makes it false until something
 * sets the private field.
 */
package com.welnevio.app;

public class RatingResponse {
    private boolean success;
    // getters

    public boolean isSuccess() {
        return success;
    }
}
