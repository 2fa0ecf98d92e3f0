/*
 * Home screen with a round menu of four modes (photo, phone, video, voice) around a centre button,
 * plus five category tiles. On its first view creation it inflates the layout, sizes the menu from
 * the screen width and fetches a hotline number into phoneStr. Tapping a mode button stores that
 * mode in codeId, changes the centre background and runs the mode's action. Tapping the centre
 * button runs the action again for the last chosen mode, and its touch listener shows that mode's
 * pressed drawable. Because the instance is retained, the view, codeId and phoneStr survive
 * activity recreation.
 */
package com.example.cmp.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.example.cmp.App;
import com.example.cmp.R;
import com.example.cmp.activity.OpenRecoderActivity;
import com.example.cmp.activity.ToreportActivity;
import com.example.cmp.activity.VideoreportActivity;
import com.example.cmp.bean.PhoneBean;
import com.example.cmp.util.DisplayUtil;
import com.example.cmp.util.NetUtil;
import com.example.cmp.util.UiUtils;
import com.example.cmp.volley.GetRequest;
import com.example.cmp.volley.OnVolleyResponseListener;
import com.example.cmp.volley.VolleyManager;
import com.example.cmp.widget.ChooseDialog;
import com.example.cmp.widget.CustomProgressDialog;

