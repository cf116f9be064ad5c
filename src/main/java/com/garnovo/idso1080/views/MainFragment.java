/*
 * Hosts the scope view, zoom bar and marker views, connects them to a MainController built on the
 * shared ChannelConfig, and implements the controller's view interface so the controller can move
 * markers and set readouts. onCreateView finds every view, builds the connection and controller,
 * and registers this fragment on the scope view and all twelve markers. onActivityCreated posts
 * startDevice, which tries a plugged-in USB scope, then a Wi-Fi scope, then the demo device.
 * Gestures flow back to the controller, ChannelConfig or ScopeManager, and most view callbacks
 * post marker changes to the UI thread through runOnUi.
 */
package com.garnovo.idso1080.views;

import android.support.v4.app.Fragment;

import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.controller.MainController;
import app.core.model.ConnectionState;
import app.core.model.Coupling;
import app.core.model.DisplayMode;
import app.display.CouplingClickListener;
import app.display.GraphLayoutListener;
import app.display.PopupMenuHost;
import app.display.ProbeClickListener;
import app.display.QuickSettingsMenu;
import app.display.SlopeMenuClickListener;
import app.display.SourceMenuClickListener;
import app.display.SweepMenuClickListener;
import app.store.ChannelConfig;
import app.store.UsbConnection;
import app.usb.filter.UsbDeviceFilterParser;
import garnovo.scope.Channel;
import garnovo.scope.ListenerEntry;
import garnovo.scope.MarkerListener;
import garnovo.scope.ScopeViewListener;
import garnovo.scope.ScopeManager;

import com.garnovo.idso1080.R;
import com.garnovo.idso1080api.HtMarkerView;
import com.garnovo.idso1080api.HtScopeView;
import com.garnovo.idso1080api.HtScrollBar;

import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The scope screen: the scope view with its markers and zoom bar, driven by a MainController.
 * With no scope connected the demo device runs.
 */
