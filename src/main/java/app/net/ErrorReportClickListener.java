/*
 * Handles the confirm button of an error-report dialog. It turns the shared IntRef index into a
 * label string through LabelIds.RESOURCE_IDS, pairs it with the typed text, the otp and the
 * playback info, and serializes all of it with ReportPayload. The text is passed to a
 * MessageCallback on a Handler bound to a newly started background thread, and the dialog is then
 * dismissed.
 */
package app.net;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.HandlerThread;
import android.widget.EditText;

import app.offline.LabelIds;
import app.offline.LabelProvider;
import handlers.MessageCallback;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;
import report.ReportLabel;
import report.ReportSession;
import serial.ReportPayload;
import util.ManifestUris;

public final class ErrorReportClickListener implements DialogInterface.OnClickListener {
   public final Context context;
   public final EditText input;
   /**
    * Shared holder whose element another listener may update while the dialog is open; it is read
    * only on click.
    */
   public final Ref.IntRef pos;
   public final String otp;
   public final String playbackInfo;


   public ErrorReportClickListener(Context context, Ref.IntRef pos, EditText input, String otp, String playbackInfo) {
      this.context = context;
      this.pos = pos;
      this.input = input;
      this.otp = otp;
      this.playbackInfo = playbackInfo;
   }

   @Override
   public final void onClick(DialogInterface dialog, int which) {
      Context context = this.context;
      Ref.IntRef pos = this.pos;
      EditText input = this.input;
      String otp = this.otp;
      String playbackInfo = this.playbackInfo;
      Intrinsics.checkNotNullParameter(context, "$context");
      Intrinsics.checkNotNullParameter(pos, "$pos");
      Intrinsics.checkNotNullParameter(input, "$input");
      Intrinsics.checkNotNullParameter(otp, "$mOtp");
      Intrinsics.checkNotNullParameter(playbackInfo, "$mPlaybackInfo");
      LabelProvider.Companion.getClass();
      // pos.element must be a valid index into RESOURCE_IDS, or this throws
      // ArrayIndexOutOfBoundsException.
      String labelText = context.getString(LabelIds.RESOURCE_IDS[pos.element].intValue());
      Intrinsics.checkNotNullExpressionValue(labelText, "getString(...)");
      String inputText = input.getText().toString();
      ReportSession data = new ReportSession(otp, playbackInfo);
      ReportLabel label = new ReportLabel(labelText, inputText);
      // The report travels as the ReportPayload's toString text.
      String payload = (new ReportPayload(playbackInfo, data, label)).toString();
      // The handler runs on its own thread; its callback carries the serialized report
      HandlerThread thread = new HandlerThread("DefaultRH:NetworkThread");
      // Must be started first: HandlerThread.getLooper returns null for a thread that is not yet
      // alive.
      thread.start();
      // A fresh HandlerThread is made on each click; the empty message with what 0 starts the
      // callback on that thread.
      new Handler(thread.getLooper(), new MessageCallback(payload, 5)).sendEmptyMessage(0);

      dialog.dismiss();
   }
}
