/*
 * Drives the performance screen. It binds to the audio service, wires buttons, drawers and the
 * scrubber to engine calls, and mirrors engine state back as button tints and labels. Views come
 * from onCreateView, the engine arrives later through onServiceConnected, and the lazer controller
 * only after the first layout pass, so code that touches audioEngine or lazerController relies on
 * those steps. Listener classes in this package keep a reference to this fragment and use its
 * package-private fields and methods directly. The engine listener is added in onStart and on
 * connect and removed in onStop and onDestroyView.
 */
package com.ellaro.autofugue.ui.fragments;

import android.animation.ValueAnimator;
import android.app.AlertDialog;
import android.content.Context;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.InputType;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.DrawerLayout;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.ellaro.autofugue.AutoFugueApplication;
import com.ellaro.autofugue.R;
import com.ellaro.autofugue.engine.AudioService;
import com.ellaro.autofugue.engine.PlaybackListener;
import com.ellaro.autofugue.engine.PlayerControls;
import com.ellaro.autofugue.ui.activities.StoreActivity;
import com.ellaro.autofugue.ui.activities.TabbedMainActivity;
import com.ellaro.autofugue.ui.drawers.DrawerView;
import com.ellaro.autofugue.ui.views.OMGSeekBar;
import com.ellaro.autofugue.ui.views.TempoSettingsDialog;
import com.ellaro.autofugue.util.BytePermutation;
import com.ellaro.autofugue.util.FingerFuncBinder;

import java.util.ArrayList;
import java.util.List;

import unnamed.Analytics;
import unnamed.BillingManager;
import unnamed.ContentManager;
import unnamed.Identifier;
import unnamed.Logger;
import unnamed.LazerController;
import unnamed.AlgorithmType;
import unnamed.ServiceConnectionListener;
import unnamed.ServiceConnector;
import unnamed.Sku;
import unnamed.ToastUtil;

public class PerformanceFragment extends LoggingFragment implements ServiceConnectionListener {
    /**
     * A class-level logger, separate from the per-instance logger in the base class that writes
     * the lifecycle messages.
     */
    static final Logger log = Logger.forClass(PerformanceFragment.class);
    /**
     * Created in onCreateView and set to null in onDestroyView. registerAudioListeners adds and
     * removes this same object on the engine.
     */
    private PlaybackListener audioListener;
    private PurchaseReceiver purchaseReceiver;
    /**
     * Null until the first layout pass runs startLazerAnimation. onDestroyView cancels it if it
     * was set.
     */
    ValueAnimator lazerAnimator;
    /**
     * Null until onServiceConnected, and null again after onDestroy. stopPlayback may also fill it
     * from AudioService.getInstance().
     */
    PlayerControls audioEngine;
    /**
     * Starts true and is set again by resetPlayback and onResume. startPlayback reads it to decide
     * whether to rewind before playing.
     */
    boolean pendingRestart = true;
    boolean isBusy = false;
    boolean isActive = false;

    ImageView playPauseButton;
    ImageView saveButton;
    ImageView resetButton;
    ImageView kickMuteButton;
    ImageView hatMuteButton;
    ImageView snareMuteButton;
    ImageView bassMuteButton;
    ImageView beatRepeatButton;
    ImageView filterFxButton;
    ImageView extraImage;
    DrawerLayout drawerLayout;
    Button scoreDrawerButton;
    Button beatDrawerButton;
    DrawerView songDrawer;
    DrawerView beatDrawer;
    ImageView tempoSettingsButton;
    OMGSeekBar voiceScrubberBar;
    TempoSettingsDialog tempoSettingsDialog;
    /**
     * Built by LazerSetupListener after the first layout. startPlayback and the mute and effect
     * click handlers dereference it, so they rely on that layout having happened.
     */
    LazerController lazerController;
    /**
     * The display height in pixels, read again on each view creation.
     */
    int screenHeight;
    /**
     * Created and bound in onCreate and unbound in onDestroy. It reports back through this
     * fragment's ServiceConnectionListener methods.
     */
    private ServiceConnector serviceBinder;

    @Override
    public final Context getHostContext() {
        // Returns the hosting activity, which is null while the fragment is not attached.
        return getActivity();
    }

