/*
 * Builds one Cronet engine with Brotli, HTTP/2 and QUIC enabled and keeps it in the engine field.
 */
package app.net;

import android.content.Context;

import org.chromium.net.CronetEngine;

import kotlin.jvm.internal.Intrinsics;
import util.ManifestUris;

public final class CronetHolder {
   public static CronetHolder instance;
   public final CronetEngine engine;

   public CronetHolder(Context context) {
      CronetEngine engine = (new CronetEngine.Builder(context)).enableBrotli(true).enableHttp2(true).enableQuic(true).build();
      Intrinsics.checkNotNullExpressionValue(engine, "build(...)");
      this.engine = engine;
   }
}
