package com.obvazo.lab.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.obvazo.lab.R;
import com.obvazo.lab.activity.WxLoginActivity;

/**
 * The 我的 tab while no token is stored: a welcome line and a link to the login-method choice.
 */
public class UnLoginFragment extends Fragment {

    private TextView click_to_login;

    /**
     * The framework needs a public no-argument constructor to recreate the fragment.
     */
    public UnLoginFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_un_login, container, false);
        initView(view);
        initListener();
        return view;
    }

    private void initView(View view) {
        click_to_login = view.findViewById(R.id.click_to_login);
    }

    private void initListener() {
        click_to_login.setOnClickListener(v -> {
            Intent intent = new Intent(getActivity(), WxLoginActivity.class);
            startActivity(intent);
        });
    }
}
