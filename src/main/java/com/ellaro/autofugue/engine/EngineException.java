/*
 * Checked exception for engine failures, with or without a message.
 */
package com.ellaro.autofugue.engine;

public final class EngineException extends Exception {

public EngineException()
{
	super();
}

public EngineException(String s)
{
	super(s);
}
}
