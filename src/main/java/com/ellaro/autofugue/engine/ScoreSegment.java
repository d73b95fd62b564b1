/*
 * Mutable public record of a score position, its raw event list and its float timing fields.
 */
package com.ellaro.autofugue.engine;

import java.util.ArrayList;

public final class ScoreSegment {
    public ArrayList events = new ArrayList();
    public int measure;
    public int beat;
    public int tick;
    public float startTime;
    public float endTime;
    public float duration;
}
