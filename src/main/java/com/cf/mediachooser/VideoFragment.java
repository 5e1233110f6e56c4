/*
 * Fills MediaGridFragment's hooks for the video table. Cells show only the file name, and every
 * change of the picked count goes to the host's updateVideoTabTitle when the host implements
 * VideoFragmentCallback.
 */
package com.cf.mediachooser;

import android.content.Context;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.gallano.djdriver.R;

import java.io.File;
import java.util.ArrayList;

/**
 * The videos of one album to pick from (MediaGridFragment). The host activity implements
 * VideoFragmentCallback and hears the number picked.
 */
public class VideoFragment extends MediaGridFragment {

	public interface VideoFragmentCallback {
		void updateVideoTabTitle(int selectedCount);
	}

	private VideoFragmentCallback callback;

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		if (context instanceof VideoFragmentCallback) {
			callback = (VideoFragmentCallback) context;
		}
	}

	/**
	 * The fragment's own list, not a copy, in pick order.
	 */
	public ArrayList<String> getSelectedVideos() {
		return selected;
	}

	/** Null until the view is created. */
	public BaseAdapter getAdapter() {
		return adapter;
	}

	@Override
	Uri store() {
		return MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
	}

	@Override
	int layout() {
		return R.layout.frag_media_video;
	}

	@Override
	int gridId() {
		return R.id.media_video_grid;
	}

	@Override
	int emptyId() {
		return R.id.media_video_empty;
	}

	@Override
	String emptyText() {
		return "没有视频";
	}

	@Override
	String unit() {
		return "个";
	}

	/**
	 * No thumbnail is drawn; a path such as /sdcard/DCIM/a.mp4 shows as "a.mp4".
	 */
	@Override
	void bindCell(View cell, String path) {
		((TextView) cell.findViewById(R.id.media_item_name)).setText(new File(path).getName());
	}

	@Override
	void countChanged(int count) {
		// Without a callback host the count change is dropped here, although the base class still
		// updates ChooserConfig.selectedCount.
		if (callback != null) {
			callback.updateVideoTabTitle(count);
		}
	}
}
