/*
 * Wires clicks without failing on null, for callers that look up views which may be absent from
 * the current layout.
 */
package com.gallano.djdriver.ext;

import android.view.View;

/**
 * View helpers for the Kotlin screens (HealthClockingAct): static, so Kotlin calls them as
 * ViewUtils.setOnClick(view) { v -> ... }.
 */
public class ViewUtils {

	/** Sets listener as the view's click listener; a missing view (null) is skipped. */
	public static void setOnClick(View view, View.OnClickListener listener) {
		if (view != null) {
			view.setOnClickListener(listener);
		}
	}
}
