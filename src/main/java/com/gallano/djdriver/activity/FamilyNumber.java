/*
 * Lists the partner's family numbers and lets the user delete one, keeping the list in the
 * app-wide partner state rather than in the activity. onCreate builds the handler and views, then
 * fetchFamilyNumbers starts a thread that calls ApiDispatcher.family with this activity as the
 * callback. onResult copies the returned numbers into app state and packs the outcome into a
 * Message whose what is the result code and whose arg1 is 0 or 1. The handler, bound to the main
 * looper, then points the adapter at the new list or shows the error. Deleting sends the remaining
 * numbers through submitNumbers, which follows the same path with code 426.
 */
package com.gallano.djdriver.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.gartetia.taxi.core.ApiDispatcher;
import com.gartetia.taxi.core.ApiResult;
import com.gartetia.taxi.core.ResultCallback;
import com.gartetia.taxi.core.djentity.CEDJDataBox;
import com.gallano.djdriver.R;
import com.gallano.djdriver.app.MainApp;
import com.gallano.djdriver.entity.ApiParams;

import java.util.ArrayList;
import java.util.List;

/**亲情号码**/
public class FamilyNumber extends Root implements View.OnClickListener,ResultCallback {

    private Button closeButton; //close

    private ProgressDialog progressDialog;

    private ListView numberList;
    private FamilyNumberAdapter adapter;
    private MainApp app;
    private Handler handler;
    /**
     * Set by the dialog's cancel listener and cleared at the start of each request; while true,
     * onResult drops the response entirely, including the state update.
     */
    private boolean cancelled;

    class FamilyNumberAdapter extends BaseAdapter {

        private Context context;
        /**
         * After setNumbers this is the same list object as partner.mFamilyNumbers, which is why
         * the delete handler can index that list with the row position.
         */
        private List<String> numbers;

        public FamilyNumberAdapter(Context context)
        {
            this.context = context;
            this.numbers = new ArrayList<String>();
        }

        public void setNumbers(List<String> numbers)
        {
            this.numbers = numbers;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return numbers.size();
        }

