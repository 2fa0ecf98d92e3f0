/*
 * Shows a usage agreement screen. onCreate loads the layout, sets the title text, wires the back
 * button, and then fetches the agreement from the server. The server returns HTML, which is
 * rendered in a WebView. The request is sent only when NetUtil reports a network; otherwise a
 * toast appears and the page stays empty.
 */
package com.example.cmp.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.example.cmp.R;
import com.example.cmp.bean.UseagreementBean;
import com.example.cmp.util.NetUtil;
import com.example.cmp.volley.GetRequest;
import com.example.cmp.volley.OnVolleyResponseListener;
import com.example.cmp.volley.VolleyManager;

@SuppressLint("NewApi") public class UseagreementActivity extends BaseActivity implements View.OnClickListener{
	private Button btn_left,btn_right;
	private TextView txt_title;
	private TextView title_txt,back,time_txt;
	private WebView webView;
	private String titleName, gg_id;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.use_agreement);
		initTitle();
		initView();
		initData();
	}
	
	private void initTitle(){
	}
	
	protected Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			
		}
	};
	
	protected void initView() {		
		title_txt = (TextView)findViewById(R.id.title_txt);  
        title_txt.setText("使用协议");  
        
        back = (TextView) findViewById(R.id.main_back);
		back.setVisibility(View.VISIBLE);  
		back.setOnClickListener(this);
        
		webView=(WebView)findViewById(R.id.webView);
		webView.setVerticalScrollBarEnabled(false);
		webView.setHorizontalScrollBarEnabled(false);
	}
	
	protected void initData(){
		getmReDianDeatils();
	}	

	/**
	 * Builds a GET request whose listener fills the WebView, then queues it with VolleyManager.
	 * Without a network, the request is built but never queued.
	 */
	private void getmReDianDeatils(){  
		String url = "https://www.app-server.example/api/index/get_xy?";
		GetRequest<UseagreementBean> getRequest = new GetRequest<UseagreementBean>(url, UseagreementBean.class, new OnVolleyResponseListener<UseagreementBean>() {
			@Override
			public void onSuccess(UseagreementBean response) {
				if(response != null){
					if(response.getView() != null){
						// The view field holds an HTML string, which is loaded directly with a
						// null base URL and UTF-8 encoding. If the response or its view is null,
						// the WebView stays blank. Only a request error reaches showErrorText.
						webView.loadDataWithBaseURL(null, response.getView(), "text/html","utf-8",null);
					}
				}
			}
			@Override
			public void onError(VolleyError volleyError) {
				showErrorText();
			}
		});
		
		if(NetUtil.hasNetwork(this)){
			VolleyManager.addRequest(getRequest, this);
		}else{
			Toast.makeText(this, R.string.check_your_net, Toast.LENGTH_SHORT).show();
		}
	}
	
	

	@Override
	public void onClick(View v) {
		// Only the back text has a case here; it closes the screen.
		switch (v.getId()) {
		case R.id.main_back:
			this.finish();
			break;
		default:
			break;
		}
	}
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
