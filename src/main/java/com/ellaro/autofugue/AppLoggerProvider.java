/*
 * Supplies the logger factory with an AppLogger for each class that asks for one, once it is
 * installed as the factory's provider.
 */
package com.ellaro.autofugue;

import com.ellaro.autofugue.util.Logger;
import com.ellaro.autofugue.util.LoggerProvider;

import unnamed.AppLogger;

final class AppLoggerProvider implements LoggerProvider {
	@Override public final Logger create(Class<?> clazz) {
		return AppLogger.forClass(clazz);
	}
}
