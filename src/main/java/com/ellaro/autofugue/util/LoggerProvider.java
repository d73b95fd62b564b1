package com.ellaro.autofugue.util;

/**
 * Creates the logger for a class.
 */
public interface LoggerProvider {
	Logger create(Class<?> clazz);
}
