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
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.gallano.djdriver.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * The photos of one album (argument "name", the bucket name; all photos without it) as a grid
 * to pick from, at most ChooserConfig.maxCount of them (no limit when it is 0 or less). The
 * host activity implements ImageFragmentCallback and hears the number picked.
 */
public class ImageFragment extends Fragment {

	public interface ImageFragmentCallback {
		void updateSelectedCount(int selectedCount);
	}

	private final ArrayList<String> images = new ArrayList<String>();
	private final ArrayList<String> selectedImages = new ArrayList<String>();
	private ImageAdapter adapter;
	private ImageFragmentCallback callback;

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		if (context instanceof ImageFragmentCallback) {
			callback = (ImageFragmentCallback) context;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.frag_media_image, container, false);
		String bucket = getArguments() == null ? null : getArguments().getString("name");
		loadImages(getActivity(), bucket);

		GridView grid = (GridView) view.findViewById(R.id.media_image_grid);
		adapter = new ImageAdapter();
		grid.setAdapter(adapter);
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				toggle(images.get(position));
			}
		});
		((TextView) view.findViewById(R.id.media_image_empty)).setText(images.isEmpty() ? "没有图片" : "");
		return view;
	}

	private void loadImages(Activity activity, String bucket) {
		images.clear();
		String selection = bucket == null ? null : MediaStore.Images.Media.BUCKET_DISPLAY_NAME + "=?";
		String[] args = bucket == null ? null : new String[] { bucket };
		Cursor cursor = null;
		try {
			cursor = activity.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					new String[] { MediaStore.Images.Media.DATA }, selection, args,
					MediaStore.Images.Media.DATE_ADDED + " DESC");
			while (cursor != null && cursor.moveToNext()) {
				images.add(cursor.getString(0));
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
		if (selectedImages.contains(path)) {
			selectedImages.remove(path);
		} else {
			if (ChooserConfig.maxCount > 0 && selectedImages.size() >= ChooserConfig.maxCount) {
				Toast.makeText(getActivity(), "最多选择" + ChooserConfig.maxCount + "张", Toast.LENGTH_SHORT).show();
				return;
			}
			selectedImages.add(path);
		}
		selectionChanged();
	}

	private void selectionChanged() {
		ChooserConfig.selectedCount = selectedImages.size();
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
		if (callback != null) {
			callback.updateSelectedCount(selectedImages.size());
		}
	}

	/** A photo just taken with the camera: it goes first in the grid and is picked. */
	public void addCapturedMedia(String path) {
		if (!images.contains(path)) {
			images.add(0, path);
		}
		if (!selectedImages.contains(path)
				&& (ChooserConfig.maxCount <= 0 || selectedImages.size() < ChooserConfig.maxCount)) {
			selectedImages.add(path);
		}
		selectionChanged();
	}

	public ArrayList<String> getSelectedImages() {
		return selectedImages;
	}

	private class ImageAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return images.size();
		}

		@Override
		public Object getItem(int position) {
			return images.get(position);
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
			String path = images.get(position);
			ImageView thumb = (ImageView) convertView.findViewById(R.id.media_item_thumb);
			ImageLoader.getInstance().displayImage("file://" + path, thumb);
			((TextView) convertView.findViewById(R.id.media_item_check))
					.setText(selectedImages.contains(path) ? "✓" : "");
			return convertView;
		}
	}
}
