/*
 * Shows one driver's profile, passed in as a CEDJPartner intent extra: name with grade badge,
 * status, a five-star rating row, licence, order count, years driving, id, company, an avatar and
 * a call button. onCreate runs initData, which reads the partner and builds the adapter and image
 * options, and then initView, which reads them. Comments come from a CommentLoadTask, started once
 * in onCreate and again on each pull-to-refresh. The task blocks its background thread until the
 * API callback arrives, then hands the list to CommentAdapter on the UI thread. The adapter keeps
 * its own cloned copies and tells the list to redraw through the activity's Handler.
 */
package com.gallano.djdriver.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.gartetia.taxi.core.ApiDispatcher;
import com.gartetia.taxi.core.ApiResult;
import com.gartetia.taxi.core.ResultCallback;
import com.gartetia.taxi.core.djentity.CEDJComment;
import com.gartetia.taxi.core.djentity.CEDJDataBox;
import com.gartetia.taxi.core.djentity.CEDJPartner;
import com.gallano.djdriver.R;
import com.gallano.djdriver.app.MainApp;
import com.gallano.djdriver.entity.ApiParams;
import com.gallano.djdriver.selfcheck.ViewStateHelper;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class DriverDetail extends Root {

    /**
     * Needs initData to have run first: partner, commentAdapter and imageOptions are all read
     * here, and partner stays null if the intent had no "driver_detail" extra.
     */
    private void initView() {
        ViewStateHelper.showActionCodeButton(this, findViewById(R.id.view_retry_button),
                "司机信息 ", 3);

        avatarView = (ImageView) findViewById(R.id.driver_avatar);
        nameView = (TextView) findViewById(R.id.t_driver_name);
        nameView.setText(partner.mName);
        setGradeIcon(nameView, partner.grade);
        statusView = (TextView) findViewById(R.id.t_status);
        // Status is matched without regard to case here. Any status other than online or working
        // leaves the text view as the layout defined it.
        if (partner.mStatus.equalsIgnoreCase("online")) {
            if (partner.mIsBack == 1) {
                statusView.setText("空闲(结伴返程)");
            } else if (partner.mIsHelp == 1) {
                statusView.setText("空闲(准备报单)");
                statusView.setTextColor(getResources().getColor(
                        R.color.checkOnColor));
            } else {
                statusView.setText("空闲");
            }
            // Runs for every online branch, so online text always ends up in the success color.
            statusView.setTextColor(getResources().getColor(R.color.success));
        } else if (partner.mStatus.equalsIgnoreCase("working")) {
            statusView.setText("服务中");
            statusView.setTextColor(getResources().getColor(R.color.warn));
        }

        // Turns the decimal rating into full stars plus one optional half star. For mLevel2 = 3.6,
        // actionFull is 3 and 3.6 >= 3.5 makes haveHalf true, giving full, full, full, half,
        // empty. For 3.4 the fourth star is empty instead.
        int actionFull = (int) Math.floor(partner.mLevel2);
        boolean haveHalf = partner.mLevel2 >= Math.floor(partner.mLevel2) + 0.5 ? true
                : false;
        LinearLayout llayout = (LinearLayout) findViewById(R.id.l_level_icon_wrap);
        // Always adds exactly five icons. Slots below actionFull are full and slot actionFull is
        // half or empty. With a rating of 5 or more no slot equals actionFull, so all five are
        // full.
        for (long i = 0; i != 5; i++) {
            if (i < actionFull) {
                ImageView img = new ImageView(this);
                img.setImageResource(R.drawable.star_full);
                llayout.addView(img);
            } else if (i == actionFull) {
                ImageView img = new ImageView(this);
                if (haveHalf) {
                    img.setImageResource(R.drawable.star_half);
                } else {
                    img.setImageResource(R.drawable.star_null);
                }
                llayout.addView(img);
            } else {
                ImageView img = new ImageView(this);
                img.setImageResource(R.drawable.star_null);
                llayout.addView(img);
            }
        }

        idCardView = (TextView) findViewById(R.id.t_id_card);
        idCardView.setText("驾照:" + partner.mIDCard);
        orderCountView = (TextView) findViewById(R.id.t_work_order);
        orderCountView.setText(String.format("代驾:%d次", partner.mOrderCount));

        ageView = (TextView) findViewById(R.id.t_age);
        ageView.setText(String.format("驾龄:%d年", partner.mYear));

        driverIdView = (TextView) findViewById(R.id.t_driver_id);
        // The grade name is appended only for a positive grade, giving "id/gradeName". Otherwise
        // just the id is shown.
        if (partner.grade > 0) {
            driverIdView.setText(partner.mDriverID + "/" + partner.grade_name);
        } else {
            driverIdView.setText(partner.mDriverID + "");
        }

        companyView = (TextView) findViewById(R.id.t_company);
        // Hides the company line for a null or empty company, so no bare label is left on screen.
        if (partner.mCompany == null || partner.mCompany.length() == 0) {
            companyView.setVisibility(View.GONE);
        } else {
            companyView.setText("所属公司:" + partner.mCompany);
            companyView.setVisibility(View.VISIBLE);
        }

        callButton = (Button) findViewById(R.id.btn_call);
        // Unlike the status text above, this match is exact: only "online"/"ONLINE" and
        // "working"/"WORKING" are recognised. Other spellings leave the button as laid out.
        if (partner.mStatus.equals("online") || partner.mStatus.equals("ONLINE")) {
            // With no mobile number, or the fixed value compared here, the button is hidden.
            // Otherwise a tap opens the dial prompt for the driver's number.
            if (TextUtils.isEmpty(partner.mMobile) || partner.mMobile.equals("4000000000")) {
                callButton.setVisibility(View.GONE);
            } else {
                callButton.setBackgroundResource(R.drawable.common_selector);
                callButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ApiParams.showDialPrompt(DriverDetail.this, partner.mMobile);
                    }
                });
            }
        } else if (partner.mStatus.equals("working") || partner.mStatus.equals("WORKING")) {
            // A working driver gets a different background, but no click listener is attached in
            // this branch.
            callButton.setBackgroundResource(R.drawable.sms_button_bg);
        }

        progressBar = (ProgressBar) findViewById(R.id.progress_bar);

        commentList = (PullToRefreshListView) findViewById(R.id.l_comment_list);
        // Set a listener to be invoked when the list should be refreshed.
        commentList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                // Update the LastUpdatedLabel
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                // Do work to refresh the list here.
                new CommentLoadTask().execute();
            }
        });
        commentList.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                Toast.makeText(DriverDetail.this, "已经是最后一项!",
                        Toast.LENGTH_SHORT).show();
            }
        });
        // commentAdapter was built in initData, so the list is bound to an empty adapter until the
        // first load returns.
        commentList.setAdapter(commentAdapter);

        // A null or empty avatar URI shows the placeholder set in imageOptions, and so does a
        // failed load.
        ImageLoader.getInstance().displayImage(partner.mAvatar, avatarView,
                imageOptions);
        // The big-photo view opens only when the partner allows it (see showBigPhoto).
        avatarView.setOnClickListener(view -> showBigPhoto(view));

    }

    /**
     * Picks the badge by grade with the index clamped to the icon table: grade 1 uses
     * levelIcons[0], and grade 9 is clamped to 6 and uses levelIcons[5]. A grade of 0 or below
     * clears any left drawable.
     */
    private void setGradeIcon(TextView textView, int grade) {
        if (grade > 0) {
            int dxPos = (grade > levelIcons.length) ? levelIcons.length : grade;
            // Indexing dxPos - 1 is safe because grade > 0 here, so dxPos lies between 1 and
            // levelIcons.length.
            Drawable drawable = context.getResources().getDrawable(levelIcons[dxPos - 1]);
            //必须设置图片大小，否则不显示
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            textView.setCompoundDrawables(drawable, null, null, null);

        } else {
            textView.setCompoundDrawables(null, null, null, null);
        }
    }

    private MainApp mainApp;
    private CEDJPartner partner;
    private TextView orderCountView;
    private TextView ageView;
    private TextView driverIdView;
    private TextView idCardView;
    private TextView nameView;
    private TextView statusView;
    private TextView companyView;
    private Button callButton;
    private ProgressBar progressBar;
    private CommentAdapter commentAdapter;
    private PullToRefreshListView commentList;
    private ImageView avatarView;
    private long pageNo;
    private long pageSize;
    private long lastId;
    private DisplayImageOptions imageOptions;

    private void initData() {
        // pageNo, pageSize and lastId are only set here; the comment request below sends just the
        // token and partner id.
        pageNo = 1;
        pageSize = 1;
        lastId = 0;

        commentAdapter = new CommentAdapter(this);
        mainApp = (MainApp) getApplication();
        // partner stays null without this extra, and initView dereferences it straight away.
        if (getIntent().hasExtra("driver_detail")) {
            partner = (CEDJPartner) getIntent().getExtras().get("driver_detail");
        }
        // Avatars are cached in memory and on disk, so reopening the same driver avoids a new
        // download.
        imageOptions = new DisplayImageOptions.Builder()
                .showImageOnFail(R.drawable.ic_l_none_driver_avatar)
                // resource or drawable
                .cacheInMemory(true).cacheOnDisk(true)
                .showImageForEmptyUri(R.drawable.ic_l_none_driver_avatar) //设置图片Uri为空时显示的图片
                .build();

    }
    /**
     * Wraps the single avatar URL in a JSON array and passes it as the "img" extra to ShowImgAct.
     * Nothing happens when can_big_photo is false.
     */
    private void showBigPhoto(View view) {
        if (partner.can_big_photo) {
            JSONArray jsonArray = new JSONArray();
            jsonArray.put(partner.mAvatar);
            Intent i = new Intent(this, ShowImgAct.class);
            if (!TextUtils.isEmpty(jsonArray.toString())) {
                i.putExtra("img", jsonArray.toString());
                startActivity(i);
            }
        }
    }
    /**
     * Badge drawables indexed by grade - 1. setGradeIcon caps the index at the last entry.
     */
    private int[] levelIcons = new int[]{
            R.drawable.leveldriver_0,
            R.drawable.leveldriver_1,
            R.drawable.leveldriver_2,
            R.drawable.leveldriver_3,
            R.drawable.leveldriver_4,
            R.drawable.leveldriver_5};



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.driver_detail);
        initData();
        initView();

        // Runs after initView so that progressBar and commentList exist when onPostExecute uses
        // them.
        new CommentLoadTask().execute();
    }

    /**
     * Inner (non-static) adapter so that setComments can post through the activity's handler.
     */
    class CommentAdapter extends BaseAdapter {
        private Context context;
        private List<CEDJComment> comments;

        public CommentAdapter(Context ctx) {
            context = ctx;
            comments = new ArrayList<CEDJComment>();
        }

        /**
         * Replaces the whole list with clones of the given entries, so later changes to the
         * caller's list do not affect what is shown. A null list simply empties it.
         */
        public void setComments(List<CEDJComment> vals) {
            if (vals != null) {
                comments.clear();
                for (int i = 0; i != vals.size(); ++i) {
                    comments.add((CEDJComment) vals.get(i).clone());
                }
            } else {
                comments.clear();
            }

            // The redraw is posted to the handler and never called directly, so it always runs on
            // the thread that owns the handler.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    notifyDataSetChanged();
                }
            });
        }

        @Override
        public int getCount() {
            return comments.size();
        }

        @Override
        public Object getItem(int position) {
            return comments.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            View v = LayoutInflater.from(context).inflate(
                    R.layout.act_driver_detail_list_item, null);

            TextView mobileView = (TextView) v
                    .findViewById(R.id.t_visiter_mobile);
            mobileView.setText(comments.get(position).mMobile);

            LinearLayout llayout = (LinearLayout) v
                    .findViewById(R.id.l_fav_icon_wrap);
            // mAction must be a decimal integer string; anything else makes parseInt throw
            // NumberFormatException. A value of 3 gives three full stars and two empty ones, and
            // values of 5 or more give five full ones.
            int actionFull = Integer.parseInt(comments.get(position).mAction);

            for (int i = 0; i != 5; ++i) {
                if (i < actionFull) {
                    ImageView img = new ImageView(context);
                    img.setImageResource(R.drawable.star_full);
                    llayout.addView(img);
                } else {
                    ImageView img = new ImageView(context);
                    img.setImageResource(R.drawable.star_null);
                    llayout.addView(img);
                }
            }

            TextView dateView = (TextView) v.findViewById(R.id.t_log_date);
            // mTime is in seconds and is scaled to milliseconds for DateFormat: 1,500,000,000
            // becomes 1,500,000,000,000.
            dateView.setText(DateFormat.format("yyyy-MM-dd",
                    comments.get(position).mTime * 1000L) + "");

            TextView contentView = (TextView) v
                    .findViewById(R.id.t_visit_comment);
            contentView.setText(comments.get(position).mContent);

            return v;
        }
    }

    /**
     * Turns the callback-style ApiDispatcher call into a blocking AsyncTask. The background thread
     * sends the request, then sleeps in 500 ms steps until onResult stores the result and sets
     * finished.
     */
    public class CommentLoadTask extends AsyncTask<Void, Void, ApiResult>
            implements ResultCallback {
        /**
         * volatile so that the flag set by onResult, which may run on another thread, is seen by
         * the polling loop.
         */
        public volatile boolean finished = true;
        private ApiResult result = null;

        @Override
        protected ApiResult doInBackground(Void... params) {
            // Reset before the request is sent, so a callback that arrives at once still ends the
            // loop.
            finished = false;

            ApiDispatcher.getInstance().comments(this, mainApp.appConfig,
                    ApiParams.buildUserIdParams(
                            mainApp.getAppState().partner.mToken,
                            partner.mID));

            try {
                // If the callback already fired, the loop exits without sleeping.
                while (!finished) {
                    Thread.sleep(500);
                }
            } catch (InterruptedException e) {

            }

            return result;
        }

        @Override
        protected void onPostExecute(ApiResult res) {
            // Only 200 counts as success, and then the payload is expected to be a CEDJDataBox.
            // Any other code shows the server message as a long toast.
            if (res.resultType == 200) {
                CEDJDataBox box = (CEDJDataBox) res.payload;
                commentAdapter.setComments(box.mCommentList);
            } else {
                ApiParams.showLongToast(DriverDetail.this,
                        res.message);
            }
            // Runs on both paths, so the spinner and the pull-to-refresh indicator are always
            // cleared.
            progressBar.setVisibility(View.GONE);
            commentList.onRefreshComplete();

            super.onPostExecute(res);
        }

        @Override
        public void onResult(ApiResult result) {
            // The result is stored before the flag is set, so the polling thread reads a filled
            // result once it sees finished.
            this.result = result;
            finished = true;
        }
    }

    /**
     * Created when the activity is constructed, on the main thread, so runnables posted by
     * CommentAdapter run there.
     */
    Handler handler = new Handler() {
    };

}
