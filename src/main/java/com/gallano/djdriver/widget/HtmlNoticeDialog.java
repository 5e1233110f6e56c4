/*
 * Dialog that shows an HTML notice and, when the text is tapped, opens the link inside it. The
 * markup is given at construction and rendered in onCreate. The tap handler reads the same string
 * as XML, takes the href of its first anchor and starts the Activities screen with it, while the
 * close button only dismisses.
 */
package com.gallano.djdriver.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.gallano.djdriver.R;
import com.gallano.djdriver.activity.Activities;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class HtmlNoticeDialog extends Dialog {
	
	private Context context ;
	private TextView textView ;
	private String html = "" ;
	private View closeButton ;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.html_notice_dialog);		
		textView = (TextView) findViewById(R.id.notice_text) ;
		textView.setTag(html) ;
		textView.setText(Html.fromHtml(html)) ;
		textView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// Wrapping in one root element lets a notice made of several sibling nodes
					// parse as a single XML document; the markup must still be well-formed XML,
					// not loose HTML.
					html = "<p>"+html+"</p>" ;
					InputStream in  = new ByteArrayInputStream(html.getBytes()) ;//生成输入流
					DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance() ;
					//不处理DOCTYPE声明，避免外部实体
					try {
						factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true) ;
					} catch (ParserConfigurationException ignored) {
					}
					DocumentBuilder db = factory.newDocumentBuilder() ;//得到文档的创建器
					Document dom = db.parse(in) ;//创建对文档的解析
					NodeList nl = dom.getElementsByTagName("a") ;
					// With no anchor, item(0) is null and the next line throws; that, a missing
					// href or a parse error lands in the catch below, which prints the trace and
					// starts nothing.
					Node n = nl.item(0) ;
					NamedNodeMap map= n.getAttributes() ;
					String text = map.getNamedItem("href").getNodeValue();
					if(!TextUtils.isEmpty(text)){
						// Only a non-empty href is sent, under the extra key beizhu_url.
						Intent intent = new Intent(context,Activities.class) ;
						intent.putExtra("beizhu_url", text) ;
						context.startActivity(intent) ;
					}											
				} catch (Exception e) {						
					e.printStackTrace();
				} 						
			}
		}) ;
		closeButton = findViewById(R.id.close_button) ;
		closeButton.setOnClickListener(dismissListener);
	}

	private View.OnClickListener dismissListener = new View.OnClickListener() {		
		@Override
		public void onClick(View v) {
			HtmlNoticeDialog.this.dismiss() ;
		}
	};
	
	public HtmlNoticeDialog(Context context, int theme,String html) {
		super(context, theme);
		this.context = context ;
		this.html = html ;
	}


}
