package app.view;

import android.content.Intent;
import android.view.View;

import com.google.android.gms.cast.framework.CastContext;
import com.ralronia.aegis.cast.internal.CastConnectView;
import com.ralronia.aegis.cast.internal.CustomExpandedControlsActivity;

/**
 * Clicks on the cast card: DISCONNECT ends the cast session (the receiver stops); anywhere else
 * opens the expanded cast controls and tells the card's host.
 */
public final class CastConnectClickListener implements View.OnClickListener {
    public final CastConnectView view;

    public CastConnectClickListener(CastConnectView view) {
        this.view = view;
    }

    @Override
    public void onClick(View clicked) {
        CastConnectView card = this.view;
        // Any view other than the disconnect button opens the expanded controls.
        if (clicked == card.disconnectButton) {
            CastContext castContext = card.castContext;
            // Without a CastContext a disconnect click does nothing.
            if (castContext != null) {
                castContext.getSessionManager().endCurrentSession(true);
            }
            return;
        }
        Intent intent = new Intent(card.getContext(), CustomExpandedControlsActivity.class);
        // NEW_TASK lets the start succeed when the card's context is not an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        card.getContext().startActivity(intent);
        // The host hears of it only after the start is requested. A card with no listener just
        // opens the controls.
        if (card.castVideoPlayerListener != null) {
            card.castVideoPlayerListener.onCastControlsOpened();
        }
    }
}
