package com.gallano.djdriver.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.gallano.djdriver.R;
import com.gallano.djdriver.selfcheck.ViewStateHelper;
import com.gallano.djdriver.util.FileUtil;
import com.gallano.djdriver.util.StorageConsts;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;

/**
 * Full-screen pager over images passed in the intent as a JSON array under "img", with optional
 * per-page titles from a parallel JSON array under "imgs_name". Images are cached on disk before
 * the pager is built.
 */
public class ShowImgAct extends Root {

	private Context context;

	private ViewPager viewPager;
	private TextView titleText;
	private ImagePagerAdapter adapter;
	private ArrayList<String> imageUrls = new ArrayList<String>();
	private ArrayList<String> imageNames = new ArrayList<String>();
	private View[] itemViews;
	private String imagesJson;
	private String imageNamesJson;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_show_all_img);
		context = this;
		initViews();
		
		loadImages();
	}

	private void initViews() {
		titleText = ((TextView) findViewById(R.id.left_top_title));
		viewPager = ((ViewPager) findViewById(R.id.view_all_img));
		ViewStateHelper.showRetryButton(this, findViewById(R.id.top_title_parent), "查看图片", 3);
	}

	private void loadImages() {
		imagesJson = getIntent().getStringExtra("img");
		imageNamesJson = getIntent().getStringExtra("imgs_name");
		
		try {
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					try {
						JSONArray array = new JSONArray(imagesJson);
						for (int i = 0; i < array.length(); i++) {
							imageUrls.add(array.getString(i));
						}
						
						if(!TextUtils.isEmpty(imageNamesJson)){
							
							JSONArray nameArray = new JSONArray(imageNamesJson);
							
							for (int i = 0; i < nameArray.length(); i++) {
								imageNames.add(nameArray.getString(i));
							}
							
						}

						// Sized from the URL array so instantiateItem can store each page's view
						// by position; it stays null until this point, so the adapter must not be
						// set before message 100.
						itemViews = new View[array.length()];
						
						// 下载尚未缓存的图片到本地
						new File(StorageConsts.cacheDir).mkdirs();
						for (String imageUrl : imageUrls) {
							// The cache file name is the absolute value of the URL's hash code, so
							// two URLs with equal hashes share one file. The same formula must be
							// kept in instantiateItem or the pages will find no file.
							String localPath = StorageConsts.cacheDir + Math.abs(imageUrl.hashCode());
							
							if(!new File(localPath).exists()){
								FileUtil.downloadFile(imageUrl, localPath);
							}
						}

						// Hands over to the main thread, where views may be touched; it is sent
						// only if every parse and download step above completed without throwing.
						handler.sendEmptyMessage(100);
						
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}).start();

		} catch (Exception e) {
			Toast.makeText(context, "发生错误，请返回重试", Toast.LENGTH_SHORT);
			return;
		}

		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int index) {
				// Titles are shown only when there is exactly one name per URL; otherwise the
				// title is left as it is rather than risking an index out of range.
				if(TextUtils.isEmpty(imageNamesJson) || imageUrls.size() != imageNames.size()){
					return;
				}
				
				titleText.setText(imageNames.get(index));
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
	}

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 100) {
				setupAdapter();
				
				// The first page gets no onPageSelected call, so its title is set here under the
				// same one-name-per-URL rule.
				if(TextUtils.isEmpty(imageNamesJson) || imageUrls.size() != imageNames.size()){
					return;
				}
				
				titleText.setText(imageNames.get(0));
			}
		};
	};

	protected void setupAdapter() {
		adapter = new ImagePagerAdapter((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE));
		viewPager.setAdapter(adapter);
	}

	class ImagePagerAdapter extends PagerAdapter {
		LayoutInflater inflater;

		public ImagePagerAdapter(LayoutInflater inflater) {
			this.inflater = inflater;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Guards against positions beyond the array sized from the original JSON.
			if (position < itemViews.length) {
				container.removeView((View) itemViews[position]);
			}
		}

		@Override
		public int getCount() {
			return ShowImgAct.this.imageUrls.size();
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View view = inflater.inflate(R.layout.selfcheck_imgs, null);
			container.addView(view);
			itemViews[position] = view;

			String url = imageUrls.get(position);
			
			// Must match the naming used during download. If the file is missing, decodeFile
			// returns null and the page shows no image.
			String localPath = StorageConsts.cacheDir + Math.abs(url.hashCode());
			
			Bitmap bitmap = BitmapFactory.decodeFile(localPath);

			ImageView imageView = (ImageView) view.findViewById(R.id.checked_img);
			imageView.setImageBitmap(bitmap);
			return view;
		}

		@Override
		public boolean isViewFromObject(View v, Object o) {
			// Pages are keyed by their own root view, which instantiateItem returns.
			return v == o;
		}
	}
}
