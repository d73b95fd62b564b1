/*
 * A musical position made of measure, beat and tick, with a list of child slices and the beat
 * distance to the next slice. Equality and hashing use only the three position fields.
 */
package com.ellaro.autofugue.engine;

import java.util.ArrayList;

public final class TimeSlice {
	/**
	 * Starts empty and is not used by equals or hashCode.
	 */
	public ArrayList timeSlices;
	public final int measure;
	public final int beat;
	public final int tick;
	private float beatsToNextTimeSlice;
	
	public TimeSlice(int measure, int beat, int tick)
	{
		this.timeSlices = new ArrayList();
		this.measure = measure;
		this.beat = beat;
		this.tick = tick;
	}
	
    /**
     * Packs a position into one int; measure 2, beat 3, tick 45 give 203045, and codes stay
     * distinct only while beat is below 100 and tick below 1000.
     */
    public static int encode(int measure, int beat, int tick)
    {
      return 100000 * measure + 1000 * beat + tick;
    }
    
    public final void setBeatsToNextTimeSlice(float beatsToNextTimeSlice)
    {
      this.beatsToNextTimeSlice = beatsToNextTimeSlice;
    }

    @Override
    public final boolean equals(Object o)
    {
      boolean bool = true;
      if (this != o)
      {
        if (o == null)
          bool = false;
        else if (getClass() != o.getClass())
          bool = false;
        else
        {
          TimeSlice timeslice = (TimeSlice)o;
          if (beat != timeslice.beat)
            bool = false;
          else if (measure != timeslice.measure)
            bool = false;
          else if (tick != timeslice.tick)
          	bool = false;
        }
      }
      return bool;
    }

    @Override
    public final int hashCode()
    {
      // Uses the same three fields as equals, so equal slices hash alike.
      return 31 * (31 * (1 + this.beat) + this.measure) + this.tick;
    }

    @Override
    public final String toString()
    {
      return "TimeSlice [tick=" + tick + ", beat=" + beat + ", measure=" + measure + ", beatsToNextTimeSlice=" + beatsToNextTimeSlice + "]";
    }
}
