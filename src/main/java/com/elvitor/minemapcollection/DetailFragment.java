package com.elvitor.minemapcollection;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.parse.GetDataCallback;
import com.parse.ParseException;
import com.parse.SaveCallback;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLConnection;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

import org.holoeverywhere.app.Fragment;

@SuppressLint("SdCardPath")
public class DetailFragment extends Fragment{
	Context context;
	MyParseObject object;
	/**
	 * Both fields come only from this constructor; nothing is stored in the fragment's arguments
	 * Bundle.
	 */
	public DetailFragment(Context context, MyParseObject object) {
		this.context = context;
		this.object = object;
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.detail, container, false);
		return view;
	}
	
	TextView txtTitle, txtDownload, txtUpload, txtVote, txtDetail;
	Button ButtonDownload, ButtonRunGame;
	ProgressBar ProgressDownload;
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		getActivity().setTitle(object.Title);
		setHasOptionsMenu(true);
		// Count tracks the icon and the HTML. SetText fills the views only once both are counted,
		// so it is reset for each showing.
		Count = 0;
		
		txtTitle = (TextView) getActivity().findViewById(R.id.txtTitle);
		txtDownload = (TextView) getActivity().findViewById(R.id.txtDownload);
		txtUpload = (TextView) getActivity().findViewById(R.id.txtUpload);
		txtVote = (TextView) getActivity().findViewById(R.id.txtVote);
		txtDetail = (TextView) getActivity().findViewById(R.id.txtDetail);
		ProgressDownload = (ProgressBar) getActivity().findViewById(R.id.progressBarDownload);
		ProgressBar progressBar = (ProgressBar) getActivity().findViewById(R.id.progressBarDetail);
		ImageView img = (ImageView) getActivity().findViewById(R.id.imgView);
		
		progressBar.setVisibility(View.VISIBLE);
		txtDetail.setText("");
		txtTitle.setText("");
		txtDownload.setText("");
		txtUpload.setText("");
		txtVote.setText("");
		
		// The icon counts once it has loaded or failed; with HideImage set or no Icon it counts at
		// once.
		if (!Utils.HideImage && object.Icon != null) {
			Picasso.with(context).load(object.Icon.getUrl()).error(R.drawable.icon).into(img, new Callback() {
				@Override
				public void onSuccess() {
					progressBar.setVisibility(View.INVISIBLE);
					Count++;
					SetText();
				}
				// A failed icon load shows the error image and counts like a loaded one.
				@Override public void onError() { onSuccess(); }
			});
		} else {
			progressBar.setVisibility(View.INVISIBLE);
			Count++;
		}
		
		
		if (object.HtmlFile != null) {
			object.HtmlFile.getDataInBackground(new GetDataCallback() {
				@Override
				public void done(byte[] data, ParseException e) {
					// Counted before decoding, so a failed load or decoding still advances toward
					// SetText's threshold and leaves the description empty.
					Count++;
					try {
						if (data != null)
							TextData = new String(data, "UTF-8");
					} catch (UnsupportedEncodingException e1) {
						e1.printStackTrace();
					}
					SetText();
				}
			});
		} else {
			Count++;
		}
		
		ButtonDownload = (Button) getActivity().findViewById(R.id.btnDownloadZip);
		ButtonDownload.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (object.Zip != null) {
					// Downloading
					Utils.CountEvent += 4;
					new DownloadZip().execute(object.Zip.getUrl(), object.Zip.getName());
					// Stays disabled until the download fails or the run button replaces it, so
					// one tap starts one task.
					ButtonDownload.setEnabled(false);
					// Put download up in server and update on here
					if (Utils.ParseObjectList.size() > object.Index) {
						// Increments from the locally cached count, then reads the saved value
						// back once the server save completes.
						Utils.ParseObjectList.get(object.Index).put("Download", object.Download + 1);
						Utils.ParseObjectList.get(object.Index).saveInBackground(new SaveCallback() {
							@Override
							public void done(ParseException e) {
								if (object != null)
									object.Download = Utils.ParseObjectList.get(object.Index).getInt("Download");
							}
						});
					}
				} else {
					Utils.ShowOkDialog(context, "Error", "Sorry! Can not download this file at this time!");
				}
			}
		});
		ButtonRunGame = (Button) getActivity().findViewById(R.id.btnRunGame);
		ButtonRunGame.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A null intent means the Minecraft PE package is not installed.
				Intent i = context.getPackageManager().getLaunchIntentForPackage("com.mojang.minecraftpe");
				
				if (i != null) {
					i.addCategory(Intent.CATEGORY_LAUNCHER);
					context.startActivity(i);
				} else {
					Utils.ShowOkDialog(getActivity(), "Error", "You must download Minecraft PE app before run!");
				}
			}
		});
		
		// Set by UnzipFile after extraction, so a map fetched earlier shows the run button instead
		// of the download button.
		boolean IsDownload = SecondActivity.sharedPreferences.getBoolean("download_" + object.Id, false);
		if (IsDownload) {
			ButtonDownload.setVisibility(View.INVISIBLE);
			ButtonRunGame.setVisibility(View.VISIBLE);
		}
		// Fills the page when neither the icon nor the HTML has a callback to wait for.
		SetText();
	}
	int Count;
	String TextData = "";
	private void SetText() {
		// on purpose, load 2 item -> html & image
		if (Count >= 2) {
			// Reset so a later pair of callbacks fills the views again.
			Count = 0;
			
			// A map already downloaded keeps the run button in its place.
			if (ButtonDownload != null && ButtonRunGame.getVisibility() != View.VISIBLE)
				ButtonDownload.setVisibility(View.VISIBLE);
			
			// TextData holds the HTML file decoded as UTF-8, or "" when it is missing or failed.
			txtDetail.setText(Html.fromHtml(TextData));
			txtTitle.setText(object.Title);
			txtUpload.setText("Upload: " + object.User);
			txtVote.setText("Vote: " + object.Vote);
			txtDownload.setText("Download: " + object.Download);
		}
	}
	
	/**
	 * Called when the download or the unzip fails: Download can be tapped again.
	 */
	private void DownloadFailed() {
		ButtonDownload.setEnabled(true);
		ProgressDownload.setVisibility(View.INVISIBLE);
		// getActivity() is null when the page was left before the download ended.
		if (getActivity() != null)
			Toast.makeText(getActivity(), "Have an error while download map!", Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * params[0] is the URL and params[1] the file name. The file is saved under /sdcard/ and then
	 * handed to UnzipFile.
	 */
	private class DownloadZip extends AsyncTask<String, Integer, Boolean> {
		String DownloadFilePath;
		/**
		 * Entries are extracted under Minecraft PE's worlds folder.
		 */
		String ExtractFilePath = "/sdcard/games/com.mojang/minecraftWorlds/";
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			ProgressDownload.setVisibility(View.VISIBLE);
			ProgressDownload.setProgress(0);
		}
		
		@Override
		protected Boolean doInBackground(String... params) {
			try {
				URL url = new URL(params[0]);
				URLConnection conection = url.openConnection();
				conection.connect();
				// this will be useful so that you can show a tipical 0-100% progress bar
				int lenghtOfFile = conection.getContentLength();
				
				// download the file
				InputStream input = new BufferedInputStream(url.openStream(), 8192);
				DownloadFilePath = "/sdcard/" + params[1];
				OutputStream output = new FileOutputStream(DownloadFilePath);
				
				byte data[] = new byte[1024];
				
				long total = 0;
				int count;
				while ((count = input.read(data)) != -1) {
					total += count;
					// publishing the progress....
					// -1 when the server sends no length; then no percentage is shown.
					if (lenghtOfFile > 0)
						publishProgress((int) (total * 100 / lenghtOfFile));
					output.write(data, 0, count);
				}
				output.flush();
				output.close();
				input.close();
				
				return true;
			} catch (Exception e) {
				Log.e("Error: ", e.getMessage());
				return false;
			}
		}
		
		protected void onProgressUpdate(Integer... progress) {
			super.onProgressUpdate(progress);
			ProgressDownload.setProgress(progress[0]);
			ButtonDownload.setText("Downloading..." + progress[0] + "%");
		};
		
		@Override
		protected void onPostExecute(Boolean result) {
			if (result) {
				ProgressDownload.setProgress(0);
				// The same progress bar is reused for extraction, counting entries instead of
				// percent.
				new UnzipFile(DownloadFilePath, ExtractFilePath).execute();
			} else {
				DownloadFailed();
			}
		}
	}
	
	/**
	 * Extracts ZipFilePath into TargetDir entry by entry and then deletes the zip. It returns 0,
	 * or 1 when extraction failed.
	 */
	class UnzipFile extends AsyncTask<Void, FileStruct, Integer> {
		String ZipFilePath, TargetDir;
		FileStruct FileUnzipping;
		
		public UnzipFile(String ZipFilePath, String TargetDir) {
			this.ZipFilePath = ZipFilePath;
			this.TargetDir = TargetDir;
			FileUnzipping = new FileStruct();
		}
		
		@Override
		protected Integer doInBackground(Void... args) {
			
			try {
				ZipFile zip = new ZipFile(ZipFilePath);
				// Max is the entry count, so each entry advances the bar by one.
				ProgressDownload.setMax(zip.size());
				zip.close();
				
				FileInputStream inputStream = new FileInputStream(ZipFilePath);
				ZipInputStream zipStream = new ZipInputStream(inputStream);
				ZipEntry zEntry = null;
				while ((zEntry = zipStream.getNextEntry()) != null) {
					// Index starts at 0 and is incremented before publishing, so the first entry
					// shows as 1/N.
					FileUnzipping.Index++;
					FileUnzipping.Name = zEntry.getName();
					publishProgress(FileUnzipping);
					
					// Skip entries that would end up outside the target folder
					File entryFile = new File(TargetDir, zEntry.getName());
					// Appending the separator keeps a sibling folder such as minecraftWorlds2 from
					// passing the prefix test. It also excludes the target folder itself.
					if (!entryFile.getCanonicalPath().startsWith(new File(TargetDir).getCanonicalPath() + File.separator)) {
						continue;
					}
					
					if (zEntry.isDirectory()) {
						File f = new File(TargetDir, zEntry.getName());
						if (!f.isDirectory()) {
							f.mkdirs();
						}
					} else {
						// Zips need not list a file's folders as entries of their own.
						entryFile.getParentFile().mkdirs();
						FileOutputStream fout = new FileOutputStream(TargetDir + "/" + zEntry.getName());
						BufferedOutputStream bufout = new BufferedOutputStream(fout);
						byte[] buffer = new byte[1024];
						int read = 0;
						while ((read = zipStream.read(buffer)) != -1) {
							bufout.write(buffer, 0, read);
						}
						
						zipStream.closeEntry();
						bufout.close();
						fout.close();
					}
				}
				zipStream.close();
				Log.d("Unzip", "# complete. path :  " + TargetDir);
				try {
					// Delete Zip File
					File file = new File(ZipFilePath);
					file.delete();
				} catch (Exception e) {
					Log.d("Delete Error: ", e.getMessage());
				}
				
			} catch (Exception e) {
				Log.d("Unzip", "#Unzipping failed");
				e.printStackTrace();
				return 1;
			}
			return 0;
		}
		
		protected void onProgressUpdate(FileStruct... progress) {
			super.onProgressUpdate(progress);
			// Reads the shared FileUnzipping, which is the same object that was published.
			ProgressDownload.setProgress(FileUnzipping.Index);
			ButtonDownload.setText("Extracting file..." + FileUnzipping.Index + "/" + ProgressDownload.getMax());
		}
		
		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			ProgressDownload.setVisibility(View.INVISIBLE);
			if (result != 0) {
				DownloadFailed();
				return;
			}
			ButtonDownload.setVisibility(View.INVISIBLE);
			ButtonRunGame.setVisibility(View.VISIBLE);
			SharedPreferences.Editor edit = SecondActivity.sharedPreferences.edit();
			edit.putBoolean("download_" + object.Id, true);
			edit.commit();
			// Show finish message
			try {
				// Wrapped because getActivity() may be null if the fragment was detached before
				// extraction ended.
				Toast.makeText(getActivity(), "Download sucess!", Toast.LENGTH_SHORT).show();
			} catch (Exception e) {
				
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * A single instance is reused and mutated for every entry.
	 */
	class FileStruct {
		public String Name;
		public int Index;
	}
	
}
