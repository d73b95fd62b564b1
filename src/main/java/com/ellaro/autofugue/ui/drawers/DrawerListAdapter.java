/*
 * Binds a DrawerModel's localized group and song names into a two-level expandable list, using the
 * map key "KEY" at both levels. On top of the stock binding, it gives the selected song row a
 * black background. It also picks each group's indicator icon from whether the model holds songs
 * for that group and whether the group is expanded.
 */
package com.ellaro.autofugue.ui.drawers;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SimpleExpandableListAdapter;

import com.ellaro.autofugue.R;

import java.util.List;

final class DrawerListAdapter extends SimpleExpandableListAdapter {
    final DrawerModel model;

    DrawerListAdapter(DrawerModel model, Context context, List groups, List items) {
        // Groups and children are lists of maps, and the "KEY" value of each map is copied into
        // the name text view of the matching row layout.
        super(context, groups, R.layout.drawer_group_row, new String[] { "KEY" }, new int[] { R.id.drawer_group_name }, items, R.layout.fancy_simple_expandable_list_view, new String[] { "KEY" }, new int[] { R.id.fancy_item_name });
        this.model = model;
	}

    @Override
	public final View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		DrawerView.LOG.debug("getChildView: g=" + groupPosition + " c=" + childPosition);
		View v = super.getChildView(groupPosition, childPosition, isLastChild, convertView, parent);
		// Group and child must both equal the model's selection, so the same song listed under
		// another group is not highlighted. Rows are recycled through convertView, so the else
		// branch has to reset the background.
		if (model.selectedGroup.equals(model.groups[groupPosition]) && model.selectedChild.equals(model.children[groupPosition][childPosition])) {
			v.setBackgroundColor(Color.BLACK);
		} else {
            v.setBackgroundColor(Color.TRANSPARENT);
        }
        return v;
	}

    @Override
    public final View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        DrawerView.LOG.debug("getGroupView: g=" + groupPosition);
        View v = super.getGroupView(groupPosition, isExpanded, convertView, parent);
        // The group row layout must contain the indicator image, because the result is used
        // without a null check.
        ImageView image = (ImageView) v.findViewById(R.id.drawer_group_indicator);
        // groups without children of their own are shown as purchasable
        if (!model.containsGroup(model.groups[groupPosition])) {
            image.setImageResource(R.drawable.sparkly_dollar);
        } else {
            // Groups with songs show a collapse icon while open and an expand icon while closed.
            if (isExpanded) image.setImageResource(R.drawable.ic_action_collapse);
            else image.setImageResource(R.drawable.ic_action_expand);
        }
        return v;
    }
}
