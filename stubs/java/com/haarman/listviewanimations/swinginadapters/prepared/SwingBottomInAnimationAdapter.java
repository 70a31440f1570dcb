package com.haarman.listviewanimations.swinginadapters.prepared;

import android.widget.BaseAdapter;
import android.widget.ListView;

/**
 * The old com.haarman name of the list animation, handing on to
 * com.nhaarman.listviewanimations 2.6.0.
 */
public class SwingBottomInAnimationAdapter extends
		com.nhaarman.listviewanimations.swinginadapters.prepared.SwingBottomInAnimationAdapter {

	public SwingBottomInAnimationAdapter(BaseAdapter baseAdapter) {
		super(baseAdapter);
	}

	public void setListView(ListView listView) {
		setAbsListView(listView);
	}
}
