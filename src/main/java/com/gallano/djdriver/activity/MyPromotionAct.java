/*
 * Shows a driver's promotion record. The monthly and total summary figures come only from the
 * serializable "tg" extra in the launching Intent. The log list is fetched from the server: each
 * fetch runs requestRunnable on the app executor with the partner token, selectedMonth and typeId,
 * and the reply comes back through onResult, which keeps the WalletInfo in data and binds it on
 * the UI thread. The first reply that carries types fills the type picker and, if no type is
 * chosen yet, selects the first one. Later picks in the month or type picker change the filter and
 * fetch again, and onResume fetches every time the screen is shown.
 */
package com.gallano.djdriver.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.gartetia.taxi.core.ApiDispatcher;
import com.gartetia.taxi.core.ApiResult;
import com.gartetia.taxi.core.ResultCallback;
import com.gartetia.taxi.core.ServerUrls;
import com.gartetia.taxi.core.entity.CEDJtuiguang;
import com.gartetia.taxi.core.entity.WalletInfo;
import com.gallano.djdriver.R;
import com.gallano.djdriver.adapter.RecordAdapter;
import com.gallano.djdriver.app.MainApp;
import com.gallano.djdriver.cui.WebViewCAct;
import com.gallano.djdriver.entity.ApiParams;
import com.gallano.djdriver.selfcheck.ViewStateHelper;
import com.gallano.djdriver.util.TimeUtil;
import com.bigkoo.pickerview.TimePickerView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import picker.data.model.RankItem;

