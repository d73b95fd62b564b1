/*
 * Event of type NOTE_EVENT that pairs one ScoreSegment with per-note playback values (position,
 * start and end volume, weight, velocity and pan) and a sequence number fixed at construction.
 */
package com.ellaro.autofugue.engine;

public final class NoteEvent extends Event {
public int index;
private ScoreSegment note;
private float position;
private float endVolume;
private float startVolume;
public float weight;
public byte velocity;
public byte pan;
/**
 * Starts false for each new event.
 */
boolean active = false;
private int sequence;

public NoteEvent(int sequence)
{
	super(EventType.NOTE_EVENT);
	this.sequence = sequence;
}

public final ScoreSegment getNote()
{
	return note;
}

public final void setPosition(float pos)
{
	position = pos;
}

public final void setNote(ScoreSegment s)
{
	note = s;
}

public final float getPosition()
{
	return position;
}

public final void setEndVolume(float vol)
{
	endVolume = vol;
}

/**
 * Before note.tick the start volume applies, and from it onward the end volume. setNote must be
 * called first.
 */
public final float getVolume()
{
	// With a tick of 4.0, position 3.5 returns startVolume and position 4.0 returns endVolume.
	return position < note.tick ? startVolume : endVolume;
}

public final void setStartVolume(float vol)
{
	startVolume = vol;
}

public final int getNoteCount()
{
	// Throws NullPointerException while no segment has been set.
	return note.events.size();
}
}
