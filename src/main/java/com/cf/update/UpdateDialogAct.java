/*
 * Shows the offered version. On "update" it passes the URL and a progress Handler to
 * UpdateChecker.download, and the Handler's messages rewrite the percentage line. A forced update
 * hides the later button and ignores back, and a touch outside never closes the screen, so a
 * forced prompt has no button or key here that closes it.
 */
package com.cf.update;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.gallano.djdriver.R;

/**
 * The new-version prompt. Extras: "url" (the package), "title", "content" (what is new),
 * "version", and "force" (1: the update cannot be put off, there is no "later" and back does
 * nothing). "Update" starts UpdateChecker.download and shows its progress here.
 */
public class UpdateDialogAct extends Activity {

	private boolean force;
	private TextView progressView;
	private View updateButton;

	/**
	 * Created along with the activity on the main thread, so it runs there and can set the view;
	 * 45.7 shows as 45%, and anything over 100 shows as 100%.
	 */
	private final Handler progressHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 100 && msg.obj instanceof Float) {
				progressView.setText("新版本下载中..." + Math.min(100, ((Float) msg.obj).intValue()) + "%");
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.act_update_dialog);
		setFinishOnTouchOutside(false);

		// Any value other than 1, including a missing extra, counts as not forced.
		force = getIntent().getIntExtra("force", 0) == 1;
		final String url = getIntent().getStringExtra("url");
		String title = getIntent().getStringExtra("title");
		// With no title and version "2.1.0", the heading reads "发现新版本 2.1.0"; with no version, it
		// shows only the title.
		String version = getIntent().getStringExtra("version");

		((TextView) findViewById(R.id.update_title)).setText(
				(title == null || title.length() == 0 ? "发现新版本" : title)
				+ (version == null || version.length() == 0 ? "" : " " + version));
		((TextView) findViewById(R.id.update_content)).setText(getIntent().getStringExtra("content"));
		progressView = (TextView) findViewById(R.id.update_progress);

		updateButton = findViewById(R.id.update_ok);
		updateButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Disabled after the first tap, so one dialog starts only one download.
				updateButton.setEnabled(false);
				progressView.setVisibility(View.VISIBLE);
				UpdateChecker.download(getApplicationContext(), progressHandler, url);
			}
		});
		View laterButton = findViewById(R.id.update_later);
		laterButton.setVisibility(force ? View.GONE : View.VISIBLE);
		laterButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	public void onBackPressed() {
		if (!force) {
			super.onBackPressed();
		}
	}
}
