/*
 * Holds one video entry: its id, category id, URL, title, description, rating as text, bookmark
 * flag and attempt count. The constructor sets every field at once, and each field can then be
 * read or replaced on its own through its getter and setter.
 */
package com.welnevio.app;

public class SubTopicVideo {

    private String _id;
    private String categoryId,video_url;
    private String video_title,video_desc, video_rating;
    private boolean video_bookmark;
    /**
     * Stored exactly as given; nothing here checks its range, so negative values are kept too.
     */
    private int video_attempted;

    /**
     * Six String parameters sit side by side (id, category, URL, title, description, rating), so
     * passing two of them in the wrong order still compiles.
     */
    public SubTopicVideo(String id, String categoryId,String video_url,String video_title,String video_desc,String video_rating,boolean video_bookmark,int videoAttempted){
        this._id = id;
        this.categoryId = categoryId;
        this.video_url=video_url;
        this.video_title=video_title;
        this.video_desc=video_desc;
        this.video_rating=video_rating;
        this.video_bookmark=video_bookmark;
        this.video_attempted = videoAttempted;
    }

    /**
     * The rating stays a String with no parsing here, so any caller that needs a number must
     * handle null or non-numeric text itself.
     */
    public String getVideoRating() {
        return video_rating;
    }

    public void setVideoRating(String video_rating) {
        this.video_rating = video_rating;
    }

    public String getVideoTitle() {
        return video_title;
    }

    public void setVideoTitle(String video_title) {
        this.video_title = video_title;
    }

    public boolean isVideoBookmark() {
        return video_bookmark;
    }

    public void setVideoBookmark(boolean video_bookmark) {
        this.video_bookmark = video_bookmark;
    }

    public String getVideoDesc() {
        return video_desc;
    }

    public void setVideoDesc(String video_desc) {
        this.video_desc = video_desc;
    }



    public String getVideoUrl() {
        return video_url;
    }

    public void setVideoUrl(String video_url) {
        this.video_url = video_url;
    }


    /**
     * Returns the _id field, which the constructor fills from its id argument.
     */
    public String getId() {
        return _id;
    }

    public void setId(String id) {
        this._id = id;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public int getVideoAttempted() {
        return video_attempted;
    }

    public void setVideoAttempted(int video_attempted) {
        this.video_attempted = video_attempted;
    }
}
