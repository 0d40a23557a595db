/*
 * Turns Tasks success and failure callbacks into messages for the helper's background handler, so
 * all handling happens on that thread. The type chosen at construction picks the message code: on
 * success, type 0 sends 3 with the token string and any other type sends 1 with a token provider;
 * on failure, type 1 sends 4 and any other type sends 2, each carrying the exception.
 */
package app.event;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;

import com.google.android.play.core.integrity.StandardIntegrityManager;

public final class TaskResultRelay implements OnSuccessListener, OnFailureListener {
    public final int type;

    public TaskResultRelay(PlayIntegrityHelper playIntegrityHelper, int type) {
        this.type = type;
        this.helper = playIntegrityHelper;
    }
    
    public final PlayIntegrityHelper helper;
    
    @Override
    public final void onFailure(Exception exception) {
    	int relayType = this.type;
    	PlayIntegrityHelper playIntegrityHelper = this.helper;
    	switch (relayType) {
            case 1:
                int what = 4;

                // obtainMessage binds the helper's handler as target, so sendToTarget queues the
                // message on its looper.
                playIntegrityHelper.handler.obtainMessage(what, exception).sendToTarget();
                break;
            default:
                playIntegrityHelper.handler.obtainMessage(2, exception).sendToTarget();
    	}
    }

    @Override
    public final void onSuccess(Object object) {
    	int relayType = this.type;
    	PlayIntegrityHelper playIntegrityHelper = this.helper;
    	switch (relayType) {
        	case 0:
        		StandardIntegrityManager.StandardIntegrityToken tokenResponse = (StandardIntegrityManager.StandardIntegrityToken) object;
        		// The token string, not the token object, is what message 3 carries into the
        		// result.
        		playIntegrityHelper.handler.obtainMessage(3, tokenResponse.token()).sendToTarget();
        		break;
        	default:
        		StandardIntegrityManager.StandardIntegrityTokenProvider tokenProvider = (StandardIntegrityManager.StandardIntegrityTokenProvider) object;
        		playIntegrityHelper.handler.obtainMessage(1, tokenProvider).sendToTarget();
    	}
    }
}
