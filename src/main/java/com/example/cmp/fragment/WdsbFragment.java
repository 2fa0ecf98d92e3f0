/*
 * Tab that fills a phone field with the number stored in App and opens MreportActivity to list the
 * reports sent with that number. The fragment is retained and builds its view only once. On each
 * onCreateView it refreshes the number and detaches the view from any previous parent before
 * returning it.
 */
package com.example.cmp.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.example.cmp.App;
import com.example.cmp.R;
import com.example.cmp.activity.MreportActivity;

/**
 * 我的上报: a phone number (the one the last report was sent with) and a search for its reports.
 */
public class WdsbFragment extends Fragment implements View.OnClickListener {
    private View rootView;
    private EditText phone_et;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Because the instance survives configuration changes, the cached rootView and phone_et
        // remain valid across them.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_wdsb, null);
            phone_et = (EditText) rootView.findViewById(R.id.phone_et);
            rootView.findViewById(R.id.search).setOnClickListener(this);
        }
        // Each time the tab shows, so a report sent meanwhile brings its number.
        phone_et.setText(App.getInstance().getPhone());
        // A View can have only one parent, so a rootView still attached to an earlier container is
        // detached before it is returned; otherwise adding it to the new container would throw.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.search:
                // The number is trimmed, so input of only spaces counts as empty and is refused
                // with a toast.
                String phone = phone_et.getText().toString().trim();
                if (phone.equals("")) {
                    Toast.makeText(getActivity(), "电话号码不能为空", Toast.LENGTH_SHORT).show();
                } else {
                    Intent intent = new Intent(getActivity(), MreportActivity.class);
                    // MreportActivity reads the number from the "phone" extra.
                    intent.putExtra("phone", phone);
                    startActivity(intent);
                }
                break;
        }
    }
}
