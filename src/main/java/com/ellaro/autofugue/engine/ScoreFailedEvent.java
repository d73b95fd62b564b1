/*
 * Event naming the key whose load failed, which LoadBeatTask and LoadScoreTask post from their
 * catch blocks. equals and hashCode depend only on key, and two null keys count as equal.
 */
package com.ellaro.autofugue.engine;

import unnamed.Event;
import unnamed.Identifier;

public final class ScoreFailedEvent extends Event {

@Override
public boolean equals(Object obj) {
	if (this == obj)
		return true;
	if (obj == null)
		return false;
	if (getClass() != obj.getClass())
		return false;
	ScoreFailedEvent other = (ScoreFailedEvent) obj;
	if (key == null) {
		if (other.key != null)
			return false;
	} else if (!key.equals(other.key))
		return false;
	return true;
}

@Override
public int hashCode() {
	final int prime = 31;
	int result = 1;
	// A null key gives 31 * 1 + 0 = 31.
	result = prime * result + ((key == null) ? 0 : key.hashCode());
	return result;
}

public final Identifier key;

public ScoreFailedEvent(Identifier key)
{
	this.key = key;
}

}
