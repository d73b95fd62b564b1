/*
 * Keeps the fixed analysis and playback constants in one shared instance that is created lazily.
 * `init()` must run before `getInstance()`, which throws until it does, and later `init()` calls
 * keep the first instance. The constructor picks `maxFrequency` from the frame size, and the curve
 * table is the same static array for all callers. Other code can flip the `ready` flag once with
 * `markReady`.
 */
package com.ellaro.autofugue.engine;

public final class EngineSettings {
    /**
     * Written only inside the synchronized createInstance; getInstance reads it without taking the
     * lock.
     */
    private static EngineSettings instance = null;
    /**
     * Starts false and is only ever set to true by markReady; nothing in this class sets it back.
     */
    private boolean ready = false;
    private final float maxFrequency;
    private final int sampleRate = 22050;
    private final int hopSize = 256;
    private final int frameSize = 512;
    private final int bandCount = 32;
    private final float binWidthScale = 0.04643991f;
    private final int paddingFrames = 8;
    private final int warmupFrames = 300;
    /**
     * Holds the very same array object as curvePoints, so a change made through getCurves is seen
     * by every caller.
     */
    private final float[][] curves;
    private final int groupSize = 2;
    private final float floorDb = -42.0f;

    private EngineSettings() {
        // With frameSize fixed at 512 this always takes the first case, giving 42.16. The other
        // cases apply only to 1024 or 2048, and any other size throws.
        switch (frameSize) {
            case 512:
                maxFrequency = 42.16f;
                break;
            case 1024:
                maxFrequency = 48.1648f;
                break;
            case 2048:
                maxFrequency = 54.1648f;
                break;
            default:
                throw new RuntimeException("Bad frame size " + frameSize);
        }
        curves = curvePoints;
    }

    /**
     * Each entry is a two-value point, and the first values rise from 0 to 22500. Neighbouring
     * points with equal second values make flat stretches: 1500 to 2000 stays at 3.5, and 4000 to
     * 22500 stays at 0.
     */
    private static final float[][] curvePoints = {
            new float[]{0, 2.0f},
            new float[]{250.000000f, 0.000000f},
            new float[]{500.000000f, 1.000000f},
            new float[]{1500.000000f, 3.500000f},
            new float[]{2000.000000f, 3.500000f},
            new float[]{3500.000000f, 2.500000f},
            new float[]{4000.000000f, 0.000000f},
            new float[]{22500.000000f, 0.000000f},
    };

    /**
     * Safe to call more than once, because later calls find the instance already set and keep it.
     */
    public static synchronized void init() {
        createInstance();
    }

    /**
     * Not synchronized, and throws a RuntimeException if init has not run yet.
     */
    public static EngineSettings getInstance() {
        if (instance == null) {
            throw new RuntimeException("Settings instance must be initialized");
        }
        return instance;
    }

    /**
     * The null check runs under the class lock, so at most one instance is ever built.
     */
    private static synchronized void createInstance() {
        if (instance == null) {
            instance = new EngineSettings();
        }
    }

    public final boolean isReady() {
        return ready;
    }

    public final void markReady() {
        ready = true;
    }

    public final float getMaxFrequency() {
        return maxFrequency;
    }

    public final int getSampleRate() {
        return sampleRate;
    }

    /**
     * Returns the same rate widened to float, 22050.0.
     */
    public final float getSampleRateFloat() {
        return sampleRate;
    }

    public final int getHopSize() {
        return hopSize;
    }

    public final int getBandCount() {
        return bandCount;
    }

    public final int getFrameSize() {
        return frameSize;
    }

    public final int getPaddingFrames() {
        return paddingFrames;
    }

    public final int getGroupSize() {
        return groupSize;
    }

    public final float getBinWidthScale() {
        return binWidthScale;
    }

    public final int getWarmupFrames() {
        return warmupFrames;
    }

    /**
     * Hands out the shared array itself, not a copy.
     */
    public final float[][] getCurves() {
        return curves;
    }

    public final float getFloorDb() {
        return floorDb;
    }

    /**
     * With the current values this is 512 / 2 = 256, the same as hopSize.
     */
    public final int getHalfFrame() {
        return frameSize / groupSize;
    }
}