    @Override
    public final void onServiceConnected(final Object service) {
        // The connected service object must be an AudioService. Any other type throws
        // ClassCastException here.
        final AudioService audioEngine = (AudioService) service;
        this.audioEngine = audioEngine;
        // register with the new service
        registerAudioListeners();

        final PlayerControls mutes = audioEngine;
        // Syncs each mute tint with the engine. Tracks 1, 2 and 3 are the indices the hat, snare
        // and bass listeners pass to toggleMute, and 0 is paired with the kick button. Each apply
        // or clear call below also fires an analytics event on every connect.
        log.info("updateMutes");
        if (mutes.isTrackMuted(0)) {
            applyKickMute();
        } else {
            clearKickMute();
        }
        if (mutes.isTrackMuted(1)) {
            applyHatMute();
        } else {
            clearHatMute();
        }
        if (mutes.isTrackMuted(2)) {
            applySnareMute();
        } else {
            clearSnareMute();
        }
        if (mutes.isTrackMuted(3)) {
            applyBassMute();
        } else {
            clearBassMute();
        }
        // The drawers exist only between onCreateView and onDestroyView. When they exist, their
        // current selections are loaded into the newly connected engine. The beat is loaded with
        // reset false, but onScoreSelected always calls resetPlayback after a load that succeeds.
        if ((songDrawer != null) && (beatDrawer != null)) {
            onScoreSelected(songDrawer.model.getSelectedGroup(), songDrawer.model.getSelectedChild());
            onBeatSelected(beatDrawer.model.getSelectedGroup(), beatDrawer.model.getSelectedChild(), false);
        }
    }

    /**
     * Stops capture and playback, pauses, and marks the next start as needing a rewind. With
     * isReady true it also rewinds and starts playback again at once. With false, as stopRecording
     * passes, the engine is left paused.
     */
    final void resetPlayback(final boolean isReady) {
        audioEngine.stopCapture();
        audioEngine.stopPlayback();
        audioEngine.pause();
        pendingRestart = true;
        if (isReady) {
            audioEngine.rewind();
            audioEngine.startPlayback();
            audioEngine.isPlaying();
        }
    }

    private static void tintMuted(final ImageView view) {
        // Translucent red, alpha 60 of 255 (about 24%). Like clearTint, this skips a view that is
        // gone, as when the service connects after onDestroyView.
        if (view != null) {
            view.setColorFilter(Color.argb(60, 255, 0, 0));
        }
    }

    // starts the endless one-second animator that drives the lazer visuals
    static void startLazerAnimation(final PerformanceFragment fragment) {
        fragment.lazerAnimator = ValueAnimator.ofFloat(0.0F, 1.0F);
        // LazerUpdateListener is called on every animation frame with the animator's current
        // value.
        fragment.lazerAnimator.addUpdateListener(new LazerUpdateListener(fragment));
        fragment.lazerAnimator.setDuration(1000L);
        // The 0-to-1 cycle repeats every second until onDestroyView cancels it.
        fragment.lazerAnimator.setRepeatCount(ValueAnimator.INFINITE);
        fragment.lazerAnimator.start();
    }

    /**
     * Yellow at alpha 140 of 255 (about 55%) marks an active effect, as opposed to the red tint
     * used for mutes. This helper expects a non-null view.
     */
    private static void tintActive(final ImageView view) {
        view.setColorFilter(Color.argb(140, 200, 200, 0));
    }

    /**
     * Assumes the host activity is a TabbedMainActivity. The cast fails for any other host, and
     * getActivity() is null after detach.
     */
    static void notifyMainActivity(final PerformanceFragment fragment) {
        ((TabbedMainActivity) fragment.getActivity()).showTrackListPage();
    }

    /**
     * Removes any color filter, whether it came from tintMuted or tintActive. The view is skipped
     * when it is already gone.
     */
    private static void clearTint(final ImageView view) {
        if (view != null) {
            view.setColorFilter(null);
        }
    }

