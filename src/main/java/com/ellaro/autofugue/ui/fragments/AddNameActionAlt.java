package com.ellaro.autofugue.ui.fragments;

import java.util.List;

import unnamed.Callback;
import unnamed.Sku;

final class AddNameActionAlt implements Callback {
    final PerformanceFragment owner;
    private final List items;
    private final Sku track;

    AddNameActionAlt(PerformanceFragment owner, List items, Sku track) {
        this.owner = owner;
        this.items = items;
        this.track = track;
    }

    @Override
    public final void call() {
        // Appends the composer id on every call. Duplicates are not filtered, and owner is unused.
        items.add(track.composerId);
    }
}
