package com.ellaro.autofugue.ui.activities;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ellaro.autofugue.R;

import unnamed.ContentManager;

public final class StoreItemFragment extends Fragment {
    public static StoreItemFragment newInstance(String sku) {
        StoreItemFragment fragment = new StoreItemFragment();
        Bundle arguments = new Bundle();
        arguments.putString("item_sku", sku);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater,
                                   ViewGroup container,
                                   Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(R.layout.fragment_store_item, container, false);
        fragmentView.setAlpha(.5f);
        String sku = getArguments().getString("item_sku");
        String title = ContentManager.instance.getLocalizedTitleForSku(sku);
        int imageResId = (Integer) ContentManager.instance.getImageForSku(sku);
        ((TextView) fragmentView.findViewById(R.id.item_label)).setText(title);
        ((ImageView) fragmentView.findViewById(R.id.item_image)).setImageResource(imageResId);
        View imageView = fragmentView.findViewById(R.id.item_image);
        imageView.setOnClickListener(new ItemClickListener(this, imageView));
        return fragmentView;
    }
}
