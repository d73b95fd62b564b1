/*
 * Lists SoundCloud tracks and plays one at a time inside its row. onCreateView passes an empty
 * list to SoundCloudManager and shows a spinner while tracks load. A row click reveals that row's
 * player area, binds the track and seek bar to the PlaybackSeekController, and hides the player of
 * the row played before. The controller is stopped on pause and released on stop.
 * TabPageChangeListener also calls onPause when the user leaves this tab.
 */
package com.ellaro.autofugue.ui.fragments;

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

import java.util.ArrayList;
import java.util.List;

import unnamed.Logger;
import unnamed.SoundCloudManager;
import unnamed.SoundCloudTrack;

public class SoundCloudGalleryFragment extends LoggingListFragment {
    static final Logger LOG = Logger.getLogger(SoundCloudGalleryFragment.class);
	/**
	 * Created again with each view, and may be null if onPause or onStop runs before the first
	 * onCreateView, hence their null checks.
	 */
	PlaybackSeekController playbackController;
	ProgressBar spinner, playbackSpinner;
	/**
	 * Set to the clicked position; -1 means no row has been clicked yet.
	 */
	int selectedPosition = -1;
	SoundCloudGalleryAdapter adapter;

	/**
	 * The row whose player area is visible, or null; compared with the clicked row to decide
	 * whether to switch tracks.
	 */
	private View playingView = null;

    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        playbackController = new PlaybackSeekController();
		View v = inflater.inflate(R.layout.fragment_soundcloud_gallery, container, false);
		this.spinner = (ProgressBar) v.findViewById(R.id.soundcloud_gallery_view_spinner);
		LOG.info("loadListAdapter");
		this.spinner.setVisibility(View.VISIBLE);
		// The same list instance is given to both the adapter and loadTracks.
		List data = new ArrayList();
		this.adapter = new SoundCloudGalleryAdapter(this, getActivity(), data);
		SoundCloudManager.getInstance().loadTracks(data, new SoundCloudLoadCallback(this));
		setListAdapter(adapter);

		return v;
	}

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops view references so they are not held while the fragment outlives its view. The
        // playback controller is kept.
        adapter = null;
        spinner = null;
        playbackSpinner = null;
        playingView = null;
    }

	@Override
	public void onListItemClick(ListView listView, View itemView, int position, long rowId) {
		super.onListItemClick(listView, itemView, position, rowId);

        LOG.info("position " + position + ", rowid " + rowId + " View " + itemView.toString());
		selectedPosition = position;

        // Clicking the row already playing returns early so playback is not bound again. Clicking
        // another row hides the old row's player first.
        if (playingView != null && !itemView.equals(playingView)) {
            playingView.findViewById(R.id.soundcloud_playback).setVisibility(View.GONE);
        } else if (playingView != null && itemView.equals(playingView)) {
            LOG.info("early return");
            return;
        }
        SoundCloudTrack t = (SoundCloudTrack) adapter.getItem(position);

        final View playerView = itemView.findViewById(R.id.soundcloud_playback);
        playerView.setVisibility(View.VISIBLE);
        SeekBar seekBar = (SeekBar) itemView.findViewById(R.id.soundcloud_playbackseek);

        // SRC_ATOP tints the seek bar's track and thumb while keeping their alpha.
        seekBar.getProgressDrawable().setColorFilter(getResources().getColor(R.color.seekbar_progress), PorterDuff.Mode.SRC_ATOP);
        seekBar.getThumb().setColorFilter(getResources().getColor(R.color.seekbar_thumb), PorterDuff.Mode.SRC_ATOP);

        // The factory receives this row's player area.
        playbackController.bind(t, seekBar, new SoundCloudPlayerFactory(playerView));

        // A clickable row with its own listener takes its clicks away from onListItemClick until
        // it is made non-clickable again.
        itemView.setClickable(true);
        itemView.setOnClickListener(new SoundCloudItemReselectListener(this));

        Button share = (Button) itemView.findViewById(R.id.soundcloud_share_item);
        share.setOnClickListener(new SoundCloudShareListener(this));
        if (playingView != null) {
            LOG.info("setClickableFalse");
            // Making the previous row non-clickable returns its clicks to onListItemClick.
            playingView.setClickable(false);
        }

        playingView = itemView;
	}

    @Override
    public void onPause() {
        super.onPause();
        if (playbackController != null) {
            // Stops playback whenever the fragment pauses, including when another tab is selected.
            playbackController.stop();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Release runs after the pause-time stop.
        if (playbackController != null) playbackController.release();
    }
}
