package com.ellaro.autofugue.ui.fragments;

import com.ellaro.autofugue.R;
import com.ellaro.autofugue.util.ValueCallback;

import unnamed.ToastUtil;

final class SoundCloudLoadCallback implements ValueCallback {
    SoundCloudLoadCallback(SoundCloudGalleryFragment fragment) {
        outer = fragment;
    }

    @Override
    public final void accept(Object obj) {
        // The value must be a non-null Boolean; null fails on unboxing and any other type fails
        // the cast.
        boolean flag = ((Boolean) obj).booleanValue();
        // With a null spinner the result is ignored entirely: no toast and no list refresh.
        if(outer.spinner != null) {
            // 4 is View.INVISIBLE: hidden but still taking layout space.
            outer.spinner.setVisibility(4);
            if(!flag) {
                if(outer.getActivity() != null)
                    ToastUtil.showToast(outer.getActivity(), outer.getActivity().getResources().getString(R.string.could_not_connect_to_soundcloud));
            } else {
                outer.adapter.notifyDataSetChanged();
            }
        }
    }

    final SoundCloudGalleryFragment outer;
}
