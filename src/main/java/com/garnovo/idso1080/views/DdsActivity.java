/*
 * Shows a signal-generator screen: it reads the device's DDS settings through a WaveController,
 * draws the wave and lists its type, frequency and amplitude. drawWave stores each reading in
 * fields, then posts message 1 (success) or 2 (failure) to uiHandler, which updates the views. The
 * first successful reading starts a loop that asks the device for settings every 1100 ms while the
 * shared polling flag is true. The flag is cleared by resume() and by opening the settings dialog,
 * and set again by save() and by later readings. The other device callbacks show or dismiss one
 * shared ProgressDialog.
 */
package com.garnovo.idso1080.views;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import app.controller.WaveController;
import app.display.DdsDismissListener;
import app.display.DdsEditListener;
import app.display.DialogDismissListener;
import app.display.LineGraphicListener;
import app.dds.dialog.DdsDialogFragment;
import app.store.ChannelConfig;
import app.util.AppUtils;
import com.garnovo.idso1080.R;
import garnovo.scope.ScopeManager;

import java.util.ArrayList;

/**
 * Acts as the WaveController's callback target and as the click handler for its own buttons.
 */
public class DdsActivity extends AppCompatActivity
        implements WaveController.WaveCallback, View.OnClickListener {

    public WaveController controller;

    public Button settingsButton;
    public DdsDialogFragment settingsDialog;
    public Button dsoButton;
    public Button dmmButton;
    public TextView waveTypeText;
    public TextView frequencyText;
    public TextView amplitudeText;
    public LineGraphicView graphicView;
    public Button anywaveEditButton;

    /**
     * Last good reading, copied in by drawWave and read by uiHandler when it redraws; a failed
     * reading leaves these as they were.
     */
    public String frequency;
    public double amplitude;
    public String waveType;
    public LineGraphicView.DrawMode drawMode;
    public ArrayList<Double> xValues;
    public ArrayList<Double> yValues;
    public int outputState;
    public int waveTypeIndex;
    /**
     * Floor of 4: drawWave copies waveTypeIndex here only when it is 4 or more, so a smaller reading
     * keeps the last accepted value.
     */
    public int arbWaveType = 4;
    public float frequencyValue;
    public int frequencyUnit;
    public double yOffset;
    public float squareDuty, riseDuty, highDuty, fallDuty, rampDuty;
    public float[] arbData;
    public ProgressDialog progressDialog;

    /**
     * Polling loop state; polling gates the device read but not the rescheduling, so the loop
     * keeps ticking while paused.
     */
    public android.os.Handler pollHandler;
    public Runnable pollTask;
    public boolean polling = true;
    /**
     * True until the first successful reading, which starts the poll loop once.
     */
    public boolean firstLoad = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dds);
        //顶部横条
        StatusBarFragment statusBarFragment = (StatusBarFragment)
                getSupportFragmentManager().findFragmentById(R.id.topStatusBarFragment);
        // The controller is created before the views are looked up; device callbacks that arrive
        // before setup ends would see null views.
        controller = new WaveController(ChannelConfig.instance, this, this);
        settingsButton = (Button) findViewById(R.id.button_settings);
        settingsButton.setOnClickListener(this);
        dsoButton = (Button) findViewById(R.id.button_dso);
        dsoButton.setOnClickListener(this);
        dmmButton = (Button) findViewById(R.id.button_dmm);
        dmmButton.setOnClickListener(this);
        waveTypeText = (TextView) findViewById(R.id.textview_dds_type);
        frequencyText = (TextView) findViewById(R.id.textview_frequency);
        amplitudeText = (TextView) findViewById(R.id.textview_v);
        anywaveEditButton = (Button) findViewById(R.id.button_anywave_edit);
        anywaveEditButton.setOnClickListener(this);
        graphicView = (LineGraphicView) findViewById(R.id.linegraphicview);
        // One dialog fragment is reused for every press of the settings button.
        settingsDialog = new DdsDialogFragment();

        progressDialog = new ProgressDialog(this);
        settingsDialog.onDismissListener = new DdsDismissListener(this);
        graphicView.setActionUpListener(new LineGraphicListener(this));

        //首次连接设备时，显示等待加载提示窗口
        showReadingDialog();

        //执行连接，轮询设备数据
        if (controller.view.isReady()) {
            String label = controller.view.getLabel();
            // A connection is attempted only when Wi-Fi is on or turning on; the controller
            // refresh still runs either way.
            ScopeManager.connect(controller.scopeListener, ((ChannelConfig) controller.device).connectionSettings, label, 2);
        }
        controller.refresh();
    }

    @Override
    public void onStart(){
        super.onStart();
        //功能条显示DDS选中状态
        FunctionFragment functionFragment = (FunctionFragment)
                getSupportFragmentManager().findFragmentById(R.id.functionFragment);
        // Mode 2 makes the function bar highlight the DDS tab.
        functionFragment.updateTabColors(2);
    }

    @Override
    public void onDestroy() {
        // Clearing both handlers stops the poll task, which reposts itself on uiHandler, from
        // running after the activity is gone.
        super.onDestroy();
        if (uiHandler != null) {
            uiHandler.removeCallbacksAndMessages(null);
        }
        if (pollHandler != null) {
            pollHandler.removeCallbacks(pollTask);
            pollHandler.removeCallbacksAndMessages(null);
        }
        if (progressDialog != null) {
            // Dismissing stops the dialog window from outliving the activity; setting the field to
            // null makes the later device callbacks return early.
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * 新建ProgressDialog时显示等待提示。在读取到数据后，drawWave()消除等待提示对话框。
     */
    public final void showReadingDialog(){
        // Null only after onDestroy, so nothing is shown on a destroyed activity.
        if (progressDialog == null){
            return;
        }
        //在加载等待对话框时，不可取消加载
        progressDialog.setMessage(getString(R.string.dds_loading));
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    @Override
    public void drawWave(String frequency, double amplitude, LineGraphicView.DrawMode drawMode,
                         ArrayList<Double> xValues, ArrayList<Double> yValues, String waveType,
                         int waveTypeIndex, float frequencyValue, int frequencyUnit, double yOffset,
                         float squareDuty, float riseDuty, float highDuty, float fallDuty, float rampDuty,
                         int outputState, float[] arbData, boolean result) {
        // On success, every field is replaced before message 1 is posted, so the handler draws one
        // consistent reading. Either way the waiting dialog is dismissed.
        if (result) {
            this.frequency = frequency;
            this.amplitude = amplitude;
            this.drawMode = drawMode;
            this.xValues = xValues;
            this.yValues = yValues;
            this.waveType = waveType;
            this.outputState = outputState;
            this.waveTypeIndex = waveTypeIndex;
            // Index 4 or more is kept in arbWaveType, so it still holds the last such index after
            // a lower index is read.
            if (waveTypeIndex>=4) {
                this.arbWaveType = waveTypeIndex;
            }
            this.frequencyValue = frequencyValue;
            this.frequencyUnit = frequencyUnit;
            this.yOffset = yOffset;
            this.squareDuty = squareDuty;
            this.riseDuty = riseDuty;
            this.highDuty = highDuty;
            this.fallDuty = fallDuty;
            this.rampDuty = rampDuty;
            this.arbData = arbData;
            //此时消除等待对话框提示
            if (progressDialog != null && progressDialog.isShowing()){
                progressDialog.dismiss();
            }
            uiHandler.sendEmptyMessage(1);
        } else {
            if (progressDialog != null && progressDialog.isShowing()){
                progressDialog.dismiss();
            }
            // Failure leaves the stored reading untouched and only shows a toast, through message
            // 2.
            uiHandler.sendEmptyMessage(2);
        }
    }

    @Override
    public void setArbData(ArrayList<Double> xValues, float[] arbData) {
        // Replaces the stored values and points and redraws at once, without going through
        // uiHandler.
        this.yValues = xValues;
        this.arbData = arbData;
        graphicView.setData(yValues, this.xValues, drawMode, waveType);
    }

    @Override
    public boolean isReady() {
        WifiManager wifiManager = (WifiManager) this.getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE);
        // ENABLING counts as ready, so a connection can start while Wi-Fi is still coming up.
        int wifiState = wifiManager.getWifiState();
        //是加入其他wifi的状态
        return (wifiState == WifiManager.WIFI_STATE_ENABLED || wifiState == WifiManager.WIFI_STATE_ENABLING);
    }

    @Override
    public void start() {
        // Like the other device callbacks, this acts only when the top activity is this class's
        // name and the activity is not finishing. That way a dialog is never shown or dismissed
        // for a screen that is no longer current.
        if (AppUtils.getTopActivityName(this).equals("com.garnovo.idso1080.views.DdsActivity")) {
            if (isFinishing()) {
                return;
            }
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    }

    @Override
    public void pause() {
        // Posted to the UI thread, so the dialog is only touched there; the top-activity check
        // then runs when the Runnable runs.
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (AppUtils.getTopActivityName(DdsActivity.this).equals("com.garnovo.idso1080.views.DdsActivity")) {
                    if (isFinishing()) {
                        return;
                    }
                    if (progressDialog == null)  return;
                    progressDialog.dismiss();
                }
            }
        });
    }


    @Override
    public void stop() {
        // Shows the loading-data message, reusing the existing dialog and showing it only if
        // hidden, so repeated calls don't stack windows.
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (progressDialog == null)  return;
                //注意线程的并发问题。当前时间已经不显示DDSActivity，不会弹出progressDialog
                if (AppUtils.getTopActivityName(DdsActivity.this).equals("com.garnovo.idso1080.views.DdsActivity")) {
                    if (isFinishing()) {
                        return;
                    }
                    progressDialog.setMessage(getString(R.string.loading_data_waiting));
                    progressDialog.setCancelable(false);
                    if (!progressDialog.isShowing()) {
                        progressDialog.show();
                    }
                }
            }
        });
    }

    /**
     * Created as a field, so it is tied to the looper of the thread that builds the activity;
     * drawWave can post to it and views change only in handleMessage.
     */
    @SuppressLint("HandlerLeak")
    public Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    // Setting points come from the fields the latest drawWave stored.
                    graphicView.setData(yValues, xValues, drawMode, waveType);
                    waveTypeText.setText(waveType);
                    frequencyText.setText(getResources().getString(R.string.dds_frequency_text)
                            .replace("%s", frequency));
                    // The display shows twice the stored amplitude; for example, 1.5 is shown as
                    // "3.0" through string concatenation.
                    amplitudeText.setText(getResources().getString(R.string.dds_amplitude_text)
                            .replace("%s", amplitude * 2 + ""));
                    // The edit button appears only for the four waveform names "Arb1" to "Arb4";
                    // any other name hides it.
                    if (waveType.equals("Arb1") || waveType.equals("Arb2") || waveType.equals("Arb3") || waveType.equals("Arb4")) {
                        anywaveEditButton.setVisibility(View.VISIBLE);
                    } else {
                        anywaveEditButton.setVisibility(View.GONE);
                    }
                    if (firstLoad) {
                        firstLoad = false;
                        startPolling();
                    } else {
                        polling = true;
                    }
                    break;
                case 2:
                    // The toast shows only while this screen is on top and not finishing.
                    if (AppUtils.getTopActivityName(DdsActivity.this).equals("com.garnovo.idso1080.views.DdsActivity")) {
                        if (isFinishing()) {
                            return;
                        }
                        Toast.makeText(DdsActivity.this, DdsActivity.this.getResources().getString(R.string.read_dds_failed), Toast.LENGTH_LONG).show();
                    }
                    break;
            }
        }
    };

    @Override
    public void clear() {
        // Unlike stop(), this shows the wait-for-connection message; both use the same dialog and
        // show it only if hidden.
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (progressDialog == null)  return;
                Log.i("wifiConnect", "DdsActivity2:" + AppUtils.getTopActivityName(DdsActivity.this));
                //可能在clear之前跳转了activity
                if (AppUtils.getTopActivityName(DdsActivity.this).equals("com.garnovo.idso1080.views.DdsActivity")) {
                    if (isFinishing()) {
                        return;
                    }
                    progressDialog.setMessage(getString(R.string.wait_device_connection));
                    progressDialog.setCancelable(false);
                    if (!progressDialog.isShowing()) {
                        progressDialog.show();
                    }
                }
            }
        });
    }

    @Override
    public void resume() {
        Log.i("wifiConnect", "DdsActivity:" + AppUtils.getTopActivityName(this));
        //停止自动轮询数据
        if (AppUtils.getTopActivityName(this).equals("com.garnovo.idso1080.views.DdsActivity")) {
            polling = false;
        }
    }

    @Override
    public void save() {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (AppUtils.getTopActivityName(DdsActivity.this).equals("com.garnovo.idso1080.views.DdsActivity")) {
                    polling = true;
                }
            }
        });
    }

    @Override
    public String getLabel() {
        WifiManager wifiManager = (WifiManager) this.getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiinfo = wifiManager.getConnectionInfo();
        // The int holds its first dotted part in the low byte, so the shifts print byte 0 first
        // and byte 3 last; an int whose low byte is 1 and high byte is 4 gives a string starting
        // "1." and ending ".4".
        int ipAddress = wifiinfo.getIpAddress();
        String ip = String.format("%d.%d.%d.%d",
                (ipAddress & 0xff),
                (ipAddress >> 8 & 0xff),
                (ipAddress >> 16 & 0xff),
                (ipAddress >> 24 & 0xff));
        return ip;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.button_settings:
                // Polling pauses while the settings dialog is open, so reads don't arrive during
                // editing.
                polling = false;
                FragmentManager manager = getSupportFragmentManager();
                // Pending transactions are run first so isAdded is current. An added fragment is
                // then removed, because showing a DialogFragment that is already added throws.
                manager.executePendingTransactions();
                if (settingsDialog.isAdded()) {
                    FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                    ft.remove(settingsDialog);
                    ft.commit();
                }
                settingsDialog.show(getSupportFragmentManager(), settingsDialog.getClass().getName());
                break;
            case R.id.button_dso:
                ((ChannelConfig) controller.device).setWorkMode((short) 0);
                controller.setReportedWorkType((short) 0);
                finish();
                break;
            case R.id.button_dmm:
                controller.setReportedWorkType((short) 1);
                ((ChannelConfig) controller.device).setWorkMode((short) 1);
                Intent intent = new Intent(DdsActivity.this, DmmActivity.class);
                startActivity(intent);
                finish();
                break;
            case R.id.button_anywave_edit:
                final AlertDialog dialog = new AlertDialog.Builder(this).create();
                dialog.setCanceledOnTouchOutside(false);
                // The dialog is shown before its window is changed; the flags are then cleared so
                // its EditTexts can take focus and open the soft keyboard.
                dialog.show();
                Window window = dialog.getWindow();
                window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
                window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
                window.setContentView(R.layout.arb_wave_edit_dialog);
                EditText indexText = (EditText) window.findViewById(R.id.edit_index);
                EditText voltageText = (EditText) window.findViewById(R.id.edit_voltage);
                TextView cancel = (TextView) window.findViewById(R.id.textview_cancel);
                TextView apply = (TextView) window.findViewById(R.id.textview_apply);
                cancel.setOnClickListener(new DialogDismissListener(this, dialog));
                // Apply passes the voltage and index fields to DdsEditListener, and cancel closes
                // the dialog through DialogDismissListener.
                apply.setOnClickListener(new DdsEditListener(this, voltageText, indexText));
                break;
        }
    }

    public final void startPolling() {
        // Calling this again would make a second handler and task, so it is called only from the
        // firstLoad branch.
        pollHandler = new android.os.Handler();
        pollTask = new Runnable() {
            @Override
            public void run() {
                if (polling) {
                    ((ChannelConfig) controller.device).readDdsSettings();
                }
                // Reposted on uiHandler rather than pollHandler, so it keeps running every 1100 ms
                // until onDestroy clears uiHandler's callbacks.
                uiHandler.postDelayed(this, 1100);
            }
        };
        pollHandler.post(pollTask);
    }

}
