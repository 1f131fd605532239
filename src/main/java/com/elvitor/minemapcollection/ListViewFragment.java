/*
 * Shows the current map list: the view is inflated in onCreateView, and once the activity exists
 * onActivityCreated sets the activity title and gives the list a ListViewAdapter over the
 * activity.
 */
package com.elvitor.minemapcollection;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import org.holoeverywhere.app.Fragment;

/**
 * Lists Utils.MyParseObjectList under the title Utils.TabName.
 */
public class ListViewFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// Passes false for attachToRoot because the fragment manager adds the returned view to the
		// container itself.
		return inflater.inflate(R.layout.listview, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		getActivity().setTitle(Utils.TabName);
		// Finds the list through the activity, so it depends on this fragment's view already being
		// in the activity's hierarchy by onActivityCreated.
		ListView listView = (ListView) getActivity().findViewById(R.id.listView);
		listView.setAdapter(new ListViewAdapter(getActivity()));
	}
}
