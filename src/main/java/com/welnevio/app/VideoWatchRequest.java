/*
 * Request object that pairs a video id and a user id with a boolean status and feedback text; all
 * four fields are set only by the constructor.
 */
package com.welnevio.app;

public class VideoWatchRequest {

    private String videoId;
    private String userId;
    private boolean status;
    private String feedback;

    public VideoWatchRequest(String videoId, String userId, boolean status, String feedback) {
        this.videoId = videoId;
        this.userId = userId;
        this.status = status;
        this.feedback = feedback;
    }
}
