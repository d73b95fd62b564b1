package com.ellaro.autofugue.engine;

public interface StepListener {

    public void onStepAdvanced(int step);

    public void onRangeChanged(int start, int end);

    public void onStepRemoved(int step);
}
