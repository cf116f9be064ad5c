/*
 * Binds the main scope screen to the ChannelConfig model and the static ScopeManager. The
 * constructor registers deviceListener, for math and reference channel changes, and
 * settingsObserver with the model. modelListener is attached only when connectDevice creates a new
 * UsbScopeConnector. On a config change, refreshView pushes channel, trigger, reference, math,
 * cursor, measurement, scroll and frozen state to the view. connectDevice reopens the USB
 * interface and swaps a demo device for a real connector before marking the state Connected.
 * disconnectDevice releases and closes the same resources.
 */
package app.controller;

import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbInterface;
import android.util.Log;

import garnovo.scope.Channel;
import garnovo.scope.DemoGarnovoDevice;
import garnovo.scope.ListenerEntry;
import garnovo.scope.ScopeListener;
import garnovo.scope.ScopeManager;
import garnovo.scope.ScopeSettings;
import garnovo.scope.UsbScopeConnector;
import app.core.model.ConnectionState;
import app.core.model.Coupling;
import app.core.model.CursorMode;
import app.display.ValueFormat;
import app.store.ChannelConfig;
import app.store.UsbCallbacks;
import app.store.UsbConnection;

import com.garnovo.idso1080api.HtScopeView;

public class MainController {
    public final MainView view;
    public final UsbConnection usbState;
    public final UsbCallbacks device;
    /**
     * The constructor does not register this listener. connectDevice adds it to the listeners of a
     * newly created UsbScopeConnector.
     */
    public ScopeListener modelListener = new ScopeListener() {
        @Override
        public void onRefresh() {
            view.reload();
        }

        @Override
        public void onConfigChanged() {
            view.showCursors();
            // A reload happens only while the device is stopped. ScopeManager.device must be
            // non-null here, or reading running throws NullPointerException.
            if(!ScopeManager.device.running) {
                view.reload();
            }
            refreshView();
            // The pending update is applied after refreshView, so that refresh shows the config as
            // it was before the update.
            if(((ChannelConfig) device).isUpdatePending()) {
                ((ChannelConfig) device).applyPendingUpdate();
            }
        }

        @Override
        public void onStart() {
            view.startDisplay();
        }

        @Override
        public void onInitialized() {
            view.clearScreen();
            view.syncView();
        }

        @Override
        public void onBusy() {
            view.showHelp();
        }

        @Override
        public void onDisconnected() {
            view.pauseDisplay();
        }

        @Override
        public void onWifiConnected() {
            view.updateView();
        }

        @Override
        public void onDataRefresh() {
            view.refreshData();
        }

        @Override
        public void onLoadingSettings() {
            view.stopDisplay();
        }

        @Override
        public void onNoAnswer() {
            view.cancelAction();
        }

        @Override
        public void onWorkModeChanged(int workMode) {

        }

        @Override
        public void onAutoSetEnded() {

        }

        @Override
        public void onComplete() {

        }

        @Override
        public void onDmmReading(int dmmType, double value, int overflow) {

        }

        @Override
        public void onDdsSettings(short waveType, long frequency, short amplitude, short offset, short squareDuty, short rampDuty, short trapRiseDuty, short trapHighDuty, short trapFallDuty, short ddsSwitch, float[] arbData) {

        }
    };

    /**
     * Registered in the constructor directly on ChannelConfig.listeners, so these callbacks come
     * from the model rather than from ScopeManager.
     */
    public final UsbCallbacks.UsbStateListener deviceListener = new UsbCallbacks.UsbStateListener() {
        @Override
        public void onMathEnabledChanged(boolean enabled) {
            // The math channel's enabled flag is set before setMathChannel, so the view sees the new
            // flag.
            Channel channel = ((ChannelConfig) device).getMathChannel();
            channel.setEnabled(enabled);
            view.setMathChannel(channel);
            view.setMathVisible(enabled);
            // The math level is read from the model after the channel has been pushed.
            view.setMathLevel(((ChannelConfig) device).getMathLevel());
        }

        @Override
        public void onRefEnabledChanged(boolean enabled) {
            // The reference channel's flag is updated before setRefChannel, so the view receives the
            // new value.
            Channel channel = ((ChannelConfig) device).getRefChannel();

            channel.setEnabled(enabled);
            view.setRefChannel(channel);
            view.setRefVisible(enabled);
        }

        @Override
        public void onDataChanged(Channel channel) {
            // New reference data makes the trace visible whatever the channel's own enabled flag
            // says.
            view.setRefChannel(channel);
            view.setRefVisible(true);
            view.setRefLevel(((ChannelConfig) device).getRefLevel());
        }

        @Override
        public void onSettingsChanged(Channel channel) {
            view.setMathChannel(channel);
        }

        @Override
        public void onClosed() {

        }

        @Override
        public void onStatus(int statusCode) {
            // The status code is handed to the view unchanged, as a reference view-port position.
            view.setRefViewPortPos(statusCode);
        }

        @Override
        public void onChannelChanged(Channel channel) {
            view.setRefChannel(channel);
        }

    };

