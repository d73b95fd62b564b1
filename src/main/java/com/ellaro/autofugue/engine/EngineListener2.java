package com.ellaro.autofugue.engine;

interface EngineListener2 {

    void onReset();

    void onEvent(NoteEvent noteEvent);
}
