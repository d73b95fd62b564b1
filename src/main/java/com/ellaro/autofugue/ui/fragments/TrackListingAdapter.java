/*
 * Adapter behind the track list; it starts empty and refreshList fills it. getView binds each
 * track's composer image, name, duration, creation date and summary into a row, and sets the
 * toolbar's visibility from the fragment's selectedPosition on recycled rows only.
 */
package com.ellaro.autofugue.ui.fragments;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ellaro.autofugue.R;

import unnamed.ContentManager;
import unnamed.Track;

final class TrackListingAdapter extends ArrayAdapter {
    public TrackListingAdapter(TrackListingFragment fragment, Context context) {
        // No list is passed, so ArrayAdapter keeps its own, which refreshList empties and refills
        // with clear and addAll.
        super(context, R.layout.item_tracklisting, R.id.tracklisting_row);
        outer = fragment;
    }

    @Override
    public final View getView(int position, View view, ViewGroup parent) {
        TrackListingFragment.logger.debug("getView(), position=" + position + " convert view == null " + (view == null));
        // Items are cast to Track, so anything else added to this adapter throws here.
        Track track = (Track)getItem(position);
        // Recycled rows show their toolbar only at outer.selectedPosition. Newly inflated rows keep
        // the layout default.
        if(view != null && outer.selectedPosition != position) {
            View v = view.findViewById(R.id.toolbar);
            TrackListingFragment.logger.debug("getView GONE position=" + position);
            v.setVisibility(View.GONE);
        } else if(view != null && outer.selectedPosition == position) {
            View v = view.findViewById(R.id.toolbar);
            TrackListingFragment.logger.debug("getView VISIBLE position=" + position);
            v.setVisibility(View.VISIBLE);
        }
        // The row image is looked up through the composer's imageId. getImage must return an
        // Integer resource id, or the cast throws.
        if(view == null)
            view = LayoutInflater.from(getContext()).inflate(R.layout.item_tracklisting, parent, false);
        ((ImageView)view.findViewById(R.id.tracklisting_row_image)).setImageResource((Integer)ContentManager.instance.getImage(ContentManager.instance.getComposerById(track.getComposer()).imageId));
        ((TextView)view.findViewById(R.id.tracklisting_row_title)).setText(track.getName());
        ((TextView)view.findViewById(R.id.tracklisting_row_duration)).setText(track.formatDuration());
        ((TextView)view.findViewById(R.id.tracklisting_row_datecreated)).setText(track.formatCreated());
        ((TextView)view.findViewById(R.id.tracklisting_row_beatcomposer)).setText(track.getSummary());
        // On a freshly inflated row selectedPosition has no effect, so a clicked row's toolbar is
        // shown by onListItemClick itself.
        return view;
    }

    final TrackListingFragment outer;
}
