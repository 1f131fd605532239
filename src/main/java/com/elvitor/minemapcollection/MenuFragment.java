/*
 * Builds the main menu and starts map loads from it. onActivityCreated adds one button for each
 * Utils.TabList entry whose Type is above zero, and wires the fixed New and Hot buttons. Every
 * button writes a title into Utils.TabName and a selector into Utils.TabSelected, then calls
 * LoadData. LoadData shows a progress dialog and runs LoadDataAsync. On success it replaces the
 * fragment in R.id.fragment with a ListViewFragment and pushes that onto the back stack; on error
 * it shows a toast. The choice reaches the load only through those static Utils fields, so they
 * must be set before LoadData runs.
 */
package com.elvitor.minemapcollection;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import org.holoeverywhere.app.Fragment;

@SuppressLint("SdCardPath")
public class MenuFragment extends Fragment {

	LinearLayout LayoutScrollView;
	Context context;
	ProgressDialog ProgressDialog = null;


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		View view = inflater.inflate(R.layout.menu2, container, false);

		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// Each time the activity is created, the title is reset to the app name, replacing
		// whatever a previous choice left there.
		Utils.TabName = getResources().getString(R.string.app_name);

		LayoutScrollView = (LinearLayout) getActivity().findViewById(
				R.id.layoutScrollviewMenu);
		// Entries with a Type of zero or below get no button; btnHot writes 0 and btnNew writes -1
		// into TabSelected.
		for (int i = 0; i < Utils.TabList.size(); i++) {
			// The final copy gives each click listener its own position, since the loop variable
			// can't be captured.
			final int index = i;
			if(Utils.TabList.get(i).Type<=0){continue;}
			
			Button bt = new Button(getActivity());
			bt.setText(Utils.TabList.get(i).Name +" Maps");

			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);

			layoutParams.setMargins(10, 10, 10, 10);
			
			bt.setLayoutParams(layoutParams);
			bt.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.custom_button));
		
			bt.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// TabList is read again at click time, so it must still hold this index when
					// the button is pressed.
					Utils.TabName = Utils.TabList.get(index).Name +" Maps";
					Utils.TabSelected = Utils.TabList.get(index).Type;
					LoadData();
				}
			});
			LayoutScrollView.addView(bt);
		}
		
		Button btnNew = (Button) getActivity().findViewById(R.id.btnNew);
		btnNew.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
					Utils.TabName = "Lastest Maps";
					Utils.TabSelected = -1;
					LoadData();
			}
		});
		
		Button btnHot= (Button) getActivity().findViewById(R.id.btnHot);
		btnHot.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
					Utils.TabName = "Top Download Maps";
					Utils.TabSelected = 0;
					LoadData();
			}
		});

	}

	/**
	 * True only while the fragment is attached and is neither being detached nor removed;
	 * SecondActivity checks it to decide what Back does.
	 */
	public boolean isFragmentUIActive() {
		return isAdded() && !isDetached() && !isRemoving();
	}


	/**
	 * One dialog is created on the first load and reused afterwards; dismiss() closes its window,
	 * and show() opens it again for the next load.
	 */
	private void LoadData() {

		if(ProgressDialog == null ){
			ProgressDialog = new ProgressDialog(getActivity());
			ProgressDialog.setTitle("Please Wait!");
			ProgressDialog.setMessage("Downloading...");
		}

		ProgressDialog.setIndeterminate(false);
			ProgressDialog.show();
		
		Utils.Log("Load Map");
		new LoadDataAsync(new AsyncCallBack() {

			@Override
			public void OnSuccess() {
				Utils.Log("Success");

				// The dialog is dismissed before the isAdded check, so it closes even when the
				// fragment has already gone.
				ProgressDialog.dismiss();
				// A load that ends after its dialog was cancelled and the menu left opens nothing.
				if (!isAdded())
					return;

				FragmentTransaction transaction = getFragmentManager().beginTransaction();

				ListViewFragment listViewFragment = new ListViewFragment();

				transaction.replace(R.id.fragment, listViewFragment);
				transaction.addToBackStack(null);
				// Allowing state loss lets the callback commit after the activity has saved its
				// state, where a plain commit would throw.
				transaction.commitAllowingStateLoss();

			}

			@Override
			public void OnError() {
				Utils.Log("Error");
				ProgressDialog.dismiss();
				if (!isAdded())
					return;
				Utils.ShowToast(getActivity(),
						"Can not load database! Please check your network!",
						true);
			}
		}).execute();

	}

}