    /**
     * Has an empty body. Registering it through addListener adds no behaviour of its own here.
     */
    public ListenerEntry settingsObserver = new ListenerEntry() {

    };

    /**
     * Both registrations cast the model to ChannelConfig. deviceListener goes straight into the
     * public listeners list, and settingsObserver goes through addListener.
     */
    public MainController(MainView view, UsbConnection usbConnection, UsbCallbacks model) {
        this.view = view;
        this.usbState = usbConnection;
        this.device = model;
        ((ChannelConfig) this.device).listeners.add(deviceListener);
        ((ChannelConfig) this.device).addListener(settingsObserver);
    }

    public void applyOffset(float value) {
        boolean running = ScopeManager.device.running;
        if(!running) {
            float position = ScopeManager.getHorizontalPos();
            // A stored position of exactly 0 falls back to the given value. Any other position
            // wins over value, so position 35 with value 10 uses 35.
            float offset = position == 0 ? value : position;
            if(ScopeManager.device != null) {
                float gainOffset = ScopeManager.device.gain;
                if(gainOffset != 0) {
                    // Example: offset 40, gain 70 and time scale 50 give 40 + 20 = 60, and the
                    // position set below is 100 - 60 = 40. A gain of exactly 0 adds nothing.
                    offset += (gainOffset - ScopeManager.getTimeScale());
                }
            }
            view.setHorizontalPos(100f - offset);
        } else {
            // While running, the value goes to ScopeManager and the offset is recomputed, and the
            // view's horizontal position marker is left alone.
            ScopeManager.setHorizontalPos(value);
            ScopeManager.updateOffset();
        }
    }

    /**
     * The interface is released while the connection is still open, then the connection is closed.
     * usb.device is cleared too, so a later connectDevice finds no device and only runs its
     * cleanup steps.
     */
    public void disconnectDevice() {
        UsbConnection usb = usbState;
        if (usb.connection != null && usb.usbInterface != null) {
            usb.connection.releaseInterface(usb.usbInterface);
            usb.usbInterface = null;
        }
        if (usb.connection != null) {
            usb.connection.close();
            usb.device = null;
            usb.connection = null;
        }
        // The scope device is closed but stays assigned to ScopeManager.device, so connectDevice
        // reuses it instead of creating a new connector.
        if (ScopeManager.device != null) {
            ScopeManager.device.close();
        }
    }

    public final void refreshTimeScale() {
        // Example: a view-port position of 0.25 gives 100 - 25 = 75. Scale and time scale get the same value, and
        // only when the model is not stopped.
        float scaleValue = 100f - view.getViewPortPos() * 100f;
        if (!((ChannelConfig) device).isStopped()) {
            ScopeManager.setScale(scaleValue);
            ScopeManager.setTimeScale(scaleValue);
        }
    }