    /**
     * Returns false when the clicked group is in the drawer's model. Otherwise it logs an
     * analytics event, opens the store for the SKU aliased by that group and returns true.
     */
    final boolean handleBeatClick(final int flatPos) {
        final Identifier item = beatDrawer.model.getGroup(flatPos);
        boolean result;
        if (beatDrawer.model.containsGroup(item)) {
            result = false;
        } else {
            Analytics.INSTANCE.storeEvents.onUnpurchasedBeatGenreClicked();
            final Sku sku = ContentManager.instance.getSkuByAlias(item);
            startActivity(StoreActivity.createIntent(getActivity(), sku.id));
            result = true;
        }
        return result;
    }

    /**
     * Works like handleBeatClick, but for the song drawer and with its own analytics event.
     */
    final boolean handleScoreClick(final int flatPos) {
        final Identifier item = songDrawer.model.getGroup(flatPos);
        boolean result;
        if (songDrawer.model.containsGroup(item)) {
            result = false;
        } else {
            Analytics.INSTANCE.storeEvents.onUnpurchasedComposerClicked();
            final Sku sku = ContentManager.instance.getSkuByAlias(item);
            startActivity(StoreActivity.createIntent(getActivity(), sku.id));
            result = true;
        }
        return result;
    }

    /**
     * Does nothing until the engine has connected. It is called from both onStart and
     * onServiceConnected, so whichever of the two runs last registers the listener.
     */
    private void registerAudioListeners() {
        if (audioEngine != null) {
            // remove first so the listener is never registered twice
            audioEngine.removeListener(audioListener);
            audioEngine.addListener(audioListener);
        }
    }

    /**
     * Picks a random group and child pair from the beat model and passes it through
     * onBeatSelected, so the same group check, load and drawer handling apply.
     */
    final void randomizeBeat(final boolean resetAudio) {
        log.info("onRandomizeBeat");
        final Pair pair = beatDrawer.model.pickRandomSelection();
        onBeatSelected((Identifier) pair.first, (Identifier) pair.second, resetAudio);
    }

    /**
     * Picks a random pair from the song model. onScoreSelected always resets playback after a load
     * that succeeds.
     */
    final void randomizeScore() {
        log.info("onRandomizeScore");
        final Pair pair = songDrawer.model.pickRandomSelection();
        onScoreSelected((Identifier) pair.first, (Identifier) pair.second);
    }

    /**
     * Gets the {@link PlayerControls} for this fragment.
     *
     * @return the audio engine, or {@code null} if not connected
     */
    public final PlayerControls getAudioEngine() {
        return audioEngine;
    }

    /**
     * Releases the held voice and restores the scrubber thumb to full opacity.
     */
    final void resetVoice() {
        audioEngine.releaseVoice();
        updateScrubberAlpha(1.0F);
    }

    /**
     * Maps a 0 to 1 value to a thumb alpha between 10 and 255. For example, 0.5 gives 127, 0.0
     * gives 0, which is raised to 10 so the thumb never goes fully transparent, and values above 1
     * are capped at 255.
     */
    private void updateScrubberAlpha(final float alpha) {
        int level = (int) (alpha * 255);
        level = Math.min(255, Math.max(10, level));
        final Drawable thumb = voiceScrubberBar.getThumb();
        thumb.setAlpha(level);
    }

    final void scrubVoice(final float position) {
        // The same value drives both the voice position and the thumb opacity.
        audioEngine.holdVoice(position);
        updateScrubberAlpha(position);
    }

    /**
     * The speed also sets the thumb opacity. For example, a speed of 2.0 gives 510, which is
     * capped to 255.
     */
    final void scrubBeat(final float speed) {
        audioEngine.setSpeed(speed);
        updateScrubberAlpha(speed);
    }

    final void populateBeatDrawer(final View view) {
        // Both lists are filled by the callbacks given to checkPurchased. They reach populate in
        // whatever state they are in once the loop ends.
        final List ids = ContentManager.instance.getSkuIds();
        final List groupSelections = new ArrayList<>();
        final List childSelections = new ArrayList<>();
        for (final Identifier id : (List<Identifier>) ids) {
            final Sku sku = ContentManager.instance.getSkuById(id);
            // checkPurchased receives both actions for this SKU. The Add…Action objects write to
            // groupSelections and the Alt variants write to childSelections.
            AutoFugueApplication.getAppComponent().checkPurchased(sku.sku, new AddTrackAction(this, groupSelections, sku),
                    new AddTrackActionAlt(this, childSelections, sku));
        }
        beatDrawer.populate(view.getContext(), groupSelections, childSelections);
    }

