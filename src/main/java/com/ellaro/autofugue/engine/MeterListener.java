/*
 * Callbacks told of a score's meter changes: beats per measure, time signature, measure count.
 */
package com.ellaro.autofugue.engine;

public interface MeterListener {

    public void onBeatsPerMeasureChanged(int beatsPerMeasure);

    public void onTimeSignatureChanged(int numerator, int denominator);

    public void onTotalMeasuresChanged(int totalMeasures);
}