    public void refreshView() {
        // Exactly two channels, indices 0 and 1, are pushed, each with its offset, enabled flag
        // and coupling.
        for(int i=0; i<2; i++) {
            ((ChannelConfig) device).getChannelCount();
            view.setChannelOffset(i, ((ChannelConfig) device).getChannelOffset(i));
            view.setChannelEnabled(((ChannelConfig) device).isChannelEnabled(i), i);
            view.setChannelCoupling(i, ((ChannelConfig) device).getChannelCoupling(i));
        }
        view.setTriggerLevel(((ChannelConfig) device).getTriggerLevel());
        view.setGridVisible(true);
        // Reference and math channels are pushed only when enabled. Reference visibility is
        // reconciled further down, against the view's current flag.
        if(((ChannelConfig) device).isRefEnabled()) {
            view.setRefChannel(((ChannelConfig) device).getRefChannel());
        }
        if(((ChannelConfig) device).isMathEnabled()) {
            view.setMathChannel(((ChannelConfig) device).getMathChannel());
        } else {
            // In this branch isMathEnabled is false, so the math trace is hidden.
            view.setMathVisible(((ChannelConfig) device).isMathEnabled());
        }
        view.setTriggerSource(((ChannelConfig) device).getTriggerSource());

        boolean cursorEnabled = ((ChannelConfig) device).isCursorEnabled();
        boolean cursorLocked = ((ChannelConfig) device).isCursorLocked();
        // The cross cursors show only for enabled cursors in CROSS mode that are not on the FFT.
        boolean crossCursors = cursorEnabled && ((ChannelConfig) device).getCursorMode() == CursorMode.CROSS && !cursorLocked;
        view.setCrossCursors(crossCursors);
        // Trace and FFT cursors need both cursors enabled and the model running. Otherwise both
        // are turned off.
        if(((ChannelConfig) device).isCursorEnabled() && ((ChannelConfig) device).isRunning()) {

            // A locked cursor selects the FFT cursor. In each branch the other cursor is switched
            // off first, so the two are never both on between the calls.
            if(((ChannelConfig) device).isCursorLocked()) {
                view.setTraceCursor(false);
                view.setFftCursor(true);
            } else {
                view.setFftCursor(false);
                view.setTraceCursor(true);
            }
            // The trace cursor's x is passed to the view. For the -1000 case, an endX of 1023
            // rounds 511.5 up to 512. getPlotView must return an HtScopeView or the cast throws.
            int cursorX = ScopeManager.getTraceCursorX();
            // -1000 falls back to the middle of the plot
            int x = cursorX == -1000 ? Math.round(((HtScopeView) view.getPlotView()).getEndX() / 2f) : cursorX;
            view.setTraceCursorX(x);
        } else {
            view.setTraceCursor(false);
            view.setFftCursor(false);
        }
        // Runs before the frozen check below, whose showInfo call can replace the time text this
        // writes.
        refreshMeasurements();

        float viewPortPos = view.getViewPortPos();
        view.setScrollThumb(viewPortPos);
        int viewPortSize = view.getViewPortSize();
        view.setScrollOffset(viewPortSize);

        float timeScale = ScopeManager.getTimeScale();
        // Example: a left edge of 0.5 gives 50, and a right edge of 0.2 gives 20.
        float left = view.getViewPortLeft() * 100f;
        float right = view.getViewPortRight() * 100f;
        view.updateMeasurements(right, left, timeScale);
        // In roll mode the view is scrolled to the end after the measurements are updated, on
        // every refresh.
        boolean toEnd = view.isRollMode();
        if(toEnd) {
            view.scrollToEnd();
        }


        if(((ChannelConfig) device).isTriggerMarkerVisible()) {
            view.showTriggerMarker();
        } else {
            view.hideTriggerMarker();
        }

        // Visibility is re-sent only when the channel's enabled flag differs from what the view
        // shows, so repeated refreshes do not redo it.
        Channel channel = ((ChannelConfig) device).getRefChannel();
        if(channel != null) {
            if(channel.enabled != view.isRefVisible()) {
                view.setRefChannel(channel);
                view.setRefVisible(channel.enabled);
            }
        }

        // The frozen flag and status text are pushed only on a change. Status text therefore
        // appears once per freeze or unfreeze, not on every refresh.
        boolean frozen = ((ChannelConfig) device).isFrozen();
        if(frozen != view.isFrozen()) {
            view.setFrozen(frozen);
            view.showInfo(((ChannelConfig) device).getStatusText());
        }
    }

