/*
 * Shows a payment QR code for one order and lets the driver save it as an image. initView builds a
 * pay-page URL from the "order_no" extra and renders it as an 800 dp square bitmap; a missing
 * order number closes the screen with a toast. Tapping "save" snapshots the whole window to a PNG
 * through FileUtil, and onDestroy detaches and recycles the QR bitmap.
 */
package com.gallano.djdriver.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.gartetia.taxi.core.ServerUrls;
import com.gallano.djdriver.R;
import com.gallano.djdriver.app.MainApp;
import com.gallano.djdriver.selfcheck.ViewStateHelper;
import com.gallano.djdriver.util.FileUtil;
import com.gallano.djdriver.util.QrCodeUtil;

public class DriverEWMpay extends Root implements View.OnClickListener {

    private MainApp mainApp;
    private String tag = getClass().getSimpleName();
    private String orderNo;
    private String payMoney;
    private ImageView qrImageView;
    private Bitmap qrBitmap;
    private TextView payMoneyView;
    private RelativeLayout qrLayout;

    private void initView() {
        // Both values come from the launching intent. need_paymoney is shown exactly as given.
        orderNo = getIntent().getStringExtra("order_no");
        payMoney = getIntent().getStringExtra("need_paymoney");
        ViewStateHelper.showRetryButton(this, findViewById(R.id.view_retry_button),
                "付款码", 3);
        payMoneyView = (TextView) findViewById(R.id.t_pay_money);
        payMoneyView.setText(payMoney);
        qrImageView = (ImageView) findViewById(R.id.qr_img);
        qrLayout = (RelativeLayout) findViewById(R.id.qr_img_layout);
        TextView saveQrImageTV = (TextView) findViewById(R.id.t_exception);
        saveQrImageTV.setText("保存");
        saveQrImageTV.setVisibility(View.VISIBLE);
        saveQrImageTV.setOnClickListener(this);
        // A null or empty order number skips QR generation and closes the screen.
        if (!TextUtils.isEmpty(orderNo)) {
            try {
                String s = ServerUrls.mainSiteUrl +
                        "/m/pay/order.php?id=" + orderNo +
                        "&firstinit=1&source=ewm";
                // The same dp value is used for width and height, so the code is square at the
                // device's pixel density.
                qrBitmap = QrCodeUtil.createQrCode(s, QrCodeUtil.dp2px(context, 800.0F), QrCodeUtil.dp2px(context, 800.0F));
            } catch (Exception e) {
                // finish() only schedules the close, so the line after this block still runs, with
                // qrBitmap left null.
                finish();
            }
            qrImageView.setImageBitmap(qrBitmap);
        } else {
            Toast.makeText(this, "加载失败，请重新进入!", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mainApp = (MainApp) getApplication();
        setContentView(R.layout.driver_ewmpay_layout);
        initView();
    }

    @Override
    public void onClick(View v) {
        // Only the relabelled header view (t_exception, here reading "save") is wired to this
        // listener.
        if (v.getId() == R.id.t_exception) {
            try {
                View view = getWindow().getDecorView();
                WindowManager manager = getWindowManager();
                Display display = manager.getDefaultDisplay();
                // Lays out the decor view at the full display size before enabling the drawing
                // cache, so the snapshot covers the whole screen.
                view.layout(0, 0, display.getWidth(), display.getHeight());
                view.setDrawingCacheEnabled(true);
                //获取可视化界面
                Bitmap bitmap = Bitmap.createBitmap(view.getDrawingCache());
                // Any failure while capturing or writing is caught and reported with a long toast.
                // The screen stays open.
                FileUtil.saveBitmap(bitmap, "订单支付码.png", this);
            } catch (Exception e) {
                Toast.makeText(this, "保存失败,请退出应用重新保存", Toast.LENGTH_LONG).show();
            }

        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Detaches the image from the view first, so the view never draws the bitmap after it is
        // recycled below.
        QrCodeUtil.clearImage(qrImageView);
        if (qrBitmap != null && !qrBitmap.isRecycled()) {
            qrBitmap.recycle();
            qrBitmap = null;
        }
        System.gc();
    }
}
