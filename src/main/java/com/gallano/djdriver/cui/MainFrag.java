/*
 * Shows the pending-order count on the home page, read from the shared application state.
 * onCreateView caches the application and the label. onResume and MainAct's calls to
 * refreshPendingOrders then redraw it from appState.receiveCount, so the text is only as fresh as
 * the last pending-order load.
 */
package com.gallano.djdriver.cui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gallano.djdriver.R;
import com.gallano.djdriver.app.MainApp;

/**
 * Content page of the sliding-menu home (MainAct). It shows how many unfinished orders the
 * driver has; MainAct calls refreshPendingOrders after loading the pending list.
 */
public class MainFrag extends Fragment {

	private MainApp app;
	private TextView pendingView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.frag_main, container, false);
		app = (MainApp) getActivity().getApplication();
		pendingView = (TextView) view.findViewById(R.id.main_frag_pending);
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		refreshPendingOrders();
	}

	/** Shows appState.receiveCount, the size of the last pending-order list. */
	public void refreshPendingOrders() {
		// refreshPendingOrders can be called before onCreateView has cached the view and app; in
		// that case it does nothing.
		if (pendingView == null || app == null) {
			return;
		}
		int count = app.appState.receiveCount;
		// A count of zero or below shows the no-orders text; a count of 3 shows the text with 3
		// embedded.
		pendingView.setText(count > 0 ? "您有" + count + "个未完成订单" : "暂无未完成订单");
	}
}