// 我的推广战绩
public class MyPromotionAct extends Root implements View.OnClickListener,
    ResultCallback {
  private MainApp app;

  private Context context;

  private String tag = getClass().getSimpleName();

  private TextView monthYoutuiScore, monthKehuNum, monthDaijiaNum, monthFanli;
  private TextView totalYoutuiScore, totalKehuNum, totalDaijiaNum, totalFanli;
  private ListView listView;

  private RecordAdapter rankAdapter;
  private LinearLayout emptyLayout;

  /**
   * Stays null until a month is picked in timePicker, and that null is what the requests made
   * before then pass to buildMoneyLogParams.
   */
  private String selectedMonth;
  /**
   * Set either by bindData to the first type when still empty, or by the type picker; once set,
   * bindData never overrides it.
   */
  private String typeId;

  private Button rulesButton, withdrawDetailButton;

  private com.bigkoo.pickerview.OptionsPickerView typePicker;

  /**
   * Position p1 from typePicker indexes this list directly, which works because bindData builds
   * typeItems in the same order from the same typeArr.
   */
  public List<WalletInfo.TypeItem> typeList = new ArrayList<WalletInfo.TypeItem>();

  private TimePickerView timePicker;

  private TextView headerText, typeText, dateText, detailText;
  private ProgressDialog progressDialog;

  private Button topUpButton, withdrawButton, branchWithdrawButton, closeButton;

  /**
   * Written in onResult and read by onClick; it is null until the first successful reply, so the
   * rules and detail buttons do nothing before then.
   */
  private WalletInfo data;
  /**
   * Passes the activity as the callback, so the reply arrives in onResult; the request runs on
   * app.appState.executor, off the UI thread.
   */
  private final Runnable requestRunnable = new Runnable() {

    /**
     * 执行请求
     */
    @Override
    public void run() {

      ApiDispatcher.getInstance().tgIncome(MyPromotionAct.this, app.appConfig, ApiParams
          .buildMoneyLogParams(app.getAppState().partner.mToken, selectedMonth, typeId,
              "djdriver"));
    }

  };

  /**
   * Null when the Intent has no "tg" extra; the summary TextViews then keep their layout text.
   */
  private CEDJtuiguang promotion;

  @Override
  public void onClick(View view) {
    switch (view.getId()) {
      case R.id.btn_tixian_top_up:
        startActivity(new Intent(MyPromotionAct.this, TopUpAct.class));
        break;
      case R.id.btn_tixian_withdraw:
        Intent intent = new Intent(context, WithdrawAct.class);
        startActivity(intent);
        break;
      // Opens data.url with a generic VIEW intent so the system chooses the app; an empty or
      // missing url does nothing.
      case R.id.btn_base_detail:
        if (data != null) {
          intent = new Intent();
          intent.setAction("android.intent.action.VIEW");
          if (!TextUtils.isEmpty(data.url)) {
            Uri content_url = Uri.parse(data.url);
            intent.setData(content_url);
            startActivity(intent);
          }
        }
        break;
      case R.id.rl1:
        typePicker.show();
        break;
      case R.id.rl2:
        timePicker.show();
        break;
      // The rules text is rendered as HTML; the dialog cannot be cancelled, so only the "我知道了"
      // button closes it.
      case R.id.btn_base_rules:
        if (data == null) {
          break;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("代驾分基本规则");
        builder.setMessage(Html.fromHtml(data.rules));
        builder.setPositiveButton("我知道了", new DialogInterface.OnClickListener() {

          @Override
          public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
          }
        });
        builder.setCancelable(false);
        builder.create().show();
        break;

      case R.id.btn_base_close:
        finish();
        break;
      // Title, flag and URL are stored on the shared app.appState before WebViewCAct starts; no
      // Intent extras are passed.
      case R.id.btn_tixian_branch_withdraw:

        app.appState.webTitle = "余额推广";
        app.appState.webFlag = true;
        app.appState.webUrl = ServerUrls.mainSiteUrl + "/mx/tixian/?source=agent";
        startActivity(new Intent(MyPromotionAct.this, WebViewCAct.class));
        break;
      default:
        break;
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    app = (MainApp) getApplication();

    setContentView(R.layout.act_layout_myrecommend);
    context = this;
    promotion = (CEDJtuiguang) getIntent().getSerializableExtra("tg");


    initViews();
  }

  private void initViews() {
    ViewStateHelper.showRetryButton(this, findViewById(R.id.btn_base_retry), "我的推广战绩", 3);
    progressDialog = new ProgressDialog(ApiParams.wrapDialogContext(this));
    progressDialog.setMessage("请稍候...");
    rulesButton = (Button) findViewById(R.id.btn_base_rules);
    withdrawDetailButton = (Button) findViewById(R.id.btn_base_detail);
    withdrawDetailButton.setOnClickListener(this);
    rulesButton.setOnClickListener(this);
    detailText = ((TextView) findViewById(R.id.btn_tixian_mingxi));
    detailText.setTextColor(this.getResources().getColor(R.color.navi_footer_settings_night_selector));
    detailText.setOnClickListener(MyPromotionAct.this);
    detailText.setVisibility(View.GONE);
    detailText.setText("提现明细");
    detailText.setOnClickListener(this);
    headerText = (TextView) findViewById(R.id.tv_base_head);
    typeText = (TextView) findViewById(R.id.rl1);
    dateText = (TextView) findViewById(R.id.rl2);

    emptyLayout = (LinearLayout) findViewById(R.id.core_layout_empty);

    listView = (ListView) findViewById(R.id.btn_llrz_jianglilist);

    topUpButton = (Button) findViewById(R.id.btn_tixian_top_up);
    topUpButton.setOnClickListener(this);
    withdrawButton = (Button) findViewById(R.id.btn_tixian_withdraw);
    withdrawButton.setOnClickListener(this);
    dateText.setOnClickListener(this);
    typeText.setOnClickListener(this);
    // The picker spans the current year minus 4 through the current year, so in year Y the choices
    // run from Y-4 to Y, five years in all.
    Calendar calendar = Calendar.getInstance();
    calendar.setTimeInMillis(System.currentTimeMillis());
    int currentYear = calendar.get(java.util.Calendar.YEAR);
    timePicker = new TimePickerView(context, TimePickerView.Type.YEAR_MONTH, currentYear - 4,
        currentYear);
    timePicker.setCyclic(false);
    timePicker.setOnTimeSelectListener(new TimePickerView.OnTimeSelectListener() {
      @Override
      public void onTimeSelect(Date date) {
        // Only the month changes here; typeId is kept, so the new fetch uses both filters.
        selectedMonth = TimeUtil.formatYearMonth(date.getTime());
        dateText.setText(TimeUtil.formatYearMonthChinese(date.getTime()));
        progressDialog.show();
        app.appState.executor.execute(requestRunnable);
      }
    });
    // The picker is given typeItems while it is still empty; bindData later fills typeItems in
    // place and setPicker is not called again.
    typeItems.clear();
    typePicker = new com.bigkoo.pickerview.OptionsPickerView(context);
    typePicker.setPicker(typeItems);
    typePicker.setTitle("选择类型");
    typePicker.setCyclic(false);
    typePicker.setOnoptionsSelectListener(new com.bigkoo.pickerview.OptionsPickerView.OnOptionsSelectListener() {

      @Override
      public void onOptionsSelect(int p1, int p2, int p3) {
        // Guards the index into typeList, which is empty until the first reply has been bound.
        if (typeList != null && typeList.size() > 0) {
          typeId = typeList.get(p1).type;
          typeText.setText(typeList.get(p1).typeName);
          progressDialog.show();
          app.appState.executor.execute(requestRunnable);
        }
      }
    });

    rankAdapter = new RecordAdapter(this);
    listView.setAdapter(rankAdapter);

    closeButton = ((Button) findViewById(R.id.btn_base_close));
    closeButton.setOnClickListener(this);
    branchWithdrawButton = (Button) findViewById(R.id.btn_tixian_branch_withdraw);
    branchWithdrawButton.setOnClickListener(this);

    monthFanli = ((TextView) findViewById(R.id.tv_recommendlist_monthTitle));
    monthYoutuiScore = ((TextView) findViewById(R.id.tv_llrz_youtuiscore));
    monthKehuNum = ((TextView) findViewById(R.id.tv_llrz_keyouscore));
    monthDaijiaNum = ((TextView) findViewById(R.id.tv_llrz_daiyouscore));
    totalFanli = ((TextView) findViewById(R.id.tv_llrz_total));
    totalYoutuiScore = ((TextView) findViewById(R.id.tv_llrz_totalkeyouscore));
    totalKehuNum = ((TextView) findViewById(R.id.tv_llrz_totaldaiyouscore));
    totalDaijiaNum = ((TextView) findViewById(R.id.tv_llrz_tatalyouscore));
    // These figures are not refreshed by server replies; bindData never touches them.
    if (promotion != null) {
      monthFanli.setText(promotion.month_fanli);
      totalFanli.setText(promotion.fanli);
      monthYoutuiScore.setText(promotion.month_youtui_score);
      totalYoutuiScore.setText(promotion.youtui_score);
      monthKehuNum.setText(promotion.month_kehu_num);
      totalKehuNum.setText(promotion.kehu_num);
      monthDaijiaNum.setText(promotion.month_daijiao_num);
      totalDaijiaNum.setText(promotion.daijiao_num);
    }
  }

  @Override
  public void onResult(ApiResult result) {
    // Only results with resultCode 529 are handled; any other code is ignored. resultType 200
    // stores the payload and dismisses the dialog here, then posts binding to the UI thread. Any
    // other type dismisses the dialog and toasts result.message on the UI thread.
    if (result.resultCode == 529) {

      if (result.resultType == 200) {

        data = (WalletInfo) result.payload;
        if (progressDialog != null && !isFinishing() && progressDialog.isShowing()
            && !isDestroyed()) {
          progressDialog.dismiss();
        }

        runOnUiThread(new Runnable() {

          @Override
          public void run() {
            // Reads the field again when the post runs, so a newer reply stored in the meantime is
            // the one that gets bound.
            if (data != null) {
              bindData(data);
            }
          }
        });

      } else {

        runOnUiThread(new Runnable() {

          @Override
          public void run() {
            if (progressDialog != null && !isFinishing() && progressDialog.isShowing()
                && !isDestroyed()) {
              progressDialog.dismiss();

            }
            Toast.makeText(context, result.message, Toast.LENGTH_SHORT).show();
          }
        });

      }

    }

  }

  @Override
  public void onResume() {
    super.onResume();
    // Runs on every resume, so returning from the top-up, withdraw or web screens reloads the
    // list.
    progressDialog.show();
    app.appState.executor.execute(requestRunnable);
  }

  @Override
  protected void onStop() {
    super.onStop();
    // The dialog is dismissed here only while the activity is not finishing.
    if (!(MyPromotionAct.this).isFinishing()) {
      if (progressDialog != null && progressDialog.isShowing() && !isDestroyed()) {
        progressDialog.dismiss();
      }
    }

  }

  /**
   * Picker labels, filled once by bindData and never cleared after initViews.
   */
  private ArrayList<RankItem> typeItems = new ArrayList<RankItem>();

  private void bindData(WalletInfo data) {
    // The assignment to typeList runs only while typeItems is empty, because of short-circuit
    // evaluation. For example, a first reply with three types yields three labels, and later
    // replies leave both lists as they are. A null typeArr sets typeList to null, and the next
    // reply tries again.
    if (typeItems.size() == 0 && (typeList = data.typeArr) != null) {
      for (int i = 0; i < data.typeArr.size(); i++) {
        typeItems.add(new RankItem(data.typeArr.get(i).typeName));
      }
    }
    // Defaults the filter to the first type, so later fetches send that type even before the user
    // picks one.
    if (TextUtils.isEmpty(typeId)) {
      if (typeList != null && typeList.size() > 0) {
        typeId = typeList.get(0).type;
        typeText.setText(typeList.get(0).typeName);
      }

    }
    // 显示分站单独结算的提现 -- 没有金额 不显示
    if (data.tgMoney > 0) {
      // The amount is appended using Java's default string form of tgMoney.
      branchWithdrawButton.setText("分站单独结算提现（" + data.tgMoney + "元）");
      branchWithdrawButton.setVisibility(View.VISIBLE);
    } else {
      branchWithdrawButton.setVisibility(View.GONE);
    }

    updateList(data.orderLogs);

  }

  /**
   * A null or empty list hides the ListView and shows emptyLayout. Otherwise the logs are copied
   * into a new Object list, that list replaces the adapter's items, and the adapter is set again
   * so the ListView redraws.
   */
  protected void updateList(List<WalletInfo.MoneyLog> list) {
    if (list == null || list.size() == 0) {

      listView.setVisibility(View.GONE);
      emptyLayout.setVisibility(View.VISIBLE);

    } else {

      listView.setVisibility(View.VISIBLE);
      emptyLayout.setVisibility(View.GONE);
      ArrayList<Object> itemList = new ArrayList<Object>();
      itemList.addAll(list);
      rankAdapter.items = itemList;
      listView.setAdapter(rankAdapter);
    }
  }

}
