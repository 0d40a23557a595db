package app.dispatch;

import concurrent.ResultFuture;

public interface ResultSupplier {
	/**
	 * Single abstract method, so a lambda can implement it.
	 */
	ResultFuture run();
}
