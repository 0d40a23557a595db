/*
 * Obtains a Play Integrity token synchronously: requestVerdict blocks the caller on a one-count
 * latch while a dedicated HandlerThread runs the asynchronous steps, and handleMessage on that
 * thread turns each step's outcome into the stored result. TaskResultRelay listeners turn task
 * callbacks into messages: what 1 carries a token provider and triggers the token request, 3 a
 * token, 2 or 4 an exception, and 5 gives a null result. Every terminal message writes result
 * before counting the latch down, so the waiting caller reads it after await returns. The looper
 * is quit once the result is in.
 */
package app.event;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;

import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.concurrent.CountDownLatch;

import org.json.JSONException;
import org.json.JSONObject;

import app.dispatch.ErrorDetail;

import app.dispatch2.TaskDispatcher;

import config.IntegrityConfig;

import com.google.android.play.core.integrity.StandardIntegrityManager;
import java.util.Collections;
import java.util.Set;

import media.RetryCodes;

import app.player.PlaybackError;
import player.core.PlayerErrors;
import app.text.PlayerUtils;

public final class PlayIntegrityHelper implements Handler.Callback {
    /**
     * Released by the first terminal message; once at zero it stays there, so a later
     * requestVerdict returns the earlier result without waiting.
     */
    public final CountDownLatch ready = new CountDownLatch(1);
    public final Handler handler;
    public final IntegrityConfig settings;
    /**
     * Written on the handler thread and read by the caller after await; null until a terminal
     * message arrives, and null also after message 5.
     */
    public IntegrityResult result = null;
    
    public PlayIntegrityHelper(IntegrityConfig settings) {
        this.settings = settings;
        HandlerThread handlerThread = new HandlerThread("PlayIntegrityHelperBackgroundThread");
        handlerThread.start();
        // Messages are handled on this background looper, so calling requestVerdict from that
        // looper's own thread would block the very queue that must release the latch.
        this.handler = new Handler(handlerThread.getLooper(), this);
    }

    /**
     * Builds a failed result with no token: the detail is serialized to JSON, falling back to an
     * empty object "{}" if any put fails, and the last argument is true, unlike the false of the
     * token result in handleMessage.
     */
    public final IntegrityResult buildResult(PlaybackError playbackError) {
        String tag = (String) this.settings.tag;
        int code = playbackError.code;
        ErrorDetail errorDetail = playbackError.detail;
        // Throws NullPointerException here when the error carries no detail.
        errorDetail.getClass();
        JSONObject detailJson = new JSONObject();
        try {
            detailJson.put("name", (String) errorDetail.name);
            detailJson.put("errorCode", errorDetail.code);
            detailJson.put("url", (String) errorDetail.url);
            detailJson.put("desc", (String) errorDetail.description);
            detailJson.put("isMuted", errorDetail.muted);
        } catch (JSONException e) {
            detailJson = new JSONObject();
        }
        String detailString = detailJson.toString();
        return new IntegrityResult(code, null, tag, detailString, true);
    }

    public final IntegrityResult requestVerdict() {
        ErrorDetail errorDetail;
        // Zero is the success status of isGooglePlayServicesAvailable; any other value skips the
        // background work and returns error 1271 at once.
        if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable((Context) this.settings.context) == 0) {
            try {
                // The posted task starts the chain on the handler thread; from here the flow
                // continues only through messages to handleMessage.
                this.handler.post(new TaskDispatcher(this, 14));
                // Task listeners added without an executor, as at the token request, run on the
                // main thread, so this wait must not happen there or the relays could never post
                // the message that releases it.
                this.ready.await();
                // The one result is in: the background thread is no longer needed.
                this.handler.getLooper().quitSafely();
            } catch (InterruptedException e) {
            	Log.getStackTraceString(e);
            	char[] hexDigits = PlayerUtils.HEX_DIGITS;
            	// On interrupt the thread's flag is restored and whatever result holds is
            	// returned, null if nothing has finished; the looper is left running.
            	Thread.currentThread().interrupt();
            }
            return this.result;
        }