    /**
     * Does nothing while cursors are disabled. CROSS mode shows the voltage between the Y cursors,
     * the time between the X cursors, and its reciprocal as a frequency. TRACE mode shows a
     * channel label.
     */
    public void refreshMeasurements() {
        if (!((ChannelConfig) device).isCursorEnabled()) {
            return ;
        }

        CursorMode mode = ((ChannelConfig) device).getCursorMode();
        if(mode == CursorMode.CROSS) {
            String unit = ScopeManager.formatVoltage((double) Math.abs(view.getFirstYCursor() - view.getSecondYCursor()));
            view.showUnit(unit);
            float delta = view.getFirstXCursor() - view.getSecondXCursor();
            float absDelta = Math.abs(delta);
            // Example: X cursors at 30 and 80 give a delta of -50 and an absolute value of 50,
            // which passes. Cursors at 120 and 10 give 110 and throw IllegalArgumentException.
            if (absDelta > 100.0f) {
                throw new IllegalArgumentException("The absolute value of delta cannot be greater than 100");
            }
            String formattedTimePerDiv = ValueFormat.formatTime(ScopeManager.computeVoltageDelta(absDelta));
            view.showInfo(formattedTimePerDiv);
            float deltaForFrequency = Math.abs(delta);
            if (deltaForFrequency > 100.0f) {
                throw new IllegalArgumentException("The absolute value of delta cannot be greater than 100");
            }
            // frequency = 1 / delta time
            String formattedFrequency = ValueFormat.formatFrequency(1d / ScopeManager.computeVoltageDelta(deltaForFrequency));
            view.setFooter(formattedFrequency);
        } else if(mode == CursorMode.TRACE) {
            // A locked cursor is labelled F. Otherwise the zero-based cursor channel is shown
            // one-based, so channel 0 reads "1".
            String label = ((ChannelConfig) device).isCursorLocked() ? "F" : ((((ChannelConfig) device).getCursorChannel() + 1) + "");
            view.showLabel(label);
        }
    }

    /**
     * Tears down any previous connection, then opens and claims the single interface of
     * usbState.device. Only if the claim succeeds does it attach the scope device, mark the state
     * Connected and notify listeners. Every failure is logged and leaves the state unchanged.
     */
    public void connectDevice() {
        if(view.isConnected()) {
            view.clearMeasurements();
        }
        if (usbState.connection != null && usbState.usbInterface != null) {
            usbState.connection.releaseInterface(usbState.usbInterface);
            usbState.usbInterface = null;
        }
        // Unlike disconnectDevice, usbState.device is kept here, because it is the device reopened
        // below.
        if (usbState.connection != null) {
            usbState.connection.close();
            usbState.connection = null;
        }

        boolean isDeviceConnected = false;
        // The device must expose exactly one interface with exactly two endpoints. Any other
        // layout is logged and leaves isDeviceConnected false.
        if (usbState.device != null) {
            if (usbState.device.getInterfaceCount() != 1) {
                Log.e("HtUsbManager", "could not find interface");
            } else {
                UsbInterface selectedIntf = usbState.device.getInterface(0);
                if (selectedIntf.getEndpointCount() == 2) {
                    UsbDeviceConnection connection = usbState.usbManager.openDevice(usbState.device);
                    if (connection != null) {
                        Log.d("HtUsbManager", "open SUCCESS");
                        // If the claim fails, the connection just opened is closed so it is not
                        // left open, and usbState.connection stays null from the cleanup above.
                        if (connection.claimInterface(selectedIntf, false)) {
                            Log.d("HtUsbManager", "claim interface SUCCESS");
                            usbState.usbInterface = selectedIntf;
                            usbState.connection = connection;
                            isDeviceConnected = true;
                        } else {
                            Log.d("HtUsbManager", "claim interface FAIL");
                            connection.close();
                        }
                    } else {
                        Log.d("HtUsbManager", "open FAIL");
                        usbState.connection = null;
                    }
                } else {
                    Log.e("HtUsbManager", "could not find endpoint");
                }
            }
        }
        if(isDeviceConnected) {
            ((ChannelConfig) device).prepareConnection();

            UsbConnection usb = usbState;
            ScopeListener listener = this.modelListener;
            ScopeSettings settings = ((ChannelConfig) device).connectionSettings;
            UsbDeviceConnection deviceConnection = usb.connection;
            UsbInterface deviceInterface = usb.usbInterface;
            // a demo device is replaced by the real one, which takes over its listeners
            if (DemoGarnovoDevice.class.isInstance(ScopeManager.device)) {
                // Listeners gathered on the demo device move into the shared
                // ScopeManager.listeners before it is closed. addListeners below hands them to the
                // new connector.
                ScopeManager.listeners.addAll(ScopeManager.device.listeners);
                ScopeManager.device.close();
                ScopeManager.device = null;
            }
            // An existing non-demo device is reused as it is. It receives no new settings or
            // listeners and is only reopened on the new connection.
            if (ScopeManager.device == null) {
                ScopeManager.device = new UsbScopeConnector();
                // Saved connection settings, when present, are applied instead of a fresh
                // initialisation.
                if(settings == null) {
                    ScopeManager.device.initializeDevice();
                } else {
                    ScopeManager.device.applySettings(settings);
                }
                // The contains check keeps modelListener from being registered twice on the
                // device.
                if (!ScopeManager.device.listeners.contains(listener)) {
                    ScopeManager.device.listeners.add(listener);
                }
                ScopeManager.device.addListeners(ScopeManager.listeners);
            }

            ScopeManager.device.openDevice(deviceConnection, deviceInterface);
            // The state is set before the notification below, so ChannelController's config-change
            // handler sees Connected and enables its view.
            ScopeManager.connectionState = ConnectionState.Connected;
            // the screens hear of the connection, as after a Wi-Fi connect
            ScopeManager.device.notifyConfigChanged();
            view.syncView();
        }
    }

