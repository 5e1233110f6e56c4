/*
 * Loads the file paths of one album from a MediaStore table, newest first, into files, and shows
 * them in a grid where a tap toggles a path in selected. Subclasses supply the table, layout, ids,
 * texts and cell drawing, and they hear every change of the picked count through countChanged.
 * ChooserConfig supplies the limit and receives the picked count.
 */
package com.cf.mediachooser;

import android.app.Activity;
import android.database.Cursor;
import android.net.Uri;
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

import java.util.ArrayList;

/**
 * The files of one media album (argument "name", the bucket name; the whole store without it) as
 * a grid to pick from, at most ChooserConfig.maxCount of them (no limit when it is 0 or less).
 * ImageFragment and VideoFragment say which store, layout and cell they show.
 */
abstract class MediaGridFragment extends Fragment {

	/**
	 * files is the grid's content in display order; selected holds the picked paths in pick order
	 * and never holds one twice, because toggle and addCapturedMedia check before adding.
	 */
	final ArrayList<String> files = new ArrayList<String>();
	final ArrayList<String> selected = new ArrayList<String>();
	/**
	 * Null until onCreateView runs, which is why selectionChanged checks it.
	 */
	BaseAdapter adapter;

	abstract Uri store();

	abstract int layout();

	abstract int gridId();

	abstract int emptyId();

	abstract String emptyText();

	/** The counting word of the "at most" message (张, 个). */
	abstract String unit();

	abstract void bindCell(View cell, String path);

	abstract void countChanged(int count);

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(layout(), container, false);
		// With no arguments, or no "name", load gets null and shows the whole table.
		String bucket = getArguments() == null ? null : getArguments().getString("name");
		load(getActivity(), bucket);

		GridView grid = (GridView) view.findViewById(gridId());
		adapter = new MediaAdapter();
		grid.setAdapter(adapter);
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				toggle(files.get(position));
			}
		});
		((TextView) view.findViewById(emptyId())).setText(files.isEmpty() ? emptyText() : "");
		return view;
	}

	private void load(Activity activity, String bucket) {
		// Cleared first, since onCreateView, and so load, runs again whenever the view is rebuilt.
		files.clear();
		// The album name goes in as a bound argument, not as part of the SQL text.
		String selection = bucket == null ? null : MediaStore.MediaColumns.BUCKET_DISPLAY_NAME + "=?";
		String[] args = bucket == null ? null : new String[] { bucket };
		Cursor cursor = null;
		try {
			cursor = activity.getContentResolver().query(store(),
					new String[] { MediaStore.MediaColumns.DATA }, selection, args,
					MediaStore.MediaColumns.DATE_ADDED + " DESC");
			while (cursor != null && cursor.moveToNext()) {
				files.add(cursor.getString(0));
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
		if (selected.contains(path)) {
			selected.remove(path);
		} else {
			// With maxCount 3 and three paths picked, a fourth tap only shows "最多选择3张" (with
			// ImageFragment's unit) and changes nothing.
			if (ChooserConfig.maxCount > 0 && selected.size() >= ChooserConfig.maxCount) {
				Toast.makeText(getActivity(), "最多选择" + ChooserConfig.maxCount + unit(), Toast.LENGTH_SHORT).show();
				return;
			}
			selected.add(path);
		}
		selectionChanged();
	}

	private void selectionChanged() {
		// Kept equal to the size of selected on every change, so the other picker screens can read
		// it.
		ChooserConfig.selectedCount = selected.size();
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
		countChanged(selected.size());
	}

	/** A file just taken with the camera: it goes first in the grid and is picked. */
	public void addCapturedMedia(String path) {
		if (!files.contains(path)) {
			files.add(0, path);
		}
		// When the limit is already reached, the new file is added to the grid but not picked; the
		// count is reported either way.
		if (!selected.contains(path)
				&& (ChooserConfig.maxCount <= 0 || selected.size() < ChooserConfig.maxCount)) {
			selected.add(path);
		}
		selectionChanged();
	}

	private class MediaAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return files.size();
		}

		@Override
		public Object getItem(int position) {
			return files.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// Every subclass draws its cells in this one item layout, and a recycled cell is
				// fully rebound below.
				convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.media_grid_item, parent, false);
			}
			String path = files.get(position);
			// The check mark is set on every bind, picked or not, because a recycled cell may
			// still carry the mark of another file.
			bindCell(convertView, path);
			((TextView) convertView.findViewById(R.id.media_item_check))
					.setText(selected.contains(path) ? "✓" : "");
			return convertView;
		}
	}
}