    /**
     * Gathers items in the same way as populateBeatDrawer, but with name actions, so both drawers
     * are built from the same SKU id list.
     */
    final void populateSongDrawer(final View view) {
        final List ids = ContentManager.instance.getSkuIds();
        final List groupSelections = new ArrayList<>();
        final List childSelections = new ArrayList<>();
        for (final Identifier id : (List<Identifier>) ids) {
            final Sku sku = ContentManager.instance.getSkuById(id);
            AutoFugueApplication.getAppComponent().checkPurchased(sku.sku, new AddNameAction(this, groupSelections, sku),
                    new AddNameActionAlt(this, childSelections, sku));
        }
        songDrawer.populate(view.getContext(), groupSelections, childSelections);
    }


    /**
     * Starts the audio engine and updates the interface.
     */
    public final void startPlayback() {
        log.info("onStartPlayback");
        Analytics.INSTANCE.performanceEvents.onPlayActivated();
        if (audioEngine == null) {
            log.warn("service is still null");
        } else {
            // After a reset or onResume, the next start requests a rewind. Otherwise no rewind is
            // requested.
            if (pendingRestart) {
                audioEngine.rewind();
            }
            audioEngine.isPlaying();
            // The button shows pause while playing. stopPlayback switches it back to play.
            playPauseButton.setImageResource(R.drawable.pause);
            // Each start picks a new random lazer algorithm. stopPlayback switches to GENTLE_WAVE
            // instead.
            lazerController.pickRandomAlgorithm();
            audioEngine.startPlayback();
        }
    }

    /**
     * Stops the audio engine and resets the interface.
     */
    public final void stopPlayback() {
        log.info("onStopPlayback");
        // The null checks let this run before the views or the controller exist, or after
        // onDestroyView has cleared them.
        if (playPauseButton != null) {
            playPauseButton.setImageResource(R.drawable.play);
        }
        if (lazerController != null) {
            lazerController.setAlgorithm(AlgorithmType.GENTLE_WAVE);
        }
        if (audioEngine == null) {
            // Falls back to the service's static instance when the bind has not yet reported, or
            // after onDestroy has cleared the field. If neither is available, only the UI is
            // reset.
            audioEngine = AudioService.getInstance();
            if (audioEngine == null) {
                log.warn("Whoa, null serice problems");
                return;
            }
        }
        audioEngine.stopPlayback();
    }

    final void showTempoSettings() {
        log.info("onShowTempoSettings");
        tempoSettingsDialog.show(audioEngine);
    }

    /**
     * Loads a beat only when its group is in the model. Any other group triggers a random pick
     * instead. reset true restarts playback after a load that succeeds. In every case the drawer
     * closes with a PlaybackDrawerListener attached, or just refreshes its expansion if it was
     * already closed.
     */
    final void onBeatSelected(final Identifier group, final Identifier child, final boolean reset) {
        Analytics.INSTANCE.performanceEvents.onBeatDrawerClicked();
        if (beatDrawer.model.containsGroup(group)) {
            log.debug("selected: " + child);
            try {
                // The drawer selection and label change only if loadBeat does not throw.
                audioEngine.loadBeat(child);
                beatDrawer.setSelectedChild(group, child);
                beatDrawerButton.setText(ContentManager.instance.getLocalizedItemName(child));
                if (reset) {
                    resetPlayback(audioEngine.isReady());
                }
            } catch (Exception e) {
                log.info("Exception. Fuck you!", e);
            } finally {
                if (drawerLayout.isDrawerOpen(beatDrawer)) {
                    // Installed before closeDrawer so it is in place for this drawer's close
                    // callbacks. It replaces any drawer listener set earlier.
                    drawerLayout.setDrawerListener(new PlaybackDrawerListener(this));
                    drawerLayout.closeDrawer(beatDrawer);
                } else {
                    beatDrawer.updateExpansion();
                }
            }
        } else {
            log.debug("non expandable beat clicked, randomizing. " + group);
            randomizeBeat(true);
        }
    }

