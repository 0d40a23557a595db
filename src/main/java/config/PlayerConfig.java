package config;

/**
 * The meta "playerConfig" block: player id, theme id and the parsed options.
 */
public final class PlayerConfig {
    public final String playerId;
    public final String themeId;
    public final PlayerOptions playerOptions;

    public PlayerConfig(String playerId, String themeId, PlayerOptions playerOptions) {
        this.playerId = playerId;
        this.themeId = themeId;
        this.playerOptions = playerOptions;
    }
}
