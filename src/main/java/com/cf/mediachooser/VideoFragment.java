package com.cf.mediachooser;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.gallano.djdriver.R;

import java.io.File;
import java.util.ArrayList;

/**
 * The videos of one album (argument "name"; all videos without it) to pick from, at most
 * ChooserConfig.maxCount (no limit when it is 0 or less). The host activity implements
 * VideoFragmentCallback and hears the number picked.
 */
public class VideoFragment extends Fragment {

	public interface VideoFragmentCallback {
		void updateVideoTabTitle(int selectedCount);
	}

	private final ArrayList<String> videos = new ArrayList<String>();
	private final ArrayList<String> selectedVideos = new ArrayList<String>();
	private VideoAdapter adapter;
	private VideoFragmentCallback callback;

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		if (context instanceof VideoFragmentCallback) {
			callback = (VideoFragmentCallback) context;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.frag_media_video, container, false);
		String bucket = getArguments() == null ? null : getArguments().getString("name");
		loadVideos(getActivity(), bucket);

		GridView grid = (GridView) view.findViewById(R.id.media_video_grid);
		adapter = new VideoAdapter();
		grid.setAdapter(adapter);
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				toggle(videos.get(position));
			}
		});
		((TextView) view.findViewById(R.id.media_video_empty)).setText(videos.isEmpty() ? "没有视频" : "");
		return view;
	}

	private void loadVideos(Activity activity, String bucket) {
		videos.clear();
		String selection = bucket == null ? null : MediaStore.Video.Media.BUCKET_DISPLAY_NAME + "=?";
		String[] args = bucket == null ? null : new String[] { bucket };
		Cursor cursor = null;
		try {
			cursor = activity.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
					new String[] { MediaStore.Video.Media.DATA }, selection, args,
					MediaStore.Video.Media.DATE_ADDED + " DESC");
			while (cursor != null && cursor.moveToNext()) {
				videos.add(cursor.getString(0));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	private void toggle(String path) {
		if (selectedVideos.contains(path)) {
			selectedVideos.remove(path);
		} else {
			if (ChooserConfig.maxCount > 0 && selectedVideos.size() >= ChooserConfig.maxCount) {
				Toast.makeText(getActivity(), "最多选择" + ChooserConfig.maxCount + "个", Toast.LENGTH_SHORT).show();
				return;
			}
			selectedVideos.add(path);
		}
		selectionChanged();
	}

	private void selectionChanged() {
		ChooserConfig.selectedCount = selectedVideos.size();
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
		if (callback != null) {
			callback.updateVideoTabTitle(selectedVideos.size());
		}
	}

	/** A video just recorded with the camera: it goes first in the list and is picked. */
	public void addCapturedMedia(String path) {
		if (!videos.contains(path)) {
			videos.add(0, path);
		}
		if (!selectedVideos.contains(path)
				&& (ChooserConfig.maxCount <= 0 || selectedVideos.size() < ChooserConfig.maxCount)) {
			selectedVideos.add(path);
		}
		selectionChanged();
	}

	public ArrayList<String> getSelectedVideos() {
		return selectedVideos;
	}

	/** Null until the view is created. */
	public BaseAdapter getAdapter() {
		return adapter;
	}

	private class VideoAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return videos.size();
		}

		@Override
		public Object getItem(int position) {
			return videos.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.media_grid_item, parent, false);
			}
			String path = videos.get(position);
			((TextView) convertView.findViewById(R.id.media_item_name)).setText(new File(path).getName());
			((TextView) convertView.findViewById(R.id.media_item_check))
					.setText(selectedVideos.contains(path) ? "✓" : "");
			return convertView;
		}
	}
}