    /**
     * Follows the same flow as onBeatSelected, with two differences: every score load that
     * succeeds resets playback, since there is no reset flag, and closing the drawer attaches a
     * ScoreDrawerListener.
     */
    final void onScoreSelected(final Identifier group, final Identifier child) {
        Analytics.INSTANCE.performanceEvents.onScoreDrawerClicked();
        if (songDrawer.model.containsGroup(group)) {
            log.debug("selected: " + child);
            try {
                audioEngine.loadScore(child);
                songDrawer.setSelectedChild(group, child);
                scoreDrawerButton.setText(ContentManager.instance.getLocalizedItemName(child));
                resetPlayback(audioEngine.isReady());
            } catch (Exception e) {
                log.info("Exception. Fuck you!", e);
            } finally {
                if (drawerLayout.isDrawerOpen(songDrawer)) {
                    drawerLayout.setDrawerListener(new ScoreDrawerListener(this));
                    drawerLayout.closeDrawer(songDrawer);
                } else {
                    songDrawer.updateExpansion();
                }
            }
        } else {
            log.debug("non expandable score clicked, randomizing. " + group);
            randomizeScore();
        }
    }

    /**
     * Stops playback first, then asks the engine to end capture. A true result opens a
     * non-cancelable dialog, prefilled with the engine's name, where the user must choose save or
     * dismiss.
     */
    final void stopRecording() {
        log.info("onStopRecordingOutput");
        Analytics.INSTANCE.performanceEvents.onRecordDuration();
        stopPlayback();
        // When stopCapture returns false there is no save prompt, only a toast.
        if (!audioEngine.stopCapture()) {
            ToastUtil.showToast(getActivity(), getActivity().getString(R.string.not_enough_audio_recorded));
        } else {
            // ask to save
            final EditText input = new EditText(getActivity());
            input.setInputType(InputType.TYPE_CLASS_TEXT);
            input.setText(audioEngine.getName());
            // With the whole name selected, typing replaces the suggested name.
            input.selectAll();
            new AlertDialog.Builder(getActivity())
                    .setView(input)
                    .setTitle(R.string.recording_complete)
                    .setCancelable(false)
                    .setPositiveButton(R.string.save, new SaveTrackListener(this, input))
                    .setNegativeButton(R.string.dismiss, new CancelSaveListener(this))
                    .create()
                    .show();
            // show() does not block, so playback is reset and left paused while the dialog is
            // still on screen.
            resetPlayback(false);
        }
    }

    /**
     * Each apply and clear pair below fires one analytics event and changes one button tint. None
     * of them touch the engine, so callers toggle engine state themselves.
     */
    final void applyKickMute() {
        Analytics.INSTANCE.performanceEvents.onKickMuteActivated();
        tintMuted(kickMuteButton);
    }

    final void clearKickMute() {
        Analytics.INSTANCE.performanceEvents.onKickMuteDuration();
        clearTint(kickMuteButton);
    }

    final void applyHatMute() {
        Analytics.INSTANCE.performanceEvents.onHighHatMuteActivated();
        tintMuted(hatMuteButton);
    }

    final void clearHatMute() {
        Analytics.INSTANCE.performanceEvents.onHighHatMuteDuration();
        clearTint(hatMuteButton);
    }

    final void applySnareMute() {
        Analytics.INSTANCE.performanceEvents.onSnareMuteActivated();
        tintMuted(snareMuteButton);
    }

    final void clearSnareMute() {
        Analytics.INSTANCE.performanceEvents.onSnareMuteDuration();
        clearTint(snareMuteButton);
    }

    final void applyBassMute() {
        Analytics.INSTANCE.performanceEvents.onBassMuteActivated();
        tintMuted(bassMuteButton);
    }

    final void clearBassMute() {
        Analytics.INSTANCE.performanceEvents.onBassMuteDuration();
        clearTint(bassMuteButton);
    }

