/*
 * Persists one drawer's selected group and song as strings in a private SharedPreferences file
 * named by the given key. Reading falls back to the default identifiers when nothing is stored. It
 * returns null when a stored string does not parse into an Identifier.
 */
package com.ellaro.autofugue.ui.drawers;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Pair;

import com.ellaro.autofugue.AutoFugueApplication;

import unnamed.Identifier;
import unnamed.Logger;

public class DrawerSelectionStore {
    private static final Logger LOG = Logger.getLogger(DrawerSelectionStore.class);

    private final SharedPreferences prefs;
    final Identifier defaultGroup;
    final Identifier defaultChild;

    DrawerSelectionStore(String sharedPrefKey, Identifier defaultGroup, Identifier defaultChild) {
        // Only these two preference file names are accepted, and any other key fails at
        // construction.
        if (!sharedPrefKey.equals("autoFugue-beatGenre") && !sharedPrefKey.equals("autoFugue-composer")) {
            throw new IllegalArgumentException("invalid sharedPrefKey: " + sharedPrefKey);
        }
        prefs = AutoFugueApplication.getAppContext().getSharedPreferences(sharedPrefKey, Context.MODE_PRIVATE);
        this.defaultGroup = defaultGroup;
        this.defaultChild = defaultChild;
    }

    final Pair loadSelection() {
        LOG.debug("loading selection from disk");
        // Values are written with toString in saveSelection and parsed back here with the
        // Identifier string constructor.
        final String groupString = prefs.getString("selectedGroup", defaultGroup.toString());
        final String childString = prefs.getString("selectedChild", defaultChild.toString());

        Pair result = null;
        try {
            result = new Pair<Identifier, Identifier>(new Identifier(groupString), new Identifier(childString));
        } catch (IllegalArgumentException e) {
            // error parsing strings
        }

        // Null signals a parse failure, and DrawerModel.loadSelection replaces it with a random
        // selection.
        return result;
    }

    final boolean saveSelection(Identifier g, Identifier c) {
        LOG.debug("persisting selection to disk: " + g + " " + c);
        SharedPreferences.Editor e = prefs.edit();
        e.putString("selectedGroup", g.toString());
        e.putString("selectedChild", c.toString());
        // commit writes synchronously and returns whether the write succeeded.
        return e.commit();
    }
}
