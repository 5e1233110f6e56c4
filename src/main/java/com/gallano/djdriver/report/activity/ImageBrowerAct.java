package com.gallano.djdriver.report.activity;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.gallano.djdriver.R;
import com.gallano.djdriver.activity.Root;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * Pages through the order photos passed as a JSON array of paths or URLs under "photoPathL",
 * starting at "imageIndex". Local paths are shown as file:// URIs.
 */
public class ImageBrowerAct extends Root {

	private final List<String> photos = new ArrayList<String>();
	private TextView indexView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_image_brower);

		try {
			JSONArray array = new JSONArray(getIntent().getStringExtra("photoPathL"));
			for (int i = 0; i < array.length(); i++) {
				photos.add(array.getString(i));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		findViewById(R.id.image_brower_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		indexView = (TextView) findViewById(R.id.image_brower_index);

		ViewPager pager = (ViewPager) findViewById(R.id.image_brower_pager);
		pager.setAdapter(new PhotoAdapter());
		pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showIndex(position);
			}
		});
		int index = getIntent().getIntExtra("imageIndex", 0);
		if (index < 0 || index >= photos.size()) {
			index = 0;
		}
		pager.setCurrentItem(index);
		showIndex(index);
	}

	private void showIndex(int position) {
		indexView.setText(photos.isEmpty() ? "0/0" : (position + 1) + "/" + photos.size());
	}

	private class PhotoAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return photos.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ImageView imageView = new ImageView(ImageBrowerAct.this);
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			String photo = photos.get(position);
			if (photo.startsWith("/")) {
				photo = "file://" + photo;
			}
			ImageLoader.getInstance().displayImage(photo, imageView);
			return imageView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}
