/*
 * Request body passed to ApiService.bookmarkVideo; the constructor fills all four fields, which
 * have no getters or setters.
 */
package com.welnevio.app;

// Request model
public class BookmarkRequest {
    private String user_id;
    private String id;
    private int status;
    private String content_type;

    public BookmarkRequest(String user_id, String id, int status, String content_type) {
        this.user_id = user_id;
        this.id = id;
        this.status = status;
        this.content_type = content_type;
    }
}
