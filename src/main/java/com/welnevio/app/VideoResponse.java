package com.welnevio.app;

// Response model
public class VideoResponse {
    private Data data;
    private String otp;

    // Getter for OTP
    public String getOtp() {
        return otp;
    }

    // Method to access the playback info from the data object
    public String getPlaybackInfo() {
        if (data != null) {
            return data.getPlaybackInfo();
        }
        return null;
    }

    // Nested class for the "data" object in the response
    public class Data {
        
        /**
         * Maps the JSON key "playbackInfo" onto this field.
         */
        @com.google.gson.annotations.SerializedName("playbackInfo")
        private String playbackInfo;

        public String getPlaybackInfo() {
            return playbackInfo;
        }
    }
}
