/*
 * Holds the parsed option values as one immutable record, with every field set once in the
 * constructor except conserveQualityAcrossSession. Three fields are aliases that hold the same
 * object as another field. That lets different readers reach shared values under their own names,
 * and a change to a shared list is seen through both.
 */
package config;

import java.util.ArrayList;

import player.core.CaptionStyle;

/**
 * The meta "playerConfig.options" block as PlayerConfigParser.buildPlayerConfig reads it, defaults
 * applied; propsToRemove lists the settings entries to hide.
 */
public final class PlayerOptions {
    public final String primaryColor;
    /**
     * The boxed Boolean fields take whatever the caller passes, null included; the constructor
     * does not check any of them.
     */
    public final Boolean showTimeText;
    public final Boolean showPlayPauseBtn;
    public final Boolean showProgressBar;
    public final Boolean showSpeedControl;
    public final Boolean showQualityControl;
    public final Boolean showCaptionsControl;
    public final Boolean showOptionToSearchCaptions;
    public final Boolean showFullScreenControl;
    public final Boolean showVolumeControl;
    public final Boolean showForwardControl;
    public final Boolean showBackwardControl;
    public final Boolean enableHideControls;
    public final Boolean enableLockScreenControl;
    public final Boolean showDoubleTapControl;
    public final Boolean automaticallyResumePlaybackFromLocalStorage;
    public final Boolean confirmBeforeAutomaticallyResuming;
    /**
     * Primitive, so unlike the Boolean flags it always has a value.
     */
    public final boolean enableSaveOffline;
    public final int defaultSkipTime;
    public final Boolean showReplayAtEnd;
    public final Boolean showScrubbingPreview;
    public final Boolean enableChapters;
    public final Boolean enablePip;
    public final Boolean enableChromecast;
    public final Boolean enableChromecastNotDiscoveringDevices;
    public final Boolean isAirPlayEnabled;
    public final Boolean conserveSpeedAcrossSession;
    public final Boolean conserveSelectedCaptionLanguageAcrossSession;
    /** "conserveQualityAcrossSession": the chosen quality is remembered for the next playback */
    public Boolean conserveQualityAcrossSession;
    /**
     * Points to the same list object as hiddenButtons, so an entry added through either name
     * appears under both.
     */
    public final ArrayList<String> propsToRemove;
    /** propsToRemove under the name the player listeners read. */
    public final ArrayList<String> hiddenButtons;
    /**
     * Speeds are stored exactly as given; their order and range are not checked here.
     */
    public final ArrayList<Double> customPlaybackSpeeds;
    public final QualityTrackLabels qualityLabels;
    /** qualityLabels under the name the options menu reads. */
    public final QualityTrackLabels options;
    /**
     * Points to the same object as captionStyle.
     */
    public final CaptionStyle captionGlobalStyles;
    /** captionGlobalStyles under the name the player view's caption styling reads. */
    public final CaptionStyle captionStyle;

    /**
     * Stores every argument as given, with no copies or null checks. The parameter order follows
     * the field order. conserveQualityAcrossSession has no parameter, so it stays null until
     * someone assigns it.
     */
    public PlayerOptions(String primaryColor, Boolean showTimeText, Boolean showPlayPauseBtn, Boolean showProgressBar, Boolean showSpeedControl, Boolean showQualityControl, Boolean showCaptionsControl, Boolean showOptionToSearchCaptions, Boolean showFullScreenControl, Boolean showVolumeControl, Boolean showForwardControl, Boolean showBackwardControl, Boolean enableHideControls, Boolean enableLockScreenControl, Boolean showDoubleTapControl, Boolean automaticallyResumePlaybackFromLocalStorage, Boolean confirmBeforeAutomaticallyResuming, boolean enableSaveOffline, int defaultSkipTime, Boolean showReplayAtEnd, Boolean showScrubbingPreview, Boolean enableChapters, Boolean enablePip, Boolean enableChromecast, Boolean enableChromecastNotDiscoveringDevices, Boolean isAirPlayEnabled, Boolean conserveSpeedAcrossSession, Boolean conserveSelectedCaptionLanguageAcrossSession, ArrayList<String> propsToRemove, ArrayList<Double> customPlaybackSpeeds, QualityTrackLabels qualityLabels, CaptionStyle captionGlobalStyles) {
        this.primaryColor = primaryColor;
        this.showTimeText = showTimeText;
        this.showPlayPauseBtn = showPlayPauseBtn;
        this.showProgressBar = showProgressBar;
        this.showSpeedControl = showSpeedControl;
        this.showQualityControl = showQualityControl;
        this.showCaptionsControl = showCaptionsControl;
        this.showOptionToSearchCaptions = showOptionToSearchCaptions;
        this.showFullScreenControl = showFullScreenControl;
        this.showVolumeControl = showVolumeControl;
        this.showForwardControl = showForwardControl;
        this.showBackwardControl = showBackwardControl;
        this.enableHideControls = enableHideControls;
        this.enableLockScreenControl = enableLockScreenControl;
        this.showDoubleTapControl = showDoubleTapControl;
        this.automaticallyResumePlaybackFromLocalStorage = automaticallyResumePlaybackFromLocalStorage;
        this.confirmBeforeAutomaticallyResuming = confirmBeforeAutomaticallyResuming;
        this.enableSaveOffline = enableSaveOffline;
        this.defaultSkipTime = defaultSkipTime;
        this.showReplayAtEnd = showReplayAtEnd;
        this.showScrubbingPreview = showScrubbingPreview;
        this.enableChapters = enableChapters;
        this.enablePip = enablePip;
        this.enableChromecast = enableChromecast;
        this.enableChromecastNotDiscoveringDevices = enableChromecastNotDiscoveringDevices;
        this.isAirPlayEnabled = isAirPlayEnabled;
        this.conserveSpeedAcrossSession = conserveSpeedAcrossSession;
        this.conserveSelectedCaptionLanguageAcrossSession = conserveSelectedCaptionLanguageAcrossSession;
        this.propsToRemove = propsToRemove;
        this.hiddenButtons = propsToRemove;
        this.customPlaybackSpeeds = customPlaybackSpeeds;
        this.qualityLabels = qualityLabels;
        // The options field gets the qualityLabels reference itself, not a copy.
        this.options = qualityLabels;
        this.captionGlobalStyles = captionGlobalStyles;
        this.captionStyle = captionGlobalStyles;
    }
}
