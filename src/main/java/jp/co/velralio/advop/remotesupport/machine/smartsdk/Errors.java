package jp.co.velralio.advop.remotesupport.machine.smartsdk;

import java.util.List;

/**
 * Smart SDK Errors vos java class.
 */
public class Errors {
	/**
	 * errors dataset.
	 */
	public List<Error> errors;

	/**
	 * error vos java inner class.
	 */
	public class Error {
		/**
		 * message.
		 */
		public String message;
		/**
		 * message id.
		 */
		public String message_id;
	}
}