public class MainFragment extends Fragment implements MainController.MainView, ScopeViewListener,
        MarkerListener, ListenerEntry.Logger, ListenerEntry.Display {

    /** The scope view, for the dialogs that draw into it. */
    public static HtScopeView scopeView;

    /**
     * The same view the static scopeView points to; onCreateView sets both.
     */
    public HtScopeView graphView;
    public HtScrollBar scrollBar;
    public HtMarkerView ch1Marker, ch2Marker;
    /**
     * Index 0 is CH1 and index 1 is CH2; setChannelOffset, setChannelEnabled and
     * setChannelCoupling use the channel number as the index.
     */
    public List<HtMarkerView> channelMarkers = new ArrayList<>();
    // math, reference and FFT markers
    public HtMarkerView firstYMarker, secondYMarker, thirdYMarker;
    // trigger level
    public HtMarkerView dashedYMarker;
    public HtMarkerView xPositionMarker;
    /**
     * The cross cursors; setCrossCursors shows and hides all four together.
     */
    public HtMarkerView firstYCursor, secondYCursor, firstXCursor, secondXCursor;
    // trace cursor, in pixels of the scope view
    public HtMarkerView xRangeMarker;
    public TextView cursorInfoText;

    public UsbConnection usbConnection;
    public MainController controller;

    /**
     * Written and read only through setFrozen and isFrozen.
     */
    public boolean frozen = false;
    /**
     * The trace cursor marker shows while either flag is true; see showTraceCursor.
     */
    public boolean traceCursor = false, fftCursor = false;
    /**
     * The three parts of the readout line, joined by updateReadout.
     */
    public String unitText = "", infoText = "", footerText = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.main_fragment, container, false);
        graphView = view.findViewById(R.id.scopeView);
        // Published statically so ChannelConfig.getStatusText can read the view's start and end x.
        scopeView = graphView;
        scrollBar = view.findViewById(R.id.scrollBar);
        ch1Marker = view.findViewById(R.id.ch1Marker);
        ch2Marker = view.findViewById(R.id.ch2Marker);
        channelMarkers.add(ch1Marker);
        channelMarkers.add(ch2Marker);
        firstYMarker = view.findViewById(R.id.firstYMarker);
        secondYMarker = view.findViewById(R.id.secondYMarker);
        thirdYMarker = view.findViewById(R.id.thirdYMarker);
        dashedYMarker = view.findViewById(R.id.dashedYMarker);
        xPositionMarker = view.findViewById(R.id.xPositionMarker);
        firstYCursor = view.findViewById(R.id.firstYCursor);
        secondYCursor = view.findViewById(R.id.secondYCursor);
        firstXCursor = view.findViewById(R.id.firstXCursor);
        secondXCursor = view.findViewById(R.id.secondXCursor);
        xRangeMarker = view.findViewById(R.id.xRangeMarker);
        cursorInfoText = view.findViewById(R.id.cursorInfoText);

        usbConnection = new UsbConnection(getContext(), 0);
        // The controller takes this fragment as its view, plus the USB connection and the shared
        // ChannelConfig as its device model.
        controller = new MainController(this, usbConnection, ChannelConfig.instance);
        // the cursor readouts of the scope view come back through these
        controller.settingsObserver.logger = this;
        controller.settingsObserver.display = this;

        // Gesture and drag callbacks from the view and every marker land in this fragment's
        // ScopeViewListener and MarkerListener methods.
        graphView.setListener(this);
        HtMarkerView[] markers = {ch1Marker, ch2Marker, firstYMarker, secondYMarker, thirdYMarker, dashedYMarker,
                xPositionMarker, firstYCursor, secondYCursor, firstXCursor, secondXCursor, xRangeMarker};
        for (HtMarkerView marker : markers) {
            marker.setListener(this);
        }
        // Layout changes of the scope view go to GraphLayoutListener, which receives this
        // fragment.
        graphView.addOnLayoutChangeListener(new GraphLayoutListener(this));
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The scope starts after the first layout, which places the markers of a stopped scope.
        graphView.post(this::startDevice);
    }

    public void startDevice() {
        // The app may have been started by plugging the scope in.
        handleIntent(getActivity().getIntent());
        // Each later step runs only while ScopeManager.device is still null at that point, giving
        // the order USB, then Wi-Fi, then demo.
        String gateway = getWifiGateway();
        if (ScopeManager.device == null && gateway != null) {
            // The Wi-Fi scope is the access point the phone has joined: port 8899 at its gateway.
            ScopeManager.connect(controller.modelListener, ChannelConfig.instance.connectionSettings, gateway, 0);
        }
        // Checked again after the Wi-Fi attempt, so the demo runs only when neither earlier step
        // has set a device by then.
        if (ScopeManager.device == null) {
            ScopeManager.connectDemo(controller.modelListener);
        }
    }

    /**
     * The gateway of the Wi-Fi network the phone has joined, or null with Wi-Fi off or not joined.
     */
    public String getWifiGateway() {
        WifiManager wifiManager = (WifiManager) getContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        DhcpInfo dhcpInfo = wifiManager.getDhcpInfo();
        // A gateway of 0 means none was assigned and is treated the same as Wi-Fi being off.
        if (!wifiManager.isWifiEnabled() || dhcpInfo == null || dhcpInfo.gateway == 0) {
            return null;
        }
        // Each byte, taken from lowest to highest, becomes one dotted decimal field; the final &
        // 0xFF masks off the sign bits that the arithmetic shift copies into the top byte.
        int ip = dhcpInfo.gateway;
        // low byte first, as TcpClient.refreshGateway reads it
        return (ip & 0xFF) + "." + ((ip >> 8) & 0xFF) + "." + ((ip >> 16) & 0xFF) + "." + (ip >> 24 & 0xFF);
    }

    /**
     * Connects a USB scope that was plugged in, when it matches the device filter.
     */
    public void handleIntent(Intent intent) {
        // Only a USB attach intent is handled; launcher starts and null intents return at once.
        if (intent == null || !UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(intent.getAction())) {
            return;
        }
        UsbDevice device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
        if (device == null) {
            return;
        }
        try {
            // The plugged-in device is matched against the device_filter XML resource; a read or
            // parse failure is logged and the device is ignored.
            if (UsbDeviceFilterParser.hasMatchingDevice(getContext(), R.xml.device_filter, device)) {
                // Stored on the connection first, so it is in place when connectDevice runs.
                usbConnection.device = device;
                controller.connectDevice();
            }
        } catch (IOException | XmlPullParserException e) {
            Log.e("HtUsbManager", "device filter: " + e);
        }
    }

    /**
     * Clears the cursor readouts.
     */
    public void clearReadings() {
        clearMeasurements();
    }

    public void runOnUi(Runnable action) {
        // Once the fragment is detached, getActivity is null and the action is dropped rather than
        // run on any thread.
        if (getActivity() != null) {
            getActivity().runOnUiThread(action);
        }
    }

    public void setShown(View view, boolean shown) {
        // INVISIBLE keeps the marker's layout space, so hiding and showing it never moves other
        // views.
        view.setVisibility(shown ? View.VISIBLE : View.INVISIBLE);
    }

    public void updateReadout() {
        // Example: unit "", info "1.2 ms" and footer "" give "  1.2 ms  ", trimmed to "1.2 ms".
        // The text is built before posting, so later field changes do not alter this post.
        String text = (unitText + "  " + infoText + "  " + footerText).trim();
        runOnUi(() -> cursorInfoText.setText(text));
    }

    // Quick settings

    /**
     * Coupling and probe popup of one channel, opened by tapping its marker.
     */
    public void showChannelSettings(HtMarkerView marker, int channel) {
        // The popup starts from the channel's current coupling and probe factor as ScopeManager
        // reports them.
        PopupMenuHost host = new PopupMenuHost(marker, getContext(), channel,
                ScopeManager.getChannelCoupling(channel), ScopeManager.getAttenuationFactor(channel));
        host.listener = new SettingsHandler();
        int[] location = new int[2];
        marker.getLocationOnScreen(location);
        // Placed just right of the marker: x is the marker's left edge on screen plus its width,
        // and y is its top.
        host.settingsPopup = host.showPopup(null, R.layout.ch_quick_settings, location[0] + marker.getWidth(), location[1]);
        View content = host.settingsPopup.getContentView();
        host.couplingButton = content.findViewById(R.id.ch_quick_settings_coupling_button);
        // Button labels are the enum constant names.
        host.couplingButton.setText(host.channelSetting.name());
        host.couplingButton.setOnClickListener(new CouplingClickListener(host));
        host.probeButton = content.findViewById(R.id.ch_quick_settings_probe_button);
        host.probeButton.setText(host.probeRatio.name());
        host.probeButton.setOnClickListener(new ProbeClickListener(host));
    }

    /**
     * Sweep, source and slope popup of the trigger, opened by tapping the trigger level marker.
     */
    public void showTriggerSettings(HtMarkerView marker) {
        // Precondition: a device, since ScopeManager.device.trigger is read directly.
        QuickSettingsMenu menu = new QuickSettingsMenu(marker, getContext(), ScopeManager.device.trigger.triggerMode,
                ScopeManager.getTriggerSource(), ScopeManager.device.trigger.triggerSlope);
        menu.listener = new TriggerSettingsListener();
        int[] location = new int[2];
        marker.getLocationOnScreen(location);
        // Placed just below the marker, aligned with its left edge on screen.
        menu.mainPopup = menu.showPopup(null, R.layout.trigger_quick_settings, location[0], location[1] + marker.getHeight());
        View content = menu.mainPopup.getContentView();
        menu.sweepButton = content.findViewById(R.id.trigger_quick_settings_sweep_button);
        menu.sweepButton.setText(menu.sweepMode.name());
        menu.sweepButton.setOnClickListener(new SweepMenuClickListener(menu));
        menu.sourceButton = content.findViewById(R.id.trigger_quick_settings_source_button);
        // The source is a 0-based channel index, so 0 shows CH1.
        menu.sourceButton.setText("CH" + (menu.channel + 1));
        menu.sourceButton.setOnClickListener(new SourceMenuClickListener(menu));
        menu.slopeButton = content.findViewById(R.id.trigger_quick_settings_slope_button);
        menu.slopeButton.setText(menu.slope.name());
        menu.slopeButton.setOnClickListener(new SlopeMenuClickListener(menu));
    }

    /** The trigger quick settings apply through this fragment's controller. */
    public class TriggerSettingsListener implements QuickSettingsMenu.SettingsListener {
        /**
         * Gives the quick settings code a reference to the enclosing fragment.
         */
        public final MainFragment outer = MainFragment.this;
    }

    /** The channel quick settings apply through this fragment's controller. */
    public class SettingsHandler implements PopupMenuHost.PopupListener {
        public final MainFragment outer = MainFragment.this;
    }

    // ScopeViewListener: gestures on the scope view

    @Override
    public void onRunChanged(boolean running) {
        // Only a mismatch toggles, so a gesture reporting the state already in effect sends
        // nothing.
        if (controller.isRunning() != running) {
            ((ChannelConfig) controller.device).toggleRun();
        }
    }

    @Override
    public void onLevelChanged(float level) {
        controller.applyOffset(level);
    }

    @Override
    public void onChannelChanged(int channelIndex) {
        controller.selectChannel(channelIndex);
    }

    @Override
    public void onHoldChanged(boolean holdEnabled) {
        ScopeManager.setHoldEnabled(holdEnabled);
    }

    // MarkerListener

    @Override
    public void onMarkerDragged(HtMarkerView marker) {
        // Dragging any of the four cross cursors recomputes the readouts live; every other marker
        // acts only on release.
        if (marker == firstYCursor || marker == secondYCursor || marker == firstXCursor || marker == secondXCursor) {
            controller.refreshMeasurements();
        }
    }

    @Override
    public void onMarkerReleased(HtMarkerView marker, float value) {
        ChannelConfig config = (ChannelConfig) controller.device;
        if (marker == ch1Marker || marker == ch2Marker) {
            // The CH1 marker maps to 0 and CH2 to 1; the offset goes to the controller and is
            // mirrored on the scope view at once.
            int channel = marker == ch1Marker ? 0 : 1;
            controller.adjustChannelOffset(channel, value);
            graphView.setChannelOffset(channel, value);
        } else if (marker == dashedYMarker) {
            // Goes through ChannelConfig so the level is also saved for the current trigger
            // source.
            config.setTriggerLevel(value);
        } else if (marker == firstYMarker) {
            // firstYMarker is the math marker, so its level goes to ScopeManager's marker level.
            ScopeManager.setMarkerLevel(value);
        } else if (marker == secondYMarker) {
            Channel ref = config.getRefChannel();
            // The offset is written on the reference channel and then announced to ChannelConfig's
            // listeners, which is how other screens learn of it.
            ref.primaryOffset = value;
            config.applyRefSettings(ref);
        } else if (marker == xPositionMarker) {
            ScopeManager.setHorizontalPos(value);
            // Called right after the new horizontal position is stored.
            ScopeManager.updateOffset();
        } else if (marker == xRangeMarker) {
            // The released position is cut to a whole pixel.
            controller.setTraceCursorX((int) value);
        } else {
            // Every other marker, the four cross cursors included, refreshes the readouts on
            // release.
            controller.refreshMeasurements();
        }
    }

    @Override
    public void onMarkerTap(HtMarkerView marker) {
        // Only the two channel markers and the trigger marker react to a tap.
        if (marker == ch1Marker) {
            showChannelSettings(marker, 0);
        } else if (marker == ch2Marker) {
            showChannelSettings(marker, 1);
        } else if (marker == dashedYMarker) {
            showTriggerSettings(marker);
        }
    }

    @Override
    public void onMarkerDoubleTap(HtMarkerView marker) {
    }

    // ListenerEntry: readouts of the trace cursor

    @Override
    public void log(String text) {
        // log and showFrequency both write infoText, so the later call replaces the earlier text.
        infoText = text;
        updateReadout();
    }

    @Override
    public void showFrequency(String text) {
        infoText = text;
        updateReadout();
    }

    @Override
    public void showAmplitude(String text) {
        unitText = text;
        updateReadout();
    }

    // MainView

    @Override
    public Object getPlotView() {
        return graphView;
    }

    @Override
    public int getViewPortSize() {
        return graphView.getViewPortSize();
    }

    @Override
    public void setScrollOffset(int index) {
        scrollBar.setScrollOffset(index);
    }

    @Override
    public float getViewPortPos() {
        return graphView.getViewPortRelativePos();
    }

    @Override
    public void setScrollThumb(float value) {
        scrollBar.setThumbPos(value);
    }

    @Override
    public float getViewPortLeft() {
        return graphView.getViewPortLeftRelativePos();
    }

    @Override
    public float getViewPortRight() {
        return graphView.getViewPortRightRelativePos();
    }

    @Override
    public void updateMeasurements(float right, float left, float timeScale) {
        // the zoom bar reads the time scale itself
        scrollBar.postInvalidate();
    }

    @Override
    public boolean isRollMode() {
        return ScopeManager.getAcquireMode() == DisplayMode.Roll;
    }

    @Override
    public void scrollToEnd() {
        runOnUi(() -> scrollBar.setThumbPos(1f));
    }

    @Override
    public boolean isRefVisible() {
        // The reference marker's current visibility stands for whether the reference is shown; it
        // is read directly, not posted.
        return secondYMarker.getVisibility() == View.VISIBLE;
    }

    @Override
    public void setRefVisible(boolean visible) {
        runOnUi(() -> setShown(secondYMarker, visible));
    }

    @Override
    public void setRefLevel(float position) {
        runOnUi(() -> secondYMarker.setPosition(position));
    }

    @Override
    public void setRefChannel(Channel channel) {
        graphView.setRefChannel(channel);
        graphView.postInvalidate();
    }

    @Override
    public void setMathChannel(Channel channel) {
        graphView.setMathChannel(channel);
        graphView.postInvalidate();
    }

    @Override
    public void setMathVisible(boolean visible) {
        // The trace flag changes on the calling thread and a redraw is posted at once, while the
        // marker visibility waits for the UI thread.
        graphView.viewPort.mathTrace.enabled = visible;
        graphView.postInvalidate();
        runOnUi(() -> setShown(firstYMarker, visible));
    }

    @Override
    public void setMathLevel(float brightness) {
        // The value is used directly as the marker position.
        runOnUi(() -> firstYMarker.setPosition(brightness));
    }

    @Override
    public void setRefViewPortPos(int measureIndex) {
        graphView.setRefViewPortPos(measureIndex);
    }

    @Override
    public float getFirstYCursor() {
        return firstYCursor.getPosition();
    }

    @Override
    public float getSecondYCursor() {
        return secondYCursor.getPosition();
    }

    @Override
    public float getFirstXCursor() {
        return firstXCursor.getPosition();
    }

    @Override
    public float getSecondXCursor() {
        return secondXCursor.getPosition();
    }

    @Override
    public void showUnit(String s) {
        unitText = s;
        updateReadout();
    }

    @Override
    public void showInfo(String delta) {
        infoText = delta;
        updateReadout();
    }

    @Override
    public void setFooter(String formattedFrequency) {
        footerText = formattedFrequency;
        updateReadout();
    }

    @Override
    public void showLabel(String format) {
        runOnUi(() -> xRangeMarker.setIndicatorText(format));
    }

    @Override
    public void clearMeasurements() {
        unitText = "";
        infoText = "";
        footerText = "";
        updateReadout();
    }

    @Override
    public void setCrossCursors(boolean shown) {
        runOnUi(() -> {
            // cursors being shown start inside the frame, a quarter from its edges
            if (shown && firstYCursor.getVisibility() != View.VISIBLE) {
                firstYCursor.setPosition(192);
                secondYCursor.setPosition(64);
                firstXCursor.setPosition(25);
                secondXCursor.setPosition(75);
            }
            // the cross cursors' readouts go with them
            if (!shown && firstYCursor.getVisibility() == View.VISIBLE) {
                // Visibility is tested on the first Y cursor before the setShown calls below
                // change it, so readouts are cleared only on the change from shown to hidden.
                clearMeasurements();
            }
            setShown(firstYCursor, shown);
            setShown(secondYCursor, shown);
            setShown(firstXCursor, shown);
            setShown(secondXCursor, shown);
        });
    }

    @Override
    public void hideCursors() {
        setCrossCursors(false);
    }

    @Override
    public void setTraceCursor(boolean on) {
        traceCursor = on;
        showTraceCursor();
    }

    @Override
    public void setFftCursor(boolean on) {
        fftCursor = on;
        showTraceCursor();
    }

    /** The trace cursor shows while the trace or FFT cursor is on; its readout goes with it. */
    public void showTraceCursor() {
        runOnUi(() -> {
            boolean shown = traceCursor || fftCursor;
            // Checked before setShown, so the readout is cleared only on the change from shown to
            // hidden; turning off the trace cursor while the FFT cursor is on keeps the marker and
            // its text.
            if (!shown && xRangeMarker.getVisibility() == View.VISIBLE) {
                clearMeasurements();
            }
            setShown(xRangeMarker, shown);
        });
    }

    @Override
    public void setTraceCursorX(int x) {
        runOnUi(() -> xRangeMarker.setPosition(x));
    }

    @Override
    public void setChannelOffset(int index, float offset) {
        // index must be 0 or 1, because channelMarkers holds only the two channel markers.
        runOnUi(() -> channelMarkers.get(index).setPosition(offset));
    }

    @Override
    public void setChannelEnabled(boolean enabled, int index) {
        runOnUi(() -> setShown(channelMarkers.get(index), enabled));
    }

    @Override
    public void setChannelCoupling(int index, Coupling coupling) {
        runOnUi(() -> channelMarkers.get(index).setInputCoupling(coupling));
    }

    @Override
    public void setTriggerLevel(float value) {
        runOnUi(() -> dashedYMarker.setPosition(value));
    }

    @Override
    public void setTriggerSource(int channelIndex) {
        graphView.setTriggerSource(channelIndex);
    }

    @Override
    public void setTriggerChannel(int index) {
        // Both trigger source callbacks end in the scope view's setTriggerSource.
        setTriggerSource(index);
    }

    @Override
    public void showTriggerMarker() {
        runOnUi(() -> setShown(dashedYMarker, true));
    }

    @Override
    public void hideTriggerMarker() {
        runOnUi(() -> setShown(dashedYMarker, false));
    }

    @Override
    public void setHorizontalPos(float position) {
        runOnUi(() -> xPositionMarker.setPosition(position));
    }

    @Override
    public boolean isFrozen() {
        return frozen;
    }

    @Override
    public void setFrozen(boolean inverted) {
        frozen = inverted;
    }

    @Override
    public boolean isConnected() {
        return ScopeManager.connectionState == ConnectionState.Connected;
    }

    @Override
    public boolean isRunning() {
        return controller.isRunning();
    }

    @Override
    public void reload() {
        graphView.refreshView();
    }

    @Override
    public void redraw() {
        graphView.postInvalidate();
    }

    @Override
    public void syncView() {
        graphView.syncViewPort();
    }

    @Override
    public void clearScreen() {
        graphView.resetViewPort();
    }

    @Override
    public void clearGraph() {
        // clearGraph, resetDisplay and resetZoom all reset the viewport in the same way.
        clearScreen();
    }

    @Override
    public void resetDisplay() {
        clearScreen();
    }

    @Override
    public void resetZoom() {
        clearScreen();
    }

    @Override
    public void showCursors() {
        // showCursors and the start, pause, stop, update, data and grid callbacks below only post
        // a redraw of the scope view.
        redraw();
    }

    @Override
    public void startDisplay() {
        redraw();
    }

    @Override
    public void pauseDisplay() {
        redraw();
    }

    @Override
    public void stopDisplay() {
        redraw();
    }

    @Override
    public void updateView() {
        redraw();
    }

    @Override
    public void refreshData() {
        redraw();
    }

    @Override
    public void refreshGrid() {
        redraw();
    }

    @Override
    public void setGridVisible(boolean visible) {
        redraw();
    }

    @Override
    public void updateOffset() {
        ScopeManager.updateOffset();
    }

    @Override
    public void showStatus(String disable) {
        // Status, title, error, hint and warning texts all replace the middle readout part.
        showInfo(disable);
    }

    @Override
    public void showTitle(String load) {
        showInfo(load);
    }

    @Override
    public void showError(String deviceNotFound) {
        showInfo(deviceNotFound);
    }

    @Override
    public void showHint(String message) {
        showInfo(message);
    }

    @Override
    public void showWarning(String message) {
        showInfo(message);
    }

    @Override
    public String getStatus() {
        // Returns only the middle part, as last set by a log, show or status call.
        return infoText;
    }

    /**
     * The remaining MainView callbacks have no effect in this fragment.
     */
    @Override
    public void showHelp() {
    }

    @Override
    public void cancelAction() {
    }

    @Override
    public void toggleMode() {
    }

    @Override
    public void enableMarkers() {
    }

    @Override
    public void lockCursor() {
    }

    @Override
    public void fitScreen() {
    }

    @Override
    public void setChannelVolts(int channelIndex, float volts) {
    }

    @Override
    public void setSampleRate(float sampleRate) {
    }

    @Override
    public void setPlotData(Object data) {
    }
}
