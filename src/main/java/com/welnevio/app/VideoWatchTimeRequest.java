/*
 * Request body of three strings: video id, user id and total watch time.
 */
package com.welnevio.app;

public class VideoWatchTimeRequest {

    private String total_watch_time;
    private String user_id;
    private String video_id;

    /**
     * Takes the video id first, even though total_watch_time is declared first.
     */
    public VideoWatchTimeRequest(String video_id, String user_id, String total_watch_time) {
        this.total_watch_time = total_watch_time;
        this.user_id = user_id;
        this.video_id = video_id;
    }
}
