/*
 * Holds the data behind one expandable drawer. It keeps an array of groups, where each regular
 * group gets its songs from ContentManager and additional groups follow with no children, together
 * with the current group and song selection. load rebuilds these arrays and the name maps the list
 * adapter reads, and creates the adapter on the first call. The selection is read from and written
 * through a DrawerSelectionStore. It falls back to a random pick when stored strings fail to
 * parse, and to the store's defaults when a reload no longer contains the selected group.
 */
package com.ellaro.autofugue.ui.drawers;

import android.content.Context;
import android.util.Pair;
import android.widget.SimpleExpandableListAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import unnamed.ContentManager;
import unnamed.Identifier;

public final class DrawerModel {
    /**
     * The adapter keeps this same list, so it is cleared and refilled in place rather than
     * replaced.
     */
    private final List groupData = new ArrayList();
    /**
     * One list of song name maps per regular group; additional groups get no entry.
     */
    private final List childData = new ArrayList();
    /**
     * Holds regular groups only, so containsGroup returning false marks an additional group.
     */
    private final Set groupSet = new HashSet();
    final Random random = new Random();

    /**
     * Regular groups come first, then the additional ones, so any index at or past children.length
     * belongs to an additional group.
     */
    Identifier[] groups;
    /**
     * Indexed by group position and sized only for the regular groups.
     */
    Identifier[][] children;
    Identifier selectedGroup;
    Identifier selectedChild;
    private final DrawerSelectionStore selectionStore;
    /**
     * Null until the first load, and saveSelection calls notifyDataSetChanged on it, so load has
     * to run before any selection is saved.
     */
    SimpleExpandableListAdapter adapter;

    DrawerModel(String prefKey, Identifier defaultGroup, Identifier defaultChild) {
        selectionStore = new DrawerSelectionStore(prefKey, defaultGroup, defaultChild);
    }

    /**
     * Fills child maps in the same order as children, so the adapter's child positions match the
     * indices used by getChild.
     */
    private void buildChildData() {
        childData.clear();
        for (Identifier[] ids : children) {
            List x = new ArrayList();
            childData.add(x);
            for (Identifier id : ids) {
                Map<String, String> d = new HashMap<String, String>();
                d.put("KEY", ContentManager.instance.getLocalizedItemName(id));
                x.add(d);
            }
        }
    }

    public final Identifier getGroup(int groupPosition) {
        return groups[groupPosition];
    }

    public final Identifier getChild(int groupPosition, int childPosition) {
        return children[groupPosition][childPosition];
    }

    /**
     * The store returns null only when the saved strings fail to parse, and a random choice among
     * the loaded groups replaces them.
     */
    final void loadSelection() {
        Pair p = selectionStore.loadSelection();
        if (p == null) p = pickRandomSelection();
        selectedGroup = (Identifier) p.first;
        selectedChild = (Identifier) p.second;
    }

    /**
     * The redraw lets DrawerListAdapter move the black highlight to the new selection.
     */
    final void saveSelection(Identifier g, Identifier c) {
        this.selectedGroup = g;
        this.selectedChild = c;
        selectionStore.saveSelection(g, c);
        adapter.notifyDataSetChanged();
    }

    /**
     * Returns true only when it created the adapter, telling the caller to attach it; later calls
     * refresh the existing adapter instead.
     */
    public final boolean load(Context context, List groups, List additionalGroups) {

        this.groups = new Identifier[groups.size() + additionalGroups.size()];
        this.children = new Identifier[groups.size()][];
        groupSet.clear();

        // Example: 3 regular and 2 additional groups give groups of length 5 and children of
        // length 3; indices 3 and 4 take additionalGroups entries 0 and 1.
        for (int i = 0; i < groups.size() + additionalGroups.size(); i++) {
            if (i < groups.size()) {
                Identifier group = (Identifier) groups.get(i);
                groupSet.add(group);
                this.groups[i] = group;
                List songs = ContentManager.instance.getGroupSongs(group);
                this.children[i] = new Identifier[songs.size()];
                for (int j = 0; j < songs.size(); j++) {
                    this.children[i][j] = (Identifier) songs.get(j);
                }
            } else {
                this.groups[i] = (Identifier) additionalGroups.get(i - groups.size());
            }
        }

        // ensure that the selection makes sense
        if (!groupSet.contains(selectedGroup)) {
            // Group and child are reset as a pair instead of keeping the old child under the
            // default group.
            selectedGroup = selectionStore.defaultGroup;
            selectedChild = selectionStore.defaultChild;
        }

        // change the layout contents of the views
        groupData.clear();
        // Names are built for every group, additional ones included, in array order to match the
        // adapter's group positions.
        for (Identifier groupId : this.groups) {
            Map<String, String> d = new HashMap<String, String>();
            d.put("KEY", ContentManager.instance.getLocalizedGroupName(groupId));
            groupData.add(d);
        }

        buildChildData();

        if (adapter != null) {
            adapter.notifyDataSetChanged();
            return false;
        } else {
            adapter = new DrawerListAdapter(this, context, groupData, childData);
            return true;
        }
    }

    public final boolean containsGroup(Identifier groupId) {
        return groupSet.contains(groupId);
    }

    public final Identifier getSelectedGroup() {
        return selectedGroup;
    }

    public final Identifier getSelectedChild() {
        return selectedChild;
    }

    /**
     * Shuffles the regular groups and takes the first, then picks a random song of that group.
     * nextInt throws if that group has no songs, and an empty groupSet makes get(0) throw.
     */
    public final Pair pickRandomSelection() {
        List<Identifier> shuffle = new ArrayList<Identifier>(groupSet);
        Collections.shuffle(shuffle, random);
        Identifier randomGroup = shuffle.get(0);
        for (int i = 0; i < groups.length; i++) {
            Identifier group = groups[i];
            if (randomGroup.equals(group)) {
                Identifier child = this.children[i][this.random.nextInt(this.children[i].length)];
                return new Pair(group, child);
            }
        }
        // Reached only if the shuffled group is absent from groups, which load fills alongside
        // groupSet.
        throw new RuntimeException("Failed to get random selection");
    }

    /**
     * Linear search by equals; returns 0 when the selected group is not found, so the first group
     * is treated as selected.
     */
    final int indexOfSelectedGroup() {
        for (int i = 0; i < groups.length; i++) {
            Identifier group = groups[i];
            if (selectedGroup.equals(group)) {
                return i;
            }
        }
        return 0;
    }

    final int getGroupCount() {
        return groups.length;
    }
}
