package com.ellaro.autofugue.engine;

/**
 * Sets a parameter of a synth node at its time slice.
 */
final class AutomationEvent extends Event {
	final short nodeId;
	final String paramName;
	final float paramValue;

	AutomationEvent(short measure, short beat, short tick, short nodeId, String paramName, float paramValue) {
		super(EventType.AUTOMATION_EVENT);
		this.nodeId = nodeId;
		this.paramName = paramName;
		this.paramValue = paramValue;
	}
}
