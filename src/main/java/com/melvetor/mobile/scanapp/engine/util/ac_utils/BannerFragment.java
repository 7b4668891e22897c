package com.melvetor.mobile.scanapp.engine.util.ac_utils;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import melvetor.mobile.scanapp.app.R;

/**
 * In-app banner with the message in argument "text". Its layout sends a tap to the hosting
 * ESActivity's setClickedBanner.
 */
public class BannerFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView tvBannerText = (TextView) inflater.inflate(R.layout.fragment_banner, container, false);
        tvBannerText.setText(getArguments() != null ? getArguments().getString("text") : "");
        return tvBannerText;
    }
}
