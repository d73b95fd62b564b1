/*
 * Handles the Boolean result of the gallery's SoundCloud load: it hides the spinner, then
 * refreshes the adapter on success or toasts a connection failure.
 */
package com.ellaro.autofugue.ui.fragments;

import android.view.View;

import com.ellaro.autofugue.R;
import com.ellaro.autofugue.util.ValueCallback;

import unnamed.ToastUtil;

final class SoundCloudLoadCallback implements ValueCallback {
    SoundCloudLoadCallback(SoundCloudGalleryFragment fragment) {
        outer = fragment;
    }

    @Override
    public final void accept(Object obj) {
        boolean loaded = (Boolean) obj;
        // With a null spinner the whole result is dropped; with no attached activity a failure
        // shows no toast.
        if(outer.spinner != null) {
            // Hidden but still taking layout space.
            outer.spinner.setVisibility(View.INVISIBLE);
            if(!loaded) {
                if(outer.getActivity() != null)
                    ToastUtil.showToast(outer.getActivity(), outer.getActivity().getResources().getString(R.string.could_not_connect_to_soundcloud));
            } else {
                outer.adapter.notifyDataSetChanged();
            }
        }
    }

    final SoundCloudGalleryFragment outer;
}
