/*
 * Drives the driver's home dashboard. It shows work status, income, online time, location, notices
 * and promotion links, and it lets the driver go online or offline with two sliders and several
 * buttons. Server data arrives through ApiDispatcher callbacks: this fragment's onResult handles
 * partner config, pendingOrderCallback handles pending orders and youtuiSwitchCallback handles the
 * youtui switch. Each copies its data into the shared MainApp state and redraws through the
 * Handlers below. A BroadcastReceiver registered in onResume reacts to location and status
 * broadcasts, and actionHandler, which is handed to DriverSelfCheck, handles the self-check
 * message codes, including the camera selfie and its upload.
 */
package com.gallano.djdriver.cui;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.ant.liao.GifView;
import com.gartetia.taxi.core.ApiDispatcher;
import com.gartetia.taxi.core.ApiResult;
import com.gartetia.taxi.core.ResultCallback;
import com.gartetia.taxi.core.ServerUrls;
import com.gartetia.taxi.core.djentity.CEDJBase;
import com.gartetia.taxi.core.djentity.CEDJDataBox;
import com.gartetia.taxi.core.djentity.LinkItem;
import com.gartetia.taxi.core.djentity.UpdateInfo;
import com.gartetia.taxi.core.entity.CEDJContact;
import com.gallano.djdriver.R;
import com.gallano.djdriver.activity.AccountCenter;
import com.gallano.djdriver.activity.AnnouncementDetailtAct;
import com.gallano.djdriver.activity.AnnouncementListAct;
import com.gallano.djdriver.activity.DriverRenZhengAct;
import com.gallano.djdriver.activity.DriverSchoolAct;
import com.gallano.djdriver.activity.DriverTaskAct;
import com.gallano.djdriver.activity.GuideActivity;
import com.gallano.djdriver.activity.HealthClockingAct;
import com.gallano.djdriver.activity.SendOrderAct;
import com.gallano.djdriver.activity.SendOrderRecordAct;
import com.gallano.djdriver.activity.TabOrder;
import com.gallano.djdriver.activity.WorkStatusAct;
import com.gallano.djdriver.app.AppConsts;
import com.gallano.djdriver.app.MainApp;
import com.gallano.djdriver.entity.ApiParams;
import com.gallano.djdriver.entity.OrderInfo;
import com.gallano.djdriver.selfcheck.DriverSelfCheck;
import com.gallano.djdriver.selfcheck.ViewStateHelper;
import com.gallano.djdriver.service.AlarmService;
import com.gallano.djdriver.order.UnreportedOrderStore;
import com.gallano.djdriver.util.ClickGuard;
import com.gallano.djdriver.util.ConfigPrefs;
import com.gallano.djdriver.util.FormatUtil;
import com.gallano.djdriver.util.HttpUtils;
import com.gallano.djdriver.util.NumberFormatter;
import com.gallano.djdriver.util.PrefsHelper;
import com.gallano.djdriver.util.ProtocolHelper;
import com.gallano.djdriver.util.QrCodeUtil;
import com.gallano.djdriver.util.SelfReportPrefs;
import com.gallano.djdriver.util.TimeUtil;
import com.gallano.djdriver.util.UrlHelper;
import com.gallano.djdriver.widget.CustomSlideToUnlockView;
import com.gallano.djdriver.widget.OrderChoiceDialog;
import com.baidu.tts.sample.BaiDuPlayer;
import com.cf.update.UpdateChecker;
import com.cf.update.UpdateDialogAct;
import com.cf.update.UpdateState;
import com.lzf.easyfloat.EasyFloat;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as its own ResultCallback for the partner config request sent by promotionTask. The other
 * requests use the anonymous callbacks held in fields.
 */
public class StationFrag extends Fragment implements ResultCallback {
  private final String simpleName = getClass().getSimpleName();
  /**
   * Spinner labels. OrderTypeListener stores the chosen index (0 both kinds, 1 only daijia, 2 only
   * paotui) and onViewCreated restores it, so this order must match both of them.
   */
  private static final String[] orderTypeNames = { "同时接代驾和跑腿单", "只接代驾单", "只接跑腿单" };
  private CustomSlideToUnlockView startSlider;
  /**
   * Request code that onActivityResult matches to start the selfie upload once the camera returns.
   */
  private static final int TAKE_PHOTO = 100;
  private ArrayAdapter<String> orderTypeAdapter;

  /**
   * 开始上班，接单滑动按钮回调
   */
  CustomSlideToUnlockView.SlideListener startSlideCallback = new CustomSlideToUnlockView.SlideListener() {
    // Both sliders end in toggleOnline, which picks the direction from the slider that is visible
    // and the current driver status, not from the slider that fired.
    @Override
    public void onUnlock() {
      toggleOnline();
    }

    @Override
    public void onProgress(int value) {

    }
  };

  /**
   * 结束接单滑动回调
   */
  CustomSlideToUnlockView.SlideListener stopSlideCallback = new CustomSlideToUnlockView.SlideListener() {
    @Override
    public void onUnlock() {
      toggleOnline();
    }

    @Override
    public void onProgress(int value) {

    }
  };

  private View youtuiLayout;
  private Uri photoUri;
  private DriverSelfCheck updater;
  private boolean uploading;
  private ImageView youtuiSwitchIcon;
  private View promoHintView;
  private RelativeLayout rankPushLayout, orderTaskLayout;


  private TextView uiText;
  private TextView taskStatusText;
  private TextView statusText;
  private GifView uiGif;
  /**
   * ARGB colour with alpha 0x52, about 32% opaque, applied to the secondary labels in initViews.
   */
  private int textColor = 0x52F6FAFE;
  public String orderTaskNote;
  private ProgressDialog uploadDialog;
  public TextView checkText;
  private TextView wlText2;
  private ImageView statusIcon;
  private TextView offlineText;
  /**
   * 服务协议
   */
  private String protocol = "";
  private Context context;
  private RelativeLayout gifLayout;
  private View orderSubNumView;
  private View urgentOrderView, ongoingOrderView;
  private View pendingOrderLayout;
  private TextView pendingOrderText;
  private TextView lowCreditHint;
  public TextView youtuiStatusText;
  private TextView dispatchRebateText, studyText, promoText;

  public LinearLayout promoContainer;
  private TextView honourHintText;
  private TextView ordersText;
  private TextView onlineTimeText;
  private TextView whitelistText;
  private TextView pushScoreText, orderTipText, ongoingOrderText, reserveHallText;
  private TextView scorePositionText;
  private TextView positionText;
  private final int noticeWhat = 40;
  private View lowCreditView;
  private TextView monthPayText;

  /**
   * orderCount comes from the config orders field and is shown as the order count. subNum above
   * zero shows the send-order block in refreshDashboard.
   */
  private int orderCount = 0, subNum;

  /**
   * Cached balance that refreshIncome compares with app.appState.sendCount to decide on the
   * low-balance hint. initViews seeds it from app state and each partner config result replaces
   * it.
   */
  private double money = 0;
  public double todayIncome;

  private boolean checkedIn = false;
  boolean visibleToUser = false;

  /**
   * Set to 1 by pendingOrderCallback when a parking or pickup order starts within the next hour.
   * updateUrgentVisibility shows urgentOrderView while it is above zero.
   */
  private int urgentFlag = 0;
  private String rankPushContent = "";
  private Main4Act mainAct;
  /**
   * 接口返回设置的promoList
   */
  public List<LinkItem> promoList;
  public int todayPushScore;
  public int totalPushScore;
  private ImageView monthPayIcon;
  private TextView rankPushText, orderTaskText;
  private View moreView;
  private CustomSlideToUnlockView stopSlider;
  /**
   * pendingOrderCallback reuses this field, so after its loop it holds the last order examined.
   */
  private OrderInfo orderInfo = new OrderInfo();
  private final int codeFlag = 31;

  private Spinner orderTypeSpinner;
  private UnreportedOrderStore pendingOrderHelper;
  private PopupWindow popupWindow;
  /**
   * Requests the first page of the pending_order list on the shared executor. onResume queues it
   * one second after each resume.
   */
  private Runnable pendingOrderTask = new Runnable() {
    @Override
    public void run() {
      ApiDispatcher.getInstance().partnerViewList(pendingOrderCallback, app.appConfig,
          ApiParams.buildUserActionPageParams(app.getAppState().partner.mToken,
              app.getAppState().partner.mID, "pending_order", 1L));
    }
  };
  ResultCallback pendingOrderCallback = new ResultCallback() {

    @Override
    public void onResult(ApiResult rst) {

      // Only result code 408 with result type 200 is handled. Any other result leaves receiveCount
      // and the views as they were.
      if (rst.resultCode == 408 && rst.resultType == 200) {

        CEDJDataBox payload = (CEDJDataBox) rst.payload;
        if (payload.mPendingOrderList != null) {
          // receiveCount counts every pending order of any type. updatePendingOrderView reads it.
          app.appState.receiveCount = payload.mPendingOrderList.size();

          for (int i = 0; i != payload.mPendingOrderList.size(); i++) {

            orderInfo = new OrderInfo();
            orderInfo.initWithCEDJOrderInfo(payload.mPendingOrderList.get(i));

            if (orderInfo.order_type == CEDJBase.OrderType.Parking || orderInfo.order_type == CEDJBase.OrderType.Pickup) {
              // order_time is taken as epoch seconds, so the difference is the number of seconds
              // until the order starts. Example: an order 3590 s ahead is urgent and spoken, one
              // 1800 s ahead is urgent but silent, and one already past (negative) or 4000 s ahead
              // is skipped.
              long order_time = orderInfo.order_time - System.currentTimeMillis() / 1000;

              if (order_time > 0 && order_time < 60 * 60) {
                urgentFlag = 1;
                pendingOrderHelper.save(app.getAppState().partner.mID, orderInfo);

                // The voice line plays only while the order is between 3570 and 3600 seconds away,
                // the first 30 seconds of its one-hour window, so a later pass over the same order
                // stays silent.
                if (order_time > 60 * 60 - 30) {
                  // Playback runs on the shared executor rather than on the callback's thread.
                  app.appState.executor.execute(new Runnable() {
                    @Override
                    public void run() {
                      BaiDuPlayer.getIntance().play("你有正在进行的订单，请查看。");
                    }
                  });

                }
                // Stops at the first urgent order, so each result saves at most one order to
                // pendingOrderHelper.
                break;
              }

            }

          }
        } else
          app.appState.receiveCount = 0;

        // The Runnable is posted to uiHandler so the view work runs on that handler's thread. A
        // posted Runnable bypasses uiHandler.handleMessage, so the income and status refresh there
        // does not run for it.
        uiHandler.post(new Runnable() {
          @Override
          public void run() {
            updatePendingOrderView();
            updateUrgentVisibility();
          }
        });

      }

    }
  };
  /**
   * Asks for partner config with the stored mPromotionVersion, and the answer reaches this
   * fragment's onResult. Queued from onResume and from the refresh button.
   */
  private Runnable promotionTask = new Runnable() {
    @Override
    public void run() {
      ApiDispatcher.getInstance().partnerConfig(StationFrag.this, app.appConfig,
          ApiParams.buildPromotionParams(app.getAppState().partner.mToken,
              app.getAppState().getPartnerConfig().mPromotionVersion));
    }
  };
  /**
   * 动作处理
   */
  private Handler actionHandler = new Handler() {
    @Override
    public void handleMessage(Message msg) {

      // The codes work together with faceCheckPending. 90898 and 90899 set the flag, and the next
      // 90897 then only clears it instead of marking the check passed. Example: 90898 followed by
      // 90897 leaves isCheckPassed unchanged, while a lone 90897 sets it, redraws and opens
      // WorkStatusAct.
      switch (msg.what) {

        // 刷新司机状态
        case 90896: {
          refreshStatus();
        }

          break;

        // 检测通过
        case 90897: {

          if (!faceCheckPending) {
            app.appState.isCheckPassed = true;
            refreshStatus();
            Intent intent = new Intent(context, WorkStatusAct.class);
            // Sets the shared static page index before the start, the same way the status_all
            // click path does.
            FragAct.pageIndex = 3;
            context.startActivity(intent);
          }

          faceCheckPending = false;
        }
          break;

        // 需要人脸检测
        case 90898:

          faceCheckPending = true;

          break;

        // 需要上传自拍
        case 90899:

          faceCheckPending = true;

          try {

            Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

            // These extras are not standard MediaStore keys, so only camera apps that read them
            // honour the front-camera and display requests.
            openCameraIntent.putExtra("android.intent.extras.CAMERA_FACING", 1);
            openCameraIntent.putExtra("autofocus", true);
            openCameraIntent.putExtra("fullScreen", false);
            openCameraIntent.putExtra("showActionIcons", false);

            // createPhotoUri returns null when the file cannot be made. uploadPhoto reads photoUri
            // again, so the field must stay set until the upload thread has read it.
            photoUri = createPhotoUri("station.jpg");
            openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);

            // The photo comes back through onActivityResult with TAKE_PHOTO.
            startActivityForResult(openCameraIntent, TAKE_PHOTO);
          } catch (Exception e) {
            // Any failure to start the camera shows a toast and requests the CAMERA permission
            // with request code 1.
            Toast.makeText(context, "请在手机设置打开摄像头权限.", Toast.LENGTH_LONG).show();
            ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.CAMERA}, 1);
          }

