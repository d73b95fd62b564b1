/*
 * Event naming the key that loaded; LoadBeatTask and LoadScoreTask post it on success. equals and
 * hashCode depend only on key, and two null keys count as equal.
 */
package com.ellaro.autofugue.engine;

import unnamed.Event;
import unnamed.Identifier;

public final class ScoreLoadedEvent extends Event {

@Override
public boolean equals(Object obj) {
	if (this == obj)
		return true;
	if (obj == null)
		return false;
	if (getClass() != obj.getClass())
		return false;
	ScoreLoadedEvent other = (ScoreLoadedEvent) obj;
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

public ScoreLoadedEvent(Identifier key)
{
	this.key = key;
}

}
