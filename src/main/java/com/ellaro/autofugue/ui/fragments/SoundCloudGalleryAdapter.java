/*
 * Adapter for the SoundCloud gallery list, bound to the fragment and to the list passed in.
 * getView fills each row with artwork, title, duration and description, shows the playback panel
 * only on the fragment's selectedPosition and tints only the row equal to selectedItem. Both
 * markers are read when a row is bound, so rows change only once they are redrawn.
 */
package com.ellaro.autofugue.ui.fragments;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ellaro.autofugue.R;

import java.util.List;
import java.util.Locale;

import unnamed.SoundCloudTrack;

final class SoundCloudGalleryAdapter extends ArrayAdapter {

    public SoundCloudGalleryAdapter(SoundCloudGalleryFragment fragment, Context context, List list) {
        // The same list goes to ArrayAdapter and into items, so getItem and getCount see the same
        // entries.
        super(context, R.layout.item_soundcloud_gallery, R.id.soundcloud_gallery_row, list);
        outer = fragment;
        items = list;
    }

    @Override
    public final int getCount() {
        return items.size();
    }

    @Override
    public final View getView(int position, View view, ViewGroup parent) {
        SoundCloudTrack sct = (SoundCloudTrack) getItem(position);
        if(view == null)
            view = LayoutInflater.from(getContext()).inflate(R.layout.item_soundcloud_gallery, parent, false);
        // The playback panel is visible just at outer.selectedPosition, on recycled and freshly
        // inflated rows alike.
        if(outer.selectedPosition != position) {
            View v = view.findViewById(R.id.soundcloud_playback);
            SoundCloudGalleryFragment.LOG.debug("getView GONE position=" + position);
            v.setVisibility(View.GONE);
        } else {
            View v = view.findViewById(R.id.soundcloud_playback);
            SoundCloudGalleryFragment.LOG.debug("getView VISIBLE position=" + position);
            v.setVisibility(View.VISIBLE);
        }
        ((ImageView)view.findViewById(R.id.soundcloud_gallery_row_artwork)).setImageDrawable(sct.getArtwork());
        ((TextView)view.findViewById(R.id.soundcloud_gallery_row_title)).setText(sct.title);
        ((TextView)view.findViewById(R.id.soundcloud_gallery_row_duration)).setText(String.format(Locale.getDefault(), "%02d:%02d",
                (sct.duration / 1000L) / 60L, (sct.duration / 1000L) % 60L));
        ((TextView)view.findViewById(R.id.soundcloud_gallery_row_description)).setText(sct.description);
        // Highlights only the row equal to selectedItem. With selectedItem null no row matches,
        // and every row is transparent.
        if(sct.equals(selectedItem))
            view.setBackgroundColor(view.getResources().getColor(R.color.background_color));
         else
            view.setBackgroundColor(Color.TRANSPARENT);
        // The duration fields above take duration as milliseconds: 125000 gives 125 s, shown as
        // 02:05, and 3610000 shows 60:10 since minutes never wrap into hours.
        return view;
    }

    /**
     * The backing list; getCount returns its size rather than ArrayAdapter's own count.
     */
    final List items;
    SoundCloudTrack selectedItem;
    final SoundCloudGalleryFragment outer;
}