        errorDetail = new ErrorDetail("PlayIntegrity", null, -1, "not available");
        return buildResult(new PlaybackError(1271, PlayerErrors.getErrorMessage(1271), errorDetail));
    }

    /**
     * Dispatches on message.what; unknown codes are consumed and ignored, so only 3, 2 or 4, and 5
     * release the waiting caller.
     */
    @Override
    public final boolean handleMessage(Message message) {
    	String description;
        String token = null;
        int what = message.what;
        IntegrityConfig integritySettings = this.settings;
        CountDownLatch countDownLatch = this.ready;
        Exception exception;
        if (what != 1) {
            if (what != 2) {
                if (what == 3) {
                    // Success result: code -1, the token, no detail JSON and false as the last
                    // argument.
                    this.result = new IntegrityResult(-1, (String) message.obj, (String) integritySettings.tag, null, false);
                    countDownLatch.countDown();
                    return true;
                } else if (what != 4) {
                    if (what != 5) {
                        return true;
                    }
                    // Code 5 releases the caller with a null result.
                    this.result = null;
                    countDownLatch.countDown();
                    return true;
                }
            }
            // Codes 2 and 4 both land here and share one mapping from exception to player error.
            exception = (Exception) message.obj;
            Log.getStackTraceString(exception);
            char[] hexDigits = PlayerUtils.HEX_DIGITS;
            int statusCode;
            if (exception instanceof ApiException) {
                ApiException apiException = (ApiException) exception;
                int apiStatusCode = apiException.getStatusCode();
                // Example: an ApiException with status -8 gives a description of "Code -8, "
                // followed by its stack trace.
                description = "Code " + apiException.getStatusCode() + ", " + Log.getStackTraceString(exception);
                statusCode = apiStatusCode;
            } else {
                // Integer.MIN_VALUE marks a non-API exception; it later selects error 1270 and is
                // also stored as the detail's status code.
                statusCode = Integer.MIN_VALUE;
                description = Log.getStackTraceString(exception);
            }
            // Map the Play Integrity status code to a player error code
            int errorCode;
            // Example: status -8 misses -100, -12 and the first switch, then maps to 1309 in the
            // second; -100 gives 1317, -12 gives 1313, and an unlisted code such as -4 or -10
            // falls to 1301.
            if (statusCode != Integer.MIN_VALUE) {
            	Integer[] retryCodes = RetryCodes.CODES;
            	if (statusCode != -100) {
            		if (statusCode != -12) {
            			switch (statusCode) {
            				case -19:
            					errorCode = 1320;
                	            break;
            				case -18:
            					errorCode = 1318;
            					break;
            				case -17:
            					errorCode = 1312;
            					break;
            				case -16:
            					errorCode = 1319;
            					break;
            				case -15:
            					errorCode = 1316;
            					break;
            				case -14:
            					errorCode = 1315;
            					break;
            				default:
            					switch (statusCode) {
            						case -9:
            							errorCode = 1310;
            							break;
            						case -8:
            							errorCode = 1309;
            							break;
            						case -7:
            							errorCode = 1308;
            							break;
            						case -6:
            							errorCode = 1307;
            							break;
            						case -5:
            							errorCode = 1306;
            							break;
            						default:
            							switch (statusCode) {
			            					case -3:
			            						errorCode = 1304;
                    	                        break;
			            					case -2:
			            						errorCode = 1303;
			            						break;
			            					case -1:
			            						errorCode = 1302;
			            					    break;
                                            default:
		            					        errorCode = 1301;
            						}
            					}
            			}
            		} else {
            			errorCode = 1313;
            		}
            	} else {
            		errorCode = 1317;
            	}
            } else {
            	errorCode = 1270;
            }
            ErrorDetail errorDetail = new ErrorDetail(statusCode, "PlayIntegrity", null, description, false);
            PlaybackError playbackError = new PlaybackError(errorCode, PlayerErrors.getErrorMessage(errorCode), errorDetail);
            // The shared holder's second slot is cleared on every failure, before the result is
            // published.
            TokenStateHolder.getInstance((Context) integritySettings.context).second = null;
            this.result = buildResult(playbackError);
            // Counted down only after result is assigned, so the caller never reads a half-written
            // result.
            countDownLatch.countDown();
        } else {
            // Code 1: the provider is ready, so the token request is issued; its outcome comes
            // back later as message 3 or 4.
            StandardIntegrityManager.StandardIntegrityTokenProvider tokenProvider = (StandardIntegrityManager.StandardIntegrityTokenProvider) message.obj;
            token = (String) integritySettings.token;
            // A JWT-shaped token is cut to its second dot-separated segment, the payload, which
            // becomes the request hash; any other token is used whole.
            if (PlayerUtils.isJwtToken(token)) {
                token = token.split("\\.")[1];
            }
            // Scratch holder for the hash and the opt-out set; the empty set opts out of no
            // verdicts.
            TokenStateHolder tokenStateHolder = new TokenStateHolder(12);
            Set verdictOptOut = Collections.emptySet();
            if (verdictOptOut != null) {
                tokenStateHolder.second = verdictOptOut;
                tokenStateHolder.first = token;
                // The provider's session, project number and service binding are internal to Play
                // Integrity: its public request sends the token request.
                StandardIntegrityManager.StandardIntegrityTokenRequest tokenRequest = StandardIntegrityManager.StandardIntegrityTokenRequest.builder()
                        .setRequestHash((String) tokenStateHolder.first)
                        .setVerdictOptOut((Set) tokenStateHolder.second)
                        .build();
                Task task = tokenProvider.request(tokenRequest);
                // Relay type 0 posts message 3 with the token string; type 1 posts message 4 with
                // the exception.
                task.addOnSuccessListener(new TaskResultRelay(this, 0));
                task.addOnFailureListener(new TaskResultRelay(this, 1));
            } else {
                throw new NullPointerException("Null verdictOptOut");
            }
        }
        return true;
    }
}
