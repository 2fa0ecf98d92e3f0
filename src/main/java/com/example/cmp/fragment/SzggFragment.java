/*
 * Shows a paged, pull-to-refresh list of bulletins loaded from a web API and opens a detail screen
 * for a tapped item. onActivityCreated wires the list to a shared adapter and loads page 1.
 * Pulling from the top reloads page 1 and pulling from the bottom asks for the page after the last
 * one loaded. getmMunicipalBulletin fetches page mRequestPage: on success page 1 replaces the list
 * and any other page is appended. Because the instance is retained, the items and adapter survive
 * activity recreation.
 */
package com.example.cmp.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.example.cmp.R;
import com.example.cmp.activity.InterpretationDetailsActivity;
import com.example.cmp.adapter.ZhengCejieDuAdapter;
import com.example.cmp.bean.MreportBeanList;
import com.example.cmp.util.NetUtil;
import com.example.cmp.volley.GetRequest;
import com.example.cmp.volley.OnVolleyResponseListener;
import com.example.cmp.volley.VolleyManager;
import com.example.cmp.widget.CustomProgressDialog;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;

/**
 * 市政公告
 */
public class SzggFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener {
    private View rootView;
    private PullToRefreshListView test_list;
    private ListView listView;
    private TextView txt_title;
    private Button btn_left;
    /**
     * Last page that loaded successfully. A pull from the bottom requests mCurPage + 1, so a
     * failed request does not advance the paging.
     */
    private int mCurPage = 1;
    // 当前请求页数
    private int mRequestPage = 1;
    // 每页10条数据
    private int pageSize = 10;
    /**
     * Backing list handed to the adapter. It is created only once, so loaded items persist while
     * the instance is retained.
     */
    private ArrayList<MreportBeanList.ReportBean> mConsultationList;
    private ZhengCejieDuAdapter mAdapter;
    private CustomProgressDialog mNetDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated once per instance and reused afterwards.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_szgg, null);
            initView();

        }
        // A reused view must be detached from its old container before it is returned, or adding
        // it to the new one throws.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }

    private void initView() {

    }

    private void initTitle() {
        // The list is created only if absent, so a new view keeps the items already loaded.
        if (mConsultationList == null) {
            mConsultationList = new ArrayList<>();
        }
        test_list = (PullToRefreshListView) rootView.findViewById(R.id.ptr_listview);
        listView = test_list.getRefreshableView();
        // BOTH enables pulling from the start (reload) and from the end (next page). onRefresh
        // tells them apart by the current mode.
        test_list.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setOnItemClickListener(this);
    }

    /**
     * Used only to delay refresh requests through postDelayed. It is bound to the looper of the
     * thread that creates the fragment.
     */
    protected Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

        }
    };

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A retained instance outlives its activity: the loading dialog is built anew on the new one.
        mNetDialog = null;
        // initTitle must run before initData, because initData uses listView and test_list, which
        // initTitle looks up.
        initTitle();
        initData();
    }

    protected void initData() {

        // The adapter is created once and attached to the list view on every call, so a new view
        // shows the retained items at once.
        if (mAdapter == null) {
            mAdapter = new ZhengCejieDuAdapter(getActivity());
            mAdapter.setList(mConsultationList);
        }
        listView.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();
        test_list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // For example, with mCurPage at 3, a pull from the end requests page 4 and a pull
                // from the start requests page 1.
                PullToRefreshBase.Mode currendMode = test_list.getCurrentMode();
                if (PullToRefreshBase.Mode.PULL_FROM_START == currendMode) {
                    mRequestPage = 1;
                } else if (PullToRefreshBase.Mode.PULL_FROM_END == currendMode) {
                    mRequestPage = mCurPage + 1;
                }
                // The request is sent 500 ms after the pull, and any exception it throws is caught
                // and dropped.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            getmMunicipalBulletin();
                        } catch (Exception e) {

                        }
                    }
                }, 500);
            }
        });
        // A new view (first show, tab return or rotation) loads from page 1 again.
        mRequestPage = 1;
        getmMunicipalBulletin();
    }

    private void getmMunicipalBulletin() {
        // The page number is passed as the query parameter p.
        String url = "http://www.report-service.example/api/index/get_ggs?p=" + mRequestPage;
        GetRequest<MreportBeanList> request = new GetRequest(url, MreportBeanList.class, new OnVolleyResponseListener<MreportBeanList>() {
            @Override
            public void onError(VolleyError volleyError) {
                if (mNetDialog != null && mNetDialog.isShowing()) {
                    mNetDialog.cancel();
                }
                test_list.onRefreshComplete();
            }

            @Override
            public void onSuccess(MreportBeanList response) {
                // The paging cursor moves only on success. After page 4 succeeds, mCurPage is 4
                // and the next bottom pull asks for 5.
                mCurPage = mRequestPage;
                // Page 1 replaces the whole list and later pages append. A page with no items
                // appends nothing but still notifies the adapter.
                if (mRequestPage == 1) {
                    mConsultationList.clear();
                }
                if (response != null) {
                    ArrayList<MreportBeanList.ReportBean> temList = response.getList();
                    if (temList != null && temList.size() > 0) {
                        mConsultationList.addAll(temList);
                        mAdapter.setList(mConsultationList);
                    }
                    mAdapter.notifyDataSetChanged();
                }
                // The refresh indicator is closed on every path, including success, error and no
                // network, so the list never stays stuck refreshing.
                test_list.onRefreshComplete();
                if (mNetDialog != null && mNetDialog.isShowing()) {
                    mNetDialog.cancel();
                }
            }
        });
        if (NetUtil.hasNetwork(getActivity())) {
            // The dialog is created lazily. onActivityCreated resets it to null, so it is tied to
            // the current activity.
            if (mNetDialog == null) {
                mNetDialog = new CustomProgressDialog(getActivity(), getActivity().getResources().getString(R.string.yst_loading));
            }
            mNetDialog.show();
            VolleyManager.addRequest(request, this);
        } else {
            if (getActivity() != null)
                Toast.makeText(getActivity(), R.string.check_your_net, Toast.LENGTH_SHORT).show();
            test_list.onRefreshComplete();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The item comes from parent.getItemAtPosition rather than from an index into
        // mConsultationList, so the refresh header row in the list does not shift positions.
        MreportBeanList.ReportBean reportBean = (MreportBeanList.ReportBean) parent.getItemAtPosition(position);
        Intent intent = new Intent();
        intent.setClass(getActivity(), InterpretationDetailsActivity.class);
        // The bulletin id is passed to the detail screen under the key "gg_id".
        intent.putExtra("gg_id", reportBean.getId());
        startActivity(intent);
    }
}
