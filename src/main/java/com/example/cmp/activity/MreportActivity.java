/*
 * Lists the reports filed under one phone number in a pull-to-refresh list, one page at a time,
 * and opens a report's details when its row is tapped. A pull from the top reloads page 1, and a
 * pull from the bottom asks for the page after the last one loaded. Both go through
 * getmReportList, whose success callback commits the page number and merges rows into
 * mConsultationList, the list the adapter displays. A failed request leaves mCurPage unchanged, so
 * the next pull from the bottom asks for the same page again.
 */
package com.example.cmp.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.example.cmp.R;
import com.example.cmp.adapter.MreportAdapter;
import com.example.cmp.bean.ReportBeanList;
import com.example.cmp.bean.ReportBeanList.ReportBean;
import com.example.cmp.util.NetUtil;
import com.example.cmp.volley.GetRequest;
import com.example.cmp.volley.OnVolleyResponseListener;
import com.example.cmp.volley.VolleyManager;
import com.example.cmp.widget.CustomProgressDialog;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;

public class MreportActivity extends BaseActivity implements OnClickListener,OnItemClickListener{
	
	private TextView back; //返回
	private Button btn_left;
	
	private TextView txt_title;
	private PullToRefreshListView test_list;
	private ListView listView;
	private MreportAdapter mAdapter;
	private ArrayList<ReportBean> mConsultationList;
	/**
	 * The last page that came back; it changes only in onSuccess.
	 */
	private int mCurPage = 1;
	/**
	 * The page the next request asks for; the refresh listener sets it before getmReportList reads
	 * it.
	 */
	private int mRequestPage = 1;
	private int pageSize = 10;
	private CustomProgressDialog mNetDialog;
	private String phone = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_szgg);	
		initTitle();
		initView();
		initData();
	}
	private void initTitle() {	
		Intent intent = getIntent();
		// This phone value filters the list and is URL-encoded when the request URL is built.
		phone = intent.getStringExtra("phone");
		txt_title = (TextView) this.findViewById(R.id.title_txt);
		txt_title.setText("我的上报");
	}
	protected void initView() {
		// The list is created once and the same instance is given to the adapter, so later clear
		// and addAll calls change what the adapter shows.
		if (mConsultationList == null) {
			mConsultationList = new ArrayList<ReportBean>();
		}
		back = (TextView) this.findViewById(R.id.main_back);
		back.setVisibility(View.VISIBLE);
		back.setOnClickListener(this);
		
		test_list = (PullToRefreshListView) this.findViewById(R.id.ptr_listview);
		listView = test_list.getRefreshableView();
		// BOTH enables pulling from the start and from the end, and the refresh listener tells the
		// two apart.
		test_list.setMode(Mode.BOTH);
		listView.setOnItemClickListener(this);
	}
	protected void initData()
	{
		if (mAdapter == null) {
			mAdapter = new MreportAdapter(this);
			mAdapter.setList(mConsultationList);
		}
		listView.setAdapter(mAdapter);
		mAdapter.notifyDataSetChanged();
		
		test_list.setOnRefreshListener(new OnRefreshListener<ListView>() {
			
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// Example: with mCurPage = 2, a pull from the end asks for page 3, while a pull
				// from the start always asks for page 1.
				Mode currendMode = test_list.getCurrentMode();
				if (Mode.PULL_FROM_START == currendMode) {
					mRequestPage = 1;
				} else if (Mode.PULL_FROM_END == currendMode) {
					mRequestPage = mCurPage+1;
				}
				// The fetch runs 500 ms later through handler, and any exception thrown while
				// building or queuing the request is swallowed.
				handler.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						try {
							getmReportList();
						} catch (Exception e) {
							
						}
					}
				}, 500);
			}
		});
		
		// The first load uses the initial mRequestPage of 1.
		getmReportList();
	}
	 private void getmReportList()
		{
			String url = "http://www.cmp-portal.example/api/index/pro_list"
					+ "?audit=99&recycle=0&phone="+Uri.encode(phone)+"&category=&p="+mRequestPage;

			GetRequest<ReportBeanList> request = new GetRequest<ReportBeanList>(
					url, ReportBeanList.class, new OnVolleyResponseListener<ReportBeanList>() {

						@Override
						public void onError(VolleyError volleyError) {
							if (mNetDialog != null && mNetDialog.isShowing()) {
								mNetDialog.cancel();
							}
							test_list.onRefreshComplete();
						}

						@Override
						public void onSuccess(ReportBeanList res) {
							// The page is committed before the body is checked, so an empty page
							// still counts as loaded. A page-1 response always clears the list
							// first, so a refresh that returns nothing leaves the list empty.
							mCurPage = mRequestPage;
							if (mRequestPage == 1) {
								mConsultationList.clear();
							}
							if (res != null) {
								ArrayList<ReportBean> temList = res.getList();
								if (temList != null && temList.size() > 0) {
									mConsultationList.addAll(temList);
									mAdapter.setList(mConsultationList);
								}
								mAdapter.notifyDataSetChanged();
							}
							// The refresh indicator and the progress dialog are closed on success
							// as well as on error, so neither stays visible after a response.
							test_list.onRefreshComplete();
							if (mNetDialog != null && mNetDialog.isShowing()) {
								mNetDialog.cancel();
							}
						}
					});

			// The progress dialog is created once and reused. Without a network no request is
			// queued, and the refresh is completed at once so the list does not stay in its
			// refreshing state.
			if (NetUtil.hasNetwork(MreportActivity.this)) {
				if (mNetDialog == null) {
					mNetDialog = new CustomProgressDialog(MreportActivity.this,  res.getString(R.string.yst_loading));
				}
				mNetDialog.show();
				VolleyManager.addRequest(request, this);
			} else {
				showText(R.string.check_your_net);
				test_list.onRefreshComplete();
			}
		}
	 @Override
	 public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		 // The whole bean is passed as a serializable extra, and MreportDetailActivity reads it
		 // back under the same "reportBean" key.
		 ReportBean  reportBean = (ReportBean) parent.getItemAtPosition(position);  
		 Intent intent = new Intent();  
         intent.setClass(MreportActivity.this, MreportDetailActivity.class);  
         intent.putExtra("reportBean", reportBean); 
         startActivity(intent);
	 }

	protected Handler handler = new Handler() {
		public void handleMessage(Message msg) {
		
		}
	};

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
			// Only the back control is registered with this listener.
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
