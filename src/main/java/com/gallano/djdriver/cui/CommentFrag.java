/*
 * Each time the fragment resumes with a signed-in partner, it sets a loading text and runs the
 * comments request on the app state's executor; the answer comes back through onResult. Only
 * replies with result code 417 are used, and they are applied through a main-looper handler. The
 * list is cleared and refilled from the box's comment list. The status line then shows the server
 * message on failure, an empty-list text when no comment came, or nothing.
 */
package com.gallano.djdriver.cui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.gartetia.taxi.core.ApiDispatcher;
import com.gartetia.taxi.core.ApiResult;
import com.gartetia.taxi.core.ResultCallback;
import com.gartetia.taxi.core.djentity.CEDJComment;
import com.gartetia.taxi.core.djentity.CEDJDataBox;
import com.gallano.djdriver.R;
import com.gallano.djdriver.app.MainApp;
import com.gallano.djdriver.entity.ApiParams;

import java.util.ArrayList;
import java.util.List;

/**
 * The signed-in driver's customer comments (FragAct page 5 and the old side menu): one request
 * "comments" [417] for the driver's own id, shown as a plain list.
 */
public class CommentFrag extends Fragment implements ResultCallback {

	private MainApp app;
	private ArrayAdapter<String> adapter;
	private TextView emptyView;
	/**
	 * Bound to the main looper, so onResult's changes to the adapter and views run on the main
	 * thread whichever thread delivers the reply.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.frag_comment, container, false);
		app = (MainApp) getActivity().getApplication();
		adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1,
				new ArrayList<String>());
		((ListView) view.findViewById(R.id.comment_list)).setAdapter(adapter);
		emptyView = (TextView) view.findViewById(R.id.comment_empty);
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Without a partner nothing is requested, and the list keeps what it showed before.
		if (app.getAppState().partner == null) {
			return;
		}
		emptyView.setText("正在加载...");
		app.getAppState().executor.execute(new Runnable() {
			@Override
			public void run() {
				ApiDispatcher.getInstance().comments(CommentFrag.this, app.appConfig,
						ApiParams.buildUserIdParams(app.getAppState().partner.mToken,
								app.getAppState().partner.mID));
			}
		});
	}

	@Override
	public void onResult(final ApiResult result) {
		if (result == null || result.resultCode != 417) {
			return;
		}
		handler.post(new Runnable() {
			@Override
			public void run() {
				// The reply can arrive after the fragment was detached, or before its view was
				// created; then nothing is touched.
				if (adapter == null || !isAdded()) {
					return;
				}
				adapter.clear();
				List<CEDJComment> comments = null;
				if (result.resultType == 200 && result.payload instanceof CEDJDataBox) {
					comments = ((CEDJDataBox) result.payload).mCommentList;
				}
				if (comments != null) {
					// Each row is the formatted time and the customer's mobile, then the content
					// on the next line. mTime is multiplied by 1000 (for example 60 becomes 60000)
					// because DateFormat takes milliseconds.
					for (CEDJComment comment : comments) {
						// time is in seconds
						adapter.add(DateFormat.format("yyyy-MM-dd HH:mm", comment.mTime * 1000) + "  "
								+ comment.mMobile + "\n" + comment.mContent);
					}
				}
				// A failed reply still clears the list, so old comments disappear and only the
				// message remains.
				if (result.resultType != 200) {
					emptyView.setText(result.message);
				} else {
					emptyView.setText(adapter.getCount() == 0 ? "暂无评价" : "");
				}
			}
		});
	}
}
