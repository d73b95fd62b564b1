package com.ellaro.autofugue.util;

import unnamed.AppLogger;

/**
 * The provider used before the application sets its own: plain AppLoggers.
 */
public class DefaultLoggerProvider implements LoggerProvider {
	@Override
	public Logger create(Class<?> clazz) {
		return AppLogger.forClass(clazz);
	}
}
