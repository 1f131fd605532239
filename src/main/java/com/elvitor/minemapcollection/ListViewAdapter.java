/*
 * Backs the map list with the shared Utils.MyParseObjectList and builds each row from a recycled
 * or freshly inflated list_item view. A row loads its icon through Picasso with a spinner until
 * the icon arrives or fails. It shows the download and vote counts, or the click count for ad
 * entries. Tapping an ad row opens the store and raises AdsClick on the server through the
 * ParseObject at the object's Index. Tapping any other row replaces the fragment with a
 * DetailFragment for that map.
 */
package com.elvitor.minemapcollection;

import android.annotation.SuppressLint;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.parse.ParseException;
import com.parse.SaveCallback;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

public class ListViewAdapter extends BaseAdapter{
	FragmentActivity activity;
	LayoutInflater inflater;
	public ListViewAdapter(FragmentActivity activity) {
		this.activity = activity;
		this.inflater = LayoutInflater.from(activity.getApplicationContext());
	}
	
	@Override
	public int getCount() {
		// Reads the shared static list on every call, so the count follows whichever list
		// LoadDataAsync last assigned.
		return Utils.MyParseObjectList.size();
	}
	
	@Override
	public Object getItem(int position) {
		return Utils.MyParseObjectList.get(position);
	}
	
	@Override
	public long getItemId(int position) {
		// The position doubles as the id, since the items carry no stable id of their own.
		return position;
	}
	
	public class ViewHolder{
		ImageView ImageIcon;
		TextView TextTitle, TextDownload, TextVote;
		boolean Favorite;
		ProgressBar Progress;
	}
	
	@SuppressWarnings("deprecation")
	@SuppressLint({"NewApi", "InflateParams"})
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A new view has its child views looked up once and stored as its tag; a recycled view
		// gets them back from the tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.list_item, null);
			
			holder.TextTitle = (TextView) convertView.findViewById(R.id.txtName);
			holder.TextDownload = (TextView) convertView.findViewById(R.id.txtDownload);
			holder.TextVote = (TextView) convertView.findViewById(R.id.txtVote);
			holder.ImageIcon = (ImageView) convertView.findViewById(R.id.imgView1);
			holder.Progress = (ProgressBar) convertView.findViewById(R.id.progressBar1);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final MyParseObject object = Utils.MyParseObjectList.get(position);
		// Layout params take raw pixels, so the icon and spinner are 86 pixels square; Picasso
		// resizes to the same size so the bitmap matches the view.
		final int ImageIconSize = 86;
		holder.ImageIcon.getLayoutParams().width = ImageIconSize;
		holder.ImageIcon.getLayoutParams().height = ImageIconSize;
		holder.Progress.getLayoutParams().width = ImageIconSize;
		holder.Progress.getLayoutParams().height = ImageIconSize;
		
		// The spinner shows again on recycled rows and hides when the icon loads or fails.
		holder.Progress.setVisibility(View.VISIBLE);
		if (!Utils.HideImage && Utils.MyParseObjectList.get(position).Icon !=null) {
			Picasso.with(activity).load(object.Icon.getUrl()).resize(ImageIconSize, ImageIconSize)
					.error(R.drawable.icon).centerCrop().into(holder.ImageIcon, new Callback() {
						@Override
						public void onSuccess() {
							holder.Progress.setVisibility(View.INVISIBLE);
						}
						
						@Override
						public void onError() {
							holder.Progress.setVisibility(View.INVISIBLE);
						}
					});
		} else {
			// No icon to load: a recycled row drops its old icon and any load still on its way.
			Picasso.with(activity).cancelRequest(holder.ImageIcon);
			holder.ImageIcon.setImageDrawable(null);
			holder.Progress.setVisibility(View.INVISIBLE);
		}
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(object.IsAds && object.AdsPackage!=null){
					Utils.OpenStoreLink(activity, object.AdsPackage);
					// Index is the row's position in ParseObjectList.
					Utils.ParseObjectList.get(object.Index).put("AdsClick", object.AdsClick +1);
					// When the save finishes, the row object's AdsClick is set from the
					// ParseObject's value.
					Utils.ParseObjectList.get(object.Index).saveInBackground(new SaveCallback() {
						@Override
						public void done(ParseException e) {
							object.AdsClick = Utils.ParseObjectList.get(object.Index).getInt("AdsClick");
						}
					});
				}
				else{
					FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
					// The replace is added to the back stack, so Back returns to the list.
					ft.replace(R.id.fragment, new DetailFragment(activity, object), "ImageViewFragment");
					ft.addToBackStack(null);
					// This commit is allowed even after the activity has saved its state, but the
					// change can then be lost if the state is restored.
					ft.commitAllowingStateLoss();
					Utils.CountEvent++;
				}
			}
		});
		
		holder.TextTitle.setText(object.Title);
		holder.TextDownload.setText(object.Download + "");
		holder.TextVote.setText(object.Vote + "");
		
		// Ad rows show their click count in both the vote and the download fields.
		if (object.IsAds) {
			holder.TextVote.setText(object.AdsClick + "");
			holder.TextDownload.setText(object.AdsClick + "");
		}
		
		String FavKey = "Fav_" + object.Id;
		// The favourite flag is kept in preferences under a key built from the map's id.
		holder.Favorite = SecondActivity.sharedPreferences.getBoolean(FavKey, false);
		return convertView;
	}
	
	/**
	 * Reports which map's favourite flag changed and its new value.
	 */
	interface ClickFavListener{
		public void OnClicked(MyParseObject pojo, boolean favorite);
	}

}
