/*
 * Combines two media3 sources behind one DataSource. open records the request's scheme, and close,
 * getUri and read route by that stored scheme, so open must come first for a request. Before any
 * open the scheme is null, which routes to the file source.
 */
package app.net;

import android.net.Uri;

import androidx.media3.datasource.BaseDataSource;
import androidx.media3.datasource.DataSpec;
import androidx.media3.datasource.DefaultHttpDataSource;
import androidx.media3.datasource.FileDataSource;
import androidx.media3.datasource.HttpDataSource;

// Sends http and https requests to the HTTP source and every other scheme to the fallback source.
public final class RoutingDataSource extends BaseDataSource {
   public final DefaultHttpDataSource httpDataSource;
   public String scheme;
   public final FileDataSource fallbackDataSource;

   public RoutingDataSource(String userAgent) {
      // false marks this source as non-network to BaseDataSource.
      super(false);
      DefaultHttpDataSource.Factory config = new DefaultHttpDataSource.Factory().setUserAgent(userAgent);
      this.httpDataSource = config.createDataSource();
      this.fallbackDataSource = new FileDataSource();
   }

   @Override
   public final long open(DataSpec dataSpec) throws HttpDataSource.HttpDataSourceException, FileDataSource.FileDataSourceException {
      // Matching is exact and case-sensitive: a path with no scheme such as "/sdcard/a.mp4"
      // (scheme null) or "HTTP" goes to the file source.
      this.scheme = dataSpec.uri.getScheme();
      return !"http".equals(this.scheme) && !"https".equals(this.scheme) ? this.fallbackDataSource.open(dataSpec) : this.httpDataSource.open(dataSpec);
   }

   @Override
   public final void close() throws HttpDataSource.HttpDataSourceException, FileDataSource.FileDataSourceException {
      if (!"http".equals(this.scheme) && !"https".equals(this.scheme)) {
         this.fallbackDataSource.close();
      } else {
         this.httpDataSource.close();
      }
   }

   @Override
   public final Uri getUri() {
      return !"http".equals(this.scheme) && !"https".equals(this.scheme) ? this.fallbackDataSource.getUri() : this.httpDataSource.getUri();
   }

   @Override
   public final int read(byte[] buffer, int byteOffset, int byteCount) throws HttpDataSource.HttpDataSourceException, FileDataSource.FileDataSourceException {
      return !"http".equals(this.scheme) && !"https".equals(this.scheme) ? this.fallbackDataSource.read(buffer, byteOffset, byteCount) : this.httpDataSource.read(buffer, byteOffset, byteCount);
   }
}