    /**
     * Beat repeat and the filter effect use tintActive, so these calls need their button views to
     * exist.
     */
    final void applyBeatRepeat() {
        Analytics.INSTANCE.performanceEvents.onBeatRepeatActivated();
        tintActive(beatRepeatButton);
    }

    final void clearBeatRepeat() {
        Analytics.INSTANCE.performanceEvents.onBeatRepeatDuration();
        clearTint(beatRepeatButton);
    }

    final void applyFilterFx() {
        Analytics.INSTANCE.performanceEvents.onPoofActivated();
        tintActive(filterFxButton);
    }

    final void clearFilterFx() {
        Analytics.INSTANCE.performanceEvents.onPoofDuration();
        clearTint(filterFxButton);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Binding starts before any view exists, so onServiceConnected may arrive before or after
        // onCreateView. It therefore checks the drawers for null, and the mute tints skip null
        // buttons.
        serviceBinder = new ServiceConnector(this, AudioService.class);
        serviceBinder.bind();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        log.info("PerformanceFragment.onCreateView()");

        final View view = inflater.inflate(R.layout.fragment_performance, container, false);

        screenHeight = getResources().getDisplayMetrics().heightPixels;

        final FingerFuncBinder binder = new FingerFuncBinder(view);

        drawerLayout = (DrawerLayout) view.findViewById(R.id.drawer);
        // Locked closed, so the drawers cannot be opened by a swipe from the screen edge.
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        drawerLayout.setOnTouchListener(new DrawerTouchListener(this));

        beatDrawer = (DrawerView) view.findViewById(R.id.beat_drawer_list);
        beatDrawer.setOnTouchListener(new BeatDrawerTouchListener(this));
        beatDrawer.initialize("autoFugue-beatGenre", ContentManager.instance.getDefaultGenreId(), ContentManager.instance.getDefaultBeatId());
        beatDrawer.setOnGroupClickListener(new BeatGroupClickListener(this));
        beatDrawer.setOnChildClickListener(new BeatChildClickListener(this));
        // Purchase state is read here, at view creation, so the drawers reflect it as of this
        // moment.
        populateBeatDrawer(view);

        songDrawer = (DrawerView) view.findViewById(R.id.song_drawer_list);
        songDrawer.initialize("autoFugue-composer", ContentManager.instance.getDefaultComposerId(), ContentManager.instance.getDefaultScoreId());
        songDrawer.setOnGroupClickListener(new ScoreGroupClickListener(this));
        songDrawer.setOnChildClickListener(new ScoreChildClickListener(this));
        songDrawer.setOnTouchListener(new ScoreSwipeListener(this));
        populateSongDrawer(view);

        // FingerFuncBinder attaches each click handler to the view with the given id and returns
        // that view. The view is kept for tints and label updates.
        tempoSettingsButton = (ImageView) binder.bind(R.id.tempo_settings_button, new TempoSettingsListener(this));
        beatDrawerButton = (Button) binder.bind(R.id.beat_drawer_button, new OpenBeatDrawerListener(this));
        scoreDrawerButton = (Button) binder.bind(R.id.score_drawer_button, new OpenScoreDrawerListener(this));
        // The randomize button is bound, but its view is not kept.
        binder.bind(R.id.randomize_all, new RandomizeAllListener(this));
        playPauseButton = (ImageView) binder.bind(R.id.generating_b, new PlayPauseListener(this));

        kickMuteButton = (ImageView) binder.bind(R.id.kick_mute, new KickMuteListener(this));
        hatMuteButton = (ImageView) binder.bind(R.id.hat_mute, new HatMuteListener(this));
        snareMuteButton = (ImageView) binder.bind(R.id.snare_mute, new SnareMuteListener(this));
        bassMuteButton = (ImageView) binder.bind(R.id.bass_mute, new BassMuteListener(this));

        saveButton = (ImageView) binder.bind(R.id.save_output, new SaveOutputListener(this));
        // SaveButtonTouchListener only darkens the button and returns false, so the touch still
        // goes on to the normal click handling.
        saveButton.setOnTouchListener(new SaveButtonTouchListener(this));

        filterFxButton = (ImageView) binder.bind(R.id.filter_fx_button, new FilterFxListener(this));
        beatRepeatButton = (ImageView) binder.bind(R.id.fetish_beat_repeat, new BeatRepeatListener(this));

        resetButton = (ImageView) binder.bind(R.id.reset, new ResetListener(this));
        resetButton.setOnTouchListener(new ResetTouchListener(this));

        voiceScrubberBar = (OMGSeekBar) view.findViewById(R.id.voice_scrubber_bar);
        voiceScrubberBar.getProgressDrawable().setColorFilter(getResources().getColor(R.color.seekbar_progress), PorterDuff.Mode.SRC_ATOP);
        voiceScrubberBar.setOnSeekBarChangeListener(new ScrubberChangeListener(this));
        voiceScrubberBar.setOnTouchListener(new ScrubberTouchListener(this));
        // Progress runs from 0 to 100 and starts at 0.
        voiceScrubberBar.setMax(100);
        voiceScrubberBar.setProgress(0);

        tempoSettingsDialog = new TempoSettingsDialog(getActivity());

        purchaseReceiver = new PurchaseReceiver(this, view);
        // Registered with the app-local broadcast manager under an action built from
        // BillingManager's byte constant. onDestroyView unregisters it.
        LocalBroadcastManager.getInstance(getActivity())
                .registerReceiver(purchaseReceiver, new IntentFilter(new String(BytePermutation.permute(BillingManager.INTENT_ACTION_BYTES))));

        // The lazer controller needs the root view's width, which is only known after layout, so
        // its setup waits for the first global layout pass.
        view.getViewTreeObserver().addOnGlobalLayoutListener(new LazerSetupListener(this, view));

        // Created last. It is only registered with the engine later, in onStart or on service
        // connect.
        audioListener = new PlaybackCallbacks(this);

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // audioEngine is null when the fragment goes before the service connects. The reference is
        // dropped before unbinding so no later call reaches the engine.
        if (audioEngine != null) {
            audioEngine.stopCapture();
            audioEngine.stopPlayback();
        }
        audioEngine = null;

        // Ends the service connection that was opened in onCreate.
        serviceBinder.unbind();
    }

