/*
 * Feeds an ExpandableListView from two parallel lists, where group i of groups owns the row list
 * children.get(i). Each group view is handed to one RSSCategoryAdapter built over the same groups
 * list. Each child view is drawn by an AllOptionAdapter made for that group's rows. The two lists
 * must therefore stay index-aligned.
 */
package knp.link.cover.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;

import java.util.ArrayList;

import knp.link.cover.R;

/**
 * The RSS catalog: category groups drawn by RSSCategoryAdapter, feed rows drawn by
 * AllOptionAdapter.
 */
public class RSSAdapter extends BaseExpandableListAdapter {

	private ArrayList<RSSGroupInput> groups;
	/**
	 * Indexed by group position; getChildrenCount, getChild and getChildView throw if a group has
	 * no entry here.
	 */
	private ArrayList<ArrayList<RSSInput>> children;
	private RSSCategoryAdapter groupAdapter;
	private Context mContext;
	private LayoutInflater inflater;

	public RSSAdapter(Context context, ArrayList<RSSGroupInput> groups,
			ArrayList<ArrayList<RSSInput>> children) {
		mContext = context;
		this.groups = groups;
		this.children = children;
		inflater = LayoutInflater.from(context);
		groupAdapter = new RSSCategoryAdapter(context, R.layout.model_rss_category, groups, inflater);
	}

	public int getGroupCount() {
		return groups.size();
	}

	public int getChildrenCount(int groupPosition) {
		return children.get(groupPosition).size();
	}

	public Object getGroup(int groupPosition) {
		return groups.get(groupPosition);
	}

	public Object getChild(int groupPosition, int childPosition) {
		return children.get(groupPosition).get(childPosition);
	}

	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	public long getChildId(int groupPosition, int childPosition) {
		// Ids are plain positions and hasStableIds is false, so an id is unique only within one
		// group and shifts when rows are added or removed.
		return childPosition;
	}

	public boolean hasStableIds() {
		return false;
	}

	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		return groupAdapter.getView(groupPosition, convertView, parent);
	}

	public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
			View convertView, ViewGroup parent) {
		// A fresh AllOptionAdapter over the current group's rows is built on every call and draws
		// only row childPosition, reusing convertView as that adapter allows.
		return new AllOptionAdapter(mContext, R.layout.model_rss_list, children.get(groupPosition), inflater)
				.getView(childPosition, convertView, parent);
	}

	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
}
