/*
 * Sends a name and a message as feedback with parent_id "0". On a non-null response it shows the
 * server's message and closes the screen; on a request error it shows the shared error toast from
 * BaseActivity. initTitle binds the views and click handlers, so the submit and back buttons work
 * only after onCreate has run it.
 */
package com.example.cmp.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.example.cmp.R;
import com.example.cmp.bean.FeekbookBeanList;
import com.example.cmp.util.NetUtil;
import com.example.cmp.volley.OnVolleyResponseListener;
import com.example.cmp.volley.PostRequest;
import com.example.cmp.volley.VolleyManager;

import java.util.HashMap;

@SuppressLint("NewApi")
public class FeedbackActivity extends BaseActivity implements View.OnClickListener{
	
	private String titleName;
	private Button btn_left,btn_right;
	protected Handler handler = new Handler() {

		public void handleMessage(Message msg) {
		}
	};
	private WebView webView;
	private TextView txt_title;
	private TextView time_txt;
	private TextView title_txt;
	private EditText edit_text;
	private ImageView sumit;
	private TextView back;
	private EditText edit_txt;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		 setContentView(R.layout.feedbook);
		 initTitle();
		 initView();
	}
	private void initTitle() {
		edit_text = (EditText) findViewById(R.id.edit_text);
		edit_txt = (EditText) findViewById(R.id.edit_txt);
		sumit = (ImageView)findViewById(R.id.sumit);
		sumit.setOnClickListener(this);
		title_txt = (TextView)findViewById(R.id.title_txt);
		title_txt.setText("使用反馈");
		back = (TextView)findViewById(R.id.main_back);
		back.setVisibility(View.VISIBLE);
		back.setOnClickListener(this);
	}    
	    
	    
	protected void initView() {
		
	}    
	

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.sumit:
			sendFeedback();
			break;
		case R.id.main_back:
			finish();
			break;
		default:
			break;
		}
		
	}
	
	  	/**
	  	 * Posts the two fields exactly as typed, with no empty check, so a blank name or message
	  	 * is still sent. Without network nothing is queued and only a toast appears.
	  	 */
	  	private void sendFeedback() {
			
			// 获取服务器地址
			String url = "http://www.reportapp.example/api/index/add_ly?";
			PostRequest<FeekbookBeanList> postRequest = new PostRequest<FeekbookBeanList>(
					url, FeekbookBeanList.class,
					new OnVolleyResponseListener<FeekbookBeanList>() {
						@Override
						public void onError(VolleyError volleyError) {
							showErrorText();
						}

						@Override
						public void onSuccess(FeekbookBeanList response) {
							// A non-null response always closes the screen, whatever message it
							// carries. A null response shows an empty toast and keeps the form
							// open.
							if (response != null) {
								Toast.makeText(getApplication(),
										response.getMsg(), Toast.LENGTH_SHORT)
										.show();
								finish();
							} else {
								Toast.makeText(getApplication(), "",
										Toast.LENGTH_SHORT).show();
							}
							
						}
					});
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("parent_id", "0");
			// edit_text holds the name and edit_txt holds the message; both are bound in
			// initTitle.
			params.put("username", edit_text.getText().toString());
			params.put("content", edit_txt.getText().toString());
			postRequest.setParams(params);
			if (NetUtil.hasNetwork(this)) {
				VolleyManager.addRequest(postRequest, this);
			} else {
				Toast.makeText(this, R.string.check_your_net,
						Toast.LENGTH_SHORT).show();
			}
		}
	@Override
	protected void onDestroy() {
		
		super.onDestroy();
	}
}
