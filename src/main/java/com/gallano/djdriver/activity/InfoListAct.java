/*
 * Shows two rows, and each starts Activities with a single address extra, so the key order in
 * Activities picks its title and page. The back row finishes the screen. One click listener serves
 * all three views and branches on the view id.
 */
package com.gallano.djdriver.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.gallano.djdriver.R;
import com.gallano.djdriver.app.AppConsts;
import com.gallano.djdriver.entity.KeywordLibrary;

/**
 * Score and balance list of the old status tab: two rows that open the score detail and the
 * income detail pages in Activities.
 */
public class InfoListAct extends Root {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_info_list);

		View.OnClickListener clickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Views other than the three wired below match no branch and are ignored.
				int id = v.getId();
				if (id == R.id.info_list_back) {
					finish();
				} else if (id == R.id.info_list_score) {
					Intent intent = new Intent(InfoListAct.this, Activities.class);
					// The extra key decides the title Activities shows, so key and address must
					// match: the score key carries AppConsts.scoreUrl and the income key carries
					// AppConsts.commissionUrl.
					intent.putExtra(KeywordLibrary.SCORE_DETAIL_URL, AppConsts.scoreUrl);
					startActivity(intent);
				} else if (id == R.id.info_list_income) {
					Intent intent = new Intent(InfoListAct.this, Activities.class);
					intent.putExtra(KeywordLibrary.INCOME_DETAIL_URL, AppConsts.commissionUrl);
					startActivity(intent);
				}
			}
		};
		findViewById(R.id.info_list_back).setOnClickListener(clickListener);
		findViewById(R.id.info_list_score).setOnClickListener(clickListener);
		findViewById(R.id.info_list_income).setOnClickListener(clickListener);
	}
}
