package app.net;

import android.net.Uri;

import app.download2.RequestHeaders;
import datasource.AbstractDataSource;
import datasource.DataRequest;
import datasource.DataSourceException;
import datasource.DataSourceReadException;
import datasource.FileSource;
import datasource.HttpDataSourceConfig;
import datasource.HttpSource;

// Sends http and https requests to the HTTP source and every other scheme to the fallback source.
public final class RoutingDataSource extends AbstractDataSource {
   public final HttpSource httpDataSource;
   /**
    * Set in open and read by close, getUri and read so that all of them use the source open chose;
    * it is null before open, which selects the fallback.
    */
   public String scheme;
   public final FileSource fallbackDataSource;

   public RoutingDataSource(String userAgent) {
      super(false);
      HttpDataSourceConfig config = new HttpDataSourceConfig();
      config.userAgent = userAgent;
      // Headers and timeouts keep the config defaults; only the user agent is set.
      RequestHeaders requestHeaders = config.requestHeaders;
      int connectTimeout = config.connectTimeout;
      int readTimeout = config.readTimeout;
      this.httpDataSource = new HttpSource(userAgent, connectTimeout, readTimeout, requestHeaders);
      this.fallbackDataSource = new FileSource();
   }

   @Override
   public final long open(DataRequest dataSpec) throws DataSourceException {
      // The match is case-sensitive, and a URI with no scheme gets null here, so both of those go
      // to the fallback.
      this.scheme = dataSpec.uri.getScheme();
      return !"http".equals(this.scheme) && !"https".equals(this.scheme) ? this.fallbackDataSource.open(dataSpec) : this.httpDataSource.open(dataSpec);
   }

   @Override
   public final void close() throws DataSourceException, DataSourceReadException {
      if (!"http".equals(this.scheme) && !"https".equals(this.scheme)) {
         this.fallbackDataSource.close();
      } else {
         this.httpDataSource.close();
      }
   }

   @Override
   public final Uri getUri() {
      return !"http".equals(this.scheme) && !"https".equals(this.scheme) ? this.fallbackDataSource.uri : this.httpDataSource.getUri();
   }

   @Override
   public final int read(byte[] buffer, int byteOffset, int byteCount) throws DataSourceException, DataSourceReadException {
      return !"http".equals(this.scheme) && !"https".equals(this.scheme) ? this.fallbackDataSource.read(buffer, byteOffset, byteCount) : this.httpDataSource.read(buffer, byteOffset, byteCount);
   }
}
