package com.ellaro.autofugue.util;

/**
 * The app's logging facade. LoggerFactory hands out implementations.
 */
public interface Logger {
	void verbose(String message);

	void debug(String message);

	void info(String message);

	void warn(String message);

	void error(String message);

	void warnWithThrowable(String message, Throwable throwable);

	void errorWithThrowable(String message, Throwable throwable);
}
