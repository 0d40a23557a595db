package config;

/**
 * The meta "playerConfig" block: player id, theme id and the parsed options.
 */
public final class PlayerConfig {
    public final String playerId;
    public final String themeId;
    public final PlayerOptions playerOptions;
    /** playerOptions under the name the options menu reads. */
    public final PlayerOptions holder;

    public PlayerConfig(String playerId, String themeId, PlayerOptions playerOptions) {
        this.playerId = playerId;
        this.themeId = themeId;
        this.playerOptions = playerOptions;
        // holder and playerOptions are one object, so the two readers always see the same options.
        this.holder = playerOptions;
    }
}
