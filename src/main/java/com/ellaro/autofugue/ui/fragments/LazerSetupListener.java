package com.ellaro.autofugue.ui.fragments;

import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import com.ellaro.autofugue.R;

import java.util.HashMap;
import java.util.Map;

import unnamed.ImageViewEffectFactory;
import unnamed.LazerController;
import unnamed.EffectConfig;

/**
 * One-shot layout listener. Once the root view has a measured width, it builds the lazer
 * controller and starts the animation.
 */
final class LazerSetupListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final PerformanceFragment performanceFragment;

    private final View rootView;

    LazerSetupListener(final PerformanceFragment performanceFragment, final View rootView) {
        this.performanceFragment = performanceFragment;
        this.rootView = rootView;
    }

    @Override
    public final void onGlobalLayout() {
        // only needed once, after the first layout pass gives the view its width
        rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        // The two lazer images are the keys. Their EffectConfig values are passed unchanged to the
        // controller.
        final Map imageViewMap = new HashMap<>();
        imageViewMap.put((ImageView) rootView.findViewById(R.id.lazer_blast), new EffectConfig(0.0F, false));
        imageViewMap.put((ImageView) rootView.findViewById(R.id.lazer_blast2), new EffectConfig(1.0F, true));
        // rootView.getWidth() is meaningful only after layout, which is why this work waits for
        // this callback.
        performanceFragment.lazerController = new LazerController(
                new ImageViewEffectFactory(), imageViewMap, rootView.getWidth());
        // Starts only after lazerController is set, because the animator's listener uses it.
        PerformanceFragment.startLazerAnimation(performanceFragment);
    }
}
