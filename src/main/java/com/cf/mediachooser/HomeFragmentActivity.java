/*
 * Lets the user pick images or videos in tabbed fragments, take new ones with the system camera,
 * and then either broadcast the selection or submit the images to a server. onCreate builds one or
 * two tabs from intent extras or ChooserConfig flags, and the fragments report selection counts
 * back through the two callback methods. Before a camera launch the target file is stored in
 * outputUri, and for images also in the "config" preference; onActivityResult reads it back and
 * passes the path to the matching fragment after a 5000 ms delay. Uploads run on worker threads
 * and report to uploadHandler with what 1000 (success) or 1001 (failure).
 */
package com.cf.mediachooser;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.gartetia.taxi.core.ServerUrls;
import com.gartetia.taxi.core.request.BaseRequest;
import com.gallano.djdriver.activity.Root;
import com.gallano.djdriver.R;
import com.gallano.djdriver.app.MainApp;
import com.gallano.djdriver.util.HttpUtils;
import com.baidu.aip.fl.utils.ImageUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeFragmentActivity extends Root implements ImageFragment.ImageFragmentCallback, VideoFragment.VideoFragmentCallback {
	private Context context;
	private MainApp mainApp;
	private TextView titleView;
	private TextView selectedCountView;
	private ImageView actionButton;
	private ImageView backButton;
	private TextView confirmButton;
	private FragmentTabHost tabHost;
	private View bottomBar;

	/**
	 * Main-thread handler used only to delay processing of camera results.
	 */
	private final Handler handler = new Handler();
	/**
	 * Static camera output directory, read by createMediaFile. It is assigned only in the
	 * bucket-image branch of onCreate, so other launches keep whatever value an earlier instance
	 * in the same process left.
	 */
	private static String mediaDir = "";

	// 摄像头输出文件的Uri
	private static Uri outputUri;

	/**
	 * Shown by submitImages before any upload starts; uploadHandler dismisses it when the result
	 * message arrives.
	 */
	private ProgressDialog progressDialog;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Wires the toolbar and bottom views to the two click listeners, picks the tabs to add,
		// restyles their indicators, and installs the tab-change listener. tabHost.setup must run
		// before any addTab call.
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.fragment_home);
		mainApp = (MainApp) getApplication();
		context = this;
		titleView = (TextView) findViewById(R.id.tv_title);
		actionButton = (ImageView) findViewById(R.id.btn_action);
		backButton = (ImageView) findViewById(R.id.image_back);
		confirmButton = (TextView) findViewById(R.id.btn_commit);
		tabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("正在提交，请稍等...");
		bottomBar = findViewById(R.id.ll_bottom_bar);
		// Clicks on the bottom bar reach tabClickListener, which opens the image camera whatever
		// tab is showing.
		bottomBar.setOnClickListener(tabClickListener);
		bottomBar.setVisibility(View.VISIBLE);
		tabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);
		backButton.setOnClickListener(toolbarClickListener);
		actionButton.setOnClickListener(toolbarClickListener);
		confirmButton.setOnClickListener(toolbarClickListener);
		// lastCity "14" or "15" selects the first label for the state-top retry button. The same
		// two values select the "skm" receive-code upload in uploadCertImages.
		if (mainApp.appState.lastCity.equals("14")
				|| mainApp.appState.lastCity.equals("15")) {
			com.gallano.djdriver.selfcheck.ViewStateHelper.showRetryButton(this, findViewById(R.id.layout_state_top), "收钱码上传", 3);
		} else {
			com.gallano.djdriver.selfcheck.ViewStateHelper.showRetryButton(this, findViewById(R.id.layout_state_top), "拍照上传", 3);

		}
		// The image_menu view is turned into a submit button, and tabClickListener routes its
		// clicks to submitImages.
		TextView submit = (TextView) findViewById(R.id.image_menu);
		submit.setVisibility(View.VISIBLE);
		submit.setText("提交");
		submit.setOnClickListener(tabClickListener);
		selectedCountView = (TextView) findViewById(R.id.tv_selected_count);

		if (!ChooserConfig.showCameraButton) {
			actionButton.setVisibility(View.GONE);
		}

		// Launched from a bucket, exactly one tab is added: the image tab "tab1" when the "image"
		// extra is true, otherwise the video tab "tab2". Only the image case copies the "dir"
		// extra into mediaDir, which later decides where camera files go.
		if (getIntent() != null && getIntent().getBooleanExtra("isFromBucket", false)) {
			if (getIntent().getBooleanExtra("image", false)) {
				titleView.setText(getResources().getString(R.string.choose_image));
				setButtonBackground(getResources().getDrawable(R.drawable.selector_button_bucket_photo));
				actionButton.setTag(getResources().getString(R.string.choose_image));

				Bundle args = new Bundle();
				mediaDir = getIntent().getStringExtra("dir");
				args.putString("name", getIntent().getStringExtra("name"));

				tabHost.addTab(
						tabHost.newTabSpec("tab1").setIndicator(getResources().getString(R.string.tab_photo) + "     "),
						ImageFragment.class, args);
			} else {
				titleView.setText(getResources().getString(R.string.choose_video));
				setButtonBackground(getResources().getDrawable(R.drawable.selector_button_bucket_video));
				actionButton.setTag(getResources().getString(R.string.choose_video));
				Bundle args = new Bundle();
				args.putString("name", getIntent().getStringExtra("name"));
				tabHost.addTab(
						tabHost.newTabSpec("tab2").setIndicator(getResources().getString(R.string.tab_video) + "      "),
						VideoFragment.class, args);
			}
		} else {
			// Without the bucket flag, the tabs follow ChooserConfig. The video tab is added
			// first, so when both exist it is child 0 and the image tab is child 1. The second
			// showVideoTab block runs after the image block and overrides its title and action
			// tag, so with both tabs the video settings win.
			if (ChooserConfig.showVideoTab) {
				tabHost.addTab(
						tabHost.newTabSpec("tab2").setIndicator(getResources().getString(R.string.tab_video) + "      "),
						VideoFragment.class, null);
			}
			if (ChooserConfig.showImageTab) {
				titleView.setText(getResources().getString(R.string.choose_image));

				setButtonBackground(getResources().getDrawable(R.drawable.selector_button_bucket_photo));
				actionButton.setTag(getResources().getString(R.string.choose_image));
				tabHost.addTab(
						tabHost.newTabSpec("tab1").setIndicator(getResources().getString(R.string.tab_photo) + "      "),
						ImageFragment.class, null);
			}
			if (ChooserConfig.showVideoTab) {
				titleView.setText(getResources().getString(R.string.choose_video));
				setButtonBackground(getResources().getDrawable(R.drawable.selector_button_bucket_video));
				actionButton.setTag(getResources().getString(R.string.choose_video));
			}
		}

		// Centers every indicator title, whether its parent is a RelativeLayout or a LinearLayout,
		// and sets it to gray. The value from dpToPx(10) is passed as the text size.
		for (int i = 0; i < tabHost.getTabWidget().getChildCount(); i++) {
			TextView tv = (TextView) tabHost.getTabWidget().getChildAt(i).findViewById(android.R.id.title);
			if (tv.getLayoutParams() instanceof RelativeLayout.LayoutParams) {
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) tv.getLayoutParams();
				params.addRule(RelativeLayout.CENTER_HORIZONTAL);
				params.addRule(RelativeLayout.CENTER_VERTICAL);
				params.height = RelativeLayout.LayoutParams.MATCH_PARENT;
				params.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
				tv.setLayoutParams(params);
			} else if (tv.getLayoutParams() instanceof LinearLayout.LayoutParams) {
				LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) tv.getLayoutParams();
				params.gravity = Gravity.CENTER;
				tv.setLayoutParams(params);
			}
			tv.setTextColor(getResources().getColor(R.color.byask_text_gray));
			tv.setTextSize(dpToPx(10));
		}
		// The first indicator is made white and the second, if present, the theme color; the
		// tab-change listener swaps these two colors later.
		if (tabHost.getTabWidget().getChildAt(0) != null) {
			((TextView) tabHost.getTabWidget().getChildAt(0).findViewById(android.R.id.title)).setTextColor(Color.WHITE);
		}
		if (tabHost.getTabWidget().getChildAt(1) != null) {
			((TextView) tabHost.getTabWidget().getChildAt(1).findViewById(android.R.id.title))
					.setTextColor(getResources().getColor(R.color.byask_theme));
		}
		// The tab strip is hidden, but the callbacks below still rewrite its title views.
		tabHost.getTabWidget().setVisibility(View.GONE);

		// Each switch sets the title, the action-button drawable and the action-button tag. It
		// then hides the other fragment and shows the chosen one in a single committed
		// transaction. The tag set here decides which capture intent the action button fires.
		tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			@Override
			public void onTabChanged(String tabId) {
				FragmentManager fm = getSupportFragmentManager();
				ImageFragment imageFragment = (ImageFragment) fm.findFragmentByTag("tab1");
				VideoFragment videoFragment = (VideoFragment) fm.findFragmentByTag("tab2");
				FragmentTransaction ft = fm.beginTransaction();
				if (tabId.equalsIgnoreCase("tab1")) {
					titleView.setText(getResources().getString(R.string.choose_image));
					setButtonBackground(getResources().getDrawable(R.drawable.selector_button_bucket_photo));
					actionButton.setTag(getResources().getString(R.string.choose_image));
					if (imageFragment != null) {
						if (videoFragment != null) {
							ft.hide(videoFragment);
						}
						ft.show(imageFragment);
					}
					((TextView) tabHost.getTabWidget().getChildAt(0).findViewById(android.R.id.title))
							.setTextColor(getResources().getColor(R.color.byask_theme));
					((TextView) tabHost.getTabWidget().getChildAt(1).findViewById(android.R.id.title))
							.setTextColor(Color.WHITE);
				} else {
					titleView.setText(getResources().getString(R.string.choose_video));
					setButtonBackground(getResources().getDrawable(R.drawable.selector_button_bucket_video));
					actionButton.setTag(getResources().getString(R.string.choose_video));
					if (videoFragment != null) {
						if (imageFragment != null) {
							ft.hide(imageFragment);
						}
						ft.show(videoFragment);

						// Showing the video fragment also refreshes its adapter, if it has one.
						if (videoFragment.getAdapter() != null) {
							videoFragment.getAdapter().notifyDataSetChanged();
						}
					}
					((TextView) tabHost.getTabWidget().getChildAt(0).findViewById(android.R.id.title))
							.setTextColor(Color.WHITE);
					((TextView) tabHost.getTabWidget().getChildAt(1).findViewById(android.R.id.title))
							.setTextColor(getResources().getColor(R.color.byask_theme));
				}
				ft.commit();
			}
		});
		// Makes the action button a 40 dp square with 15 dp padding on each side. The cast
		// requires its parent to be a RelativeLayout.
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) actionButton.getLayoutParams();
		layoutParams.height = dpToPx(40);
		layoutParams.width = dpToPx(40);
		actionButton.setLayoutParams(layoutParams);
		actionButton.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		actionButton.setPadding(dpToPx(15), dpToPx(15), dpToPx(15), dpToPx(15));
	}

	/**
	 * Scales by screen density and rounds to the nearest pixel: at density 1.5, 15 dp gives
	 * (int)(22.5 + 0.5) = 23 px, and at density 2.0, 10 dp gives 20 px.
	 */
	public int dpToPx(float dp) {
		DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
		int px = (int) (dp * displayMetrics.density + 0.5F);
		return px;
	}

	// video接口
	@Override
	public void updateVideoTabTitle(int selectedCount) {
		// Writes to indicator child 0, which is the video tab whenever the video tab was added
		// first. A nonzero count gives the video label plus two spaces and the count; zero
		// restores the choose-video text.
		if (selectedCount != 0) {

			((TextView) tabHost.getTabWidget().getChildAt(0).findViewById(android.R.id.title))
					.setText(getResources().getString(R.string.tab_video) + "  " + selectedCount);
		} else {
			((TextView) tabHost.getTabWidget().getChildAt(0).findViewById(android.R.id.title))
					.setText(getResources().getString(R.string.choose_video));
		}
	}

	// image接口
	@Override
	public void updateSelectedCount(int selectedCount) {
		// For example, a count of 3 sets the counter to "已选择3张". The image tab is child 1 when a
		// second indicator exists, otherwise child 0, and its title becomes the photo label plus
		// two spaces and 3, or the choose-image text when the count is 0.
		selectedCountView.setText("已选择" + selectedCount + "张");
		if (tabHost.getTabWidget().getChildAt(1) != null) {
			if (selectedCount != 0) {
				((TextView) tabHost.getTabWidget().getChildAt(1).findViewById(android.R.id.title))
						.setText(getResources().getString(R.string.tab_photo) + "  " + selectedCount);
			} else {
				((TextView) tabHost.getTabWidget().getChildAt(1).findViewById(android.R.id.title))
						.setText(getResources().getString(R.string.choose_image));
			}
		} else {
			if (selectedCount != 0) {
				((TextView) tabHost.getTabWidget().getChildAt(0).findViewById(android.R.id.title))
						.setText(getResources().getString(R.string.tab_photo) + "  " + selectedCount);
			} else {
				((TextView) tabHost.getTabWidget().getChildAt(0).findViewById(android.R.id.title))
						.setText(getResources().getString(R.string.choose_image));
			}
		}
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request 200 is the video capture and 100 the image capture. Other request codes and any
		// result other than RESULT_OK are ignored.
		if (requestCode == 200) {
			if (resultCode == RESULT_OK) {
				// Asks the media scanner to index the captured file, then shows the ChooserConfig
				// dialog until the delayed task finishes.
				sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, outputUri));
				final AlertDialog dialog = ChooserConfig.createDialogBuilder(HomeFragmentActivity.this).create();
				dialog.show();
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						try {
							String uriString = outputUri.toString().replaceFirst("file:///", "/").trim();
							VideoFragment videoFragment = (VideoFragment) getSupportFragmentManager()
									.findFragmentByTag("tab2");
							// If no fragment is tagged "tab2", the path goes to a new
							// VideoFragment that is never attached to this activity.
							if (videoFragment == null) {
								new VideoFragment().addCapturedMedia(uriString);
							} else {
								videoFragment.addCapturedMedia(uriString);
							}
							// An exception before this line skips the cancel; the exception is
							// only printed.
							dialog.cancel();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}, 5000);
			}
		} else if (requestCode == 100) {
			if (resultCode == RESULT_OK) {
				sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, outputUri));
				final AlertDialog dialog = ChooserConfig.createDialogBuilder(HomeFragmentActivity.this).create();
				dialog.show();
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						try {
							// The image path comes from the preference written before the camera starts, not
							// from outputUri.
							String uriString = context.getSharedPreferences("config", Context.MODE_PRIVATE).getString("cameri_file_uri", "").replaceFirst("file:///", "/").trim();
							ImageFragment imageFragment = (ImageFragment) getSupportFragmentManager()
									.findFragmentByTag("tab1");
							if (imageFragment == null) {
								// As in the video branch, a missing "tab1" fragment means the path
								// goes to a fresh, unattached instance.
								new ImageFragment().addCapturedMedia(uriString);
							} else {
								imageFragment.addCapturedMedia(uriString);
							}
							dialog.cancel();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}, 5000);
			}
		}
	}

	private Uri createOutputUri(int mediaType) {
		// Returns null whenever createMediaFile returns null, and callers then skip launching the
		// camera.
		File mediaFile = createMediaFile(mediaType);
		return mediaFile == null ? null : Uri.fromFile(mediaFile);
	}

	// mediaType: 1 图片, 2 视频
	private static File createMediaFile(int mediaType) {
		// Creates the directory when it is missing and returns null if mkdirs fails. Only the path
		// is built; the file itself is not created here.
		File mediaDirectory = new File(mediaDir);
		if (!mediaDirectory.exists()) {
			if (!mediaDirectory.mkdirs()) {
				return null;
			}
		}
		File mediaFile;
		// Names follow the pattern IMG_yyyyMMdd_HHmmss.jpg (type 1) or VID_yyyyMMdd_HHmmss.mp4
		// (type 2), so two captures within the same second share a name. Any other type returns
		// null.
		String timestamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
		if (mediaType == 1) {
			mediaFile = new File(mediaDirectory.getPath() + File.separator + "IMG_" + timestamp + ".jpg");
		} else if (mediaType == 2) {
			mediaFile = new File(mediaDirectory.getPath() + File.separator + "VID_" + timestamp + ".mp4");
		} else {
			return null;
		}
		return mediaFile;
	}

	@SuppressLint("NewApi")
	private void setButtonBackground(Drawable drawable) {
		// View.setBackground exists from API 16 (JELLY_BEAN) onward; older devices use
		// setBackgroundDrawable.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
			actionButton.setBackgroundDrawable(drawable);
		} else {
			actionButton.setBackground(drawable);
		}
	}

	View.OnClickListener toolbarClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v == actionButton) {
				// The button's tag, set in onCreate or on a tab change, decides between video
				// capture (request 200) and image capture (request 100).
				if (v.getTag().toString().equals(getResources().getString(R.string.choose_video))) {// 开启视频摄像头
					Intent intent = new Intent(android.provider.MediaStore.ACTION_VIDEO_CAPTURE);
					// outputUri must be set before the launch because onActivityResult reads it
					// back. A null result means no directory could be made, and nothing is
					// launched.
					outputUri = createOutputUri(2);
					if (outputUri == null) {
						return;
					}
					intent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);
					startActivityForResult(intent, 200);
				} else {// 开启图片摄像头
					Intent intent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
					outputUri = createOutputUri(1);
					if (outputUri == null) {
						return;
					}
					// The image path is also saved with a synchronous commit(), because the
					// request-100 result reads it from this preference rather than from outputUri.
					context.getSharedPreferences("config", Context.MODE_PRIVATE).edit().putString("cameri_file_uri", outputUri.toString()).commit();
					intent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);
					startActivityForResult(intent, 100);
				}
			} else if (v == confirmButton) {// 确定
				// If neither fragment exists, a toast is shown and the activity stays open.
				// Otherwise, each non-empty selection is broadcast under "list" with its own
				// action string, and the activity finishes even if nothing was sent.
				FragmentManager fm = getSupportFragmentManager();
				ImageFragment imageFragment = (ImageFragment) fm.findFragmentByTag("tab1");
				VideoFragment videoFragment = (VideoFragment) fm.findFragmentByTag("tab2");
				if (videoFragment == null && imageFragment == null) {
					Toast.makeText(HomeFragmentActivity.this, getString(R.string.none_selected), Toast.LENGTH_SHORT)
							.show();
				} else {
					if (videoFragment != null && videoFragment.getSelectedVideos() != null && videoFragment.getSelectedVideos().size() > 0) {
						Intent intent = new Intent();
						intent.setAction("lNc_videoSelectedAction");
						intent.putStringArrayListExtra("list", videoFragment.getSelectedVideos());
						HomeFragmentActivity.this.sendBroadcast(intent);
					}
					if (imageFragment != null && imageFragment.getSelectedImages() != null && imageFragment.getSelectedImages().size() > 0) {
						Intent intent = new Intent();
						intent.setAction("lNc_imageSelectedAction");
						intent.putStringArrayListExtra("list", imageFragment.getSelectedImages());
						HomeFragmentActivity.this.sendBroadcast(intent);
					}
					finish();
				}
			} else if (v == backButton) {// 取消
				HomeFragmentActivity.this.finish();
			}
		}
	};

	/**
	 * Routes the bottom bar to the camera and the image_menu view to submitImages; other ids do
	 * nothing.
	 */
	View.OnClickListener tabClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.ll_bottom_bar:
				openCamera();
				break;
			case R.id.image_menu:
				submitImages();
				break;

			default:
				break;
			}

		}
	};

	/**
	 * Same image-capture sequence as the action button: create the path, store it in outputUri and
	 * the "config" preference, then start request 100.
	 */
	protected void openCamera() {
		// 开启图片摄像头
		Intent intent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
		outputUri = createOutputUri(1);
		if (outputUri == null) {
			return;
		}
		context.getSharedPreferences("config", MODE_PRIVATE).edit().putString("cameri_file_uri", outputUri.toString()).commit();
		intent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);
		startActivityForResult(intent, 100);
	}

	/**
	 * Reads the selection from the "tab1" fragment and stops with a toast when it is empty.
	 */
	protected void submitImages() {
		FragmentManager fm = getSupportFragmentManager();
		ImageFragment imageFragment = (ImageFragment) fm.findFragmentByTag("tab1");
		// Without the "tab1" fragment the selection is treated as empty.
		ArrayList<String> mPhotos = imageFragment == null ? new ArrayList<String>() : imageFragment.getSelectedImages();
		if (mPhotos.size() == 0) {
			Toast.makeText(this, "您尚未选择图片", Toast.LENGTH_SHORT).show();
			return;
		}
		// The dialog is shown before dispatch; every upload path closes it through uploadHandler.
		progressDialog.show();
		// lastCity picks the submission path. The listed values go to uploadCertImages and "9" to
		// uploadImages. "13" uploads nothing: it stores the list in tagList, sets isAutoAccept and
		// finishes. Any other value is treated as an order id by uploadOrderImages.
		if (mainApp.appState.lastCity.equals("1")
				|| mainApp.appState.lastCity.equals("2")
				|| mainApp.appState.lastCity.equals("3")
				|| mainApp.appState.lastCity.equals("4")
				|| mainApp.appState.lastCity.equals("5")
				|| mainApp.appState.lastCity.equals("6")
				|| mainApp.appState.lastCity.equals("7")
				|| mainApp.appState.lastCity.equals("8")
				|| mainApp.appState.lastCity.equals("10")
				|| mainApp.appState.lastCity.equals("11")
				|| mainApp.appState.lastCity.equals("12")
				|| mainApp.appState.lastCity.equals("14")
				|| mainApp.appState.lastCity.equals("15")
				|| mainApp.appState.lastCity.equals("16")
				|| mainApp.appState.lastCity.equals("17")
				|| mainApp.appState.lastCity.equals("18")) {
			uploadCertImages(mPhotos);
		} else if (mainApp.appState.lastCity.equals("9")) {
			uploadImages(mPhotos);
		} else if (mainApp.appState.lastCity.equals("13")) {
			mainApp.appState.tagList = mPhotos;
			mainApp.appState.isAutoAccept = true;
			finish();
		} else {
			uploadOrderImages(mPhotos);
		}
	}

	private void uploadImages(final ArrayList<String> list) {
		// Network work runs on a new thread, so the result comes back through uploadHandler and
		// not on this call.
		new Thread(new Runnable() {
			public void run() {
				// 验证信息
				String url = ServerUrls.uploadUrl + "?type=upload_imgs";
				HashMap<String, String> params = new HashMap<>();
				HttpUtils.addClientHeaders(params, mainApp.appConfig);
				params.put("uid", mainApp.getAppState().partner.mToken);
				// lastAddress is split on "#": part 0 is imgtype, part 1 is names[] and part 2 is
				// orderid. For example, "a#b#c" gives imgtype a, names[] b and orderid c. With
				// fewer than three parts, the index 2 lookup throws on the worker thread.
				params.put("orderid",
						mainApp.appState.lastAddress.split("#")[2]);
				params.put("names[]",
						mainApp.appState.lastAddress.split("#")[1]);
				params.put("imgtype",
						mainApp.appState.lastAddress.split("#")[0]);
				// The upload and the messages sent to uploadHandler are left to
				// HttpUtils.uploadImagesAsync.
				HttpUtils.uploadImagesAsync(url, params, list, uploadHandler, mainApp);
			}
		}).start();

	}

	private void uploadCertImages(final ArrayList<String> list) {
		// Unlike the other two upload methods, this one adds no client headers and signs the
		// parameters with BaseRequest.signParamsLegacy before posting.
		new Thread(new Runnable() {
			public void run() {
				// 验证信息
				String url = ServerUrls.uploadUrl + "?type=upload_imgs";
				HashMap<String, String> params = new HashMap<>();
				params.put("uid", mainApp.getAppState().partner.mToken);
				// lastCity maps to a fixed imgtype and names[] pair. Values 14 to 18 also add
				// action "skm", and an unmatched value sends only uid.
				if (mainApp.appState.lastCity.equals("1")) {
					params.put("imgtype", "jszzm");
					params.put("names[]", "驾驶照正页");
				} else if (mainApp.appState.lastCity.equals("2")) {
					params.put("imgtype", "jszfm");
					params.put("names[]", "驾驶照副页");
				} else if (mainApp.appState.lastCity.equals("3")) {
					params.put("imgtype", "sfzzm");
					params.put("names[]", "身份证正面");
				} else if (mainApp.appState.lastCity.equals("4")) {
					params.put("imgtype", "sfzfm");
					params.put("names[]", "身份证背面");
				} else if (mainApp.appState.lastCity.equals("5")) {
					params.put("imgtype", "scsfzzm");
					params.put("names[]", "工装上半身照");
				} else if (mainApp.appState.lastCity.equals("6")) {
					params.put("imgtype", "sjjzdjxy");
					params.put("names[]", "代驾协议第一页");
				} else if (mainApp.appState.lastCity.equals("7")) {
					params.put("imgtype", "sjjzdjxy2");
					params.put("names[]", "代驾协议第二页");
				} else if (mainApp.appState.lastCity.equals("8")) {
					params.put("imgtype", "sjjzdjxy3");
					params.put("names[]", "代驾协议第三页");
				} else if (mainApp.appState.lastCity.equals("10")) {
					params.put("imgtype", "jklm");
					params.put("names[]", "健康绿码");
				} else if (mainApp.appState.lastCity.equals("11")) {
					params.put("imgtype", "hsjcbg");
					params.put("names[]", "核酸检测");
				} else if (mainApp.appState.lastCity.equals("12")) {
					params.put("imgtype", "xqktbg");
					params.put("names[]", "抗体检测");
				} else if (mainApp.appState.lastCity.equals("14")) {
					params.put("imgtype", "weixinskm");
					params.put("names[]", "微信收款码");
					params.put("action", "skm");
				} else if (mainApp.appState.lastCity.equals("15")) {
					params.put("imgtype", "alipayskm");
					params.put("action", "skm");
					params.put("names[]", "支付宝收款码");
				} else if (mainApp.appState.lastCity.equals("16")) {
					params.put("imgtype", "hesuanma");
					params.put("action", "skm");
					params.put("names[]", "核酸码");
				} else if (mainApp.appState.lastCity.equals("17")) {
					params.put("imgtype", "jiankangma");
					params.put("action", "skm");
					params.put("names[]", "本地健康码");
				} else if (mainApp.appState.lastCity.equals("18")) {
					params.put("imgtype", "xingchengma");
					params.put("action", "skm");
					params.put("names[]", "行程码");
				}
				ArrayList<String> strs = new ArrayList<>();
				ArrayList<Bitmap> bmps = new ArrayList<>();
				boolean isSuccess = false;
				String message = "";
				// Each path is decoded with HttpUtils.decodeSampledBitmap and rotated by its EXIF
				// degree, and the part is named "imgs" plus its list index. A path that throws an
				// Error or Exception is skipped, so the names keep gaps: if path 1 fails, the
				// parts are imgs0 and imgs2.
				for (int i = 0; i < list.size(); i++) {
					try {
						String path = list.get(i);
						Bitmap bmp = HttpUtils.decodeSampledBitmap(path);
						bmps.add(ImageUtil.rotaingImageView(ImageUtil.readPictureDegree(new File(path).getAbsolutePath()), bmp));
						strs.add("imgs" + i);

					} catch (Error e) {
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// A blocking multipart POST on this worker thread; HttpUtils.FAIL_MARKER marks a
				// request that got no usable response.
				String result = HttpUtils.postMultipart(url,
						BaseRequest.signParamsLegacy(params), strs, bmps);
				if (!result.equals(HttpUtils.FAIL_MARKER)) {
					// Any response other than FAIL_MARKER clears lastAddress, even when the code
					// is not 200.
					mainApp.getAppState().lastAddress = "";
					try {
						JSONObject jsonRsp = new JSONObject(result);
						// "error" is read before "code", so a failure response such as code 500
						// with error "x" ends as a 1001 message whose text is "x". A missing field
						// throws JSONException and leaves message as read so far.
						message = jsonRsp.getString("error");
						int code = jsonRsp.getInt("code");
						if (code == 200) {
							isSuccess = true;
							Message msg = new Message();
							msg.what = 1000;
							uploadHandler.sendMessage(msg);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				// Each run sends exactly one message: 1000 for code 200, otherwise 1001 carrying
				// the message text, which is "" if none was parsed.
				if (!isSuccess) {
					Message msg = new Message();
					msg.what = 1001;
					msg.obj = message;
					uploadHandler.sendMessage(msg);
				}
			}
		}).start();

	}

	private void uploadOrderImages(final ArrayList<String> list) {
		// Adds client headers but no signing. imgtype comes from lastAddress only when it is
		// non-empty, and orderid is the current lastCity value.
		new Thread(new Runnable() {
			public void run() {
				// 验证信息
				String url = ServerUrls.uploadUrl + "?type=upload_imgs";
				HashMap<String, String> params = new HashMap<>();
				HttpUtils.addClientHeaders(params, mainApp.appConfig);
				params.put("uid", mainApp.getAppState().partner.mToken);
				if (!TextUtils.isEmpty(mainApp.getAppState().lastAddress)) {
					params.put("imgtype",mainApp.getAppState().lastAddress);
				}
				params.put("orderid", mainApp.getAppState().lastCity);
				ArrayList<String> strs = new ArrayList<>();
				ArrayList<Bitmap> bmps = new ArrayList<>();
				boolean isSuccess = false;
				String message = "";
				// Same decode-and-rotate loop as uploadCertImages, with the same index-based part
				// names and the same skipping of failed paths.
				for (int i = 0; i < list.size(); i++) {
					try {
						String path = list.get(i);
						Bitmap bmp = HttpUtils.decodeSampledBitmap(path);
						bmps.add(ImageUtil.rotaingImageView(ImageUtil.readPictureDegree(new File(path).getAbsolutePath()), bmp));
						strs.add("imgs" + i);

					} catch (Error e) {
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// Unlike uploadCertImages, the parameters are posted unsigned.
				String result = HttpUtils.postMultipart(url, params, strs, bmps);
				if (!result.equals(HttpUtils.FAIL_MARKER)) {
					mainApp.getAppState().lastAddress = "";
					try {
						JSONObject jsonRsp = new JSONObject(result);
						message = jsonRsp.getString("error");
						int code = jsonRsp.getInt("code");
						if (code == 200) {
							isSuccess = true;
							Message msg = new Message();
							msg.what = 1000;
							// On success, any "imgs" array is copied as strings into tagList
							// before message 1000 is sent, so it is already set when the activity
							// finishes.
							if (jsonRsp.has("imgs")) {
								ArrayList<String> uris = new ArrayList<>();
								JSONArray imgs = jsonRsp.optJSONArray("imgs");
								for (int j = 0; j < imgs.length(); j++) {
									uris.add(imgs.optString(j));
								}
								mainApp.getAppState().tagList = uris;
							}
							uploadHandler.sendMessage(msg);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				// Failure, or a parse error after a 200 code was not reached, reports 1001 with
				// the last parsed error text.
				if (!isSuccess) {
					Message msg = new Message();
					msg.what = 1001;
					msg.obj = message;
					uploadHandler.sendMessage(msg);
				}
			}
		}).start();
	}

	/**
	 * Created during activity construction on the main thread, so both worker threads post here
	 * and handleMessage runs on the main looper. Message 1000 dismisses the dialog, sets
	 * isAutoAccept and finishes. Message 1001 dismisses the dialog and shows "上传失败，" followed by
	 * msg.obj, leaving the activity open for another attempt.
	 */
	android.os.Handler uploadHandler = new android.os.Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1000:
				progressDialog.dismiss();
				mainApp.appState.isAutoAccept = true;
				Toast.makeText(context, "上传成功", Toast.LENGTH_SHORT).show();
				finish();
				break;
			case 1001:
				progressDialog.dismiss();
				Toast.makeText(context, "上传失败，" + msg.obj, Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	};
}
