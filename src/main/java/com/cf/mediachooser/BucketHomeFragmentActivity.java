/*
 * Lists the phone's photo albums with their photo counts and hands the chosen album to
 * HomeFragmentActivity, which is started for a result. loadBuckets builds the rows and the album
 * name and folder lists together, so a row's position indexes both lists. When
 * HomeFragmentActivity returns, appState.isAutoAccept decides whether this screen stays open for
 * another album or closes with RESULT_OK.
 */
package com.cf.mediachooser;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.gallano.djdriver.R;
import com.gallano.djdriver.activity.Root;
import com.gallano.djdriver.app.MainApp;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * First level of the photo picker: the albums (buckets) of the phone's photos. Picking one opens
 * HomeFragmentActivity in bucket mode ("isFromBucket", "image", the album's "name" and "dir"),
 * which picks, takes and uploads the photos for what the caller put in appState beforehand.
 * When that upload is done (HomeFragmentActivity sets appState.isAutoAccept) this screen closes
 * too, with RESULT_OK for the callers that started it for a result.
 */
public class BucketHomeFragmentActivity extends Root {

	/**
	 * Marks the album screen's result in onActivityResult; results with any other request code are
	 * ignored there.
	 */
	private static final int REQUEST_BUCKET = 100;

	private MainApp mainApp;
	/**
	 * Parallel to the list rows: entry i holds the album name or folder of row i, so openBucket
	 * can look it up by the tapped position.
	 */
	private final List<String> bucketNames = new ArrayList<String>();
	private final List<String> bucketDirs = new ArrayList<String>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_bucket_home);
		mainApp = (MainApp) getApplication();
		// Set again when an upload through HomeFragmentActivity succeeds.
		mainApp.appState.isAutoAccept = false;

		findViewById(R.id.bucket_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// loadBuckets fills bucketNames and bucketDirs while it builds the rows, so it has to run
		// before any row can be tapped.
		List<String> rows = loadBuckets();
		ListView listView = (ListView) findViewById(R.id.bucket_list);
		listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, rows));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				openBucket(position);
			}
		});
		((TextView) findViewById(R.id.bucket_empty)).setText(rows.isEmpty() ? "没有找到图片" : "");
	}

	/** One row per album: its name and how many photos it holds, newest albums first. */
	private List<String> loadBuckets() {
		// LinkedHashMap keeps the order in which albums are first met, and the query is sorted
		// newest first, so each album ranks by its newest photo.
		Map<String, Integer> counts = new LinkedHashMap<String, Integer>();
		Map<String, String> dirs = new LinkedHashMap<String, String>();
		Cursor cursor = null;
		try {
			cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					new String[] { MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.DATA },
					null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
			while (cursor != null && cursor.moveToNext()) {
				String name = cursor.getString(0);
				String path = cursor.getString(1);
				// Rows with no album name or no file path are skipped, so they add nothing to the
				// count and give no folder.
				if (name == null || path == null) {
					continue;
				}
				Integer count = counts.get(name);
				counts.put(name, count == null ? 1 : count + 1);
				// The folder comes from the first photo met in the album, which is its newest.
				if (!dirs.containsKey(name)) {
					dirs.put(name, new File(path).getParent());
				}
			}
		} catch (Exception e) {
			// On a failed query, the albums read so far still become rows; when there are none,
			// the empty text shows.
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		List<String> rows = new ArrayList<String>();
		for (Map.Entry<String, Integer> entry : counts.entrySet()) {
			bucketNames.add(entry.getKey());
			bucketDirs.add(dirs.get(entry.getKey()));
			// A row shows the name and the count in full-width brackets, so an album with 12
			// photos reads "Camera（12）".
			rows.add(entry.getKey() + "（" + entry.getValue() + "）");
		}
		return rows;
	}

	private void openBucket(int position) {
		Intent intent = new Intent(this, HomeFragmentActivity.class);
		intent.putExtra("isFromBucket", true);
		intent.putExtra("image", true);
		intent.putExtra("name", bucketNames.get(position));
		intent.putExtra("dir", bucketDirs.get(position));
		startActivityForResult(intent, REQUEST_BUCKET);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Returning from an album without an upload leaves isAutoAccept false, so this screen
		// stays open for another album.
		if (requestCode == REQUEST_BUCKET && mainApp.appState.isAutoAccept) {
			setResult(Activity.RESULT_OK);
			finish();
		}
	}
}
