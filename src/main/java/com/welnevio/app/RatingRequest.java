/*
 * Bundles a video id, user id, integer rating and feedback text, all fixed by the constructor; the
 * class has no methods to read or change them afterwards.
 */
package com.welnevio.app;

public class RatingRequest {
    private String videoId;
    private String userId;
    private int rating;
    private String feedback;

    public RatingRequest(String videoId, String userId, int rating, String feedback) {
        this.videoId = videoId;
        this.userId = userId;
        this.rating = rating;
        this.feedback = feedback;
    }
}
