/*
 * Lists saved tracks and manages the one selected. onViewCreated creates the playback controller
 * and adapter and loads tracks from the repository. A row click opens its toolbar, binds its seek
 * bar to the controller, starts an MP3 conversion if needed and wires the reselect, delete and
 * share handlers. Delete and share act on the controller's bound source, and selectedPosition and
 * lastClickedRow mark the open row.
 */
package com.ellaro.autofugue.ui.fragments;

import android.app.AlertDialog;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SeekBar;

import com.ellaro.autofugue.R;
import com.ellaro.autofugue.util.PlaybackSeekController;
import com.ellaro.autofugue.util.UiThread;

import unnamed.Analytics;
import unnamed.AudioFormat;
import unnamed.DefaultPlayerFactory;
import unnamed.Logger;
import unnamed.Recorder;
import unnamed.Track;
import unnamed.TrackRepository;
import unnamed.TrackSource;

public class TrackListingFragment extends LoggingListFragment {

    /**
     * Starts with no row selected; -1 matches no adapter position.
     */
    public TrackListingFragment() {
        lastClickedRow = null;
        selectedPosition = -1;
    }

    /**
     * Reloads every track from the repository and resets selectedPosition to -1, leaving the
     * controller binding and lastClickedRow as they are; it does nothing while the adapter is
     * null, before onViewCreated and after onDestroyView.
     */
    private void refreshList() {
        logger.debug("refreshListAdapter");
        if(listAdapter == null) {
            logger.warn("null listAdapter");
            return;
        } else {
            selectedPosition = -1;
            listAdapter.clear();
            listAdapter.addAll(TrackRepository.INSTANCE.getAllTracks());
            logger.debug("num tracks is " + listAdapter.getCount());
            return;
        }
    }

    public final void refreshAndSelectFirst() {
        Analytics.INSTANCE.trackDetailsEvents.screenShown();
        refreshList();
        // Like refreshList, this skips the adapter while the view is destroyed.
        if(listAdapter != null)
            listAdapter.notifyDataSetChanged();
        // The task runs after this returns; if row 0 does not exist by then, it only logs.
        UiThread.postDelayed(500L, new SelectFirstTrackTask(this));
    }

    final void clearConverting() {
        converting = false;
    }

    /**
     * Deletes whatever the controller is bound to, stopping playback first; a source that is not a
     * Track skips deletion, but the list still reloads.
     */
    final void deleteSelectedTrack() {
        Analytics.INSTANCE.trackDetailsEvents.onTrackDeleted();
        playbackController.stop();
        TrackSource trackSource = playbackController.getSource();
        if(trackSource instanceof Track)
            TrackRepository.INSTANCE.deleteTrack((Track)trackSource);
        refreshList();
    }

    /**
     * Not cancelable, so the dialog closes only through Delete or Cancel.
     */
    protected final AlertDialog createDeleteDialog() {
        return (new AlertDialog.Builder(getActivity())).setTitle(R.string.confirm_track_deletion).setCancelable(false).setPositiveButton(R.string.delete, new DeleteConfirmListener(this)).setNegativeButton(R.string.cancel, new DeleteCancelListener(this)).create();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        logger.debug("onCreateView()");
        return inflater.inflate(R.layout.fragment_tracklisting, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // With the adapter gone, refreshList does nothing until onViewCreated builds a new one.
        listAdapter = null;
        lastClickedRow = null;
    }

    @Override
    public void onListItemClick(ListView listView, View view, int position, long rowId) {
        super.onListItemClick(listView, view, position, rowId);
        logger.debug("onListItemClick(): position " + position + ", rowid " + rowId + " View " + (view == null ? "(null)" : view.toString()));
        selectedPosition = position;
        Analytics.INSTANCE.trackListingEvents.onTrackClicked();
        // A different row collapses the previous row's toolbar and makes it non-clickable so the
        // list handles its taps again; the same row returns early, after selectedPosition is
        // already set.
        if(lastClickedRow != null && !view.equals(lastClickedRow)) {
            lastClickedRow.findViewById(R.id.toolbar).setVisibility(View.GONE);
            lastClickedRow.setClickable(false);
        } else if(lastClickedRow != null && view.equals(lastClickedRow)) {
            logger.debug("Selected item clicked again");
            return;
        }
        Track track = (Track)listAdapter.getItem(position);
        View toolbar = view.findViewById(R.id.toolbar);
        toolbar.setVisibility(View.VISIBLE);
        SeekBar seekbar = (SeekBar)view.findViewById(R.id.trackdetails_playbackseek);
        seekbar.getProgressDrawable().setColorFilter(getResources().getColor(R.color.seekbar_progress), PorterDuff.Mode.SRC_ATOP);
        seekbar.getThumb().setColorFilter(getResources().getColor(R.color.seekbar_thumb), PorterDuff.Mode.SRC_ATOP);
        // Bound to this track and paused at once; playback then comes from the reselect handler's
        // togglePlayback.
        playbackController.bind(track, seekbar, new DefaultPlayerFactory());
        playbackController.pause();
        ProgressBar spinner = (ProgressBar)toolbar.findViewById(R.id.tracklisting_item_progress);
        Button shareButton = (Button)toolbar.findViewById(R.id.share_item);
        // An MP3 track can be shared at once; otherwise the spinner stays until
        // Mp3ConversionCallback swaps it for the share button.
        if(track.getEncodingFormat() == AudioFormat.MP3) {
            logger.debug("already converted to mp3");
            spinner.setVisibility(View.GONE);
            shareButton.setVisibility(View.VISIBLE);
        } else {
            logger.debug("starting mp3 conversion");
            converting = true;
            Recorder.INSTANCE.convertTo(track.getDisplayName(), Recorder.INSTANCE.fileFor(track), AudioFormat.MP3, new Mp3ConversionCallback(this, track, spinner, shareButton));
        }
        // Further taps on this row now go to RowReselectListener instead of onListItemClick.
        view.setClickable(true);
        view.setOnClickListener(new RowReselectListener(this));
        ((Button)view.findViewById(R.id.delete_item)).setOnClickListener(new DeleteButtonListener(this));
        ((Button)view.findViewById(R.id.share_item)).setOnClickListener(new ShareTrackListener(this));
        lastClickedRow = view;
        logger.debug("onListItemClick END. lastClicked is null == " + (lastClickedRow == null));
    }

    @Override
    public void onPause() {
        super.onPause();
        if(playbackController != null)
            playbackController.stop();
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshList();
        View firstView = getListView().getChildAt(0);
        logger.debug("firstView is not null == " + (firstView != null));
    }

    @Override
    public void onStop() {
        super.onStop();
        if(playbackController != null)
            playbackController.release();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        logger.debug("onViewCreated()");
        playbackController = new PlaybackSeekController();
        View empty = view.findViewById(android.R.id.empty);
        getListView().setEmptyView(empty);
        listAdapter = new TrackListingAdapter(this, getActivity());
        setListAdapter(listAdapter);
        refreshList();
        View firstView = getListView().getChildAt(0);
        logger.debug("firstView is not null == " + (firstView != null));
    }

    static final Logger logger = Logger.forClass(TrackListingFragment.class);
    private TrackListingAdapter listAdapter;
    PlaybackSeekController playbackController;
    /**
     * Set when a conversion starts and cleared by Mp3ConversionCallback only after the track is
     * persisted.
     */
    private boolean converting;
    private View lastClickedRow;
    /**
     * Position whose toolbar the adapter shows on recycled rows; -1 for none.
     */
    int selectedPosition;

}
