/*
 * Runs the multimeter screen. Readings arrive through onSample, which stores the value and
 * overflow flag in fields and posts a message to messageHandler. The handler scales the reading
 * into a display unit and range-checks it. When it is in range, the reading is shown as LED text,
 * appended to the record list, fed to the range bar and, at most once per two seconds of elapsed
 * time, pushed into a 181-point scrolling chart. Message 2 marks a change of measuring type and
 * clears the records and chart first, because clearRecords resets the shared sampleCount,
 * pointsLeft and chartEntries that the handler uses for timing and chart filling. The bottom
 * buttons clear, export as CSV, open the type dialog or switch work mode, and the ScopeView
 * callbacks drive a progress dialog around connection loss and reconnection.
 */
package com.garnovo.idso1080.views;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.GestureDetector;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import app.controller.ScopeController;
import app.dds.dialog.DmmDialog;
import app.display.ChannelInfo;
import app.display.DmmDismissListener;
import app.display.DmmDoubleTapListener;
import app.display.DmmRefreshTask;
import app.display.DmmTouchListener;
import app.display.PermissionHelper;
import app.display.ValueFormat;
import app.store.ChannelConfig;
import app.ui.records.RecordAdapter;
import app.util.AppUtils;
import garnovo.scope.ScopeManager;

import com.github.mikephil.charting.charts.LineChart;
import com.garnovo.idso1080.R;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Multimeter page: shows each sample as LED value, range bar, record list and a 181-point chart,
 * and exports records to CSV. Samples come in through ScopeController.ScopeView.onSample.
 */
public class DmmActivity extends AppCompatActivity implements ScopeController.ScopeView, View.OnClickListener{


    /**
     * Template for the range label; %min and %max are replaced with the range ends plus their
     * unit, so type 1 shows [-10.0A~10.0A] because float values print with one decimal.
     */
    public String minMaxFormat="[%min~%max]";
    public ProgressDialog progressDialog;
    public FunctionFragment functionFragment;

    public RecyclerView recyclerView;
    public RecordAdapter recordAdapter;
    //UI
    public Button saveButton;
    public Button clearButton;
    public Button typeButton;
    public Button dsoButton;
    public Button ddsButton;
    public LedText valueText;
    public LedText negativeValueText;
    public TextView valueUnitText;
    public TextView rangeUnitText;
    public LinearLayout timeValueLayout;
    public RelativeLayout timeNumLayout;
    public LineChart chart;
    public RangeView rangeView;
    public TextView minMaxText,dmmTypeText;
    public PermissionHelper permissionHelper;
    //dmm变量
    public List<ChannelInfo> records;//列表数据
    /**
     * Set false in hideGrid when the connection drops and true again in showGrid after
     * reconnection.
     */
    public boolean isInitialized = true;
    /**
     * errorCount counts invalid or out-of-range samples in a row and is reset to 0 by each
     * in-range sample. dmmType 100 is a sentinel for no type received yet, which makes onSample
     * send message 1 instead of 2 for the first real type.
     */
    public int errorCount=0,dmmType=100;
    public Handler refreshHandler;
    public Runnable refreshTask;
    public ScopeController controller;
    public int chosenDmmType;
    /**
     * sampleCount equal to 4 marks that no in-range sample was shown since the last clear, so the
     * next message restarts startTime. pointsLeft counts down from 181 once per chart point, and
     * 181 minus it is the number of points pushed, which sets when the next point is due.
     */
    public int sampleCount=4,pointsLeft=181;
    public boolean isRunning = true;
    public long startTime;
    public boolean reconnected=false;
    public int lastDmmType=0;
    public List<Entry> chartEntries;
    public double dmmValue;
    /**
     * Overflow flag of the latest sample; 0 makes the handler show ERROR and use 0 as the value.
     */
    public int overFlow;
    public boolean isDestroyed = false;
    public DmmDialog typeDialog;

