/*
 * Shows the app version, the ARM version and the serial number. Going back happens either through
 * the back button or through a rightward swipe handled by AboutTouchListener. The presenter is
 * built with this fragment as its view. onViewCreated reaches into the presenter's store and view
 * directly to fill the three text views. The touch coordinate fields live here so the listener
 * keeps gesture state between events.
 */
package app.menu.about;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.store.ChannelConfig;
import app.ui.channel.ChannelPresenter;
import com.garnovo.idso1080.R;

/**
 *
 * Displays the about menu.
 *
 */
public class AboutMenuFragment extends Fragment implements ChannelPresenter.ChannelView {
    /**
     * Written by AboutTouchListener; only the X values decide the swipe.
     */
    public float downX;
    public float downY;
    public float moveX;
    public float moveY;
    public TextView appVersionText;
    public TextView armVersionText;
    public TextView serialText;
    /**
     * Built when the fragment is constructed, before any view exists. The setters work only after
     * onViewCreated has found the text views.
     */
    public final ChannelPresenter presenter = new ChannelPresenter(this);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_about_menu, container, false);
        view.setOnTouchListener(new AboutTouchListener(this));
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // These must be assigned before the setter calls below, which write straight into them.
        this.appVersionText = view.findViewById(R.id.about_menu_app_version_text_view);
        this.armVersionText = view.findViewById(R.id.about_menu_arm_version_text_view);
        this.serialText = view.findViewById(R.id.about_menu_sn_text_view);
        // The casts assume the store is a ChannelConfig and the view is this fragment.
        // readDeviceInfo is called ahead of the two getters. The app version is a fixed string,
        // not read from the device.
        ChannelPresenter channelPresenter = this.presenter;
        ((ChannelConfig) channelPresenter.store).readDeviceInfo();
        ((AboutMenuFragment) channelPresenter.view).setAppVersion("0.9.1");
        // Missing device values are shown as dashes
        String armVersion = ((ChannelConfig) channelPresenter.store).getArmVersion();
        if (armVersion != null) {
            ((AboutMenuFragment) channelPresenter.view).setArmVersion(armVersion);
        } else {
            ((AboutMenuFragment) channelPresenter.view).setArmVersion("----");
        }
        String serial = ((ChannelConfig) channelPresenter.store).getSerialNumber();
        AboutMenuFragment aboutView = (AboutMenuFragment) channelPresenter.view;
        if (serial != null) {
            aboutView.setSerial(serial);
        } else {
            aboutView.setSerial("----");
        }
        TextView backButton = view.findViewById(R.id.backButton);
        // The label joins two string resources, back_fuhao then menu_title.
        backButton.setText(this.getResources().getString(R.string.back_fuhao) + this.getResources().getString(R.string.menu_title));
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pops the entry that MainMenuFragment's transaction added, which brings back the
                // main menu.
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });
    }

    @Override
    public void setArmVersion(String version) {
        this.armVersionText.setText(version);
    }

    @Override
    public void setAppVersion(String version) {
        this.appVersionText.setText(version);
    }

    @Override
    public void setSerial(String serial) {
        this.serialText.setText(serial);
    }
}
