/*
 * Shows a driving-service price table for one city, split across five service tabs. initViews
 * wires the views, replays any cached city.data JSON through ApiDispatcher.configCached, then
 * requests fresh data with ApiDispatcher.config. Both requests run on background threads and pass
 * this activity as the ResultCallback. onResult forwards each result to uiHandler, which stores
 * the city and price lists, caches new JSON, picks a city and calls showPriceTable. showPriceTable
 * fills the title, images, starting-price rows and notices, and records selectedCity and priceType
 * so that tab clicks and CitySelect results can re-render with the same city or type.
 */
package com.gallano.djdriver.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.gartetia.taxi.core.ApiDispatcher;
import com.gartetia.taxi.core.ApiResult;
import com.gartetia.taxi.core.ResultCallback;
import com.gartetia.taxi.core.djentity.CEDJCity;
import com.gartetia.taxi.core.djentity.CEDJDataBox;
import com.gartetia.taxi.core.djentity.CEDJPrice;
import com.gallano.djdriver.R;
import com.gallano.djdriver.app.MainApp;
import com.gallano.djdriver.entity.ApiParams;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;

// 价格表
public class Price extends Root implements ResultCallback, View.OnClickListener
{
	TextView titleView; // 标题
	
	// 8个起步价的行
	LinearLayout qibuRow1;
	LinearLayout qibuRow2;
	LinearLayout qibuRow3;
	LinearLayout qibuRow4;
	/**
	 * The four detail rows pair with qibuRow1 to qibuRow4. In qibuRows the main row sits at index
	 * i and its detail row at i + 4, and both are shown or hidden together.
	 */
	LinearLayout qibuDetailRow1;
	LinearLayout qibuDetailRow2;
	LinearLayout qibuDetailRow3;
	LinearLayout qibuDetailRow4;
	
	// 4个起步价的时间文本
	TextView qibuTimeView1;
	TextView qibuTimeView2;
	TextView qibuTimeView3;
	TextView qibuTimeView4;
	
	// 4个起步价的价格文本
	TextView qibuPriceView1;
	TextView qibuPriceView2;
	TextView qibuPriceView3;
	TextView qibuPriceView4;
	
	LinearLayout noticeContainer; // 注意事项容器
	ProgressBar loadingBar; // 加载进度条
	ScrollView contentScroll; // 内容滚动视图
	Button cityButton; // 城市选择按钮
	Button backButton; // 后退按钮
	
	ImageView topImage; // 顶部图标
	ImageView bottomImage; // 底部图标
	
	MainApp app; // 全局上下文
	
	private ImageButton dailyTab; // 日常代驾按钮
	private ImageButton businessTab; // 商务代驾按钮
	private ImageButton longDistanceTab; // 长途代驾按钮
	private ImageButton charterTab; // 包车代驾按钮
	private ImageButton trainingTab; // 陪练服务按钮
	private View indicator; // 选中状态指示条
	/**
	 * One fifth of the display width. It sizes the indicator and turns a tab index into an x
	 * offset: tab 3 at a width of 216 px gives 648 px.
	 */
	private int tabWidth; // 每个选项卡的宽度
	String cityDataPath; // 城市数据文件路径
	
	SharedPreferences settings; // 本地存储对象
	
	// 从服务器更新的数据
	ArrayList<CEDJCity> cities = new ArrayList<CEDJCity>(); // 城市列表
	ArrayList<CEDJPrice> dailyPrices = new ArrayList<CEDJPrice>(); // 平日代驾价格信息
	ArrayList<CEDJPrice> businessPrices = new ArrayList<CEDJPrice>(); // 商务代驾价格信息
	ArrayList<CEDJPrice> longDistancePrices = new ArrayList<CEDJPrice>(); // 长途代驾价格信息
	ArrayList<CEDJPrice> charterPrices = new ArrayList<CEDJPrice>(); // 包车服务价格信息
	ArrayList<CEDJPrice> trainingPrices = new ArrayList<CEDJPrice>(); // 陪练服务价格信息
	