    public void selectChannel(int index) {
        ((ChannelConfig) device).selectChannel(index);
        ((ChannelConfig) device).applySelection();
        // The view's trigger channel follows the selection only while the model is not stopped.
        if(!((ChannelConfig) device).isStopped()) {
            view.setTriggerChannel(index);
        }
    }

    public void adjustChannelOffset(int index, float offset) {
        // The old offset has to be read before setChannelOffset overwrites it, or the difference
        // would always be 0.
        float prevOffset = ((ChannelConfig) device).getChannelOffset(index);
        float diff = offset - prevOffset;

        ((ChannelConfig) device).setChannelOffset(index, offset);
        // When the channel drives the trigger, the trigger level moves by the same amount and is
        // clamped to 0..255. Example: level 250 with an offset change from 100 to 120 gives 270,
        // which is stored as 255.
        if(index == ((ChannelConfig) device).getTriggerSource()) {
            float verticalOffset = ((ChannelConfig) device).getTriggerLevel() + diff;
            if(verticalOffset < 0) {
                verticalOffset = 0f;
            }
            if(verticalOffset > 255) {
                verticalOffset = 255f;
            }
            ((ChannelConfig) device).setTriggerLevel(verticalOffset);
        }
    }

    public boolean isRunning() {
        return ((ChannelConfig) device).isRunning();
    }

    public void setTraceCursorX(int x) {
        // refreshView later reads the stored x back for the view.
        ScopeManager.setTraceCursorX(x);
    }

    public interface MainView {

        void updateOffset();

        Object getPlotView();

        int getViewPortSize();

        boolean isRefVisible();

        void redraw();

        float getSecondYCursor();

        void showHelp();

        float getViewPortRight();

        float getSecondXCursor();

        float getFirstXCursor();

        void toggleMode();

        void hideTriggerMarker();

        void enableMarkers();

        void showTriggerMarker();

        boolean isRunning();

        void resetDisplay();

        void clearMeasurements();

        boolean isFrozen();

        void refreshGrid();

        void hideCursors();

        void showCursors();

        void lockCursor();

        void setTriggerLevel(float value);

        void updateMeasurements(float right, float left, float timeScale);

        void setChannelOffset(int index, float offset);

        void setChannelCoupling(int index, Coupling coupling);

        void clearScreen();

        void showStatus(String status);

        void reload();

        void setChannelEnabled(boolean enabled, int index);

        void setMathChannel(Channel channel);

        void setRefChannel(Channel channel);

        void setHorizontalPos(float position);

        void setTraceCursorX(int x);

        void setChannelVolts(int channelIndex, float volts);

        void stopDisplay();

        void showTitle(String title);

        void setRefVisible(boolean visible);

        void setRefLevel(float position);

        void pauseDisplay();

        void setFooter(String text);

        void setGridVisible(boolean visible);

        void setMathLevel(float brightness);

        void setRefViewPortPos(int measureIndex);

        void showLabel(String text);

        void setFrozen(boolean inverted);

        void setTriggerSource(int channelIndex);

        void startDisplay();

        void showUnit(String unit);

        void setScrollThumb(float value);

        void setTriggerChannel(int index);

        void clearGraph();

        void showInfo(String info);

        void setSampleRate(float sampleRate);

        void setScrollOffset(int index);

        void showError(String message);

        void setTraceCursor(boolean on);

        void showHint(String message);

        void showWarning(String message);

        void setPlotData(Object data);

        boolean isConnected();

        void setFftCursor(boolean on);

        void resetZoom();

        float getViewPortLeft();

        void setMathVisible(boolean visible);

        void fitScreen();

        void setCrossCursors(boolean shown);

        float getViewPortPos();

        void cancelAction();

        String getStatus();

        void scrollToEnd();

        void syncView();

        void refreshData();

        float getFirstYCursor();

        void updateView();

        boolean isRollMode();
    }
}