    @SuppressLint("HandlerLeak")
    public Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            //当前的量程改变的话
            if (message.what == 2) {
                clearRecords();
            }
            if (message.what == 1 || message.what == 2) {
                // scaled below for this message alone; the field keeps the reading as it came
                double dmmValue = DmmActivity.this.dmmValue;
                // sampleCount stays 4 until the first in-range sample after a clear, so elapsed
                // time is measured from the latest message before that sample; out-of-range
                // readings keep moving the start forward.
                if (sampleCount == 4) {
                    startTime = System.currentTimeMillis();
                }

                float dmmValuef=0f;
                float max = 0f,maxTrue=0f,min = 0f;
                long dmmValues=0;
                String valueUnitStr="";
                // US symbols keep a dot as decimal separator so Float.parseFloat can read the text
                // back; the pattern rounds to three decimals, e.g. 1.23456 becomes 1.235.
                DecimalFormat df = new DecimalFormat("#.000", DecimalFormatSymbols.getInstance(Locale.US));
                String minMaxUnit="",rangeUnit="",dmmTypeStr="";
                long currentTime = System.currentTimeMillis();
                long time = currentTime - startTime;


               // Sets the display units, the label range min and max, and maxTrue, the limit used
               // by the range check and the range bar. For capacitance and resistance max is in
               // the larger label unit while maxTrue is in the base unit: type 7 shows 100 μF but
               // checks against 100000, and type 8 shows 40 MΩ but checks against 40000000. Any
               // other type leaves units empty and all limits 0.
               switch (dmmType){
                    case 0:
                        valueUnitStr="A";
                        rangeUnit="A";
                        minMaxUnit="A";
                        maxTrue=10;
                        max=10;
                        min=0;
                        dmmTypeStr="AC";
                        break;
                    case 1:
                        valueUnitStr="A";
                        rangeUnit="A";
                        minMaxUnit="A";
                        maxTrue=10;
                        max=10;
                        min=-10;
                        dmmTypeStr="DC";
                        break;
                    case 2:
                        valueUnitStr="mA";
                        rangeUnit="mA";
                        minMaxUnit="mA";
                        maxTrue=200;
                        max=200;
                        min=0;
                        dmmTypeStr="AC";
                        break;
                    case 3:
                        valueUnitStr="mA";
                        rangeUnit="mA";
                        minMaxUnit="mA";
                        maxTrue=200;
                        max=200;
                        min=-200;
                        dmmTypeStr="DC";
                        break;
                    case 4:
                        valueUnitStr="mV";
                        rangeUnit="mV";
                        minMaxUnit="mV";
                        maxTrue=400;
                        max=400;
                        min=-400;
                        dmmTypeStr="DC";
                        break;
                    case 5:
                        valueUnitStr="V";
                        rangeUnit="V";
                        minMaxUnit="V";
                        maxTrue=600;
                        max=600;
                        min=-600;
                        dmmTypeStr="DC";
                        break;
                    case 6:
                        valueUnitStr="V";
                        rangeUnit="V";
                        minMaxUnit="V";
                        maxTrue=600;
                        max=600;
                        min=0;
                        dmmTypeStr="AC";
                        break;
                    case 7:
                        valueUnitStr="nF";
                        rangeUnit="nF";
                        minMaxUnit="\u03bcF";
                        maxTrue=100000;
                        max=100;
                        min=0;
                        dmmTypeStr=getResources().getString(R.string.dmm_c);
                        break;
                    case 8:
                        valueUnitStr="\u03a9";
                        rangeUnit="\u03a9";
                        minMaxUnit="M\u03a9";
                        maxTrue=40000000;
                        max=40;
                        min=0;
                        dmmTypeStr=getResources().getString(R.string.dmm_res);
                        break;
                    case 9:
                        valueUnitStr="\u03a9";
                        rangeUnit="\u03a9";
                        minMaxUnit="M\u03a9";
                        maxTrue=50000000;
                        max=50;
                        min=0;
                        dmmTypeStr=getResources().getString(R.string.dmm_count);
                        break;
                    case 10:
                        valueUnitStr="V";
                        rangeUnit="V";
                        minMaxUnit="V";
                        maxTrue=1.5f;
                        max=1.5f;
                        min=0;
                        dmmTypeStr=getResources().getString(R.string.dmm_diode);
                        break;


                }
               // An overflow flag of 0 replaces the reading with 0 and puts ERROR in the value
               // text instead of a number.
               if(overFlow==0){
                   dmmValue=0;
                   valueText.setText("ERROR");
                   negativeValueText.setVisibility(View.INVISIBLE);
                   dmmValuef=0;
               }else{
                   // Converts the raw reading into the shown unit. Types 2 to 4 scale by 1000, so
                   // 0.0125 becomes 12.5 mA or mV, and the local dmmValue is scaled too so the
                   // range bar and chart use the same unit.
                   switch (dmmType) {
                       case 2:
                       case 3:
                       case 4:
                           dmmValuef = Float.parseFloat(df.format(dmmValue * 1000));
                           dmmValue = dmmValue * 1000;
                           break;
                       case 7:
                           // Capacitance is turned into whole nanofarads by truncation. 2.2e-6
                           // gives 2200, which is at least 1000, so 2.2 is shown in μF while
                           // dmmValue keeps 2200; 4.7e-7 gives 470 and stays in nF.
                           dmmValues = (long) (dmmValue * 1000000000);
                           if (dmmValues >= 1000) {
                               dmmValuef = Float.parseFloat(df.format(dmmValues / 1000f));
                               dmmValue = dmmValue * 1000000000;
                               valueUnitStr="\u03bcF";
                           } else {
                               dmmValuef = dmmValues;
                               dmmValue = dmmValues;
                           }
                           break;
                       case 8:
                       // Resistance is shown in Ω, kΩ or MΩ by size: 4700 becomes 4.7 KΩ and
                       // 2200000 becomes 2.2 MΩ. The second test cannot fire after the first has
                       // divided, since the kΩ result is below 1000. dmmValue itself stays in ohms
                       // for the bar and chart.
                       case 9:
                           dmmValuef = Float.parseFloat(df.format(dmmValue));
                           if(dmmValuef>=1000f&&dmmValuef<1000000f){
                               dmmValuef = Float.parseFloat(df.format(dmmValuef / 1000f));
                               valueUnitStr="K\u03a9";
                           }
                           if(dmmValuef>=1000000f){
                               dmmValuef = Float.parseFloat(df.format(dmmValuef / 1000000f));
                               valueUnitStr="M\u03a9";
                           }
                           break;
                       default:
                           dmmValuef = Float.parseFloat(df.format(dmmValue));
                           break;
                   }


                   // The minus sign is a separate LED view and the value text later shows only the
                   // absolute value, so this view alone signals a negative reading.
                   if (dmmValuef < 0) {
                       negativeValueText.setVisibility(View.VISIBLE);
                   } else {
                       if (dmmValuef != 0) {
                           negativeValueText.setVisibility(View.INVISIBLE);
                       } else {
                           negativeValueText.setVisibility(View.INVISIBLE);
                           dmmValuef = 0;
                       }
                   }
               }

                Log.i("dmm测试","dmmValue:"+dmmValuef);
                Log.i("dmm测试","dmmValues:"+dmmValues);
                Log.i("dmm测试","maxTrue:"+maxTrue);
                Log.i("dmm测试","max:"+max);


                // The check uses the displayed value. When it is above maxTrue or below min,
                // nothing is shown or recorded and only errorCount grows.
                if (dmmValuef > maxTrue||dmmValuef<min) {
                    errorCount += 1;
                }else{

                    errorCount = 0;
                    valueText.setText("" + Math.abs(dmmValuef));
                    minMaxText.setText(minMaxFormat.replace("%min",min+minMaxUnit).replace("%max",max+minMaxUnit));
                    dmmTypeText.setText(dmmTypeStr);

                    // Each in-range sample becomes a record numbered from 1 in arrival order,
                    // holding the elapsed time and the value with its display unit.
                    String recordValue = dmmValuef + valueUnitStr;
                    String recordNo = String.valueOf(recordAdapter.records.size() + 1);
                    //经过时间格式化为 时:分:秒.毫秒
                    long hours = time / 3600000;
                    long minutes = (time - hours * 3600000) / 60000;
                    long seconds = (time - hours * 3600000 - minutes * 60000) / 1000;
                    long millis = time - hours * 3600000 - minutes * 60000 - seconds * 1000;
                    StringBuffer buffer = new StringBuffer();
                    buffer.append((hours >= 0 && hours < 10 ? "0" : "") + hours + ":");
                    buffer.append((minutes >= 0 && minutes < 10 ? "0" : "") + minutes + ":");
                    buffer.append((seconds >= 0 && seconds < 10 ? "0" : "") + seconds + ".");
                    // Milliseconds are padded to three digits: 0 to 9 get two zeros, 10 to 99 get
                    // one, and 100 or more none.
                    if (millis >= 0 && millis < 10) {
                        buffer.append("00" + millis);
                    } else if (millis < 10 || millis >= 100) {
                        buffer.append(millis);
                    } else {
                        buffer.append("0" + millis);
                    }
                    recordAdapter.records.add(new ChannelInfo(recordNo, buffer.toString(), recordValue));
                    recordAdapter.notifyItemInserted(recordAdapter.records.size() - 1);
                    valueUnitText.setText(valueUnitStr);
                    rangeUnitText.setText(rangeUnit);

                    // The range bar gets the scaled local value measured against maxTrue; the
                    // mapping to steps is done by computeSteps.
                    rangeView.setValue(controller.computeSteps((float) dmmValue, maxTrue));

                    sampleCount++;
                    // A point is due once elapsed time reaches two seconds per point already
                    // pushed. The first in-range sample always adds one because 181 minus 181 is
                    // 0; the next needs 2000 ms, the one after 4000 ms, and so on. Faster samples
                    // only update the text and records.
                    if (time >= (181 - pointsLeft) * 2000) {
                        pointsLeft--;
                        // xRange is the count of points still free, held at 0 once 181 or more
                        // points were pushed, and is handed to setChartData with the data.
                        int xRange=pointsLeft;
                        if(xRange<=0){
                            xRange=0;
                        }
                        //折线图数据左移一位，末尾追加当前值
                        float chartValue = Float.parseFloat(df.format(dmmValue));
                        // After each clear the window is filled once with 181 zero points. Then it
                        // is shifted: the oldest entry is dropped, the other 180 renumbered to x 0
                        // to 179, and the new value put at x 180, so the size stays 181.
                        if (chartEntries.size() == 0) {
                            for (int index = 0; index < 181; index++) {
                                chartEntries.add(new Entry(index, 0.0F));
                            }
                        }
                        chartEntries.remove(0);
                        for (int index = 0; index < 180; index++) {
                            chartEntries.get(index).setX(index);
                        }
                        chartEntries.add(new Entry(180.0F, chartValue));
                        //横轴时间标签，每点间隔2秒
                        String[] labels = new String[182];
                        long labelTime = System.currentTimeMillis();
                        for (int index = 181; index >= 0; index--) {
                            labels[index] = new SimpleDateFormat("HH:mm").format(new Date(labelTime));
                            labelTime -= 2000L;
                        }
                        AppUtils.setChartData(chart, chartEntries, labels, xRange);
                    }
                }


            }
        }

    };

    @Override
    public void onClick(View view) {
        int index=view.getId();
        switch (index){
            case R.id.button_clear:
                //清空数据
                clearRecords();
                break;
            case R.id.button_save: {
                //导出文件(Excel)
                //无存储权限时先申请
                if (!controller.view.isReady()) {
                    controller.view.reset();
                }
                List<ChannelInfo> list = recordAdapter.records;
                ChannelConfig repository = (ChannelConfig) controller.device;
                String saveDir = repository.getStorePath();
                String filePath;
                if (saveDir != null) {
                    // The path joins the store path, the prefix Dmm, the configured file name and
                    // .csv. saveDir is concatenated as is, so it has to end with a separator.
                    filePath = saveDir + "Dmm" + repository.getFileName() + ".csv";
                    if (list != null) {
                        try {
                            File file = new File(filePath);
                            // The old file is deleted first because the writer opens in append
                            // mode. If deletion fails, only a warning is logged and the new rows
                            // go after the old content.
                            if (file.exists() && !file.delete()) {
                                Log.w("MainRepository", "FAIL: delete file：" + filePath);
                            }
                            // try-with-resources closes the writer even when a write throws. The
                            // header line is followed by one line per record, built from its name,
                            // label and unit fields.
                            try (BufferedWriter writer = new BufferedWriter(new FileWriter(file, true))) {
                                writer.write("NO,Time,Value");
                                writer.newLine();
                                for (int row = 0; row < list.size(); row++) {
                                    writer.write(list.get(row).name + "," + list.get(row).label + ","
                                            + list.get(row).unit);
                                    writer.newLine();
                                }
                            }
                        } catch (IOException exception) {
                            exception.printStackTrace();
                            // Any I/O failure drops the path, so the result is reported as failure
                            // rather than success.
                            filePath = null;
                        }
                    } else {
                        filePath = null;
                    }
                } else {
                    filePath = null;
                }
                // A null path reports through updateTrace, whether it comes from a missing store
                // path, a null list or an I/O error. A written path goes to showMessage. In this
                // class these show a failure toast and a success dialog.
                ScopeController.ScopeView callback = controller.view;
                if (filePath == null) {
                    callback.updateTrace();
                } else {
                    callback.showMessage(filePath);
                }
                break;
            }
            case R.id.button_type: {
                FragmentManager manager = getSupportFragmentManager();
                // Pending transactions are run first so isAdded reflects the latest state. A
                // dialog that is still added is removed before show is called again with its class
                // name as tag.
                manager.executePendingTransactions();
                //已添加过的对话框先移除再显示
                Fragment fragment = typeDialog;
                if (fragment.isAdded()) {
                    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                    transaction.remove(typeDialog);
                    transaction.commit();
                }
                typeDialog.show(getSupportFragmentManager(), typeDialog.getClass().getName());
                break;
            }
            case R.id.button_dso:
                //切换到波形页面
                controller.setReportedWorkType((short) 0);
                controller.setWorkMode(0);
                finish();
                break;
            case R.id.button_dds:
                //切换到波形发生器页面
                controller.setReportedWorkType((short) 2);
                controller.setWorkMode(2);
                startActivity(new Intent(this, DdsActivity.class));
                finish();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dmm);
        //底部栏
        functionFragment = (FunctionFragment) getSupportFragmentManager().
                findFragmentById(R.id.functionFragment);
        // Built before the views are looked up; the connect call below and the save button use its
        // view, device and listener.
        controller = new ScopeController(ChannelConfig.instance, this);
        //调用存储权限
        permissionHelper = ValueFormat.getPermissions();

        saveButton = (Button) findViewById(R.id.button_save);//导出文件(Excel)
        saveButton.setOnClickListener(this);
        clearButton = (Button) findViewById(R.id.button_clear);//清空数据
        clearButton.setOnClickListener(this);
        typeButton = (Button) findViewById(R.id.button_type);//选择类型
        typeButton.setOnClickListener(this);
        dsoButton = (Button) findViewById(R.id.button_dso);//跳转到波形
        dsoButton.setOnClickListener(this);
        ddsButton = (Button) findViewById(R.id.button_dds);//波形发生器
        ddsButton.setOnClickListener(this);
        recyclerView = (RecyclerView) findViewById(R.id.rc_dmm);
        valueText = (LedText) findViewById(R.id.ledtext_value);//value值
        negativeValueText = (LedText) findViewById(R.id.ledtext_negative);//负号
        valueUnitText = (TextView) findViewById(R.id.textview_value_unit);//value单位
        rangeUnitText = (TextView) findViewById(R.id.textview_range_unit);//量程单位
        timeValueLayout = (LinearLayout) findViewById(R.id.ll_time_value);//波形图和右列表布局
        timeNumLayout = (RelativeLayout) findViewById(R.id.ll_time_mum);//time和num隐藏布局
        chart = (LineChart) findViewById(R.id.chart);//折线图
        rangeView = (RangeView) findViewById(R.id.rangeview_rang);//矩形进度条
        minMaxText = (TextView) findViewById(R.id.textview_minMax);//量程范围
        dmmTypeText = (TextView) findViewById(R.id.textview_dMMType);//类型

        // Both lists start empty. records is the same list object handed to the adapter, whose
        // records field the handler and the save button use.
        chartEntries = new ArrayList<>();//折线图数据
        records = new ArrayList<>();//RecyclerView 数据
        //（初始化折线图）
        chart.getDescription().setEnabled(false);
        chart.setNoDataText("暂无数据");
        chart.setDrawGridBackground(false);
        chart.setScaleEnabled(false);
        chart.getAxisRight().setEnabled(false);
        chart.getLegend().setEnabled(false);
        chart.setExtraLeftOffset(-15.0F);
        XAxis xAxis = chart.getXAxis();
        xAxis.setDrawGridLines(false);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setTextColor(-1);
        xAxis.setTextSize(12.0F);
        xAxis.setAxisLineColor(Color.parseColor("#30FFFFFF"));
        xAxis.setAxisLineWidth(1.0F);
        YAxis axisLeft = chart.getAxisLeft();
        axisLeft.setDrawGridLines(false);
        axisLeft.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);
        axisLeft.setDrawLabels(true);
        axisLeft.setAxisLineColor(Color.parseColor("#30FFFFFF"));
        axisLeft.setTextColor(-1);
        axisLeft.setTextSize(12.0F);
        axisLeft.setXOffset(15.0F);
        axisLeft.setAxisLineWidth(0.0F);
        chart.invalidate();

        recyclerView = (RecyclerView) findViewById(R.id.rc_dmm);
        LinearLayoutManager layout = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layout);//设置布局

        //初始化 adapter
        recordAdapter = new RecordAdapter(records);
        recyclerView.setAdapter(recordAdapter);//为 RecyclerView 设置 adapter

        //选择量程类型控件
        typeDialog = new DmmDialog();
        typeDialog.dismissListener = new DmmDismissListener(this);
        progressDialog = new ProgressDialog(this);
        if(getSupportActionBar()!=null){
            this.getSupportActionBar().hide();
        }
        //WiFi 已开启时连接设备
        if (controller.view.isEnabled()) {
            String label = controller.view.getLabel();
            ScopeManager.connect(controller.listener, ((ChannelConfig) controller.device).connectionSettings, label, 1);
        }
        //定时任务
        refreshHandler = new Handler();
        refreshTask = new DmmRefreshTask(this);
        // The refresh task is posted once here; any repetition is left to DmmRefreshTask, and
        // onDestroy and onSample remove it through refreshHandler.
        refreshHandler.post(refreshTask);


        GestureDetector detector = new GestureDetector(this, new DmmDoubleTapListener(this));
        // Chart touches go through a listener that also receives the gesture detector, and the
        // detector hands double taps to DmmDoubleTapListener.
        chart.setOnTouchListener(new DmmTouchListener(this, detector));
    }

    /**
     * Empties the records and chart window and restores sampleCount to 4 and pointsLeft to 181.
     * The next in-range sample then restarts elapsed time, and the chart fills again from zeros.
     * Called on a type change, by the clear button and after reconnection.
     */
    public final void clearRecords() {
        recordAdapter.records.clear();
        recordAdapter.notifyDataSetChanged();
        chartEntries.clear();
        sampleCount = 4;
        pointsLeft = 181;
    }

    @Override
    public void onSample(int dmmType, double dmmValue, int overFlow, boolean dataTrue) {
        this.dmmValue=dmmValue;
        this.overFlow=overFlow;
        Log.i("dmm测试","dmmType:"+dmmType+" dmmValue"+dmmValue+" overFlows："+overFlow+" isDatatrue:"+dataTrue);
        if (isDestroyed) {
            if(refreshHandler!=null){
                refreshHandler.removeCallbacksAndMessages(null);
            }
            if(messageHandler!=null){
                messageHandler.removeCallbacksAndMessages(null);
            }
            return;
        }
        if (dataTrue) {
            if (this.dmmType != dmmType) {
                int lastType = this.dmmType;
                this.dmmType = dmmType;
                messageHandler.sendEmptyMessage(lastType == 100 ? 1 : 2);
            } else {
                messageHandler.sendEmptyMessage(1);
            }
        } else {
            errorCount += 1;
        }
    }

    @Override
    public void clearTrace() {

    }

    @Override
    public void startCapture() {
        // The dialog is touched only on the UI thread. It is shown only while this class is the top
        // activity and the activity is not finishing.
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (progressDialog==null) {
                    return;
                }
                if(AppUtils.getTopActivityName(DmmActivity.this).equals("com.garnovo.idso1080.views.DmmActivity")) {
                    if(!isFinishing()) {
                        progressDialog.setMessage(getString(R.string.loading_data_waiting));
                        progressDialog.setCancelable(false);
                        progressDialog.show();
                    }
                }
            }
        });
    }

    @Override
    public void stopCapture() {
        // Same checks as startCapture, but with the waiting-for-connection text. show is skipped
        // when the dialog is already up, so a visible loading dialog just changes its text.
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (progressDialog==null) {
                    return;
                }
                Log.i("wifiConnect","DmmActivity2:"+AppUtils.getTopActivityName(DmmActivity.this));
                if(AppUtils.getTopActivityName(DmmActivity.this).equals("com.garnovo.idso1080.views.DmmActivity")) {
                    if(!isFinishing()) {
                        progressDialog.setMessage(getString(R.string.wait_device_connection));
                        progressDialog.setCancelable(false);
                        if (!progressDialog.isShowing()) {
                            progressDialog.show();
                        }
                    }
                }
            }
        });
    }

    @Override
    public void refreshScreen() {

    }

    @Override
    public void hideGrid() {
        // Does nothing unless this activity is on top.
        String activityname = AppUtils.getTopActivityName(DmmActivity.this);
        Log.i("wifiConnect","DmmActivity:"+activityname);
        if(!activityname.equals("com.garnovo.idso1080.views.DmmActivity")){
            return;
        }else {
            // Keeps the type in use at disconnect in lastDmmType.
            isInitialized = false;
            lastDmmType = dmmType;
        }

    }

    @Override
    public void showGrid() {
        // The dialog is dismissed once on the calling thread and again on the UI thread, which
        // catches a dialog still showing when the runnable runs. Records are cleared and the flags
        // set only when this screen is on top.
        if(progressDialog!=null&&progressDialog.isShowing()){
            progressDialog.dismiss();
        }
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(AppUtils.getTopActivityName(DmmActivity.this).equals("com.garnovo.idso1080.views.DmmActivity")){
                    if(progressDialog!=null&&progressDialog.isShowing()){
                        progressDialog.dismiss();
                    }
                    clearRecords();
                    isInitialized = true;
                    reconnected=true;
                }
            }
        });
    }

    @Override
    public void updateTrace() {
        Toast.makeText(this, R.string.save_data_fail, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void reset() {
        // Requests external storage write permission with request code 0x64.
        permissionHelper.requestPermissions(this, new String[] {
                Manifest.permission.WRITE_EXTERNAL_STORAGE
        }, 0x64);
    }

    @Override
    public boolean isReady() {

        return permissionHelper.hasPermission(DmmActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @Override
    public String getLabel() {
        WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        int ipAddress = wifiInfo.getIpAddress();
        return String.format("%d.%d.%d.%d",ipAddress & 0xff,(ipAddress >> 8) & 0xff,(ipAddress >> 16) & 0xff,(ipAddress >> 24) & 0xff);
    }

    @Override
    public boolean isEnabled() {
        WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        int wifiState = wifiManager.getWifiState();
        // Enabling counts as on, so a connection is tried while WiFi is still starting.
        if (wifiState == WifiManager.WIFI_STATE_ENABLED || wifiState == WifiManager.WIFI_STATE_ENABLING) {
            return true;

        }
        return false;
    }

    @Override
    public void showMessage(String fileName) {
        // The message joins a fixed success line, the localized success text and the saved path.
        // The OK button has no listener and only closes the dialog.
        String text = "文件保存成功\n"+getString(R.string.save_data_ok)+fileName;
        AlertDialog.Builder normalDialog = new AlertDialog.Builder(this);
        normalDialog.setMessage(text).setPositiveButton(R.string.alert_dialog_ok, null);
        normalDialog.show();
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // The flag stops onSample from posting after destruction. Removing all callbacks and
        // messages keeps queued refreshes and samples from touching the views, and the progress
        // dialog is dismissed so it does not outlive the window.
        isDestroyed=true;
        if(refreshHandler!=null){
            refreshHandler.removeCallbacksAndMessages(null);
        }
        if(messageHandler!=null){
            messageHandler.removeCallbacksAndMessages(null);
        }
        if(progressDialog!=null){
            progressDialog.dismiss();
        }
    }
    @Override
    public void onStart() {
        super.onStart();
        // Marks tab 1 in the bottom bar each time the screen starts.
        functionFragment.updateTabColors(1);
    }
}
