/*
 * Settings tab that shows the installed version name and opens the usage agreement and feedback
 * screens. It can also run an update check through UpdateManager. The retained fragment builds its
 * view once and detaches it from any earlier parent before returning it. The update answer arrives
 * off the main thread and is posted through handler before a dialog is shown.
 */
package com.example.cmp.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.example.cmp.App;
import com.example.cmp.R;
import com.example.cmp.activity.FeedbackActivity;
import com.example.cmp.activity.UseagreementActivity;
import com.example.cmp.update.UpdadeBean;
import com.example.cmp.update.UpdateDialog;
import com.example.cmp.update.UpdateManager;
import com.example.cmp.util.NetUtil;

/**
 * 系统设置: version, usage agreement, feedback and the update check.
 */
public class XtszFragment extends Fragment implements View.OnClickListener {
    private View rootView;

    /**
     * Created on the main thread; the update check answers on its own thread and posts here.
     */
    protected Handler handler = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The version text is set only when the view is first built, since it does not change
        // while the app runs.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_xtsz, null);
            TextView version_txt = (TextView) rootView.findViewById(R.id.version_txt);
            version_txt.setText(App.getInstance().getVersionName());
            rootView.findViewById(R.id.use_agreement).setOnClickListener(this);
            rootView.findViewById(R.id.set_message).setOnClickListener(this);
            rootView.findViewById(R.id.text_jcgx).setOnClickListener(this);
        }
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.use_agreement:
                startActivity(new Intent(getActivity(), UseagreementActivity.class));
                break;
            case R.id.set_message:
                startActivity(new Intent(getActivity(), FeedbackActivity.class));
                break;
            case R.id.text_jcgx:
                checkUpdate();
                break;
        }
    }

    /**
     * The listener is called only when the server has a newer version; the dialog then shows
     * unless the user has turned further showing off (App.cancelShowUpdate).
     */
    private void checkUpdate() {
        // Without a network the check is not started, and only a toast is shown.
        if (!NetUtil.hasNetwork(getActivity())) {
            Toast.makeText(getActivity(), R.string.check_your_net, Toast.LENGTH_SHORT).show();
            return;
        }
        // The manager is obtained with the application context, while the current activity goes to
        // start().
        UpdateManager.getInstance(getActivity().getApplicationContext()).start(getActivity(),
                new UpdateManager.UpdateListener() {
                    @Override
                    public void updateResult(final UpdadeBean updadeBean) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // The answer may arrive after the fragment has left its activity,
                                // so a null activity means no dialog is shown.
                                // App.isShouldShowUpdateDialog lets the user turn further dialogs
                                // off.
                                if (App.isShouldShowUpdateDialog && getActivity() != null) {
                                    new UpdateDialog(getActivity(), updadeBean).show();
                                }
                            }
                        });
                    }
                });
    }
}
