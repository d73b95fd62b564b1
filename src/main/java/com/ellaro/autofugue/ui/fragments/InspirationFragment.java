/*
 * Shows a text prompt from InspirationRepository and lets the user step back and forth through up
 * to 20 past prompts. It records voice through the AudioService bound in onCreate. history holds
 * the prompts and historyIndex points at the one shown: showNext appends at the end, and
 * showPrevious inserts at the front when already at index 0. onCreateView wires the arrow,
 * recording and cherub images to listener classes that hold this fragment, then shows a first
 * prompt. onStop stops any recording still running.
 */
package com.ellaro.autofugue.ui.fragments;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.ellaro.autofugue.AutoFugueApplication;
import com.ellaro.autofugue.R;
import com.ellaro.autofugue.engine.AudioService;
import com.ellaro.autofugue.engine.PlayerControls;
import com.ellaro.autofugue.ui.views.Tooltip;
import com.ellaro.autofugue.util.FingerFuncBinder;

import java.util.ArrayList;
import java.util.List;

import unnamed.Analytics;
import unnamed.Inspiration;
import unnamed.InspirationKey;
import unnamed.InspirationRepository;
import unnamed.Logger;
import unnamed.ServiceConnector;
import unnamed.ServiceListener;

public class InspirationFragment extends LoggingFragment implements ServiceListener {

    static final Logger LOG = Logger.getLogger(InspirationFragment.class);

    ImageView recordingView, aboutButton;
    TextView inspirationText;

    Tooltip tooltip;

    private ServiceConnector serviceConnector;
    /**
     * Null until onServiceReady runs, so startRecording and stopRecording need the service to be
     * connected first.
     */
    PlayerControls audioService;

    /**
     * Entries are ordered oldest to newest from index 0, except that showPrevious adds fresh
     * prompts at index 0.
     */
    List history = new ArrayList();
    int historyIndex = 0;

    /**
     * SRC_IN keeps the drawable's shape and alpha and replaces its colors with the neon_cherub
     * color.
     */
    private static Drawable tintDrawable(Resources resources, int resId) {
        Drawable d = resources.getDrawable(resId);
        d.setColorFilter(resources.getColor(R.color.neon_cherub), PorterDuff.Mode.SRC_IN);
        return d;
    }

    @Override
    public final void onServiceReady(Object service) {
        LOG.info("onServiceReady service=" + service);
        // The bound object is cast to AudioService and kept through the PlayerControls interface.
        audioService = (AudioService) service;
    }

    final boolean stopRecording() {
        Analytics.INSTANCE.inspirationsEvents.onRecordVoiceStopped();
        LOG.info("Inspiration recording stop");
        // Returns the service's own result for the stop.
        return audioService.stopRecording();
    }

    final void startRecording() {
        Analytics.INSTANCE.inspirationsEvents.onRecordVoiceStarted();
        audioService.startRecording();
    }

    public final void showPrevious() {
        Inspiration item;
        // At index 0 there is nothing older, so a new prompt is fetched and put in front;
        // historyIndex stays 0 and now points at it.
        if (historyIndex == 0) {
            item = InspirationRepository.getInstance().nextInspiration();
            history.add(0, item);
            // Keeps the list at 20 entries by dropping the newest.
            if (history.size() > 20) history.remove(history.size() - 1);

        } else {
            // Otherwise steps back one stored entry, for example from index 5 to entry 4.
            item = (Inspiration) history.get(--historyIndex);
        }

        // The repository may return no item. A placeholder then takes its place.
        if (item == null) {
            item = new Inspiration(new InspirationKey("I'm not inspired"), "not inspired");
            // Storing the placeholder makes revisiting this slot show the same text without
            // fetching again.
            history.set(historyIndex, item);
        }

        inspirationText.setText(item.getTitle());
    }

    public final void showNext() {
        Inspiration item;
        // Fetches when at the last entry or when history is empty. Example: with 20 entries and
        // index 19, the new prompt makes 21, the oldest at 0 is dropped, and the index becomes 19
        // again.
        if (historyIndex == history.size() - 1 || history.size() == 0) {
            item = InspirationRepository.getInstance().nextInspiration();
            history.add(item);
            if (history.size() > 20) history.remove(0);
            historyIndex = history.size() - 1;
        } else {
            // Otherwise steps forward to the already stored entry.
            item = (Inspiration) history.get(++historyIndex);
        }

        if (item == null) {
            item = new Inspiration(new InspirationKey("I'm not inspired"), "not inspired");
            history.set(historyIndex, item);
        }
        inspirationText.setText(item.getTitle());
    }

    @Override
    public final Context getHostContext() {
        // Returns the host activity, which is null while the fragment is not attached.
        return getActivity();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Binding here and unbinding in onDestroy ties the service to the fragment's whole life,
        // not just its view.
        this.serviceConnector = new ServiceConnector(this, AudioService.class);
        this.serviceConnector.bind();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.fragment_inspiration, container, false);

        ImageView store = (ImageView) v.findViewById(R.id.action_show_store);
        store.setOnClickListener(new StoreClickListener(this));
        AutoFugueApplication.applyPressTint(store);

        View about = v.findViewById(R.id.action_show_about);
        about.setOnClickListener(new AboutClickListener(this));

        inspirationText = (TextView) v.findViewById(R.id.inspiration_text);

        FingerFuncBinder binder = new FingerFuncBinder(v);

        aboutButton = (ImageView) v.findViewById(R.id.action_show_about);
        AutoFugueApplication.applyPressTint(aboutButton);
        tooltip = new Tooltip(getActivity(), aboutButton);

        InspirationRepository.getInstance().requestInspiration(new InspirationTextUpdater(this));

        RecordButtonListener startRecordingListener = new RecordButtonListener(this);

        // One RecordButtonListener instance serves both the recording image and the cherub image.
        recordingView = (ImageView) binder.bind(R.id.recording_voice_output, startRecordingListener);
        ImageView inspirationImageView = (ImageView) binder.bind(R.id.inspiration_cherub, startRecordingListener);
        inspirationImageView.setImageDrawable(tintDrawable(getResources(), R.drawable.cherub2));

        ImageView next = (ImageView) binder.bind(R.id.next_inspiration, new NextInspirationListener(this));
        ImageView previous = (ImageView) binder.bind(R.id.previous_inspiration, new PreviousInspirationListener(this));
        Drawable left = InspirationFragment.tintDrawable(getResources(), R.drawable.arrow_left);
        Drawable right = InspirationFragment.tintDrawable(getResources(), R.drawable.arrow_right);
        previous.setImageDrawable(left);
        next.setImageDrawable(right);
        // The same Animation instance is set on all four images.
        Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.alpha);
        previous.setAnimation(anim);
        next.setAnimation(anim);
        inspirationImageView.setAnimation(anim);
        recordingView.setAnimation(anim);
        // Shows a prompt as soon as the view exists; with empty history this fetches one and sets
        // historyIndex to 0.
        showNext();
        return v;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        serviceConnector.unbind();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops view references so the fragment does not keep old views alive between
        // onDestroyView and a new onCreateView.
        recordingView = null;
        aboutButton = null;
        inspirationText = null;
        tooltip = null;
    }

    @Override
    public void onStop() {
        super.onStop();
        // The null check covers a stop that arrives before the service has connected.
        if (audioService != null && audioService.isRecording()) stopRecording();
    }

}