public class HomeFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener {
    public static Button login;
    private RadioGroup ad_dot;
    private View rootView;
    private LinearLayout advice;
    private LinearLayout linear_fxwt1;
    private LinearLayout linear_fxwt2;
    private RelativeLayout road_main;
    private RelativeLayout garbage;//垃圾遍地
    private LinearLayout shadow_lay;
    private RelativeLayout id_circle_menu_item_center;
    private RelativeLayout green_plant;//绿化管理
    private RelativeLayout lakes_main;
    private RelativeLayout llegal_dest;
    private TextView center_txt;
    private TextView photo_txt;
    private TextView phone_txt;
    private TextView video_txt;
    private TextView voice_txt;
    /**
     * Last chosen mode: 0 photo, 1 phone, 2 video, 3 voice. onClick writes it; the centre button's
     * click and touch handlers read it. It starts at 0, so before any mode is picked the centre
     * button opens ToreportActivity and shows the photo drawables.
     */
    private int codeId;
    /**
     * Screen width in pixels, read once in initView; every menu size is derived from it.
     */
    private int imageWhid;
    /**
     * Created lazily by getHotline and cancelled by either request callback, so it is reused for
     * later requests instead of being rebuilt.
     */
    private CustomProgressDialog mNetDialog;
    /**
     * Hotline number, filled only when getHotline succeeds. Until then the phone dialog shows an
     * empty string and a confirmed call uses the bare URI "tel:".
     */
    private String phoneStr = "";


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this instance across configuration changes, which is what lets onCreateView reuse
        // rootView and keep codeId and phoneStr.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflation, view setup and the hotline request run once per instance. Later calls reuse
        // the same view tree and do not fetch the number again.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_home, null);
            initView();
            initTitle();

        }
        // A reused view can still be attached to the previous container. Returning it while it has
        // a parent would make the new container throw IllegalStateException when it adds the view.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }

    private void initView() {
        advice = (LinearLayout) rootView.findViewById(R.id.advice);
        // The view's height is known only after layout, so it is read in a global layout callback
        // rather than here.
        ViewTreeObserver vto2 = advice.getViewTreeObserver();
        vto2.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener removes itself on its first call, so the height is stored in App
                // only once and later relayouts do not overwrite it.
                advice.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                App.getInstance().setToastHeight(advice.getHeight());
            }
        });
        linear_fxwt1 = (LinearLayout) rootView.findViewById(R.id.linear_fxwt1);
        linear_fxwt2 = (LinearLayout) rootView.findViewById(R.id.linear_fxwt2);
        shadow_lay = (LinearLayout) rootView.findViewById(R.id.shadow_lay);
        id_circle_menu_item_center = (RelativeLayout) rootView.findViewById(R.id.id_circle_menu_item_center);
        center_txt = (TextView) rootView.findViewById(R.id.center_txt);
        center_txt.setOnClickListener(this);
        center_txt.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Show the pressed drawable for the current mode while the finger is down and the
                // plain one on release; other actions leave the background as is.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        switch (codeId) {
                            case 0:
                                id_circle_menu_item_center.setBackgroundResource(R.drawable.photo_click);
                                break;
                            case 1:
                                id_circle_menu_item_center.setBackgroundResource(R.drawable.phone_click);
                                break;
                            case 2:
                                id_circle_menu_item_center.setBackgroundResource(R.drawable.video_click);
                                break;
                            case 3:
                                id_circle_menu_item_center.setBackgroundResource(R.drawable.record_click);
                                break;
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        switch (codeId) {
                            case 0:
                                id_circle_menu_item_center.setBackgroundResource(R.drawable.photo);
                                break;
                            case 1:
                                id_circle_menu_item_center.setBackgroundResource(R.drawable.phone);
                                break;
                            case 2:
                                id_circle_menu_item_center.setBackgroundResource(R.drawable.video);
                                break;
                            case 3:
                                id_circle_menu_item_center.setBackgroundResource(R.drawable.record);
                                break;
                        }
                        break;
                }

                // Returning false leaves the event unconsumed, so center_txt's click listener
                // still receives the tap and onClick runs.
                return false;
            }
        });
        photo_txt = (TextView) rootView.findViewById(R.id.photo_txt);
        photo_txt.setOnClickListener(this);
        phone_txt = (TextView) rootView.findViewById(R.id.phone_txt);
        phone_txt.setOnClickListener(this);
        video_txt = (TextView) rootView.findViewById(R.id.video_txt);
        video_txt.setOnClickListener(this);
        voice_txt = (TextView) rootView.findViewById(R.id.voice_txt);
        voice_txt.setOnClickListener(this);
        // These sizes are written straight into the existing layout params before the first layout
        // pass, so no requestLayout call is needed.
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        imageWhid = dm.widthPixels;
        // The shadow is a square 20dp narrower than the screen. For example, if dp2px gives 60 for
        // 20dp on a 1080px screen, the shadow is 1020 by 1020.
        shadow_lay.getLayoutParams().width = imageWhid - DisplayUtil.dp2px(getActivity(), 20);
        shadow_lay.getLayoutParams().height = imageWhid - DisplayUtil.dp2px(getActivity(), 20);
        // The menu area is a square 40dp narrower than the screen. If 40dp is 120px on a 1080px
        // screen, it is 960 by 960.
        id_circle_menu_item_center.getLayoutParams().width = imageWhid - DisplayUtil.dp2px(getActivity(), 40);
        id_circle_menu_item_center.getLayoutParams().height = imageWhid - DisplayUtil.dp2px(getActivity(), 40);
        // The centre button and the four mode buttons are each one third of the menu side, 960 / 3
        // = 320px in that example, so three of them span the menu.
        center_txt.getLayoutParams().width = (imageWhid - DisplayUtil.dp2px(getActivity(), 40)) / 3;
        center_txt.getLayoutParams().height = (imageWhid - DisplayUtil.dp2px(getActivity(), 40)) / 3;
        photo_txt.getLayoutParams().width = (imageWhid - DisplayUtil.dp2px(getActivity(), 40)) / 3;
        photo_txt.getLayoutParams().height = (imageWhid - DisplayUtil.dp2px(getActivity(), 40)) / 3;
        phone_txt.getLayoutParams().width = (imageWhid - DisplayUtil.dp2px(getActivity(), 40)) / 3;
        phone_txt.getLayoutParams().height = (imageWhid - DisplayUtil.dp2px(getActivity(), 40)) / 3;
        video_txt.getLayoutParams().width = (imageWhid - DisplayUtil.dp2px(getActivity(), 40)) / 3;
        video_txt.getLayoutParams().height = (imageWhid - DisplayUtil.dp2px(getActivity(), 40)) / 3;
        voice_txt.getLayoutParams().width = (imageWhid - DisplayUtil.dp2px(getActivity(), 40)) / 3;
        voice_txt.getLayoutParams().height = (imageWhid - DisplayUtil.dp2px(getActivity(), 40)) / 3;
        // These five category tiles only start activities and never change codeId.
        road_main = (RelativeLayout) rootView.findViewById(R.id.road_main);
        road_main.setOnClickListener(this);
        garbage = (RelativeLayout) rootView.findViewById(R.id.garbage);
        garbage.setOnClickListener(this);
        green_plant = (RelativeLayout) rootView.findViewById(R.id.green_plant);
        green_plant.setOnClickListener(this);
        lakes_main = (RelativeLayout) rootView.findViewById(R.id.lakes_main);
        lakes_main.setOnClickListener(this);
        llegal_dest = (RelativeLayout) rootView.findViewById(R.id.llegal_dest);
        llegal_dest.setOnClickListener(this);
    }

    private void initTitle() {
        // The only step here is loading the hotline number.
        getHotline();
    }

    private void getHotline() {

        String url = "http://www.report-service.example/api/index/get_phone?";
        // The listener runs on the request's response. Either outcome cancels the loading dialog,
        // but only a successful response changes phoneStr.
        GetRequest<PhoneBean> request = new GetRequest(url, PhoneBean.class, new OnVolleyResponseListener<PhoneBean>() {

            @Override
            public void onError(VolleyError volleyError) {
                // On failure phoneStr keeps its earlier value, which is empty on first load.
                if (mNetDialog != null && mNetDialog.isShowing()) {
                    mNetDialog.cancel();
                }
            }

            @Override
            public void onSuccess(PhoneBean response) {
                // A null response leaves phoneStr unchanged.
                if (response != null) {
                    phoneStr = response.getPhone();
                }
                if (mNetDialog != null && mNetDialog.isShowing()) {
                    mNetDialog.cancel();
                }
            }
        });
        // The dialog is shown and the request queued only when a network is available; the
        // fragment is passed along with the request.
        if (NetUtil.hasNetwork(getActivity())) {
            if (mNetDialog == null && getActivity() != null) {
                // The dialog is built once, using the loading string as its message.
                mNetDialog = new CustomProgressDialog(getActivity(), getActivity().getResources().getString(R.string.yst_loading));
            }
            mNetDialog.show();
            VolleyManager.addRequest(request, this);
        } else {
            // Without a network only a toast appears. Nothing retries later, because onCreateView
            // does not call this again for a reused view.
            if (getActivity() != null)
                Toast.makeText(getActivity(), R.string.check_your_net, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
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
        // Tiles and mode buttons are told apart by view id. Only the mode buttons change codeId
        // and the centre background.
        switch (v.getId()) {
            // Road, lakes and illegal tiles open ToreportActivity, the garbage tile opens
            // OpenRecoderActivity, and the green tile opens VideoreportActivity.
            case R.id.road_main:
                startActivity(new Intent(getActivity(), ToreportActivity.class));
                break;
            case R.id.garbage:
                startActivity(new Intent(getActivity(), OpenRecoderActivity.class));
                break;
            case R.id.green_plant:
                startActivity(new Intent(getActivity(), VideoreportActivity.class));
                break;
            case R.id.lakes_main:
                startActivity(new Intent(getActivity(), ToreportActivity.class));
                break;
            case R.id.llegal_dest:
                startActivity(new Intent(getActivity(), ToreportActivity.class));
                break;
            case R.id.phone_txt:
                // The mode is recorded before the dialog opens, so the centre button repeats the
                // call prompt afterwards.
                codeId = 1;
                id_circle_menu_item_center.setBackgroundResource(R.drawable.btn_phone_selector);
                UiUtils.showChooseDialog(getActivity(), phoneStr, new ChooseDialog.OnChooseDialogClickListener() {

                    @Override
                    public void onConfirm() {
                        // ACTION_CALL places the call directly rather than opening the dialer,
                        // which requires the CALL_PHONE permission. phoneStr is read when the user
                        // confirms, so a number that arrives while the dialog is open is used.
                        Intent intent = new Intent(Intent.ACTION_CALL);
                        Uri data = Uri.parse("tel:" + phoneStr);
                        intent.setData(data);
                        startActivity(intent);

                    }

                    @Override
                    public void onConChel() {
                    }
                });
                break;
            case R.id.photo_txt:
                // Each mode button sets codeId and its selector background first, then starts the
                // same activity the centre button will start for that mode.
                codeId = 0;
                id_circle_menu_item_center.setBackgroundResource(R.drawable.btn_photo_selector);
                startActivity(new Intent(getActivity(), ToreportActivity.class));
                break;
            case R.id.voice_txt:
                codeId = 3;
                id_circle_menu_item_center.setBackgroundResource(R.drawable.btn_aduit_selector);
                startActivity(new Intent(getActivity(), OpenRecoderActivity.class));
                break;
            case R.id.video_txt:
                codeId = 2;
                id_circle_menu_item_center.setBackgroundResource(R.drawable.btn_voide_selector);
                startActivity(new Intent(getActivity(), VideoreportActivity.class));
                break;

            case R.id.center_txt:
                // The centre button repeats the last chosen mode's action without touching the
                // background. Any codeId outside 0 to 3 does nothing.
                switch (codeId) {
                    case 0:
                        startActivity(new Intent(getActivity(), ToreportActivity.class));
                        break;
                    case 1:
                        UiUtils.showChooseDialog(getActivity(), phoneStr, new ChooseDialog.OnChooseDialogClickListener() {

                            @Override
                            public void onConfirm() {
                                Intent intent = new Intent(Intent.ACTION_CALL);
                                Uri data = Uri.parse("tel:" + phoneStr);
                                intent.setData(data);
                                startActivity(intent);
                            }

                            @Override
                            public void onConChel() {
                            }
                        });
                        break;
                    case 2:
                        startActivity(new Intent(getActivity(), VideoreportActivity.class));
                        break;
                    case 3:
                        startActivity(new Intent(getActivity(), OpenRecoderActivity.class));
                        break;
                }
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }
}
