/*
 * Logs each lifecycle callback of a platform fragment at info level, so subclasses such as
 * PerformanceFragment leave a trace of their lifecycle order. Each override calls the superclass
 * first and then logs. The exception is onCreateView, which logs before delegating and returns
 * whatever the superclass returns.
 */
package com.ellaro.autofugue.ui.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import unnamed.Logger;

public class LoggingFragment extends Fragment {

    /**
     * getClass() yields the runtime subclass, so each subclass gets a logger created for its own
     * class, not for this base class.
     */
    private final Logger log = Logger.forClass(getClass());

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        log.info("onAttach()");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        log.info("onCreate()");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        log.info("onCreateView()");
        // The superclass view is returned unchanged. PerformanceFragment overrides this without
        // calling super, so for that screen this message is replaced by its own.
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        log.info("onDestroy()");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        log.info("onDestroyView()");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        log.info("onDetach()");
    }

    @Override
    public void onPause() {
        super.onPause();
        log.info("onPause()");
    }

    @Override
    public void onResume() {
        super.onResume();
        log.info("onResume()");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        log.info("onSaveInstanceState()");
    }

    @Override
    public void onStart() {
        super.onStart();
        log.info("onStart()");
    }

    @Override
    public void onStop() {
        super.onStop();
        log.info("onStop()");
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        log.info("onViewCreated()");
    }
}
