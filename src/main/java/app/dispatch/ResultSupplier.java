/*
 * Declares a single-method source that returns a ListenableFuture when run is called.
 */
package app.dispatch;

import com.google.common.util.concurrent.ListenableFuture;

public interface ResultSupplier {
	ListenableFuture run();
}
