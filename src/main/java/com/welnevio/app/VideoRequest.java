/*
 * Request object holding a username and a mobile number, set only through the constructor.
 */
package com.welnevio.app;

public class VideoRequest {

    private String username;
    private String mobile;

    public VideoRequest(String username, String mobile) {
        this.username = username;
        this.mobile = mobile;
    }
}
