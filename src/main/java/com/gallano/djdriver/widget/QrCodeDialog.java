/*
 * Dialog that shows a title, a QR code built from the given content and an optional subtitle that
 * fades out. onCreate sets the layout and then wires the views. The close button dismisses the
 * dialog and then tells the caller through its Handler.
 */
package com.gallano.djdriver.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.gallano.djdriver.R;
import com.gallano.djdriver.app.MainApp;
import com.gallano.djdriver.util.QrCodeUtil;

public class QrCodeDialog extends Dialog {

	private Activity activity ;
	Context context ;
	private MainApp app ;
	private String title ;
	private String subtitle ;
	private String qrContent ;
	private Handler handler ;
	
	public QrCodeDialog(Activity activity,Context context, int theme,String title,String subtitle,String qrContent,Handler handler) {
		super(context, theme);
		this.activity = activity ;
		this.context = context ;
		// The context must be an Activity, as it is cast to one to reach the application.
		this.app = (MainApp)((Activity) context).getApplication() ;
		this.title = title ;
		this.subtitle = subtitle ;
		this.qrContent = qrContent ;
		this.handler = handler ;
	}

	private void setupViews(){
		//设置标题
		TextView titleView = (TextView) findViewById(R.id.report_msg0);
		titleView.setText(this.title);
		//设置关闭
		Button close = (Button) findViewById(R.id.report_sure);
		close.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		//二维码内容
		ImageView qrcodeBitmap = (ImageView) findViewById(R.id.qr_code_view) ;
		// The QR image is requested at 300 dp on both sides, converted to pixels for this context.
		qrcodeBitmap.setImageBitmap(QrCodeUtil.createQrCode(qrContent,QrCodeUtil.dp2px(context, 300.0F),QrCodeUtil.dp2px(context, 300.0F)));
		//设置文字
		close.setText("以后再说");
		//关闭对话框
		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dismiss();
				// The caller learns of the close only through message 10 on the handler it passed
				// in, sent after dismiss.
				handler.sendEmptyMessage(10);
			}
		});
		// With a null or empty subtitle the subtitle view is left as the layout defines it and no
		// animation is set.
		if(!TextUtils.isEmpty(subtitle)){
			//设置副标题
			TextView subTitleView = (TextView)findViewById(R.id.sub_title) ;
			subTitleView.setText(subtitle) ;
			//创建动画
			AlphaAnimation aa = new AlphaAnimation(1,0);
			aa.setDuration(5000);
			((TextView)findViewById(R.id.sub_title)).setAnimation(aa);
			aa.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}
				@Override
				public void onAnimationRepeat(Animation animation) {
				}
				@Override
				public void onAnimationEnd(Animation animation) {
					//隐藏副标题
					((TextView)findViewById(R.id.sub_title)).setVisibility(TextView.INVISIBLE);
				}
			});			
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.report_dialog1);
		setupViews();
	}
	
}
