/*
 * Carries a success flag and message; three ApiService endpoints return it.
 */
package com.welnevio.app;

// Response model
public class ApiResponse {
    private boolean success;
    private String message;
}