        @Override
        public Object getItem(int position) {
            return numbers.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            // A new row is inflated on every call and convertView is not reused, so each row gets
            // its own delete listener bound to its position.
            View view = LayoutInflater.from(context).inflate(R.layout.list_family_number, null);

            LinearLayout background = (LinearLayout) view.findViewById(R.id.mid_number_background);
            // The background piece depends on the row's place: a single item uses the single
            // piece; with three items, position 0 gets multiple2, 1 gets multiple1 and 2 gets
            // multiple0.
            if(this.numbers.size() <= 1)
            {
                background.setBackgroundResource(R.mipmap.favorite_item_single);
            }
            else if (position == 0)
            {
                background.setBackgroundResource(R.mipmap.favorite_item_multiple2);
            }
            else if (position == (this.numbers.size() - 1))
            {
                background.setBackgroundResource(R.mipmap.favorite_item_multiple0);
            }
            else
            {
                background.setBackgroundResource(R.mipmap.favorite_item_multiple1);
            }

            TextView numberText = (TextView) view.findViewById(R.id.number);
            numberText.setText(this.numbers.get(position));

            final Button deleteButton = (Button) view.findViewById(R.id.button_delete);
            deleteButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    new AlertDialog.Builder(context).setTitle("提示").setMessage("确定要将此亲情号删除？").setPositiveButton("确定", new DialogInterface.OnClickListener() {

                       @Override
                       public void onClick(DialogInterface arg0, int arg1) {
                           // Builds the remaining numbers with a comma before each: for A, B, C
                           // and position 1 the result is ",A,C"; deleting the only number submits
                           // an empty string.
                           String searchNum = "";
                           for(int i = 0; i != app.getAppState().partner.mFamilyNumbers.size(); i++)
                           {
                               if (i != position)
                               {
                                   searchNum += ("," + app.getAppState().partner.mFamilyNumbers.get(i));
                               }
                           }
                           submitNumbers(searchNum);
                       }
                   }).setNeutralButton("取消", null).create().show();

                }
            });

            return view;
        }

    }

    private void initHandler()
    {
        cancelled = false;
		this.app = (MainApp) getApplication();
		// Created on the main thread in onCreate, so handleMessage runs there and may touch the
		// adapter; arg1 0 means success, otherwise msg.obj carries the error text.
		handler = new Handler(){

			@Override
			public void handleMessage(Message msg) {

				switch(msg.what)
				{
				case 425: // 获取亲情号
					if(msg.arg1 == 0)
					{
						// Both success cases just rebind the adapter to the list that onResult
						// already stored in app state.
						adapter.setNumbers(app.getAppState().partner.mFamilyNumbers);
					}
					else
					{
						ApiParams.showLongToast(FamilyNumber.this, (String) msg.obj);
					}
					break;
				case 426: // 提交亲情号
					if(msg.arg1 == 0)
					{
						adapter.setNumbers(app.getAppState().partner.mFamilyNumbers);
					}
					else
					{
						ApiParams.showLongToast(FamilyNumber.this, (String) msg.obj);
					}
					break;
				default:
					break;
				}	
				
			}
		    
		};
    }
    
     /**
      * The API call runs on a new thread each time; cancelling the dialog marks the request so
      * that its answer is ignored.
      */
     private void fetchFamilyNumbers()
    {
        cancelled = false;
        progressDialog.setMessage("号码获取中，请稍等...");
        progressDialog.show();

        new Thread(new Runnable() {

            @Override
            public void run()
            {
                ApiDispatcher.getInstance().family(
                        FamilyNumber.this,
                        app.appConfig,
                        ApiParams.buildUidOnly(app.getAppState().partner.mToken));
            }

        }).start();
    }

    private void initViews()
    {
        closeButton = (Button) findViewById(R.id.close_button);
        closeButton.setOnClickListener(this);

        numberList = (ListView) findViewById(R.id.mid_number_list);
        adapter = new FamilyNumberAdapter(this);
        numberList.setAdapter(adapter);
        
        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(true);
        // Cancelling only hides the dialog and sets the flag; the thread and request keep running.
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                cancelled = true;
            }

        });
    }

    private void submitNumbers(final String numbers)
    {
        cancelled = false;
        this.progressDialog.setMessage("正在提交，请稍等...");
        this.progressDialog.show();

        new Thread(new Runnable() {

            @Override
            public void run()
            {
                ApiDispatcher.getInstance().syncFamily(
                        FamilyNumber.this,
                        app.appConfig,
                        ApiParams.buildFamilyParams(app.getAppState().partner.mToken, numbers));
            }

        }).start();
    }

    @Override
    public void onResult(ApiResult result)
    {

    	// A cancelled request's result is discarded, so app state keeps the previous numbers.
    	if (this.cancelled) return;//the dialog have already been dismissed

		if (this.progressDialog != null && !this.isFinishing() && this.progressDialog.isShowing() && !FamilyNumber.this.isDestroyed() ) {
			this.progressDialog.dismiss();
		}

		// Codes other than 425 and 426 still produce a message with arg1 left at 0, which the
		// handler's default branch ignores.
		Message msg = new Message();
        msg.what = result.resultCode;
        
        switch(result.resultCode)
        {
        case 425:
        	// On success the payload's partner numbers replace those in app state before the
        	// handler is told, so the UI reads the new list.
        	if(result.resultType == 200)
        	{
        		CEDJDataBox cedjbox = (CEDJDataBox) result.payload;
        		this.app.getAppState().partner.mFamilyNumbers = cedjbox.mPartner.mFamilyNumbers;
        		msg.arg1 = 0;
        	}
        	else
        	{
        		msg.arg1 = 1;
        		msg.obj = result.message;
        	} 		
        	break;
        case 426:
        	if(result.resultType == 200)
        	{
        		CEDJDataBox cedjbox = (CEDJDataBox) result.payload;
        		this.app.getAppState().partner.mFamilyNumbers = cedjbox.mPartner.mFamilyNumbers;
        		msg.arg1 = 0;
        	}
        	else
        	{
        		msg.arg1 = 1;
        		msg.obj = result.message;
        	}
        	break;
        	
        }
        this.handler.sendMessage(msg);
    }

    @Override
    public void onClick(View view)
    {
        switch (view.getId())
        {
        case R.id.close_button :
            finish();
            break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.family_number_main);

        this.initHandler();
        this.initViews();

        this.fetchFamilyNumbers();
    }
}
