/*
 * An expandable list used as a single-choice drawer whose data and selection live in a
 * DrawerModel. initialize must run exactly once before populate or any selection call, since it
 * creates the model and loads the saved selection. populate then loads the groups, attaches the
 * adapter on the first call, and expands only the selected group.
 */
package com.ellaro.autofugue.ui.drawers;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ExpandableListView;
import android.widget.ListView;

import java.util.List;

import unnamed.Identifier;
import unnamed.Logger;

public class DrawerView extends ExpandableListView {
    static final Logger LOG = Logger.getLogger(DrawerView.class);

    public DrawerModel model;

    public final Identifier getSelectedChild() {
        return model.getSelectedChild();
    }

    public DrawerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Each constructor sets single choice mode, since the layout inflater may call any of
        // them.
        setChoiceMode(ListView.CHOICE_MODE_SINGLE);
    }

    public DrawerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setChoiceMode(ListView.CHOICE_MODE_SINGLE);
    }

    public DrawerView(Context context) {
        super(context);
        setChoiceMode(ListView.CHOICE_MODE_SINGLE);
    }

    public final void populate(Context context, List groups, List additionalGroups) {
        // load returns true only when it built a new adapter, which happens on the first call.
        if (model.load(context, groups, additionalGroups)) {
            setAdapter(model.adapter);
        }
        updateExpansion();
    }

    public final void initialize(String sharedPrefKey, Identifier defaultGroup, Identifier defaultChild) {
        if (model != null) {
            throw new IllegalStateException("Already initialized!");
        }
        model = new DrawerModel(sharedPrefKey, defaultGroup, defaultChild);
        model.loadSelection();
    }

    // Expands only the group holding the current selection.
    public final void updateExpansion() {
        // If the selected group is not found, the model reports index 0 and the first group is
        // expanded.
        int selected = model.indexOfSelectedGroup();
        for (int i = 0; i < model.getGroupCount(); ++i) {
            if (i == selected) expandGroup(i);
            else collapseGroup(i);
        }
    }

    public void setSelectedChild(Identifier group, Identifier child) {
        // Saving also redraws the rows through the model's adapter, but expansion is left
        // unchanged here.
        model.saveSelection(group, child);
    }
}