    @Override
    public void onDestroyView() {
        // cleanup
        super.onDestroyView();
        // Ends the endless animation started after the first layout, if that layout came.
        if (lazerAnimator != null) {
            lazerAnimator.cancel();
        }

        // unregister
        if (audioEngine != null) {
            // These removals pair with the listener registration from onStart or
            // onServiceConnected and the receiver registration from onCreateView.
            audioEngine.removeListener(audioListener);
        }
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(purchaseReceiver);

        audioListener = null;

        // From here on, handlers that dereference these fields need a new onCreateView first. The
        // tint helpers and stopPlayback skip null views.
        playPauseButton = null;
        saveButton = null;
        resetButton = null;
        kickMuteButton = null;
        hatMuteButton = null;
        snareMuteButton = null;
        bassMuteButton = null;
        beatRepeatButton = null;
        filterFxButton = null;
        extraImage = null;
        drawerLayout = null;
        scoreDrawerButton = null;
        beatDrawerButton = null;
        songDrawer = null;
        beatDrawer = null;
        tempoSettingsButton = null;
        voiceScrubberBar = null;
        tempoSettingsDialog = null;
        // The next onCreateView's first layout pass builds a new controller.
        lazerController = null;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // Every menu item is reported as handled, with no action taken.
        log.info("settings selected");
        return true;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        // update the current track labels
        beatDrawerButton.setText(ContentManager.instance.getLocalizedItemName(beatDrawer.getSelectedChild()));
        scoreDrawerButton.setText(ContentManager.instance.getLocalizedItemName(songDrawer.getSelectedChild()));

        // A resumed screen rewinds on its next start.
        pendingRestart = true;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Pairs with the removal in onStop. If the engine has not connected yet, this does nothing
        // and onServiceConnected registers the listener later.
        registerAudioListeners();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Leaving the screen stops playback, but the engine stays bound until onDestroy.
        stopPlayback();

        // unregister
        if (audioEngine != null) {
            audioEngine.removeListener(audioListener);
        }
    }
}
