/*
 * Holds, in final fields, the tokens, descriptive text, track list, license and certificate URLs,
 * cache and offline identifiers, DRM configuration, selected track indexes and user agent of one
 * media item. Value equality covers every field except tracks. token and videoId must be non-null,
 * because equals and hashCode dereference them directly; the other fields may be null.
 */
package app.download;

import app.model.DrmConfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Objects;

public final class MediaSpec {

    public final String token;

    public final String videoId;

    public final String otpToken;

    public final String title;

    public final String description;

    /**
     * tracks takes no part in equals or hashCode, so two specs that differ only in their tracks
     * are equal.
     */
    public final ArrayList tracks;


    public final String licenseUrl;

    public final String certUrl;
    public final String offlineId;

    public final String cacheKey;
    public final String expiry;
    public final String contentId;
    public final DrmConfig drmInfo;
    /**
     * Compared and hashed by contents through Arrays.equals and Arrays.hashCode, so two distinct
     * arrays holding the same indexes count as equal. Two null arrays are also equal.
     */
    public final int[] selectedTrackIndexes;
    public final String userAgent;

    public MediaSpec(String token, String videoId, String otpToken, String title,
                     String description,  ArrayList tracks,  String licenseUrl,
                     String certUrl, String offlineId,  String cacheKey,
                     String expiry, String contentId,  DrmConfig drmInfo,
                     int[] selectedTrackIndexes,  String userAgent) {
        this.token = token;
        this.videoId = videoId;
        this.otpToken = otpToken;
        this.title = title;
        this.description = description;
        this.tracks = tracks;
        this.licenseUrl = licenseUrl;
        this.certUrl = certUrl;
        this.offlineId = offlineId;
        this.cacheKey = cacheKey;
        this.expiry = expiry;
        this.contentId = contentId;
        this.drmInfo = drmInfo;
        this.selectedTrackIndexes = selectedTrackIndexes;
        this.userAgent = userAgent;
    }

    /**
     * The class check uses exact class equality. A null this.token or this.videoId throws
     * NullPointerException, while a null value on the other object only makes the result false.
     */
    @Override
    public final boolean equals(Object object) {
        if(this == object) return true;
        if(object == null || MediaSpec.class != object.getClass()) return false;
        MediaSpec that = (MediaSpec)object;
        if(!token.equals(that.token)) return false;
        if(!videoId.equals(that.videoId)) return false;
        if(!Objects.equals(otpToken, that.otpToken)) return false;
        if(!Objects.equals(title, that.title)) return false;
        if(!Objects.equals(description, that.description)) return false;
        if(!Objects.equals(userAgent, that.userAgent)) return false;
        if(!Objects.equals(licenseUrl, that.licenseUrl)) return false;
        if(!Objects.equals(certUrl, that.certUrl)) return false;
        if(!Objects.equals(offlineId, that.offlineId)) return false;
        if(!Objects.equals(cacheKey, that.cacheKey)) return false;
        if(!Objects.equals(expiry, that.expiry)) return false;
        if(!Objects.equals(contentId, that.contentId)) return false;
        if(!Objects.equals(drmInfo, that.drmInfo)) return false;
        if(!Arrays.equals(selectedTrackIndexes, that.selectedTrackIndexes)) return false;
        return true;
    }

    /**
     * Uses the same fields as equals and skips tracks in the same way, so equal specs get equal
     * hashes. A null field adds 0 before the next multiplication by 31, and the field order here
     * does not need to match equals.
     */
    @Override
    public final int hashCode() {
        int result = token.hashCode();
        result = 31 * result + videoId.hashCode();
        result = 31 * result + (otpToken == null ? 0 : otpToken.hashCode());
        result = 31 * result + (title == null ? 0 : title.hashCode());
        result = 31 * result + (description == null ? 0 : description.hashCode());
        result = 31 * result + (licenseUrl == null ? 0 : licenseUrl.hashCode());
        result = 31 * result + (certUrl == null ? 0 : certUrl.hashCode());
        result = 31 * result + (offlineId == null ? 0 : offlineId.hashCode());
        result = 31 * result + (cacheKey == null ? 0 : cacheKey.hashCode());
        result = 31 * result + (expiry == null ? 0 : expiry.hashCode());
        result = 31 * result + (contentId == null ? 0 : contentId.hashCode());
        result = 31 * result + (drmInfo == null ? 0 : drmInfo.hashCode());
        result = 31 * result + (userAgent == null ? 0 : userAgent.hashCode());
        return 31 * result + Arrays.hashCode(selectedTrackIndexes);
    }

}
