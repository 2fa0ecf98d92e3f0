/*
 * Shows one announcement: reads the "gg_id" extra from the launching intent, sets up the screen,
 * then fetches that item and fills the title, the time and a WebView with its HTML body. onCreate
 * fixes the order: initTitle must run before the request because the URL is built from gg_id, and
 * initView must run before any response because the success callback writes into title_txt,
 * time_txt and webView.
 */
package com.example.cmp.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.example.cmp.R;
import com.example.cmp.bean.AnnouncementBeanList;
import com.example.cmp.util.NetUtil;
import com.example.cmp.volley.GetRequest;
import com.example.cmp.volley.OnVolleyResponseListener;
import com.example.cmp.volley.VolleyManager;

@SuppressLint("NewApi")
public class InterpretationDetailsActivity extends BaseActivity implements OnClickListener{
	
	private TextView back; //返回
	private Button btn_left;
	private String gg_id;
	
	private TextView txt_title;
	private WebView webView;
	private String titleName;
	private TextView title_txt,time_txt;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.policy_interpretation);	
		initTitle();
		initView();
		initData();
	}

	/**
	 * Assumes the activity was started with an extras bundle that carries "gg_id"; getExtras() is
	 * dereferenced directly.
	 */
	private void initTitle() {	
		Intent mIntent = getIntent();
        Bundle bundle = mIntent.getExtras();
        gg_id = bundle.getString("gg_id");
    	txt_title = (TextView) this.findViewById(R.id.title_txt);
		txt_title.setText("市政公告");
		
		back = (TextView) this.findViewById(R.id.main_back);
		back.setVisibility(View.VISIBLE);
		back.setOnClickListener(this);
	}

	protected void initView() {
		title_txt = (TextView) this.findViewById(R.id.title_txts);
		time_txt = (TextView) this.findViewById(R.id.time_txt);	
		webView = (WebView) this.findViewById(R.id.webView);
		
		// 设置Web视图
		webView.setVerticalScrollBarEnabled(false);
		webView.setHorizontalScrollBarEnabled(false);	

	}

	protected void initData() {	
       getmReDianDeatils();

	}	
	    
	/**
	 * Sends one GET for the announcement with id gg_id. The request is queued only when NetUtil
	 * reports a network; otherwise a short toast is shown, nothing is fetched, and the screen
	 * stays empty.
	 */
	private void getmReDianDeatils() {	
		String url = "http://www.cmp-portal.example/api/index/get_gg_view"
				+ "?id="+gg_id;

		GetRequest<AnnouncementBeanList> request = new GetRequest<AnnouncementBeanList>(
				url, AnnouncementBeanList.class, new OnVolleyResponseListener<AnnouncementBeanList>() {

					@Override
					public void onError(VolleyError volleyError) {
						showErrorText();
					}

					@Override
					public void onSuccess(AnnouncementBeanList rsp) {
						
						// A response without a view object is ignored, so the placeholders stay as
						// they are.
						if (rsp!=null&&rsp.getView()!=null) {
							title_txt.setText(rsp.getView().getTitle());
							time_txt.setText(rsp.getView().getAddtime());
							// The content is HTML text, not a URL, so it is loaded as data in
							// UTF-8 with no base or history URL.
							webView.loadDataWithBaseURL(null, rsp.getView().getContent(),
									"text/html", "utf-8", null);

						}
						
					}
				});

		if (NetUtil.hasNetwork(InterpretationDetailsActivity.this)) {

			VolleyManager.addRequest(request, this);
		} else {
			Toast.makeText(this, R.string.check_your_net, Toast.LENGTH_SHORT).show();
		}
	}

	protected Handler handler = new Handler() {
		public void handleMessage(Message msg) {
		
		}
	};

	@Override
	public void onClick(View v) {
		// Only the back control is registered with this listener, so no other id reaches this
		// switch.
		switch(v.getId()) {
			case R.id.main_back:  
				finish();
				break;				
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();		
	}
}
