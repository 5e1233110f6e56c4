/*
 * Fills MediaGridFragment's hooks for the images table. Each cell is drawn as a thumbnail through
 * the image loader, and every change of the picked count is passed to the host activity when it
 * implements ImageFragmentCallback.
 */
package com.cf.mediachooser;

import android.content.Context;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;

import com.gallano.djdriver.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * The photos of one album as a grid to pick from (MediaGridFragment). The host activity
 * implements ImageFragmentCallback and hears the number picked.
 */
public class ImageFragment extends MediaGridFragment {

	public interface ImageFragmentCallback {
		void updateSelectedCount(int selectedCount);
	}

	private ImageFragmentCallback callback;

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// A host that does not implement the callback is allowed; countChanged then does nothing.
		if (context instanceof ImageFragmentCallback) {
			callback = (ImageFragmentCallback) context;
		}
	}

	/**
	 * Returns the fragment's own list, not a copy, in the order the images were picked.
	 */
	public ArrayList<String> getSelectedImages() {
		return selected;
	}

	@Override
	Uri store() {
		return MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
	}

	@Override
	int layout() {
		return R.layout.frag_media_image;
	}

	@Override
	int gridId() {
		return R.id.media_image_grid;
	}

	@Override
	int emptyId() {
		return R.id.media_image_empty;
	}

	@Override
	String emptyText() {
		return "没有图片";
	}

	@Override
	String unit() {
		return "张";
	}

	@Override
	void bindCell(View cell, String path) {
		ImageView thumb = (ImageView) cell.findViewById(R.id.media_item_thumb);
		ImageLoader.getInstance().displayImage("file://" + path, thumb);
	}

	@Override
	void countChanged(int count) {
		if (callback != null) {
			callback.updateSelectedCount(count);
		}
	}
}
