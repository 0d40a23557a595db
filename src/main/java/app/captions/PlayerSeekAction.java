/*
 * One-argument Kotlin function that acts on its owning PlayerControlView according to switchIndex,
 * fixed at construction, and always returns Unit.
 */
package app.captions;

import app.download.session.PlaybackSession;
import com.ralronia.aegis.player.VdoTexturePlayerView;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

public final class PlayerSeekAction extends Lambda implements Function1 {
    public final int switchIndex;
    public final PlayerControlView owner;

    public PlayerSeekAction(PlayerControlView owner, int switchIndex) {
        // Declares arity 1 to Lambda, matching Function1.
        super(1);
        this.switchIndex = switchIndex;
        this.owner = owner;
    }

    @Override
    public final Object invoke(Object param) {
        Unit result = Unit.INSTANCE;
        // Index 0 stores the playback session; any other index seeks to the given position.
        switch (switchIndex) {
            case 0:
                owner.sessionHandler = (PlaybackSession) param;
                return result;
            default:
                // The argument must be a Number; longValue truncates, so 1500.9 seeks to 1500 ms.
                long position = ((Number) param).longValue();
                VdoTexturePlayerView videoView = owner.videoView;
                // With no video view or no player yet, the seek is skipped silently and Unit is
                // still returned.
                if (videoView != null) {
                    androidx.media3.common.Player player = videoView.player;
                    if (player != null) {
                        player.seekTo(position);
                    }
                }
                return result;
        }
    }
}
