/*
 * Declares the Retrofit endpoints, each resolved against the base URL of the client that creates
 * the service. Every method returns a Call that sends nothing until the caller runs enqueue or
 * execute.
 */
package com.welnevio.app;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface ApiService {
    /**
     * The {videoId} segment is filled from the videoId argument, and requestBody becomes the
     * request body.
     */
    @POST("video_otp/{videoId}")
    Call<VideoResponse> getOtp(
            @Path("videoId") String videoId,
            @Body VideoRequest requestBody
    );

    @POST("videowatch")
    Call<ApiResponse> postVideoWatch(@Body VideoWatchRequest request);

    @POST("totalwatchtimecount")
    Call<ApiResponse> postVideoWatchTime(@Body VideoWatchTimeRequest request);

    @POST("rating/submit-rating")
    Call<RatingResponse> postVideoRating(@Body RatingRequest request);

    @POST("bookmark")
    Call<ApiResponse> bookmarkVideo(@Body BookmarkRequest request);

    /**
     * Both arguments go out as query parameters; DownloadsActivity reads id and videoAttempted
     * from each returned element.
     */
    @GET("subtopicvideo/filterVideo")
    Call<List<SubTopicVideo>> getSubTopicVideos(
            @Query("userId") String userId,
            @Query("video_url") String video_url
    );

}
