package com.ellaro.autofugue.util;

/**
 * Hands out loggers from the provider that is set, or from DefaultLoggerProvider until one is.
 */
public final class LoggerFactory {
	private static volatile LoggerProvider provider = new DefaultLoggerProvider();

	private LoggerFactory() {
	}

	public static void setProvider(LoggerProvider newProvider) {
		provider = newProvider;
	}

	public static Logger getLogger(Class<?> clazz) {
		return provider.create(clazz);
	}
}