	/**
	 * Tab index from 0 to 4. priceType for the same tab is always this value plus one.
	 */
	private int currentTab = 0; // 当前选中的选项卡序号
	ArrayList<LinearLayout> qibuRows = new ArrayList<LinearLayout>(); // 起步价容器列表
	ArrayList<TextView> qibuTimeViews = new ArrayList<TextView>(); // 4个默认时间的起步价列表
	ArrayList<TextView> qibuPriceViews = new ArrayList<TextView>(); // 4个默认价格的起步价列表
	/**
	 * Stays null until showPriceTable runs with a non-null city. Until then, tab clicks pass null
	 * and showPriceTable returns without drawing.
	 */
	CEDJCity selectedCity = null; // 选中的城市对象
	/**
	 * 1 is daily, 2 business, 3 long distance, 4 charter and 5 training, matching the titles set
	 * in showPriceTable.
	 */
	int priceType = 1; // 选中的价格类型
	boolean firstLoad = true; // 是否是此界面第一次加载
	
	// 创建界面UI及初始化
	@Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.price);
        
        Display display = getWindowManager().getDefaultDisplay(); // 实例化屏幕显示对象
		tabWidth = display.getWidth() / 5; // 分为五等份, 每等份为一种服务类型
		
		// Must run after tabWidth is set, because initViews sizes the indicator from it and
		// slideIndicator divides by it.
		initViews();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }
    
    // 初始化组件及处理事件
    public void initViews()
    {
    	// Holds "default_city", which showPriceTable writes and uiHandler reads when the partner
    	// has no city.
    	settings = getSharedPreferences("app_settings", MODE_PRIVATE);
    	app = (MainApp)getApplication();
    	
    	// 后退按钮
		backButton = (Button)findViewById(R.id.backButton);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		
		dailyTab = (ImageButton) findViewById(R.id.dailyBtn);  // 日常代驾选中按钮
		dailyTab.setOnClickListener(this);
		businessTab = (ImageButton) findViewById(R.id.businessBtn); // 商务代驾选中按钮
		businessTab.setOnClickListener(this);
		longDistanceTab = (ImageButton) findViewById(R.id.longDistanceBtn); // 长途代驾选中按钮
		longDistanceTab.setOnClickListener(this);
		charterTab = (ImageButton) findViewById(R.id.charterBtn); // 包车服务选中按钮
		charterTab.setOnClickListener(this);
		trainingTab = (ImageButton) findViewById(R.id.trainingBtn); // 陪练服务选中按钮
		trainingTab.setOnClickListener(this);
		 
		indicator = (View) findViewById(R.id.tabIndicator); // 指示条
		indicator.getLayoutParams().width = tabWidth;
		pricePanel = (LinearLayout)findViewById(R.id.pricePanel); // 价格表面板
		
		topImage = (ImageView)findViewById(R.id.topImage); // 日常代驾的价格说明
		bottomImage = (ImageView)findViewById(R.id.bottomImage); // 注意事项
		
		loadingBar = (ProgressBar)findViewById(R.id.loadingBar); // 加载进度条
		contentScroll = (ScrollView)findViewById(R.id.contentScroll); // 内容滚动面板
		
		noticeContainer = (LinearLayout)findViewById(R.id.noticeContainer); // 注意事项容器
		
		currentTab = 0;
		// With from and to both 0 the duration works out to 0 ms, so the indicator jumps to tab 0
		// and stays there through setFillAfter.
		slideIndicator(0, 0); // 移动指示条到原点
		priceType = 1;
		
		cityButton = (Button)findViewById(R.id.cityButton); // 城市选择按钮
		// Stays disabled until uiHandler handles its first message, success or failure, so the
		// picker never opens on an empty city list.
		cityButton.setEnabled(false);
		
		// 城市选择按钮
		cityButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Names are sent in list order. CitySelect sends back a chosen name, which
				// onActivityResult matches to a CEDJCity by mName.
				int n = cities.size();
				String[] cs = new String[n];
				for (int i = 0; i < n; i++)
				{
					cs[i] = cities.get(i).mName;
				}
				Intent i = new Intent(Price.this, CitySelect.class);
				Bundle b = new Bundle();
				b.putSerializable("city_list", cs);
				i.putExtras(b);
				// Request code 1 is the only one that onActivityResult accepts.
				Price.this.startActivityForResult(i, 1);
			}
    	});
		
		titleView = (TextView)findViewById(R.id.titleView); // 标题
		
		// 4个时间起步价文本
		qibuTimeView1 = (TextView)findViewById(R.id.qibuTimeView1);
		qibuTimeView2 = (TextView)findViewById(R.id.qibuTimeView2);
		qibuTimeView3 = (TextView)findViewById(R.id.qibuTimeView3);
		qibuTimeView4 = (TextView)findViewById(R.id.qibuTimeView4);
		qibuTimeViews.add(qibuTimeView1);
		qibuTimeViews.add(qibuTimeView2);
		qibuTimeViews.add(qibuTimeView3);
		qibuTimeViews.add(qibuTimeView4);
		
		// 4个价格起步价文本
		qibuPriceView1 = (TextView)findViewById(R.id.qibuPriceView1);
		qibuPriceView2 = (TextView)findViewById(R.id.qibuPriceView2);
		qibuPriceView3 = (TextView)findViewById(R.id.qibuPriceView3);
		qibuPriceView4 = (TextView)findViewById(R.id.qibuPriceView4);
		qibuPriceViews.add(qibuPriceView1);
		qibuPriceViews.add(qibuPriceView2);
		qibuPriceViews.add(qibuPriceView3);
		qibuPriceViews.add(qibuPriceView4);
		
		// 8行起步价容器
		qibuRow1 = (LinearLayout)findViewById(R.id.qibuRow1);
		qibuRow2 = (LinearLayout)findViewById(R.id.qibuRow2);
		qibuRow3 = (LinearLayout)findViewById(R.id.qibuRow3);
		qibuRow4 = (LinearLayout)findViewById(R.id.qibuRow4);
		qibuDetailRow1 = (LinearLayout)findViewById(R.id.qibuDetailRow1);
		qibuDetailRow2 = (LinearLayout)findViewById(R.id.qibuDetailRow2);
		qibuDetailRow3 = (LinearLayout)findViewById(R.id.qibuDetailRow3);
		qibuDetailRow4 = (LinearLayout)findViewById(R.id.qibuDetailRow4);
		// The order matters: indices 0 to 3 must be the main rows and 4 to 7 the detail rows,
		// because showPriceTable reads them as i and i + 4.
		qibuRows.add(qibuRow1);
		qibuRows.add(qibuRow2);
		qibuRows.add(qibuRow3);
		qibuRows.add(qibuRow4);
		qibuRows.add(qibuDetailRow1);
		qibuRows.add(qibuDetailRow2);
		qibuRows.add(qibuDetailRow3);
		qibuRows.add(qibuDetailRow4);
		
		// 读取缓存中的信息并显示
		cityDataPath = getFilesDir() + "//city.data";
		File file = new File(cityDataPath);
		
		// On a first run there is no file, so only the network request goes out. When both go out
		// they run on separate threads, their results can arrive in either order, and whichever
		// uiHandler handles last sets the lists.
		if (file.exists())
		{
			String json = readFile(file);
			fetchPriceTable(json);
		}
		
		fetchPriceList(); // 首次向服务器发送请求
    }
    
    // 发送价格表请求到服务器
    private void fetchPriceList()
    {
    	final HashMap params = new HashMap();
		// Runs off the main thread because the call goes to the network. The result comes back
		// through onResult, not through this method.
		new Thread(new Runnable(){
			public void run(){
				ApiDispatcher.getInstance().config(Price.this, app.appConfig, params);
			}
		}).start();
    }
    
    // 价格表面板
    private LinearLayout pricePanel;
    
    // UI及回调处理
    Handler uiHandler = new Handler()
    {
    	// Handles both kinds of message: it hides the loader, enables the city button and shows
    	// the content before looking at msg.what.
    	public void handleMessage(Message msg)
    	{
    		loadingBar.setVisibility(View.GONE);
    		cityButton.setEnabled(true);
    		contentScroll.setVisibility(View.VISIBLE);
    		
    		switch(msg.what)
    		{
    		
    		// 获取服务端信息成功
	    	case 1:
	    		// Each list is replaced only when the response carries it. A missing list keeps
	    		// its previous contents, for example those from the cached replay.
	    		CEDJDataBox db = (CEDJDataBox)msg.obj;
	    		if (db != null)
	    		{
	    			if (db.mArrCities != null)
	    			{
	    				cities = db.mArrCities;
	    			}
	    			if (db.mArrPrices != null)
	    			{
	    				dailyPrices = db.mArrPrices;
	    			}
	    			
	    			if (db.mArrPricesBC != null)
	    			{
	    				charterPrices = db.mArrPricesBC;
	    			}
	    			
	    			if (db.mArrPricesCT != null)
	    			{
	    				longDistancePrices = db.mArrPricesCT;
	    			}
	    			
	    			if (db.mArrPricesPL != null)
	    			{
	    				trainingPrices = db.mArrPricesPL;
	    			}
	    			
	    			if (db.mArrPricesSW != null)
	    			{
	    				businessPrices = db.mArrPricesSW;
	    			}
	    			
	    			if (db.mJson != null && db.mJson.length() > 0)
	    			{
	    				writeFile(db.mJson, cityDataPath);
	    			}
	    		
		    		boolean bFound = false;
		    		// With no partner city, the saved default city is used, or the literal "北京"
		    		// when none is saved. Otherwise the city is checked against the new list.
		    		if (app.getAppState().partner.mCity == null || app.getAppState().partner.mCity.equals(""))
		    		{
		    			app.getAppState().partner.mCity = settings.getString("default_city", "北京");
		    		}
		    		else
		    		{
		    			// 检查获取的城市数据中有没有这个城市，没有则设置为北京
			    		bFound = false;
			    		for (int i = 0; i != cities.size(); i++)
			    		{
			    			if (app.getAppState().partner.mCity.equals(cities.get(i).mName))
			    			{
			    				bFound = true;
			    				break;
			    			}
			    		}
			    		
			    		// The "北京" fallback is not itself checked here. If it is also absent, the
			    		// search below fails and the first city is used.
			    		if (!bFound)
			    		{
			    			app.getAppState().partner.mCity = "北京";
			    		}
		    		}
		    		
		    		// 选择城市并显示价格表
		    		bFound = false;
		    		for (int i = 0; i != cities.size(); i++)
		    		{
		    			if (app.getAppState().partner.mCity.equals(cities.get(i).mName))
		    			{
		    				bFound = true;
		    				// priceType picks both the list and the type passed on. For example, 3
		    				// shows longDistancePrices under the long-distance title. Values
		    				// outside 1 to 5 draw nothing.
		    				switch (priceType)
		    				{
		    				case 1:
		    					showPriceTable(cities.get(i), dailyPrices, 1);
		    					break;
		    					
		    				case 2:
		    					showPriceTable(cities.get(i), businessPrices, 2);
		    					break;
		    				
		    				case 3:
		    					showPriceTable(cities.get(i), longDistancePrices, 3);
		    					break;
		    					
		    				case 4:
		    					showPriceTable(cities.get(i), charterPrices, 4);
		    					break;
		    					
		    				case 5:
		    					showPriceTable(cities.get(i), trainingPrices, 5);
		    					break;
		    				}
		    				break;
		    			}
		    		}
		    		
		    		// With no match the first city in the list is used, when the list has at
		    		// least one city.
		    		if (!bFound && !cities.isEmpty())
		    		{
		    			switch (priceType)
		    			{
		    			case 1:
		    				showPriceTable(cities.get(0), dailyPrices, 1);
		    				break;
		    					
		    			case 2:
		    				showPriceTable(cities.get(0), businessPrices, 2);
		    				break;
		    					
		    			case 3:
		    				showPriceTable(cities.get(0), longDistancePrices, 3);
		    				break;
		    				
		    			case 4:
		    				showPriceTable(cities.get(0), charterPrices, 4);
		    				break;
		    					
		    			case 5:
		    				showPriceTable(cities.get(0), trainingPrices, 5);
		    				break;
		    			}
		    		}
	    		}
	    		break;
	    		
	    	case 2:
	    		// msg.obj carries ApiResult.message for this case, as set in onResult.
	    		String err = (String)msg.obj;
	    		ApiParams.showShortToast(Price.this, "获取失败：" + err);
	    		break;
    		}
    	}
    };
    
    // 更新或比对服务端信息
    private void fetchPriceTable(final String s)
    {
    	new Thread(new Runnable(){
			public void run(){
				// Feeds the cached JSON string to the dispatcher instead of making a network
				// request. The result arrives through onResult just like a live one.
				ApiDispatcher.getInstance().configCached(Price.this, app.appConfig, s);
			}
		}).start();
    }
    
    // 点击5个选项卡的处理
	@Override
	public void onClick(View v)
	{
		// The old tab is captured before currentTab changes so that the slide starts at its
		// offset. Going from tab 1 to tab 4 at a width of 216 px slides from 216 to 864.
		int lastTab = currentTab;
		switch (v.getId())
		{
		case R.id.dailyBtn: // 日常代驾选项
			pricePanel.setVisibility(View.VISIBLE);
			currentTab = 0;
			slideIndicator(lastTab * tabWidth, currentTab * tabWidth); // 移动指示条
			showPriceTable(selectedCity, dailyPrices, 1);
			break;
		case R.id.businessBtn: // 商务代驾选项
			pricePanel.setVisibility(View.VISIBLE);
			currentTab = 1;
			slideIndicator(lastTab * tabWidth, currentTab * tabWidth);
			showPriceTable(selectedCity, businessPrices, 2);
			break;
		case R.id.longDistanceBtn: // 长途代驾选项
			pricePanel.setVisibility(View.VISIBLE);
			currentTab = 2;
			slideIndicator(lastTab * tabWidth, currentTab * tabWidth);
			showPriceTable(selectedCity, longDistancePrices, 3);
			break;
		case R.id.charterBtn: // 包车服务选项
			// Only the charter tab hides pricePanel. Every other tab sets it visible again.
			pricePanel.setVisibility(View.GONE);
			currentTab = 3;
			slideIndicator(lastTab * tabWidth, currentTab * tabWidth);
			showPriceTable(selectedCity, charterPrices, 4);
			break;
		case R.id.trainingBtn: // 陪练服务选项
			pricePanel.setVisibility(View.VISIBLE);
			currentTab = 4;
			slideIndicator(lastTab * tabWidth, currentTab * tabWidth);
			showPriceTable(selectedCity, trainingPrices, 5);
			break;
		}
	}
	
	// 将信息写入缓存文件
	public static boolean writeFile(String json, String path)
	{
		// Overwrites the file with the whole string, copied in 1024-char chunks. Returns false on
		// any IOException and true otherwise.
		File file = new File(path);
		BufferedReader reader = null;
		try
		{
			// 信息字符串转字符流, 设置文件输入输出流
			reader = new BufferedReader(new StringReader(json));
			BufferedWriter writer = new BufferedWriter(new FileWriter(file));
			char[] buffer = new char[1024];
			int len;
			
			// 将字符流写入文件
			while ((len = reader.read(buffer)) != -1)
			{
				writer.write(buffer, 0, len);
			}
			writer.flush();
			reader.close();
			writer.close();
		}
		catch(IOException ex)
		{
			ex.printStackTrace();
			return false;
		}
		finally
		{
			if (reader != null)
			{
				try
				{
					reader.close();
				}
				catch(IOException e2)
				{
					e2.printStackTrace();
				}
			}
		}
		
		return true;
	}
	
	// 读取缓存文件的信息
	public static String readFile(File file)
	{
		// Reads the whole file in 4096-char chunks. The caller in initViews checks file.exists()
		// before calling.
		FileReader reader = null;
		StringBuffer buffer = null;
		
		try
		{
			// 设置文件输入流和缓冲区数组
			reader = new FileReader(file);
			char[] c = new char[4096];
			int len;
			
			buffer = new StringBuffer();
			
			// 读取文件信息
			while ((len = reader.read(c)) != -1)
			{
				buffer.append(new String(c, 0, len));
			}
		}
		catch (FileNotFoundException ex)
		{
			ex.printStackTrace();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		finally
		{
			try
			{
				reader.close();
			}
			catch (IOException e2)
			{
				e2.printStackTrace();
			}
		}
		
		return buffer.toString();
	}
	
	// api请求完成回调
	@Override
	public void onResult(ApiResult result)
	{
		Message msg = new Message();
		// Only resultCode 422 is handled. Within it, resultType 200 sends the payload as message 1
		// and anything else sends the message text as message 2. Any other code sends nothing, so
		// the loader stays visible and the city button stays disabled.
		if (result.resultCode == 422)
		{
			if (result.resultType == 200)
			{
				msg.what = 1;
				msg.obj = result.payload;
				uiHandler.sendMessage(msg);
			}
			else
			{
				msg.obj = result.message;
				msg.what = 2;
				uiHandler.sendMessage(msg);
			}
		}
	}
	
	// 移动指示条的效果
	private void slideIndicator(float from, float to)
	{
		// Offsets are relative to the indicator's laid-out position at tab 0, which is why callers
		// pass tab index times tabWidth.
		TranslateAnimation slideIn = new TranslateAnimation(from, to, 0, 0);
		slideIn.setInterpolator(new LinearInterpolator());
		// 100 ms for each tab width moved. From 216 to 864 with tabWidth 216 gives 100 * 648 / 216
		// = 300 ms.
		long duration = 100 * Math.abs((long)(from - to)) / tabWidth;
		slideIn.setDuration(duration);
		slideIn.setFillAfter(true);
		indicator.startAnimation(slideIn);
	}
	
	// 显示给定的价格表
	public void showPriceTable(CEDJCity city, ArrayList<CEDJPrice> prices, int priceType)
	{
		// A null city or list leaves the screen, selectedCity, priceType and the saved default
		// city untouched.
		if (city == null || prices == null)
		{
			return;
		}
		
		// Stored before drawing so that later tab clicks and city results reuse this city and
		// type.
		this.selectedCity = city;
		this.priceType = priceType;
		
		// 设置标题和图标
		switch (priceType)
		{
		case 1:
			titleView.setText(city.mName + "日常代驾价格表");
			topImage.setImageResource(R.drawable.price_fx_text2);
			bottomImage.setImageResource(R.drawable.price_plzysx);
			break;
			
		case 2:
			titleView.setText(city.mName + "商务代驾价格表");
			topImage.setImageResource(R.drawable.price_fx_text2);
			bottomImage.setImageResource(R.drawable.price_zysx);
			break;
		
		case 3:
			titleView.setText(city.mName + "长途代驾价格表");
			topImage.setImageResource(R.drawable.price_fx_text_center1);
			bottomImage.setImageResource(R.drawable.price_zysx);
			break;
			
		case 4:
			titleView.setText(city.mName + "包车代驾价格表");
			topImage.setImageResource(R.drawable.price_fx_text_center1);
			bottomImage.setImageResource(R.drawable.price_zysx);
			break;
			
		case 5:
			titleView.setText(city.mName + "陪练服务价格表");
			topImage.setImageResource(R.drawable.price_fx_text_pl);
			bottomImage.setImageResource(R.drawable.price_zysx);
			break;
		}
		
		// 选择服务器端获取到的价格列表和城市
		CEDJPrice sprice = null;
		CEDJPrice cprice = null;
		
		// The loop stops at the first entry whose mCityKey equals the city's mPriceKey. Any
		// "quanguo" entries seen before that point are kept as a fallback, and the last one seen
		// wins.
		for (int i = 0; i < prices.size(); i++)
		{
			if (prices.get(i).mCityKey.equals(city.mPriceKey))
			{
				sprice = prices.get(i);
				break;
			}
			
			if (prices.get(i).mCityKey.equals("quanguo"))
			{
				cprice = prices.get(i);
			}
		}
		
		// A city-specific entry always takes precedence over the "quanguo" fallback.
		if (sprice != null)
		{
			cprice = sprice;
		}
		
		// 更新价格表
		if (cprice != null)
		{
			// Only counts 1 to 4 change backgrounds, and the last visible row gets the bottom
			// background. A count of 0 or above 4 leaves the previous backgrounds in place.
			int qibuCount = cprice.mArrQibu.size();
			
			// 控制起步价背景图片显示
			switch (qibuCount)
			{
			case 1:
				qibuRow1.setBackgroundResource(R.drawable.green_robot_item_bottom_bg);
				break;
				
			case 2:
				qibuRow1.setBackgroundResource(R.drawable.green_robot_item_bg);
				qibuRow2.setBackgroundResource(R.drawable.green_robot_item_bottom_bg);
				break;
				
			case 3:
				qibuRow1.setBackgroundResource(R.drawable.green_robot_item_bg);
				qibuRow2.setBackgroundResource(R.drawable.green_robot_item_bg);
				qibuRow3.setBackgroundResource(R.drawable.green_robot_item_bottom_bg);
				break;
				
			case 4:
				qibuRow1.setBackgroundResource(R.drawable.green_robot_item_bg);
				qibuRow2.setBackgroundResource(R.drawable.green_robot_item_bg);
				qibuRow3.setBackgroundResource(R.drawable.green_robot_item_bg);
				qibuRow4.setBackgroundResource(R.drawable.green_robot_item_bottom_bg);
				break;
			}
			
			// 控制起步价显示
			for (int i = 0; i < 4; i++)
			{
				qibuRows.get(i).setVisibility(View.GONE);
				qibuRows.get(i + 4).setVisibility(View.GONE);
			}
			
			// 如果有起步价则显示
			for (int i = 0; i < 4 && cprice.mArrQibu.size() > i; i++)
			{
				qibuRows.get(i).setVisibility(View.VISIBLE);
				qibuRows.get(i + 4).setVisibility(View.VISIBLE);
				
				qibuTimeViews.get(i).setText(cprice.mArrQibu.get(i).mQbTime.trim());
				qibuPriceViews.get(i).setText(cprice.mArrQibu.get(i).mQbPrice.trim());
			}
			
			// 删除容器内所有元素
			noticeContainer.removeAllViews();
			
			// 更新注意事项
			for (int j = 0; j < cprice.mArrNotice.size(); j++)
			{
				// Every notice except the last is followed by a separator line.
				if (j < cprice.mArrNotice.size() - 1)
				{
					TextView noticeTextView = new TextView(this);
					noticeTextView.setText(cprice.mArrNotice.get(j));
					noticeTextView.setPadding(10, 10, 10, 10);
					noticeTextView.setTextColor(Color.rgb(191, 191, 191));
					
					View line = new View(this);
					line.setBackgroundResource(R.drawable.price_spitlines);
					
					noticeContainer.addView(noticeTextView);
					noticeContainer.addView(line);
				}
				else
				{
					TextView noticeTextView = new TextView(this);
					noticeTextView.setText(cprice.mArrNotice.get(j));
					noticeTextView.setPadding(10, 10, 10, 10);
					noticeTextView.setTextColor(Color.rgb(191, 191, 191));
					noticeContainer.addView(noticeTextView);
				}
			}
		}
		
		// Saved even when no price entry matched, so the city picked here becomes the default next
		// time. commit() writes synchronously on the main thread.
		settings.edit().putString("default_city", city.mName).commit(); // 将默认城市写进Preferences
	}
	
	// 用于接收城市选择返回的结果
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		// CitySelect signals a choice with resultCode 2 and a "city" string extra.
		if (requestCode == 1 && resultCode == 2)
		{
			String selectCity = data.getStringExtra("city");
			
			boolean bFound = false;
			CEDJCity city = null;
			if (selectCity != null)
			{
				for (int i = 0; i != cities.size(); i++)
				{
					if (selectCity.equals(cities.get(i).mName))
					{
						bFound = true;
						city = cities.get(i);
						break;
					}
				}
			}
			
			// A null name or one not in the list falls back to the first city.
			if (!bFound)
			{
				city = cities.get(0);
			}
			
			// Keeps the current service type and redraws it for the newly chosen city.
			switch (priceType)
    		{
    		case 1:
    			showPriceTable(city, dailyPrices, 1);
    			break;
    					
    		case 2:
    			showPriceTable(city, businessPrices, 2);
    			break;
    					
    		case 3:
    			showPriceTable(city, longDistancePrices, 3);
    			break;
    				
    		case 4:
    			showPriceTable(city, charterPrices, 4);
    			break;
    					
    		case 5:
    			showPriceTable(city, trainingPrices, 5);
    			break;
    		}
		}
	}
	
}
