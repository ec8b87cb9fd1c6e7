/*
 * Prints an uncaught exception's stack trace, then passes it to the default handler captured when
 * this object was constructed.
 */
package utils;

public class CrashHandler implements Thread.UncaughtExceptionHandler {

	private Thread.UncaughtExceptionHandler defaultHandler;

	public CrashHandler() {
		this.defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
	}


	@Override
	public void uncaughtException(Thread thread, Throwable throwable) {

		throwable.printStackTrace();
		
		throwable.printStackTrace();
		
		defaultHandler.uncaughtException(thread, throwable);

	}

}
