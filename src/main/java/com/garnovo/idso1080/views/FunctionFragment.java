/*
 * Runs the mode bar shared by the screens: three buttons switch the device's work mode between 0,
 * 1 and 2, and an icon shows the Wi-Fi connection. A click checks the ChannelConfig's current work
 * mode and, only if it differs, calls one of three ChannelView methods through barController.view.
 * That method records the new mode in the controller and then finishes the host activity (mode 0)
 * or opens the DDS (2) or DMM (1) activity. The host calls updateTabColors to highlight its own
 * tab.
 */
package com.garnovo.idso1080.views;

import android.support.v4.app.Fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import app.controller.ChannelController;
import app.store.ChannelConfig;
import com.garnovo.idso1080.R;

public class FunctionFragment extends Fragment
        implements ChannelController.ChannelView, View.OnClickListener {

    public Button dsoButton;
    public Button ddsButton;
    public Button dmmButton;
    public ImageView wifiStatusImg;

    public ChannelController barController;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.function_bar_frag, container, false);
        dsoButton = (Button) view.findViewById(R.id.button_dso);
        dsoButton.setOnClickListener(this);
        ddsButton = (Button) view.findViewById(R.id.button_dds);
        ddsButton.setOnClickListener(this);
        dmmButton = (Button) view.findViewById(R.id.button_dmm);
        dmmButton.setOnClickListener(this);
        wifiStatusImg = (ImageView) view.findViewById(R.id.connect_status_img);
        // Built after the buttons are found, so controller callbacks can use them.
        barController = new ChannelController(this, ChannelConfig.instance);
        return view;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.button_dso:
                if (((ChannelConfig) barController.device).getWorkMode() != 0) {
                    // Clicking the tab that matches the current mode does nothing, so a screen is
                    // not reopened on top of itself.
                    barController.view.showReady();
                }
                break;
            case R.id.button_dds:
                if (((ChannelConfig) barController.device).getWorkMode() != 2) {
                    barController.view.hideSettings();
                }
                break;
            case R.id.button_dmm:
                if (((ChannelConfig) barController.device).getWorkMode() != 1) {
                    barController.view.showSettings();
                }
                break;
        }
    }

    @Override
    public void showReady() {
        // Returns early when the fragment is detached, because getActivity() is null then and
        // finish would fail.
        if (getActivity() == null) return;
        barController.setReportedWorkType((short)0);
        barController.setWorkMode(0);
        // Mode 0 opens no activity; finishing the host returns to the screen below it.
        getActivity().finish();
    }

    @Override
    public void hideSettings() {
        if (getActivity() == null) return;
        barController.setReportedWorkType((short)2);
        barController.setWorkMode(2);
        Intent intent = new Intent(getActivity(), DdsActivity.class);
        startActivity(intent);
    }

    @Override
    public void showSettings() {
        if (getActivity() == null) return;
        barController.setReportedWorkType((short)1);
        barController.setWorkMode(1);
        Intent intent = new Intent(getActivity(), DmmActivity.class);
        startActivity(intent);
    }

    @Override
    public void setEnabled(final boolean enabled) {
        if (getActivity() == null) return;
        // Can be called from any thread; the icon is only changed inside runOnUiThread.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (enabled) {
                    wifiStatusImg.setImageResource(R.drawable.wifi_connected);
                } else {
                    wifiStatusImg.setImageResource(R.drawable.wifi_unconnected);
                }
            }
        });
    }

    public void updateTabColors(int mode) {
        switch (mode){
            // Any value other than 1 or 2 falls into the default branch and highlights the DSO
            // tab, the same as 0.
            case 0:
            default:
                dsoButton.setTextColor(getResources().getColor(R.color.colorChc));
                dmmButton.setTextColor(getResources().getColor(R.color.status_bar_valid_color));
                ddsButton.setTextColor(getResources().getColor(R.color.status_bar_valid_color));
                break;
            case 1:
                dsoButton.setTextColor(getResources().getColor(R.color.status_bar_valid_color));
                dmmButton.setTextColor(getResources().getColor(R.color.colorChc));
                ddsButton.setTextColor(getResources().getColor(R.color.status_bar_valid_color));
                break;
            case 2:
                dsoButton.setTextColor(getResources().getColor(R.color.status_bar_valid_color));
                dmmButton.setTextColor(getResources().getColor(R.color.status_bar_valid_color));
                ddsButton.setTextColor(getResources().getColor(R.color.colorChc));
                break;
        }
    }
}