          break;

      }

      // 检查白名单设置
      if (msg.what == 310) {
        // Code 310 matches no case in the switch, so it is checked afterwards, and
        // setProtocolAndCheck sends it. The prompt waits 2 s and is skipped if the fragment has
        // been detached by then.
        uiHandler.postDelayed(new Runnable() {
          @Override
          public void run() {
            if (getActivity() != null)
              showWhitelistPrompt();
          }
        }, 2000);

      }
    }

  };
  /**
   * Set while a face check or a selfie is required. While it is set, the next pass message only
   * clears it.
   */
  public boolean faceCheckPending = false;
  /**
   * Shows or hides the notice bar for message noticeWhat, whose text onResult takes from partner
   * config. Other methods also post Runnables here so their view work runs on this handler's
   * thread.
   */
  private Handler noticeHandler = new Handler() {

    @Override
    public void handleMessage(Message msg) {

      switch (msg.what) {
        case noticeWhat:

          String content = (String) msg.obj;

          // A null or empty notice hides the bar.
          if (TextUtils.isEmpty(content)) {
            noticeLayout.setVisibility(View.GONE);
          } else {
            noticeLayout.setVisibility(View.VISIBLE);
            noticeText.setText(content);
          }

          break;
      }
    }
  };
  private TextView noticeText;
  private View noticeLayout;
  public String honour;
  private AlertDialog noticeDialog;
  private MainApp app;
  /**
   * Whatever the code, every message ends with refreshIncome, refreshOnlineStatus and the
   * new-promotion check below. onResult sends the empty message 0 only to run that tail.
   */
  private Handler uiHandler = new Handler() {
    @Override
    public void handleMessage(Message msg) {

      switch (msg.what) {
        case 1:

          // The toast for code 1, which carries the 519 result message, is skipped while the host
          // activity is gone or finishing.
          if (getActivity() != null && !getActivity().isFinishing()) {
            Toast.makeText(getActivity(), (String) msg.obj, Toast.LENGTH_SHORT).show();
          }

          break;

        // 新公告提示
        case 311:
          // Marks the first run as over, so the isFirstRun gate further down no longer stops the
          // notice dialog.
          ConfigPrefs.setFirstRun(app, context, false);
          String mTitle = MainApp.appName + "出新公告啦";
          if (!TextUtils.isEmpty(app.getAppState().getPartnerConfig().mTitle))
            mTitle = app.getAppState().getPartnerConfig().mTitle;
          noticeDialog.setMessage(mTitle);

          // Notice dialogs are shown only when MainApp.appType is 1.
          if (MainApp.appType == 1 && !noticeDialog.isShowing() && getActivity() != null) {
            noticeDialog.show();
          }
          break;
        // 自拍上传成功
        case 7:

          if (uploadDialog != null)
            uploadDialog.dismiss();

          Toast.makeText(context, "上传自拍成功,请重新调整工作状态.", Toast.LENGTH_SHORT).show();

          break;

        // 自拍上传失败
        case 8:
          if (uploadDialog != null)
            uploadDialog.dismiss();

          if (context != null) {
            Toast.makeText(context, "上传失败，" + msg.obj, Toast.LENGTH_SHORT).show();
          }
          break;
      }

      refreshIncome();
      refreshOnlineStatus();

      // With new promotions, needShowNotice is saved first. On a first run the method then returns
      // before the dialog, so saving the flag is the only effect.
      if (app.getAppState().getPartnerConfig().mNewPromotions > 0) {
        ConfigPrefs.setNeedShowNotice(app, context, true);
        if (ConfigPrefs.isFirstRun(app, context))
          return;
        noticeDialog.setMessage(app.getAppState().getPartnerConfig().mTitle);

        if (MainApp.appType == 1 && !noticeDialog.isShowing() && getActivity() != null
            && !getActivity().isFinishing()) {
          // isOnTrip holds the can_igonre_notice config flag. When it is set, the neutral button
          // only closes the dialog. Otherwise the button opens AccountCenter. The button is
          // replaced on every pass, so the latest config decides.
          if (app.getAppState().isOnTrip) {
            noticeDialog.setButton(DialogInterface.BUTTON_NEUTRAL, "稍后",
                new DialogInterface.OnClickListener() {
                  @Override
                  public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                  }
                });
          } else {
            noticeDialog.setButton(DialogInterface.BUTTON_NEUTRAL, "进入账户明细",
                new DialogInterface.OnClickListener() {
                  @Override
                  public void onClick(DialogInterface dialog, int which) {

                    Intent it = new Intent(context, AccountCenter.class);
                    context.startActivity(it);
                    dialog.dismiss();
                  }
                });
          }

          if (getActivity() != null)
            noticeDialog.show();
        }

      }
    }
  };
  private TextView todayIncomeText;
  /**
   * 接收事件
   */
  private BroadcastReceiver statusReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      // Handles the actions added in the constructor. All branches sit inside one try whose catch
      // ignores the exception, so a failure such as a view not yet bound silently drops the rest
      // of that broadcast.
      String action = intent.getAction();
      if (action == null || context == null)
        return;

      try {
        if ("position_update_action".equals(action)) {

          // With a named position, the short and detailed texts come from the geo record. Without
          // one, only the formatted coordinates are shown and the short line is cleared.
          if (!TextUtils.isEmpty(app.appState.getDriverGeo().mPosition)) {
            updatePositionText();
            scorePositionText.setText(app.appState.getDriverGeo().posDetail);
          } else {
            scorePositionText.setText("您的位置：" + FormatUtil.formatGeo(app.appState.getDriverGeo()));
            positionText.setText("");
          }

          long end = System.currentTimeMillis() / 1000;
          long first = app.getAppState().lastHeartbeat;

          // Heartbeat throttle: while the driver is not OFFLINE, a location report is queued at
          // most once every 45 s. lastHeartbeat is updated before queueing, so later broadcasts
          // inside the window queue nothing. Example: with the last beat at 1000, a broadcast at
          // 1046 sends and one at 1030 does not.
          if (((end - first) > 45) && !app.appState.getDriverStatus().equals("OFFLINE")) {
            // 发送心跳
            app.getAppState().lastHeartbeat = System.currentTimeMillis() / 1000;
            app.appState.executor.execute(positionTask);
          }

        } else if ("position_update_failed_action".equals(action)) {

          scorePositionText.setText("暂时无法获取您的位置，请稍后再试");
          positionText.setText("...");

        } else if ("driver_status_update_action".equals(action)) {

          // Location scan interval by status: ONLINE 40 s, OFFLINE 180 s. Any other status uses 15
          // s, or, with autoDispatch, db_locscan seconds from config when statusCode is non-zero
          // and differs from the current interval. The option only takes effect once it is passed
          // to locationClient below.
          if (app.appState.getDriverStatus().equals("ONLINE"))
            app.appState.locationOption.setInterval(40000);
          else if (app.appState.getDriverStatus().equals("OFFLINE"))
            app.appState.locationOption.setInterval(180000);
          else if (app.getAppState().autoDispatch) {
            if (app.appState.locationOption.getInterval() != app.appState.statusCode
                && app.appState.statusCode != 0)
              app.appState.locationOption.setInterval(ConfigPrefs.getDbLocScan(getActivity()) * 1000);
          } else {
            app.appState.locationOption.setInterval(15 * 1000);
          }

          app.appState.locationClient.setLocationOption(app.appState.locationOption);

          refreshOnlineStatus();

        } else if ("driver_status_update_fail".equals(action)) {

          refreshOnlineStatus();

          // The needFace and needphoto extras are forwarded to actionHandler under the same codes,
          // and needFace wins when both are present.
          if (intent.hasExtra("needFace")
              && intent.getIntExtra("needFace", 0) == 90898) {

            actionHandler.sendEmptyMessage(90898);

          } else if (intent.hasExtra("needphoto")
              && intent.getIntExtra("needphoto", 0) == 90899) {

            actionHandler.sendEmptyMessage(90899);

          }

          Toast.makeText(context, intent.getStringExtra("msg"), Toast.LENGTH_SHORT).show();
        } else if ("push_time".equals(action)) {
          // Same setup as in initViews: the stored push-check time is shown and the button is
          // widened to 75 dp, converted to pixels.
          if (!TextUtils.isEmpty(TimeUtil.getPushTime(context))) {
            whitelistText.setText("白名单设置于" + TimeUtil.getPushTime(context) + " 检测正常");
            whitelistText.setTextColor(Color.parseColor("#AFAFAF"));
            whitelistText.setTextSize(13);
            checkText.setText("重新检测");
            ViewGroup.LayoutParams lp = checkText.getLayoutParams();
            RelativeLayout.LayoutParams rl = (RelativeLayout.LayoutParams) lp;
            rl.width = QrCodeUtil.dp2px(getActivity(), 75);
            checkText.setLayoutParams(rl);
            checkText.setText("重新检测");
          } else {
            whitelistText.setText("设置白名单以防掉线未检测");
            checkText.setText("检测");
          }
        } else if ("driver_status_face".equals(action)) {
          stopSlider.performClick();
        }
      } catch (Exception e) {
      }
    }
  };
  IntentFilter intentFilter;

  View.OnClickListener clickListener = new View.OnClickListener() {
    @Override
    public void onClick(View view) {
      // 防止重复点击
      if (!ClickGuard.isClickAllowed())
        return;

      int id = view.getId();
      if (id == R.id.work_status_circle) {
        toggleOnline();
      } else if (id == R.id.yt_status) {
        toggleYoutui();
      } else if (id == R.id.push_fix) {
        openWhitelistGuide();
      } else if (id == R.id.find_order_lay) {
        openFragAct();
      } else if (id == R.id.check_rank) {
        openOngoingOrders();
      } else if (id == R.id.work_status_start) {
        toggleOnline();
      } else if (id == R.id.study_tv) {
        openGuide();
      } else if (id == R.id.work_status_offwork) {
        goOffline();
      } else if (id == R.id.toady_order) {
        openIncomeDetail();
      } else if (id == R.id.toady_total_point_rl) {
        openOngoingOrders();
      } else if (id == R.id.loc_start) {
        forceRefresh();
      } else if (id == R.id.work_status_refresh) {
        // The refresh button reruns the self-check and reloads partner config on the executor.
        checkUpdate();
        app.appState.executor.execute(promotionTask);
      } else if (id == R.id.status_all) {
        Intent it = new Intent(context, WorkStatusAct.class);
        it.putExtra("station", true);
        FragAct.pageIndex = 3;
        context.startActivity(it);
      } else if (id == R.id.xinxifee_charge) {
        // Fills the same shared app fields that showProtocolDialog fills, with AppConsts.payUrl as
        // lastAddress, then opens FragAct page 1.
        app.deviceInfo = "充值";
        app.locationEnabled = true;
        app.lastAddress = AppConsts.payUrl;
        app.locationMode = 1;
        Intent it = new Intent(context, FragAct.class);
        FragAct.pageIndex = 1;
        context.startActivity(it);
      } else if (id == R.id.pending_order_go) {
        // TabOrder.currentTab is set before the tab switch and the broadcast. The parking_order_go
        // branch below leaves it as it was.
        TabOrder.currentTab = 1;
        mainAct.selectTab(Main4Act.TAB_ENUM.TAB_MY_ORDER.ordinal());
        mainAct.sendBroadcast(new Intent("ongoing"));
      } else if (id == R.id.parking_order_go) {
        mainAct.selectTab(Main4Act.TAB_ENUM.TAB_MY_ORDER.ordinal());
        mainAct.sendBroadcast(new Intent("ongoing"));
      } else if (id == R.id.ongoing_order_go) {
        openOrders();
      } else if (id == R.id.title_left_text) {
        openSendOrderAct();
      } else if (id == R.id.online_money_all) {
        openDriverCenterWithFlag();
      } else if (id == R.id.discuss_all) {
        openDriverCenter();
      } else if (id == R.id.tuiguang_all) {
        openTaskAct();
      } else if (id == R.id.jifen_all) {
        openPointsExchange();
      } else if (id == R.id.title_right_text) {
        openShareFrag();
      } else if (id == R.id.jiebanhuicheng) {
        showLocationDialog();
      } else if (id == R.id.sendorder_check) {
        openSendOrderRecord();
      } else if (id == R.id.push_detection) {
        showWhitelistDialog();
      }
    }
  };

  /**
   * 切换优推开关
   */
  private Runnable youtuiSwitchTask = new Runnable() {
    @Override
    public void run() {
      // Sends only the token, with no on/off value. youtuiSwitchCallback flips the local state
      // when the call succeeds.
      ApiDispatcher.getInstance().upStatus(youtuiSwitchCallback, app.appConfig,
          ApiParams.buildYoutuiParams(app.getAppState().partner.mToken));
    }
  };

  ResultCallback youtuiSwitchCallback = new ResultCallback() {
    @Override
    public void onResult(final ApiResult rst) {
      // On result type 200, retryCount flips between 1 (drawn with yt_stop) and 2 (yt_start), and
      // any other value, including 0, becomes 1. refreshDashboard reads the same field, which
      // onResult fills from open_youtui. All view work goes through mainAct.runOnUiThread.
      if (rst.resultType == 200) {
        CEDJDataBox payload = (CEDJDataBox) rst.payload;
        mainAct.runOnUiThread(new Runnable() {
          @Override
          public void run() {
            Toast.makeText(mainAct, rst.message, Toast.LENGTH_SHORT).show();
            if (app.getAppState().retryCount == 1) {
              app.getAppState().retryCount = 2;
              youtuiSwitchIcon.setImageResource(R.drawable.yt_start);
            } else {
              app.getAppState().retryCount = 1;
              youtuiSwitchIcon.setImageResource(R.drawable.yt_stop);
            }
          }
        });
      } else {
        mainAct.runOnUiThread(new Runnable() {
          @Override
          public void run() {
            Toast.makeText(mainAct, rst.message, Toast.LENGTH_SHORT).show();
          }
        });
      }
    }
  };

  Handler statusHandler = new Handler() {
    @Override
    public void handleMessage(Message msg) {
      // Message 400 calls onStatusChanged, whose body is empty in this class.
      if (msg.what == 400) {
        onStatusChanged();
      }
    }
  };

  public StationFrag() {
    // The filter is built once per instance and reused by every registration in onResume.
    intentFilter = new IntentFilter();

    intentFilter.addAction("order_num");
    intentFilter.addAction("position_update_action");
    intentFilter.addAction("position_update_failed_action");
    intentFilter.addAction("driver_status_update_action");
    intentFilter.addAction("driver_status_update_fail");
    intentFilter.addAction("driver_status_face");
    intentFilter.addAction("push_time");
  }


  /**
   * Shows pos with the province prefix cut off when the province occurs after index 0. Example:
   * pos "CountryProvCity" with mProvince "Prov" shows "City". If pos starts with the province
   * (index 0) or does not contain it, the whole pos is shown, and any exception also falls back to
   * the whole pos.
   */
  private void updatePositionText() {
    if (!TextUtils.isEmpty(app.appState.getDriverGeo().pos)
        && app.appState.getDriverGeo().pos.length() > 0) {
      try {
        if (!TextUtils.isEmpty(app.appState.getDriverGeo().mProvince)) {
          if (app.appState.getDriverGeo().pos.indexOf(app.appState.getDriverGeo().mProvince) > 0) {
            positionText.setText(app.appState.getDriverGeo().pos.substring(app.appState.getDriverGeo().pos
                    .indexOf(app.appState.getDriverGeo().mProvince)
                    + app.appState.getDriverGeo().mProvince.length(),
                app.appState.getDriverGeo().pos.length()));
          } else
            positionText.setText(app.appState.getDriverGeo().pos);
        } else
          positionText.setText(app.appState.getDriverGeo().pos);
      } catch (Exception e) {
        positionText.setText(app.appState.getDriverGeo().pos);
      }
    }
  }

  private void openShareFrag() {
    Intent it = new Intent(context, FragAct.class);
    FragAct.pageIndex = 4;
    context.startActivity(it);
  }

  private void openWhitelistGuide() {
    // Sets the shared app-state push fields, then starts WebViewCAct with no extras. The help
    // button in showWhitelistDialog does the same.
    app.getAppState().pushContent = "推送检测";
    app.getAppState().isSoundEnabled = false;
    app.getAppState().pushTitle = "https://mp.weixin.qq.com/s/Wor9qkAVkeB8nKQLNusSEw";
    Intent it = new Intent(context, WebViewCAct.class);
    context.startActivity(it);
  }

  private void toggleYoutui() {
    app.appState.executor.execute(youtuiSwitchTask);
  }

  /**
   * mainAct.dialog is a single dialog slot shared with showWhitelistPrompt. A dialog already in
   * the slot is shown as it is, and a new one is built only when the slot is empty. The dialog
   * cannot be cancelled, so its only exit is the view button, which sets needSignProtocol and
   * opens FragAct page 1 with protocol as lastAddress.
   */
  private void showProtocolDialog() {
    if (mainAct.dialog == null) {
      mainAct.dialog = new AlertDialog.Builder(context).setTitle("服务协议更新通知")
          .setMessage("查阅协议并继续使用软件的，视为同意该修改，后续服务按新协议标准执行。")
          .setPositiveButton("查看", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
              app.appState.needSignProtocol = true;
              app.deviceInfo = "服务协议";
              app.locationEnabled = false;
              app.lastAddress = protocol;
              app.locationMode = 1;
              Intent it = new Intent(context, FragAct.class);
              FragAct.pageIndex = 1;
              context.startActivity(it);
              dialog.dismiss();
            }
          }).setCancelable(false).create();
    }
    if (!mainAct.dialog.isShowing()) {
      mainAct.dialog.show();
    }
  }

  /**
   * Saves config flags and timers to preferences on noticeHandler's thread. The order type spinner
   * is shown only when both daijia and paotui are enabled. The values are read from box when the
   * post runs, not when it is made.
   */
  private void applyPartnerConfig(final CEDJDataBox box) {

    noticeHandler.post(new Runnable() {

      @Override
      public void run() {

        ConfigPrefs.setHasPaotui(context, box.mPartnerConfig.has_paotui);
        ConfigPrefs.setHasDuantu(context, box.mPartnerConfig.has_duantu);
        ConfigPrefs.setHasDaijia(context, box.mPartnerConfig.has_daijia);
        SelfReportPrefs.setEndTrackMins(context, box.mPartnerConfig.EndTrackMins);
        SelfReportPrefs.setOrderAudio(context, box.mPartnerConfig.EndRecordMins);
        ConfigPrefs.setRestartMaxTime(context, box.mPartnerConfig.RestartMaxTime);
        ConfigPrefs.setOnlineLocTimeout(context, box.mPartnerConfig.OnlineLocTimeOut);
        ConfigPrefs.setOnlineLocMaxRadius(context, box.mPartnerConfig.OnlineLocMaxRadius);
        ConfigPrefs.setJpTimer(box.mPartnerConfig.jiupian_interval, context);
        ConfigPrefs.setCallPhone(context, box.mPartnerConfig.kefu);

        ConfigPrefs.setDbLocScan(context, box.mPartnerConfig.db_locscan);

        if (box.mPartnerConfig.has_daijia && box.mPartnerConfig.has_paotui)
          orderTypeSpinner.setVisibility(View.VISIBLE);
        else
          orderTypeSpinner.setVisibility(View.GONE);
      }
    });
  }

  private void onLocationResult(ApiResult rst) {
    getActivity().runOnUiThread(new Runnable() {
      @Override
      public void run() {
      }
    });
  }

  /**
   * Sends a help request with the value "1" and null as the third argument. showLocationDialog
   * runs it on the executor.
   */
  private void reportLocation() {
    ApiDispatcher.getInstance().reportLocation(new ResultCallback() {

      @Override
      public void onResult(final ApiResult rst) {

        onLocationResult(rst);
      }
    }, app.appConfig,
        ApiParams.buildHelpParams(app.getAppState().partner.mToken, "1", null));
  }

  /**
   * Binds views and listeners. It needs context and app from onCreate, and lowCreditView and
   * reserveHallText bound beforehand in onViewCreated, because refreshOnlineStatus and
   * refreshIncome at the end use them.
   */
  private void initViews(View view) {
    youtuiSwitchIcon = (ImageView) view.findViewById(R.id.yt_status);
    youtuiSwitchIcon.setOnClickListener(clickListener);
    gifLayout = (RelativeLayout) view.findViewById(R.id.station_lay);
    taskStatusText = (TextView) view.findViewById(R.id.driver_task_tv);
    uiGif = (GifView) view.findViewById(R.id.gif_view);
    uiGif.setGifImageType(GifView.GifImageType.COVER);
    uiGif.setGifImage(R.drawable.leida);
    uiGif.setShowDimension(QrCodeUtil.dp2px(context, 24), QrCodeUtil.dp2px(context, 24));

    // The progress dialog can be cancelled, so the driver can hide it while uploadPhoto's thread
    // keeps running.
    uploadDialog = new ProgressDialog(getActivity());
    uploadDialog.setCancelable(true);
    uploadDialog.setMessage("请稍候");
    checkText = (TextView) view.findViewById(R.id.push_detection);
    checkText.setOnClickListener(clickListener);
    view.findViewById(R.id.push_fix).setOnClickListener(clickListener);
    wlText2 = (TextView) view.findViewById(R.id.push_time);
    whitelistText = (TextView) view.findViewById(R.id.push_text);
    promoContainer = (LinearLayout) view.findViewById(R.id.station_bottom_lay);
    youtuiStatusText = (TextView) view.findViewById(R.id.yt_tv);
    dispatchRebateText = (TextView) view.findViewById(R.id.title_left_text);
    studyText = (TextView) view.findViewById(R.id.study_tv);
    rankPushLayout = (RelativeLayout) view.findViewById(R.id.rank_all);
    orderTaskLayout = (RelativeLayout) view.findViewById(R.id.renwu_all);
    rankPushText = (TextView) view.findViewById(R.id.rank_info);
    monthPayIcon = (ImageView) view.findViewById(R.id.baoyue_im);
    monthPayText = (TextView) view.findViewById(R.id.baoyue_tv);
    orderTaskText = (TextView) view.findViewById(R.id.renwu_tv);
    studyText.setOnClickListener(clickListener);
    pushScoreText = (TextView) view.findViewById(R.id.check_rank);
    pushScoreText.setOnClickListener(clickListener);
    dispatchRebateText.setOnClickListener(clickListener);
    ordersText = (TextView) view.findViewById(R.id.toady_total_point_tv);
    onlineTimeText = (TextView) view.findViewById(R.id.online_time);

    todayIncomeText = (TextView) view.findViewById(R.id.today_order_num);
    this.money = app.appState.getMoney();

    positionText = (TextView) view.findViewById(R.id.pos);
    scorePositionText = (TextView) view.findViewById(R.id.pos_detail);

    TextView myOrdersText = (TextView) view.findViewById(R.id.money_up);
    myOrdersText.setTextColor(textColor);

    TextView onlineTimeText2 = (TextView) view.findViewById(R.id.online_time_up);
    onlineTimeText2.setTextColor(textColor);

    TextView todayIncomeText2 = (TextView) view.findViewById(R.id.today_order_num_up);
    todayIncomeText2.setTextColor(textColor);

    statusIcon = (ImageView) view.findViewById(R.id.work_status_iv);
    statusText = (TextView) view.findViewById(R.id.work_status);
    uiText = (TextView) view.findViewById(R.id.work_status_sub);
    uiText.setText("");
    uiText.setTextColor(textColor);

    // refreshOnlineStatus shows startSlider while ONLINE and stopSlider otherwise. Both callbacks
    // lead to toggleOnline.
    startSlider = (CustomSlideToUnlockView) view.findViewById(R.id.work_status_circle);
    startSlider.setIVBackgroundResourceId(R.drawable.shape_round_normal_left_blue);
    startSlider.setmCallBack(startSlideCallback);

    stopSlider = (CustomSlideToUnlockView) view.findViewById(R.id.work_status_start);
    stopSlider.setmCallBack(stopSlideCallback);

    offlineText = (TextView) view.findViewById(R.id.work_status_offwork);
    offlineText.setOnClickListener(clickListener);

    orderSubNumView = view.findViewById(R.id.sendorder_all);
    // Hidden at start. refreshDashboard shows it when subNum is above zero.
    orderSubNumView.setVisibility(View.GONE);
    view.findViewById(R.id.sendorder_check).setOnClickListener(clickListener);
    youtuiLayout = view.findViewById(R.id.work_status_refresh);
    youtuiLayout.setOnClickListener(clickListener);
    view.findViewById(R.id.online_money_all).setOnClickListener(clickListener);

    view.findViewById(R.id.toady_total_point_rl).setOnClickListener(clickListener);
    view.findViewById(R.id.toady_order).setOnClickListener(clickListener);
    view.findViewById(R.id.loc_start).setOnClickListener(clickListener);

    view.findViewById(R.id.status_all).setOnClickListener(clickListener);
    view.findViewById(R.id.xinxifee_charge).setOnClickListener(clickListener);
    view.findViewById(R.id.discuss_all).setOnClickListener(clickListener);
    view.findViewById(R.id.tuiguang_all).setOnClickListener(clickListener);
    view.findViewById(R.id.jifen_all).setOnClickListener(clickListener);

    lowCreditHint = (TextView) view.findViewById(R.id.xinxifee_info);
    pendingOrderLayout = view.findViewById(R.id.pending_order_all);
    pendingOrderText = (TextView) view.findViewById(R.id.pending_order_info);
    view.findViewById(R.id.pending_order_go).setOnClickListener(clickListener);

    urgentOrderView = view.findViewById(R.id.ongoing_order_all);
    orderTipText = (TextView) view.findViewById(R.id.ongoing_order_info);
    view.findViewById(R.id.ongoing_order_go).setOnClickListener(clickListener);

    ongoingOrderView = view.findViewById(R.id.parking_order_all);
    ongoingOrderText = (TextView) view.findViewById(R.id.parking_order_info);
    view.findViewById(R.id.parking_order_go).setOnClickListener(clickListener);

    noticeLayout = view.findViewById(R.id.xiaodan_all);
    noticeLayout.setVisibility(View.GONE);
    noticeText = (TextView) view.findViewById(R.id.xiaodan_info);

    moreView = view.findViewById(R.id.jiebanhuicheng);
    moreView.setOnClickListener(clickListener);

    // When a push-check time is stored, the check is shown as normal and the button is widened for
    // the longer re-check label. Otherwise the driver is prompted to set up the whitelist.
    if (!TextUtils.isEmpty(TimeUtil.getPushTime(context))) {
      whitelistText.setText("白名单设置于" + TimeUtil.getPushTime(context) + " 检测正常");
      whitelistText.setTextColor(Color.parseColor("#AFAFAF"));
      whitelistText.setTextSize(13);
      checkText.setText("重新检测");
      ViewGroup.LayoutParams lp = checkText.getLayoutParams();
      RelativeLayout.LayoutParams rl = (RelativeLayout.LayoutParams) lp;
      rl.width = QrCodeUtil.dp2px(getActivity(),75);
      checkText.setLayoutParams(rl);
      checkText.setText("重新检测");
    } else {
      whitelistText.setText("设置白名单以防掉线未检测");
      checkText.setText("检测");
    }

    refreshOnlineStatus();
    refreshIncome();

    // Adapter positions follow orderTypeNames. onViewCreated sets the initial selection
    // afterwards.
    orderTypeSpinner = (Spinner) view.findViewById(R.id.daijia_type_spinner);
    orderTypeAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item,
        orderTypeNames);
    orderTypeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    orderTypeSpinner.setAdapter(orderTypeAdapter);
    orderTypeSpinner.setOnItemSelectedListener(new OrderTypeListener());
  }

  private void showDispatchRebateText() {
    noticeHandler.post(new Runnable() {
      @Override
      public void run() {
        dispatchRebateText.setText("派单返现");
        dispatchRebateText.setVisibility(View.VISIBLE);
      }
    });
  }

  /**
   * Online time is split from serverOnlineTime, taken as seconds. Example: 5430 gives hour 1 and
   * minute 90 % 60 = 30, shown as 1小时30分. 1500 gives hour 0, so only 25分 is shown.
   */
  private void refreshIncome() {

    todayIncomeText.setText(NumberFormatter.formatPrice(todayIncome) + "元");
    int hour = (int) (app.getAppState().serverOnlineTime / 3600.0f);
    int min = (int) (app.getAppState().serverOnlineTime / 60 % 60);
    String onlineTimeString = hour == 0 ? "${min}分".replace("${min}", "" + min)
        : "${hour}小时${min}分".replace("${hour}", "" + hour).replace("${min}", "" + min);
    onlineTimeText.setText(onlineTimeString);

    // The low-balance bar shows when the cached money is below sendCount, which comes from config
    // min_money. Example: money 8 with sendCount 10 shows the bar quoting 10, and money 10 hides
    // it.
    if (money < app.appState.sendCount) {
      lowCreditView.setVisibility(View.VISIBLE);
      lowCreditHint.setText("信息费不足" + app.appState.sendCount + "元，请及时充值，避免影响接单。");
    } else {
      lowCreditView.setVisibility(View.GONE);
    }
  }

  /**
   * Redraws the config-driven parts of the dashboard on noticeHandler's thread from the fields
   * onResult has just filled. The values are read when the Runnable runs, not when it is posted.
   */
  private void refreshDashboard() {

    noticeHandler.post(new Runnable() {

      @Override
      public void run() {
        if (!TextUtils.isEmpty(honour)) {
          honourHintText.setText(honour);
          honourHintText.setVisibility(View.VISIBLE);
        } else
          honourHintText.setVisibility(View.GONE);

        // isHidden holds the config task_ok flag. isAdded guards getResources, which needs an
        // attached fragment.
        if (app.getAppState().isHidden && isAdded()) {
          taskStatusText.setText("司机任务");
          taskStatusText.setTextColor(getResources().getColor(R.color.dashboard_text));
        } else {
          taskStatusText.setText("任务未达标");
          taskStatusText.setTextColor(Color.RED);
        }

        if (app.getAppState().isBlocked) {
          monthPayText.setVisibility(View.VISIBLE);
          monthPayIcon.setVisibility(View.VISIBLE);
        } else {
          monthPayText.setVisibility(View.GONE);
          monthPayIcon.setVisibility(View.GONE);
        }

        todayIncomeText.setText(NumberFormatter.formatPrice(todayIncome) + "元");

        if (!TextUtils.isEmpty(rankPushContent)) {
          rankPushLayout.setVisibility(View.GONE);
          rankPushText.setText(rankPushContent);
        } else {
          rankPushLayout.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(orderTaskNote)) {
          orderTaskLayout.setVisibility(View.VISIBLE);
          orderTaskText.setText(orderTaskNote);
        } else {
          orderTaskLayout.setVisibility(View.GONE);
        }

        // pushScoreText shows only when cancelReason, filled from config push_score_url, is not
        // empty.
        if (!TextUtils.isEmpty(app.appState.cancelReason)) {
          pushScoreText.setVisibility(View.VISIBLE);
        } else {
          pushScoreText.setVisibility(View.GONE);
        }

        if (subNum > 0)
          orderSubNumView.setVisibility(View.VISIBLE);
        else
          orderSubNumView.setVisibility(View.GONE);

        // The promotion rows are rebuilt from scratch each time, so repeated config results do not
        // add duplicate rows.
        promoContainer.removeAllViews();

        if (promoList != null && promoList.size() > 0) {
          for (int i = 0; i < promoList.size(); i++) {

            View linkView = LayoutInflater.from(context).inflate(R.layout.item_link, null);
            final LinkItem linkItem = promoList.get(i);
            TextView itemName = (TextView) linkView.findViewById(R.id.bmd_ttitle);
            TextView itemBtn = (TextView) linkView.findViewById(R.id.bmd_tv);

            // A malformed color string leaves the default text colour.
            try {
                itemName.setTextColor(Color.parseColor(linkItem.color));
            } catch (IllegalArgumentException e) {
            }
            itemName.setText(linkItem.title);
            itemBtn.setOnClickListener(new View.OnClickListener() {
              @Override
              public void onClick(View view) {
                handleAction(linkItem);
              }
            });
            // Rows without a url get no button. handleAction would only show a toast for them.
            if (TextUtils.isEmpty(linkItem.url))
              itemBtn.setVisibility(View.GONE);
            else
              itemBtn.setVisibility(View.VISIBLE);

            promoContainer.addView(linkView);
          }

        } else {
          orderSubNumView.setVisibility(View.GONE);
        }

        // phoneNumber holds the youtui_desc text. When it is empty, the youtui icon and text are
        // hidden and youtuiLayout is shown. When it is present, isVibrating (close_chg_youtui)
        // swaps the icon for youtuiLayout.
        if (!TextUtils.isEmpty(app.getAppState().phoneNumber)) {
          youtuiStatusText.setText(app.getAppState().phoneNumber);
          youtuiStatusText.setVisibility(View.VISIBLE);

          if (app.getAppState().retryCount == 1) {
            youtuiSwitchIcon.setImageResource(R.drawable.yt_stop);
          } else {
            youtuiSwitchIcon.setImageResource(R.drawable.yt_start);
          }

          if (app.getAppState().isVibrating) {
            youtuiLayout.setVisibility(View.VISIBLE);
            youtuiSwitchIcon.setVisibility(View.GONE);
          } else {
            youtuiLayout.setVisibility(View.GONE);
            youtuiSwitchIcon.setVisibility(View.VISIBLE);
          }

        } else {
          youtuiSwitchIcon.setVisibility(View.GONE);
          youtuiStatusText.setVisibility(View.GONE);
          youtuiLayout.setVisibility(View.VISIBLE);
        }

        ordersText.setText(orderCount + "单");
      }
    });

  }

  /**
   * Level 1 shows the normal icon and a status label, and OFFLINE then overrides the icon. Any
   * other level shows the error icon with the visible check time and result. A status other than
   * the three named keeps the previous label.
   */
  private void refreshStatus() {
    if (app.appState.level == 1) {

      statusIcon.setImageResource(R.drawable.zhuangtaizhengchang);

      if (app.getAppState().getDriverStatus().equals("ONLINE")) {
        statusText.setText("听单中");
      } else if (app.getAppState().getDriverStatus().equals("WORKING")) {
        statusText.setText("服务中");
      } else if (app.getAppState().getDriverStatus().equals("OFFLINE")) {
        statusIcon.setImageResource(R.drawable.yixiaban);
        statusText.setText("已下班");
      }

      uiText.setVisibility(View.GONE);
      // The check text is set even while it is hidden, so it is ready when a later level change
      // shows it.
      uiText.setText(app.appState.checkTime + app.appState.checkResult);
    } else {
      statusIcon.setImageResource(R.drawable.err);
      uiText.setVisibility(View.VISIBLE);
      uiText.setText(app.appState.checkTime + app.appState.checkResult);
    }

    updateGifVisibility();
  }

  /**
   * Starts the help report in the background and opens OrderChoiceDialog at once, without waiting
   * for the report.
   */
  private void showLocationDialog() {

    app.appState.executor.execute(new Runnable() {
      @Override
      public void run() {
        reportLocation();
      }
    });
    new OrderChoiceDialog(mainAct, context, R.style.DialogTheme).show();
  }

  private void handleAction(LinkItem item) {
    if (TextUtils.isEmpty(item.url)) {
      Toast.makeText(context, "暂无查看内容", Toast.LENGTH_SHORT).show();
      return;
    }
    if (item.url.equals("wdj://sjxt")) {
      Intent it = new Intent(context, DriverSchoolAct.class);
      // Uses the fragment's startActivity, unlike the context.startActivity calls in the other
      // branches.
      startActivity(it);
    } else if (item.url.equals("wdj://audit")) {
      Intent it = new Intent(context, DriverRenZhengAct.class);
      context.startActivity(it);
    } else if (item.url.equals("wdj://jinxingzhong")) {
      // jinxingzhong sets currentTab to 1. yiwancheng and qianfei set it to 2, and qianfei also
      // adds a true qianfei extra to the broadcast.
      TabOrder.currentTab = 1;
      mainAct.selectTab(Main4Act.TAB_ENUM.TAB_MY_ORDER.ordinal());
      mainAct.sendBroadcast(new Intent("ongoing"));
    } else if (item.url.equals("wdj://yiwancheng")) {
      TabOrder.currentTab = 2;
      mainAct.selectTab(Main4Act.TAB_ENUM.TAB_MY_ORDER.ordinal());
      mainAct.sendBroadcast(new Intent("ongoing"));
    } else if (item.url.equals("wdj://qianfei")) {
      TabOrder.currentTab = 2;
      mainAct.selectTab(Main4Act.TAB_ENUM.TAB_MY_ORDER.ordinal());
      Intent it = new Intent("ongoing");
      it.putExtra("qianfei", true);
      mainAct.sendBroadcast(it);
    } else if (item.url.equals("wdj://accountCenter")) {
      Intent height = new Intent(context, AccountCenter.class);
      context.startActivity(height);
    } else if (item.url.equals("wdj://notices")) {
      Intent height = new Intent(context, AnnouncementListAct.class);
      context.startActivity(height);
    } else if (item.url.equals("wdj://notices?unread")) {
      Intent height = new Intent(context, AnnouncementListAct.class);
      height.putExtra("read", 1);
      context.startActivity(height);
    } else if (item.url.contains("wdj://noticeDetail?")) {
      try {
        Intent height = new Intent(context, AnnouncementDetailtAct.class);
        height.putExtra("id", item.url.split("[?]")[1]);
        height.putExtra("toStation", 1);
        context.startActivity(height);
      } catch (Exception e) {
        Toast.makeText(context, "公告有误,无法查看.", Toast.LENGTH_LONG).show();
      }
    } else if (item.url.endsWith("_wdjopennew_=1")) {
      Intent intent = new Intent();
      intent.setData(Uri.parse(item.url));
      intent.setAction(Intent.ACTION_VIEW);
      startActivity(intent);
    } else if (item.url.equals("wdj://jkdk")) {
      Intent height = new Intent(context, HealthClockingAct.class);
      context.startActivity(height);
    } else {
      app.getAppState().pushContent = item.title;
      app.getAppState().isSoundEnabled = false;
      app.getAppState().pushTitle = item.url;
      Intent it = new Intent(context, WebViewCAct.class);
      context.startActivity(it);
    }
  }

  protected void openSendOrderAct() {
    openSendOrder();
  }

  private void openSendOrder() {
    Intent it = new Intent(getActivity(), SendOrderAct.class);
    startActivity(it);
  }

  /**
   * Stores the protocol text from config and sends code 310 to actionHandler, which runs
   * showWhitelistPrompt two seconds later.
   */
  private void setProtocolAndCheck(String s) {
    protocol = s;
    actionHandler.sendEmptyMessage(310);
  }

  /**
   * Returns early while detached, since getResources is used. It updates the reserve hall label,
   * the sliders for each status, the floating icon, the online time and the radar gif. The uiText
   * visibility by level is set last, overriding the values set for each status.
   */
  @SuppressLint("NewApi")
  private void refreshOnlineStatus() {
    if (!isAdded())
      return;
    // retryTimes above zero shows a bold count, so 3 gives 预约大厅 (3). Zero or below shows the plain
    // label.
    if (app.appState.retryTimes > 0) {
      reserveHallText.setTextColor(getResources().getColor(R.color.price_detail_text));
      reserveHallText.setText("预约大厅 (" + app.appState.retryTimes + ")");
      reserveHallText.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
    } else {
      reserveHallText.setTextColor(getResources().getColor(com.gallano.djdriver.R.color.navi_footer_settings_night_selector));
      reserveHallText.setText("预约大厅");
      reserveHallText.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
    }
    // 悬浮窗图标
    int floatIcon = R.drawable.sj_online;
    if (app.getAppState().getDriverStatus().equals("ONLINE")) {
      uiText.setVisibility(View.VISIBLE);
      statusText.setText("听单中");
      startSlider.setVisibility(View.VISIBLE);
      startSlider.setTextHint("右滑 停止接单");
      stopSlider.setVisibility(View.GONE);
      offlineText.setVisibility(View.GONE);
    } else if (app.getAppState().getDriverStatus().equals("WORKING")) {
      statusText.setText("服务中");
      floatIcon = R.drawable.sj_working;
      uiText.setVisibility(View.VISIBLE);
      startSlider.setVisibility(View.GONE);
      stopSlider.setVisibility(View.VISIBLE);
      offlineText.setVisibility(View.GONE);
    } else if (app.getAppState().getDriverStatus().equals("OFFLINE")) {
      statusIcon.setImageResource(R.drawable.work_status_off);
      statusText.setText("已下班");
      floatIcon = R.drawable.sj_offline;
      uiText.setVisibility(View.GONE);
      startSlider.setVisibility(View.GONE);
      stopSlider.setVisibility(View.VISIBLE);
      offlineText.setVisibility(View.GONE);
    }

    // The floating window named testFloat is updated only if it exists and holds the online_status
    // view. That view is hidden while OFFLINE.
    if (EasyFloat.getAppFloatView("testFloat") != null
        && (ImageView) EasyFloat.getAppFloatView("testFloat").findViewById(R.id.online_status) != null) {

      if (app.getAppState().getDriverStatus().equals("OFFLINE"))
        ((ImageView) EasyFloat.getAppFloatView("testFloat").findViewById(R.id.online_status)).setVisibility(View.GONE);
      else
        ((ImageView) EasyFloat.getAppFloatView("testFloat").findViewById(R.id.online_status)).setVisibility(View.VISIBLE);

      ((ImageView) EasyFloat.getAppFloatView("testFloat").findViewById(R.id.online_status)).setImageResource(floatIcon);
    }
    int hour = (int) (app.getAppState().serverOnlineTime / 3600.0f);
    int min = (int) (app.getAppState().serverOnlineTime / 60 % 60);
    String onlineTimeString = hour == 0 ? "${min}分".replace("${min}", "" + min)
        : "${hour}小时${min}分".replace("${hour}", "" + hour).replace("${min}", "" + min);
    onlineTimeText.setText(onlineTimeString);

    onStatusChanged();
    // The slider background follows its hint text: the 开始接单 hint gets one shape and any other hint
    // gets the other. setBackground exists only from API 16, hence the version check.
    if (startSlider.getVisibility() == View.VISIBLE) {

      if ("右滑 开始接单".equals(startSlider.getTextHint().toString())) {
        if (android.os.Build.VERSION.SDK_INT >= 16)
          startSlider.setBackground(getResources().getDrawable(R.drawable.btn_read_weijiedan_shape));
        else
          startSlider.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_read_weijiedan_shape));
      } else {
        if (android.os.Build.VERSION.SDK_INT >= 16)
          startSlider.setBackground(getResources().getDrawable(R.drawable.btn_read_jiedan_shape));
        else
          startSlider.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_read_jiedan_shape));
      }
    }
    updateGifVisibility();
    if (app.appState.level == 1) {
      uiText.setVisibility(View.GONE);
    } else {
      uiText.setVisibility(View.VISIBLE);
    }
  }

  /**
   * Shared tail of toggleOnline and of the onResume path for mainAct.driverStatus. It marks the
   * switch as enabled and manual, redraws, reruns the self-check and starts the broadcast service.
   */
  private void startOnlineSwitch() {

    app.getAppState().isEnabled = true;
    app.appState.pendingText = "manual";
    refreshOnlineStatus();
    checkUpdate();
    ApiParams.startBroadcastService(context);
  }

  /**
   * Returns true only when the parsed pending version is strictly greater than the installed
   * versionName. Any exception while reading the package or parsing gives false.
   */
  public static boolean needsUpdate(Context context, String pending) {
    boolean needsHint = false;
    PackageManager packageManager = context.getPackageManager();

    try {
      PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
      String current = packageInfo.versionName;

      int currentVersion = UpdateChecker.parseVersion(current);
      int pendingVersion = UpdateChecker.parseVersion(pending);

      if (pendingVersion > currentVersion) { // 新版本
        needsHint = true;
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    return needsHint;
  }

  /**
   * 切换到我的订单TAB
   */
  private void openOngoingOrders() {
    // currentTab 2 is set before the switch, as the yiwancheng link does.
    TabOrder.currentTab = 2;
    mainAct.selectTab(Main4Act.TAB_ENUM.TAB_MY_ORDER.ordinal());
    mainAct.sendBroadcast(new Intent("ongoing"));

  }

  private void openDriverCenter() {
    Intent it = new Intent(context, FragAct.class);
    FragAct.pageIndex = 2;
    context.startActivity(it);
  }

  /**
   * 打开我的页
   */
  private void openDriverCenterWithFlag() {
    Intent it = new Intent(context, FragAct.class);
    FragAct.pageIndex = 2;
    context.startActivity(it);
  }

  private void openTaskAct() {
    Intent it = new Intent(context, DriverTaskAct.class);
    context.startActivity(it);
  }

  private void openPointsExchange() {
    // Sets webTitle, webFlag and webUrl on app state, then starts WebViewCAct with no extras.
    // pageIndex is set to 1 as well.
    app.appState.webTitle = "优推兑换";
    app.appState.webFlag = true;
    app.appState.webUrl = ServerUrls.mainSiteUrl
        + "/mx/jidian/index2.php";
    Intent it = new Intent(context, WebViewCAct.class);
    FragAct.pageIndex = 1;
    context.startActivity(it);
  }

  private void updateGifVisibility() {
    // The radar gif replaces the status icon only when level is 1 and the driver is ONLINE.
    if (app.appState.level == 1 && app.getAppState().getDriverStatus().equals("ONLINE")) {
      statusIcon.setVisibility(View.GONE);
      uiGif.setVisibility(View.VISIBLE);
    } else {
      statusIcon.setVisibility(View.VISIBLE);
      uiGif.setVisibility(View.GONE);
    }
  }

  /**
   * The start button schedules AlarmService 15 minutes (900000 ms) ahead on the elapsed-realtime
   * clock and wakes the device. A later schedule with a matching PendingIntent replaces the
   * earlier one. The help button opens the same guide page as openWhitelistGuide.
   */
  private void showWhitelistDialog() {
    new AlertDialog.Builder(context)
        .setTitle("是否已设置加入白名单？")
        .setMessage(
            "1、为什么要设置白名单？因为手机系统会由于耗电原因，对于后台运行的程序会进行自动清理，例如：关闭gps、关闭网络、甚至关闭程序。\n"
                + "2、如何确定已设置成功？请将司机端至于后台运行并同时锁屏。锁屏后不要打开手机，耐心等待15分钟后看是否有推送提醒以及这期间是否有定位异常提醒。\n"
                + "3、如果有推送且无定位异常提醒，则表明设置成功。反之则失败，请检查【设置】是否正常，重新设置后再尝试检测。\"")
        .setNeutralButton("已设置开始检测", new DialogInterface.OnClickListener() {

          @Override
          public void onClick(DialogInterface dialog, int which) {
            Intent intent = new Intent(context.getApplicationContext(), AlarmService.class);
            PendingIntent pendingIntent = PendingIntent.getService(context.getApplicationContext(), 0,
                intent, 0);
            AlarmManager alarmManager = (AlarmManager) getActivity()
                .getSystemService(Context.ALARM_SERVICE);
            alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                SystemClock.elapsedRealtime() + 15 * 60 * 1000, pendingIntent);

          }
        })
        .setPositiveButton("如何设置？", new DialogInterface.OnClickListener() {

          @Override
          public void onClick(DialogInterface arg0, int arg1) {

            app.getAppState().pushContent = "推送检测";
            app.getAppState().isSoundEnabled = false;
            app.getAppState().pushTitle = "https://mp.weixin.qq.com/s/Wor9qkAVkeB8nKQLNusSEw";
            Intent it = new Intent(context, WebViewCAct.class);
            context.startActivity(it);

          }
        }).create().show();
  }

  private void openSendOrderRecord() {
    startActivity(new Intent(getActivity(), SendOrderRecordAct.class));
  }

  private void showUpdateDialog(Context context, UpdateInfo info) {
    // FLAG_ACTIVITY_NEW_TASK lets the start work from any Context. UpdateState.dialogShown is set
    // after the start.
    Intent intent = new Intent(context, UpdateDialogAct.class);
    intent.putExtra("url", info.url);
    intent.putExtra("title", info.title);
    intent.putExtra("content", info.content);
    intent.putExtra("version", info.version);
    intent.putExtra("force", info.force);
    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    context.startActivity(intent);
    UpdateState.dialogShown = true;
  }

  protected void openGuide() {
    Intent it = new Intent(context, GuideActivity.class);
    it.putExtra("study", true);
    startActivity(it);
  }

  protected void openIncomeDetail() {
    // Points the push fields at the commission page with isSoundEnabled true, then starts
    // AccountCenter.
    app.getAppState().pushContent = "收入明细";
    app.getAppState().isSoundEnabled = true;
    app.getAppState().pushTitle = AppConsts.commissionUrl;
    Intent it = new Intent(context, AccountCenter.class);
    context.startActivity(it);
  }

  protected void toggleOnline() {
    // The visible slider sets the direction. With startSlider visible, an ONLINE driver goes
    // OFFLINE with notification 300. Otherwise WORKING or OFFLINE go ONLINE with notification 200.
    // Other combinations change no status, but startOnlineSwitch still runs to redraw and recheck.
    app.getAppState().isEnabled = true;

    if (startSlider.getVisibility() == View.VISIBLE) {
      if (app.getAppState().getDriverStatus().equals("ONLINE")) {
        app.appState.setDriverStatus(context,simpleName,
            "OFFLINE");
        ApiParams.showDriverNotification(context, app, 300,
            "");
      }
    } else {
      if (app.getAppState().getDriverStatus().equals("WORKING")) {
        app.appState.setDriverStatus(context, simpleName,
            "ONLINE");
        refreshStatus();
        ApiParams.showDriverNotification(context, app, 200,
            "");
      } else if (app.getAppState().getDriverStatus().equals("OFFLINE")) {
        app.appState.setDriverStatus(context, simpleName,
            "ONLINE");
        refreshStatus();
        ApiParams.showDriverNotification(context, app, 200,
            "");

      }
    }

    startOnlineSwitch();
  }

  protected void goOffline() {
    // Sets OFFLINE directly, without checking the current status.
    app.appState.pendingText = "manual";
    app.appState.setDriverStatus(context, simpleName, "OFFLINE");
    ApiParams.showDriverNotification(context, app, 300, "");
    refreshOnlineStatus();
    ApiParams.startBroadcastService(context);
  }

  protected void checkUpdate() {
    // uiText shows the in-progress label until a check result replaces it. updater is created in
    // onCreate, so this must not run before then.
    uiText.setText("更新中...");
    updater.runChecks();
  }

  /**
   * Creates an empty file under DCIM/Camera on external storage and returns its file Uri. Any
   * earlier file with that name is deleted first, so the camera writes to a fresh file. mkdir
   * creates only the last directory level. Returns null when the file cannot be opened.
   */
  public Uri createPhotoUri(String name) {
    File file = null;
    File path = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
    // 若不存在，创建目录
    if (!path.exists()) {
      path.mkdir();
    }
    file = new File(path, name);
    if (file.exists())
      file.delete();

    try {
      FileOutputStream fos = new FileOutputStream(file);
      fos.flush();
      fos.close();
      return Uri.fromFile(file);
    } catch (FileNotFoundException e) {
      e.printStackTrace();
    } catch (IOException e) {
      e.printStackTrace();
    }

    return null;
  }

  public void updateUrgentVisibility() {
    // Shows urgentOrderView while urgentFlag is above zero. Exceptions, such as views not yet
    // bound, are printed and ignored.
    try {
      if (urgentFlag > 0) {
        urgentOrderView.setVisibility(View.VISIBLE);
      } else {
        urgentOrderView.setVisibility(View.GONE);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public void updatePendingOrderView() {
    // Broadcasts order_num and fills the pending text from receiveCount, so a count of 2 gives
    // 您有2个待服务的订单.
    try {
      context.sendBroadcast(new Intent("order_num"));
      if (app.appState.receiveCount > 0) {
        pendingOrderLayout.setVisibility(View.GONE);
        pendingOrderText.setText("您有" + app.appState.receiveCount + "个待服务的订单");
      } else {
        pendingOrderLayout.setVisibility(View.GONE);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  protected void showWhitelistPrompt() {
    // Runs only for appType 1. When ProtocolHelper reports that the driver's protocol needs an
    // update, a non-cancelable whitelist dialog takes mainAct.dialog, unless a dialog there is
    // already showing. Its 知道了 button clears the slot and then shows the protocol dialog. When no
    // update is needed, any dialog in the slot is dismissed and cleared.
    if (MainApp.appType == 1) {
      if (getActivity() != null
          && ProtocolHelper.needsProtocolUpdate(context, app.appState.partner.mMobile, protocol)) {
        Dialog dialog = mainAct.dialog;
        if (dialog != null && dialog.isShowing()) {
          return;
        }
        mainAct.dialog = new AlertDialog.Builder(context).setTitle("白名单设置")
            .setMessage("首次安装司机端请设置白名单，确保司机端能在后台持续运行，防止掉线接不到单。请根据您的手机品牌选择对应的操作步骤。后续可前往\"司机学堂\"查看设置教程。")
            .setNeutralButton("知道了", new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialog, int which) {
                mainAct.dialog.dismiss();
                mainAct.dialog = null;
                if (getActivity() != null) {
                  showProtocolDialog();
                }
              }
            }).setPositiveButton("前往设置", new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialog, int which) {
                // The settings button reuses handleAction with bmdUrl, so the url decides where it
                // leads.
                LinkItem item = new LinkItem();
                item.title = "推送检测";
                item.url = app.appState.bmdUrl;
                handleAction(item);
              }
            }).setCancelable(false).create();
        mainAct.dialog.show();
      } else {
        Dialog dialog = mainAct.dialog;
        if (dialog != null) {
          dialog.dismiss();
          mainAct.dialog = null;
        }
      }
    }
  }

  /**
   * Handles the partner config response for result code 424 with type 200. Code 519 shows its
   * message as a toast through uiHandler. Other codes and types are ignored.
   */
  @Override
  public void onResult(ApiResult rst) {
    int resultCode = rst.resultCode;
    if (resultCode == 424) {
      if (rst.resultType == 200) {
        CEDJDataBox payload = (CEDJDataBox) rst.payload;
        UpdateInfo versionInfo = payload.mPartnerConfig.versionC;
        // A newer version that was not offered recently opens the update screen and returns before
        // anything is stored, so none of the fields below change for that response.
        if (!ConfigPrefs.isUpdateRecent(context) && needsUpdate(context, versionInfo.version)) {
          showUpdateDialog(context, versionInfo);
          return;
        }
        app.getAppState().getPartnerConfig().mShangjia_baifang = payload.mPartnerConfig.mShangjia_baifang;
        app.getAppState().getPartnerConfig().mNewPromotions = payload.mPartnerConfig.mNewPromotions;
        app.getAppState().getPartnerConfig().mTitle = payload.mPartnerConfig.mTitle;
        app.getAppState().getPartnerConfig().mUrl = payload.mPartnerConfig.mUrl;
        // Skipped while detached or finishing. Only a non-empty domain replaces the saved API
        // domain.
        Activity hostActivity = getActivity();
        if (hostActivity != null && !hostActivity.isFinishing() && !TextUtils.isEmpty(payload.mPartnerConfig.api_domain)) {
          PrefsHelper.INSTANCE.put(context, "api_domain", payload.mPartnerConfig.api_domain);
          app.appConfig.authToken = payload.mPartnerConfig.api_domain;
        }
        app.getAppState().flashMilliSecond = payload.mPartnerConfig.FlashMilliSecond;
        app.getAppState().cityName = payload.mPartnerConfig.city_name;
        app.getAppState().baiduMapAk = payload.mPartnerConfig.baidu_map_ak;
        app.getAppState().xname = payload.mPartnerConfig.xname;
        app.getAppState().helpTimeoutMins = payload.mPartnerConfig.help_timeout_mins;
        app.getAppState().partner.mDriverID = payload.mPartnerConfig.driver_id;
        app.getAppState().partner.mName = payload.mPartnerConfig.Name;
        app.getAppState().partner.mAvatar = payload.mPartnerConfig.avatar;
        app.getAppState().partner.grade = payload.mPartnerConfig.grade;
        app.getAppState().partner.grade_name = payload.mPartnerConfig.grade_name;
        app.getAppState().partner.grade_url = payload.mPartnerConfig.grade_url;
        app.getAppState().partner.mMobile = payload.mPartnerConfig.mobile;
        app.getAppState().tgSmKdScore = payload.mPartnerConfig.TgSmKdScore;
        // The youtui fields map as follows: close_chg_youtui to isVibrating, open_youtui to
        // retryCount and youtui_desc to phoneNumber. refreshDashboard and youtuiSwitchCallback
        // read them.
        app.getAppState().isVibrating = payload.mPartnerConfig.close_chg_youtui;
        app.getAppState().retryCount = payload.mPartnerConfig.open_youtui;
        app.getAppState().isOnTrip = payload.mPartnerConfig.can_igonre_notice;
        app.getAppState().zjDdTip = payload.mPartnerConfig.ZjDdTip;
        app.getAppState().isBlocked = payload.mPartnerConfig.is_monthpay;
        app.getAppState().hideDaijiao = payload.mPartnerConfig.hide_daijiao;
        app.getAppState().configItems = payload.mPartnerConfig.paotui_cats;
        app.getAppState().hideNearbyList = payload.mPartnerConfig.hide_nearby_list;
        app.getAppState().isHidden = payload.mPartnerConfig.task_ok;
        app.getAppState().showUpload = payload.mPartnerConfig.ShowUpload;
        app.appState.hongbaoTitle = payload.mPartnerConfig.hongbaoTitle;
        app.appState.bmdUrl = payload.mPartnerConfig.BmdUrl;
        app.appState.djf = payload.mPartnerConfig.djf;
        app.appState.showErrorLog = payload.mPartnerConfig.ShowErrorLog;
        app.appState.ziPaiTimeOut = payload.mPartnerConfig.ZiPaiTimeOut;
        app.appState.payhdMsg = payload.mPartnerConfig.payhd_msg;
        app.appState.payhdUrl = payload.mPartnerConfig.payhd_url;
        app.appState.helpOrderNote = payload.mPartnerConfig.HelpOrderNote;
        app.appState.minChargeMoney = payload.mPartnerConfig.MinChargeMoney;
        app.appState.chargeMsg = payload.mPartnerConfig.charge_msg;
        todayIncome = payload.mPartnerConfig.today_income;
        app.appState.denyAssignScore = payload.mPartnerConfig.DenyAssignScore;
        app.getAppState().tixianMoney = payload.mPartnerConfig.tixian_money;
        app.appState.phoneNumber = payload.mPartnerConfig.youtui_desc;
        app.appState.partner.face_id = payload.mPartnerConfig.face_id;
        // applyPartnerConfig posts its writes for later. statusCode gets the same db_locscan value
        // that the receiver's interval rule compares against.
        applyPartnerConfig(payload);
        app.appState.statusCode = payload.mPartnerConfig.db_locscan;
        app.appState.hideZjHelp = payload.mPartnerConfig.hide_zjhelp;
        app.appState.zdyFanli = payload.mPartnerConfig.zdy_fanli;
        app.appState.zdyOneOrigin = payload.mPartnerConfig.zdy_one_origin;
        app.appState.hideHongbao = payload.mPartnerConfig.hide_hongbao;
        app.appState.assignCountdown = payload.mPartnerConfig.assign_countdown;
        app.appState.dbAccuracy = payload.mPartnerConfig.db_accuracy;
        app.appState.dbEnd = payload.mPartnerConfig.db_end;
        app.appState.youtuiNum = payload.mPartnerConfig.youtui_num;
        app.appState.tgSmkdTip = payload.mPartnerConfig.TgSmkdTip;
        app.appState.sjyqReward = payload.mPartnerConfig.sjyq_reward;
        checkedIn = payload.mPartnerConfig.checkin;
        app.appState.noShowOrder = payload.mPartnerConfig.no_show_order;
        showDispatchRebateText();
        app.appState.daijiaoUrl = payload.mPartnerConfig.daijiao_url;
        // The reason lists are copied into new ArrayLists rather than shared with the payload.
        app.appState.cancelReasons = new ArrayList<>(payload.mPartnerConfig.cancel_reasons);
        app.appState.parkingCancelReasons = new ArrayList<>(payload.mPartnerConfig.parking_cancel_reasons);
        CEDJContact contact = payload.mPartnerConfig.contact;
        if (contact != null) {
          app.appState.contactName = contact.name;
          app.appState.contactTime = contact.time;
          app.appState.contactPhone = contact.phone;
        }
        app.appState.nodbc = payload.mPartnerConfig.nodbc;
        app.appState.djCardUrl = payload.mPartnerConfig.dj_card_url;
        // The notice text goes through noticeHandler, and an empty notice hides the bar.
        Message message = new Message();
        message.what = noticeWhat;
        message.obj = payload.mPartnerConfig.notice;
        noticeHandler.sendMessage(message);
        // An online time of 0 keeps the previous serverOnlineTime.
        if (payload.mPartnerConfig.mOnlineTime != 0) {
          app.getAppState().serverOnlineTime = payload.mPartnerConfig.mOnlineTime;
        }
        app.getAppState().saveOnlineInfo(context);
        app.getAppState().setPartnerConfig(context, payload.mPartnerConfig);
        orderCount = payload.mPartnerConfig.orders;
        app.getAppState().setMoney(context, payload.mPartnerConfig.mMoney);
        money = payload.mPartnerConfig.mMoney;
        app.getAppState().changeDriverScore(context, payload.mPartnerConfig.mScore);
        app.getAppState().changeDriverTotalIncome(context, payload.mPartnerConfig.mTotalIncome);
        app.getAppState().changeDriverIncome(context, payload.mPartnerConfig.mIncome);
        app.getAppState().changeDriverLevel(context, payload.mPartnerConfig.mLevel);
        app.appState.sendCount = payload.mPartnerConfig.min_money;
        // Leads to the delayed whitelist or protocol prompt through actionHandler code 310.
        setProtocolAndCheck(payload.mPartnerConfig.protocol);
        rankPushContent = payload.mPartnerConfig.rank_push;
        app.appState.cancelReason = payload.mPartnerConfig.push_score_url;
        orderTaskNote = payload.mPartnerConfig.order_task_note;
        subNum = payload.mPartnerConfig.sub_num;
        app.appState.bikan = payload.mPartnerConfig.bikan;
        promoList = payload.mPartnerConfig.bmdList;
        todayPushScore = payload.mPartnerConfig.today_push_score;
        totalPushScore = payload.mPartnerConfig.total_push_score;
        honour = payload.mPartnerConfig.honour;
        // Closing order: the dashboard redraw is posted, driver_status_update_action makes the
        // receiver reset the location interval and the status views, and the empty uiHandler
        // message refreshes income, status and the notice dialog.
        refreshDashboard();
        context.sendBroadcast(new Intent("driver_status_update_action"));
        uiHandler.sendEmptyMessage(0);
      }
    } else if (resultCode == 519) {
      Message message = new Message();
      message.obj = rst.message;
      message.what = 1;
      uiHandler.sendMessage(message);
    }
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {

    // Only TAKE_PHOTO with RESULT_OK is handled. The media scanner broadcast adds the file to the
    // gallery, and then the upload starts. A cancelled capture leaves behind the empty file made
    // by createPhotoUri.
    switch (requestCode) {

      case TAKE_PHOTO:

        if (resultCode == Activity.RESULT_OK) {
          context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, photoUri));
          uploadPhoto();
        }
        break;

    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // Sets the fields that the other methods depend on. The host activity must be a Main4Act,
    // since it is cast here.
    super.onCreate(savedInstanceState);
    context = getActivity();
    mainAct = (Main4Act) getActivity();
    app = (MainApp) getActivity().getApplication();
    pendingOrderHelper = new UnreportedOrderStore(context);
    updater = new DriverSelfCheck(app, context, actionHandler);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(R.layout.frag_station, container, false);
  }

  @Override
  public void onDestroy() {
    super.onDestroy();

    if (popupWindow != null)
      popupWindow.dismiss();

    // unregisterReceiver throws when the receiver is not registered, and that exception is
    // ignored.
    try {
      MainApp.getAppContext().unregisterReceiver(statusReceiver);
    } catch (Exception e) {
    }
  }

  @Override
  public void onResume() {
    // Registers statusReceiver on the application context. From API 33 the RECEIVER_NOT_EXPORTED
    // flag limits it to broadcasts from this app. It then redraws, reloads partner config and
    // schedules the location restart, the one-time self-check and the pending-order poll.
    super.onResume();

    ApiParams.showGpsDisabledDialog(context);

    if (Build.VERSION.SDK_INT >= 33) {
      MainApp.getAppContext().registerReceiver(statusReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
    } else {
      MainApp.getAppContext().registerReceiver(statusReceiver, intentFilter);
    }
    refreshOnlineStatus();

    app.appState.executor.execute(promotionTask);

    // Location restarts after 9 s when no position is known yet, and after 3 s when one is known
    // and shown right away.
    int pause = 9000;
    if (TextUtils.isEmpty(app.appState.getDriverGeo().pos))
      pause = 9000;
    else {
      updatePositionText();
      scorePositionText.setText(app.appState.getDriverGeo().posDetail);
      pause = 3000;
    }

    // mainAct.driverStatus is used up on one resume: it runs startOnlineSwitch and is then
    // cleared.
    if (mainAct.driverStatus) {
      startOnlineSwitch();
      mainAct.driverStatus = false;
    }

    noticeHandler.postDelayed(new Runnable() {

      @Override
      public void run() {
        app.appState.restartLocation();
      }
    }, pause);

    if (app.appState.isOpened) {
      app.appState.isOpened = false;
      ConfigPrefs.setFirstRun(app, context, false);
    }

    // isSilent lives on app state, so only the first resume after app start runs the self-check
    // one second later.
    if (!app.appState.isSilent) {
      app.appState.isSilent = true;
      noticeHandler.postDelayed(new Runnable() {
        @Override
        public void run() {
          app.appState.pendingText = "manual";
          checkUpdate();
          ApiParams.startBroadcastService(context);
        }
      }, 1000);
    }

    updatePendingOrderView();

    onStatusChanged();

    noticeHandler.postDelayed(new Runnable() {
      @Override
      public void run() {
        app.appState.executor.execute(pendingOrderTask);
      }
    }, 1000);

  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    // These three views are bound before initViews, because initViews ends with
    // refreshOnlineStatus and refreshIncome, which use them.
    reserveHallText = (TextView) view.findViewById(R.id.ungrab_num_tv);
    honourHintText = (TextView) view.findViewById(R.id.title_mid_right_text);
    lowCreditView = view.findViewById(R.id.xinxifei_all);

    initViews(view);
    ViewStateHelper.resetStatusViews(this, context, view);
    promoHintView = view.findViewById(R.id.pop);

    promoText = (TextView) view.findViewById(R.id.title_right_text);
    promoText.setVisibility(View.VISIBLE);
    promoText.setText("推广赚钱");
    view.findViewById(R.id.find_order_lay).setOnClickListener(clickListener);
    promoText.setOnClickListener(clickListener);

    // Built once per view and reused by uiHandler. Its view button clears mNewPromotions and opens
    // the base url through handleAction, and any error is reported as an analytics event.
    noticeDialog = new AlertDialog.Builder(context).create();
    noticeDialog.setTitle(MainApp.appName + "新公告");
    noticeDialog.setMessage("公告");
    noticeDialog.setCancelable(false);
    noticeDialog.setButton(DialogInterface.BUTTON_POSITIVE, "查看公告",
        new DialogInterface.OnClickListener() {

          @Override
          public void onClick(DialogInterface dialog, int which) {
            try {
              app.getAppState().getPartnerConfig().mNewPromotions = 0;
              LinkItem item = new LinkItem();
              item.title = "公告";
              item.url = UrlHelper.getBaseUrl(app);
              handleAction(item);
            } catch (Exception e) {
              MobclickAgent.onEvent(context, "MainFrag_noticeDialog_Click_Error");
              e.printStackTrace();
            }
          }
        });

    refreshStatus();

    // Restores the spinner from lastError: paotui gives 2, any other non-empty value gives 1 and
    // empty gives 0. A selection change fires OrderTypeListener, which stores the same value back
    // and starts the broadcast service.
    if (!TextUtils.isEmpty(app.getAppState().lastError)) {
      if (app.getAppState().lastError.equals("paotui"))
        orderTypeSpinner.setSelection(2);
      else
        orderTypeSpinner.setSelection(1);
    } else
      orderTypeSpinner.setSelection(0);
  }

  protected void openFragAct() {
    Intent it = new Intent(context, FragAct.class);
    FragAct.pageIndex = 6;
    context.startActivity(it);
  }

  protected void uploadPhoto() {

    // Shows the progress dialog and uploads the selfie on a new thread as multipart with uid,
    // imgtype zipai and one name. Results go back to uiHandler as code 7 on success, or code 8
    // with the server's error text otherwise.
    uploadDialog.show();

    new Thread(new Runnable() {

      @Override
      public void run() {

        String uploadUrl = ServerUrls.uploadUrl
            + "?type=upload_imgs";
        HashMap<String, String> postTexts = new HashMap<String, String>();
        HttpUtils.addClientHeaders(postTexts, app.appConfig);
        postTexts.put("uid", app.getAppState().partner.mToken);
        postTexts.put("imgtype", "zipai");
        postTexts.put("names[]", "司机自拍");

        ArrayList<String> names = new ArrayList<String>();
        ArrayList<Bitmap> bitmaps = new ArrayList<Bitmap>();

        boolean success = false;
        String message = "";

        try {

          String filePath = photoUri.getPath();

          // The first decode reads only the bounds, and the width then sets inSampleSize to width
          // / 400. Example: width 3000 gives 7, which the decoder rounds down to the power of two
          // 4. Widths under 400 give 0, which decodes at full size.
          BitmapFactory.Options options_return_size = new BitmapFactory.Options();
          options_return_size.inJustDecodeBounds = true;
          BitmapFactory.decodeFile(filePath, options_return_size);
          options_return_size.inSampleSize = 1;
          options_return_size.inJustDecodeBounds = false;
          BitmapFactory.decodeFile(filePath, options_return_size);

          int width = options_return_size.outWidth;
          BitmapFactory.Options options_return_bitmap = new BitmapFactory.Options();
          int scale = 400;

          options_return_bitmap.inSampleSize = width / scale;

          Bitmap truncateBitmap = BitmapFactory.decodeFile(filePath, options_return_bitmap);

          bitmaps.add(truncateBitmap);
          names.add("imgs0");

        } catch (Error err) {
          err.printStackTrace();
        } catch (Exception e) {
          e.printStackTrace();
        }

        String result = HttpUtils.postMultipart(uploadUrl, postTexts, names, bitmaps);

        // Success needs a result other than FAIL_MARKER and code 200 in the JSON. The error field
        // becomes the message, and getString throws when that field is absent, which sends the
        // code to the failure path.
        if (!result.equals(HttpUtils.FAIL_MARKER)) {

          try {
            JSONObject json = new JSONObject(result);
            message = json.getString("error");
            if (json.getInt("code") == 200) {

              success = true;
              uploading = false;

              Message msg = new Message();
              msg.what = 7;

              // Image urls from imgs replace app state's tagList.
              if (json.has("imgs")) {
                ArrayList<String> tags = new ArrayList<String>();
                JSONArray imgsArr = json.optJSONArray("imgs");
                for (int i = 0; i < imgsArr.length(); i++) {
                  String url = imgsArr.optString(i);
                  tags.add(url);
                }
                app.getAppState().tagList = tags;
              }

              uiHandler.sendMessage(msg);
            }
          } catch (JSONException e) {
            e.printStackTrace();
          }

        }

        // Every path that did not succeed ends here, whether from a network failure, bad JSON or a
        // non-200 code, and the message may be empty.
        if (!success) {
          String _message = message;
          Message msg = new Message();
          msg.what = 8;
          msg.obj = _message;
          uiHandler.sendMessage(msg);
        }

      }
    }).start();

  }

  @Override
  public void setUserVisibleHint(boolean isVisibleToUser) {
    // May be called before onCreate, hence the null check on app. When the page becomes visible
    // while checkResult equals 检测异常 and the driver is not WORKING, it opens WorkStatusAct.
    super.setUserVisibleHint(isVisibleToUser);

    this.visibleToUser = isVisibleToUser;
    if (visibleToUser) {

      if (app != null && "检测异常".equals(app.appState.checkResult)
          && !app.getAppState().getDriverStatus().equals("WORKING")) {
        Intent intent = new Intent(context, WorkStatusAct.class);
        context.startActivity(intent);
      }
    }
  }

  protected void forceRefresh() {
    // Sets isDebug on app state, shows the waiting texts and restarts location. The receiver's
    // position branches replace these texts when a position or failure broadcast arrives.
    app.appState.isDebug = true;
    scorePositionText.setText("正在更新，请稍等...");
    positionText.setText("...");
    app.appState.restartLocation();
  }

  protected void openOrders() {
    mainAct.selectTab(Main4Act.TAB_ENUM.TAB_MY_ORDER.ordinal());
    mainAct.sendBroadcast(new Intent("ongoing"));
  }

  public void onStatusChanged() {

  }

  /**
   * 上报当前位置
   */
  Runnable positionTask = new Runnable() {
    @Override
    public void run() {

      // Skips the report while the app is not visible and the driver is ONLINE. Otherwise it sends
      // the current geo record and speed without a callback, as long as the token is not empty.
      if (!app.getAppState().isVisible
          && app.appState.getDriverStatus().equals("ONLINE")) {
        return;
      }

      if (app.getAppState().partner != null && app.getAppState().partner.mToken != null
          && app.getAppState().partner.mToken.length() > 0) {
        ApiDispatcher.getInstance().reportLocation(null, app.appConfig,
            ApiParams.buildSpeedParams(app.getAppState().partner.mToken,
                app.getAppState().getDriverGeo().mLatitude, app.getAppState().getDriverGeo().mLongitude,
                app.getAppState().getDriverGeo().mPositionName, app.getAppState().getDriverGeo().mRadius,
                app.getAppState().getDriverGeo().mLocType, app.getAppState().partner.mIsHelp,
                app.getAppState().getDriverGeo().BDSpeed + ""));
      }
    }
  };

  class OrderTypeListener implements AdapterView.OnItemSelectedListener {

    /**
     * Stores the chosen order type in lastError as paotui (2), daijia (1) or empty (0), then
     * starts the broadcast service.
     */
    @Override
    public void onItemSelected(AdapterView<?> argO, View arg1, int arg2, long arg3) {

      if (arg2 == 2)
        app.getAppState().lastError = "paotui";
      else if (arg2 == 1)
        app.getAppState().lastError = "daijia";
      else
        app.getAppState().lastError = "";

      ApiParams.startBroadcastService(context);
    }

    @Override
    public void onNothingSelected(AdapterView<?> arg0) {
      System.out.println("11111111");
    }

  }

}
