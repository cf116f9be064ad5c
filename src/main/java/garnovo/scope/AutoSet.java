/*
 * Runs an oscilloscope auto-setup as a state machine, and each step() call advances it by at most
 * one phase. startAutoSet clears the per-channel flag arrays, forces Normal capture, queues the
 * auto-set command and arms an 11-second timer task. Repeated step() calls then work through three
 * phases. FindSignal steps each channel's range down until a signal shows or the range bottoms
 * out. FindVolts narrows each signal channel's range until its peak-to-peak falls in a window.
 * FindTimebase picks the time base, trigger, channel offsets and restored measurements. The
 * boolean arrays, voltsOffset and signalChannelCount carry results from one phase to the next.
 */
package garnovo.scope;

import android.util.Log;

import scope.format.ScaleMath;
import app.core.model.DisplayMode;
import app.core.model.Measurement;
import app.core.model.TimeBase;
import app.core.model.VoltageScale;

import java.util.Timer;
import java.util.TimerTask;

public class AutoSet {
    public GarnovoDevice scope;
    /**
     * Stays null when the constructor returns early; otherwise starts at Ended until startAutoSet
     * moves it to FindSignal.
     */
    public AutoSetState state;

    /** 通道有无信号 */
    public boolean[] hasSignal;

    /** 每个通道的电压档位是否找到 */
    public boolean[] voltsFound;

    /** 通道的电压档位查找是否完毕 */
    public boolean[] voltsDone;

    /** 每个通道的信号查找是否结束 */
    public boolean[] signalSearched;

    /** 通道信号是否有偏移 */
    public boolean []offsetAdjusted;

    /** 信号中值与通道偏移的差值 */
    public int []voltsOffset;

    /**
     * Counted once all channels finish FindSignal, and used by FindVolts to choose the
     * peak-to-peak window bounds.
     */
    public int signalChannelCount = 0;

    /** 首选时基 */
    public TimeBase firstTimeBase= TimeBase.Tdiv2ms;

    /** 次选时基 */
    public TimeBase secondTimeBase = TimeBase.Tdiv2us;

    public Timer timer=new Timer();

    /**
     * startAutoSet replaces this with a fresh task on every run, because a cancelled TimerTask
     * cannot be scheduled again.
     */
    public TimerTask timeoutTask = new AutoSetTimerTask(this);

    /** 表示 AutoSet 当前执行过程中阶段 */
    public enum AutoSetState {
        /**
         * Phases run in declared order after Ended; FindTimebase may send the machine back to
         * FindVolts once.
         */
        Ended, FindSignal, FindVolts, FindTimebase
    }

    /**
     * Returns early, leaving every array and the scope null, when given null or a device with no
     * channels. Callers must supply at least one channel before using any other method.
     */
    public AutoSet(GarnovoDevice scope) {
        if(scope==null) {
            return;
        }
        if(scope.channels.length<1) {
            return;
        }
        this.scope = scope;
        this.state = AutoSetState.Ended;
        int chNumber = scope.channels.length;
        voltsDone = new boolean[chNumber]; // default=false
        voltsFound = new boolean[chNumber]; // default=false
        signalSearched = new boolean[chNumber]; // default=false
        hasSignal = new boolean[chNumber];// default=false;
        offsetAdjusted = new boolean[chNumber]; // default=false
        voltsOffset = new int[chNumber];// default=0
    }


    public void step() {

        //Return if AutoSet has ended.
        if(state == AutoSetState.Ended) {
            return;
        }

        // Each call advances at most one phase. FindSignal, FindVolts and the returns inside
        // FindTimebase leave without notifyAutoSetEnded; only the two breaks out of FindTimebase reach
        // it.
        switch(state) {
            // Channels already settled are skipped, so each call re-measures only the channels
            // still searching at their current range.
            case FindSignal:
                Log.d("AutoSet", "找信号阶段...");
                // 遍历所有通道
                for(int ch=0,j=scope.channels.length; ch<j; ch++) {
                    // 如果当前循环的通道信号寻找已经结束
                    if(signalSearched[ch]) {
                        Log.d("AutoSet", "CH" + (ch+1) +"找完了");
                        continue;
                    }
                    Channel channel = scope.channels[ch];
                    // 处理器，求取波形的参数
                    scope.measurer.measure(channel, ch, scope.getSampleInterval());
                    int cycles = scope.measurer.getCycles(ch);    //脉冲个数
                    int vpp = scope.measurer.getVpp(ch);          //最大值到最小值
                    int center = scope.measurer.getCenter(ch);    //采样数据的中值

                    //输出vpp,周期数,电压档位
                    Log.d("AutoSet", String.format("CH%d VPP=%d 周期数=%d @%s", ch+1, vpp, cycles,
                            channel.primaryRange));

                    // 数据的最大值与数据的偏移值的差
                    int max= (int) Math.abs(channel.max-channel.primaryOffset),
                    // 数据的最小值与数据的偏移值的差
                            min=(int) Math.abs(channel.min-channel.primaryOffset);

                    //偏移量
                    int off=(int) (center - scope.channels[ch].primaryOffset);

                    //最大值与偏移的差值或者最小值与偏移的差值>31，且vpp!=0则标记为偏移过
                    if( (max > 31 || min >31) && vpp != 0 ) {
                        offsetAdjusted[ch] = true;
                    }

                    //判断是否含有信号
                    if(vpp > 31 ){//如果vpp>31则判断有信号
                        Log.d("AutoSet", "CH" + (ch+1) +"有信号");
                        setSignalResult(true, ch);//标志信号查找完毕，同时存在标志位
                    }else if( (max<= 31 && min<= 31) || vpp==0 || vpp==-1) {//没有找到信号，继续减小电压挡位
                        if(channel.primaryRange == VoltageScale.Vdiv10mV) {//通道已是10mV，则该通道没有信号，反之通道挡位缩小
                            setSignalResult(false, ch);
                        }else {
                            Log.d("AutoSet", "CH" + (ch+1) +"减小1个电压挡位");
                            // Moves one entry down in VoltageScale order; the Vdiv10mV check above
                            // keeps the search from stepping past that range.
                            channel.primaryRange = VoltageScale.values()[channel.primaryRange.ordinal()-1];
                            setVoltsPerDivision(ch);
                        }
                    }else {//最大值与偏移的差值或者最小值与偏移的差值>31，且vpp!=0则判断有信号
                        Log.d("AutoSet", "CH" + (ch+1) +"有信号,通过 Max 或 Min 找到的,offset="+off);
                        setSignalResult(true, ch);//标志信号查找完毕，同时存在标志位
                        offsetAdjusted[ch] = true;
                    }
                }
                boolean allDone=true;
                //检查所有通道的信号查找是否完成
                for(int ch=0,j=scope.channels.length;ch<j;ch++) {
                    if(!signalSearched[ch]) {
                        allDone=false;
                        break;
                    }
                }
                //每次都要进行判断所有通道信号都查找完了
                if(allDone){
                    Log.d("AutoSet", "所有通道的信号查找完毕");
                    // Every signal channel restarts from Vdiv10V, so FindVolts only has to step
                    // ranges downward.
                    VoltageScale voltsDiv=VoltageScale.Vdiv10V;
                    signalChannelCount=0;
                    //遍历通道，有信号的通道电压档位设为10V
                    for(int ch=0,j=scope.channels.length;ch<j;ch++) {
                        if(hasSignal[ch]) {
                            Log.d("AutoSet", "CH" + (ch+1) +"有信号");
                            scope.channels[ch].primaryRange = voltsDiv;
                            setVoltsPerDivision(ch);
                            signalChannelCount++;
                        }else {
                            //如果通道没有信号，则该通道电压查找完毕，因为后面是查找电压状态，我们提前建立标志位
                            voltsDone[ch] = true;
                            Log.d("AutoSet", "CH" + (ch+1) +"没有信号");
                        }
                    }
                    //此时信号状态找完了，下一步找电压状态，进行状态转换
                    Log.d("AutoSet", "准备找电压档位");
                    state = AutoSetState.FindVolts;
                }
                return;

            // Thresholds below are multiples of 31. With one signal channel the window is
            // 2.3*31=71.3 to 6*31=186; with two it is 62 to 155.
            case FindVolts: {
            Log.d("AutoSet.FoundVoltsDiv", "找电压挡位阶段...");
            // 遍历通道
            for(int ch=0,j=scope.channels.length;ch<j;ch++) {
                // Non-signal channels were already marked done when FindSignal ended; setting the
                // flag again here keeps them skipped.
                if(!hasSignal[ch]) {
                    voltsDone[ch]=true;//如果通道没有信号，则该通道电压查找完毕
                }

                // 如果当前通道的电压查找已经找完。结束
                if(voltsDone[ch]) {
                    Log.d("AutoSet.FoundVoltsDiv", "CH" + (ch+1) +"找完了");
                    continue;
                }
                //求取波形的参数
                Channel channel=scope.channels[ch];
                scope.measurer.measure(channel, ch, scope.getSampleInterval());
                int cycles = scope.measurer.getCycles(ch);
                int vpp = scope.measurer.getVpp(ch);
                int center = scope.measurer.getCenter(ch);
                //输出vpp,周期数,电压档位
                Log.d("AutoSet.FoundVoltsDiv", String.format("CH%d VPP=%d 周期数=%d @%s", ch+1, vpp, cycles,
                        channel.primaryRange));
                // 有信号的通道个数的 log
                Log.d("AutoSet.FoundVoltsDiv", "有信号的通道个数："+signalChannelCount);
                double max;//阈值上限
                double min;//阈值下限

                //根据信号通道的个数初始化阈值的上下线
                if(signalChannelCount==1) {
                    max=6;
                    min=2.3;
                }else if(signalChannelCount==2) {
                    max=5;
                    min=2;
                }else {
                    max=6;
                    min=2;
                }

                //如果通道偏移了，则需要重新计算vpp的值
                if(offsetAdjusted[ch]) {
                    // Adds the center's distance from the offset to vpp. For example, vpp 60 with
                    // center 150 and offset 127 becomes 83, which fits the single-channel window.
                    vpp+=Math.abs(center-channel.primaryOffset);
                    Log.d("AutoSet.FoundVoltsDiv", "偏移="+Math.abs(center-channel.primaryOffset));
                    Log.d("AutoSet.FoundVoltsDiv", center-channel.primaryOffset > 0 ? "向上偏移" : "向下偏移");
                }

                //判断档位状态合适后将该通道的判断状态设置完成
                if(vpp > min*31 && vpp < max*31 && cycles>0) {
                    Log.d("AutoSet.FoundVoltsDiv", "电压挡位合适");
                    setVoltsResult(true, ch, center);

                }else if(vpp < 31){//如果vpp小于31，则减小一个电压挡位
                    Log.d("AutoSet.FoundVoltsDiv", "CH" + (ch+1) +"试图减小1个电压挡位");
                    reduceVoltsDiv(ch);
                }else if(vpp==62) {//如果vpp == 62，则保持当前挡位
                    setVoltsResult(true, ch, center);
                }else {//其它情况一律减少一个挡位
                    // Every remaining case, including vpp at or above the upper bound or no
                    // counted cycles, goes through reduceVoltsDiv.
                    reduceVoltsDiv(ch);
                }
            }

            //判断所有通道的电压档位是否查找完毕
            boolean done=true;
            for(int ch=0,j=scope.channels.length;ch<j;ch++) {
                if(!voltsDone[ch]) {
                    done = false;
                    break;
                }
            }
            if(done) {
                Log.d("AutoSet.FoundVoltsDiv", "所有通道电压挡位查找完毕");

                // A negative result means no channel found a range, which skips the trigger
                // update.
                int firstFoundChannel = firstFoundChannel();
                if(firstFoundChannel>=0 && firstFoundChannel<scope.channels.length) {
                    Channel channel=scope.channels[firstFoundChannel];
                    channel.setEnabled(true);

                    //设置触发电平为偏移加上电压差值
                    float level= channel.primaryOffset+voltsOffset[firstFoundChannel];
                    scope.trigger.triggerLevel = level;
                    scope.sendAllSettings();
                }
                //所有的找完了。找时基
                state = AutoSetState.FindTimebase;
            }
            }
            return;

            // Reached only after FindVolts marks every channel done.
            case FindTimebase:
                Log.d("AutoSet", "找时基阶段...");
                //如果所有通道都没有找到电压档位，且时基等于首选时基
                if(noChannelFound() && scope.timeBase==firstTimeBase) {
                    Log.d("AutoSet", "没有一个通道找到合适的电压挡位，并且时基是第一个时基，用第二个时基再试试");

                    //autoset第一阶段找信号，第二阶段找电压，这里找完第二阶段都没有结果的话数值重置
                    state = AutoSetState.FindVolts;
                    //设置新的基准时基
                    TimeBase timeBase = secondTimeBase;

                    //将第一第二通道设置为使能
                    scope.channels[0].setEnabled(true);
                    setChannelStatus(0);
                    scope.channels[1].setEnabled(true);
                    setChannelStatus(1);
                    scope.notifyConfigChanged();
                    // Blocks the calling thread for one second after the config change, before the
                    // per-channel flags are reset.
                    try {
                        //等待设置完成
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    //重置通道的电压档位设置数据
                    for(int ch=0, j=scope.channels.length; ch<j;ch++) {
                        voltsDone[ch] =false;
                        voltsFound[ch] = false;
                        voltsOffset[ch] = 0;
                    }

                    //备份当前的测量项
                    if(scope.measurer.measurements!=null && scope.measurer.backup!=null) {
                        scope.measurer.backup.clear();

                        // 复制测量项到备份集合中
                        for(Measurement item:scope.measurer.measurements) {
                            Measurement target=new Measurement(item.index, item.type);
                            scope.measurer.backup.add(target);
                        }
                    }

                    //依据预设，恢复默认参数
                    scope.applyDefaults();

                    //设置默认电压档位和Y轴的偏移为127,为下次AutoSet做准备
                    for(int ch=0, j=scope.channels.length; ch<j;ch++) {
                        scope.channels[ch].primaryRange = VoltageScale.Vdiv10V;
                        scope.channels[ch].primaryOffset = 127;
                    }

                    //如果当前时基不是第二个时基则切换
                    if(scope.timeBase != timeBase) {
                        scope.timeBase = timeBase;
                        if(scope.running) {
                            scope.clearSamples(); //清除原有数据
                        }
                    }

                    //将触发电平设置为中值127
                    scope.trigger.triggerLevel=127;
                    scope.sendAllSettings();
                    // Returns without notifying the end; the next step() resumes FindVolts under
                    // secondTimeBase.
                    return;
                }
                //如果没有通道找到合适的电压档位，且时基已是第二个时基
                if(noChannelFound() && scope.timeBase==secondTimeBase) {
                    // 设置 CH1 为默认通道, 默认电平 192
                    scope.applyDefaults();
                    scope.channels[0].setEnabled(true);
                    scope.channels[0].primaryOffset=192;

                    // 设置 CH2 默认通道, 默认电平 64
                    scope.channels[1].setEnabled(true);
                    scope.channels[1].primaryOffset=64;


                    scope.sendAllSettings();
                    state = AutoSetState.Ended;

                    // The code from here reads indices 0 and 1 directly, so a device with at least
                    // two channels is expected.
                    if(signalChannelCount>0) {
                        // 设置通道
                        for(int ch=0;ch<2;ch++) {
                            if(hasSignal[ch]) {
                                scope.channels[ch].setEnabled(true);
                            }else {
                                scope.channels[ch].setEnabled(false);
                            }
                            // 更新硬件通道状态
                            setChannelStatus(ch);
                        }

                        //找到第一个有信号的通道，设置为触发通道，触发电平为通道波形峰和谷的一半
                        for(int ch=0;ch<2;ch++) {
                            if(hasSignal[ch]) {
                                Channel chAtIndex = scope.channels[ch];
                                scope.trigger.triggerChannel = ch;
                                scope.queueCommand(CommandMessage.ScopeCommand.Trigger_Source);
                                // Midpoint of the last captured extremes; for example, max 200 and
                                // min 100 give level 150.
                                scope.trigger.triggerLevel=(chAtIndex.max+chAtIndex.min)/2;
                                scope.queueCommand(CommandMessage.ScopeCommand.Trigger_Level);

                                // 找时基
                                TimeBase timeBase=findTimeBase(-1);
                                scope.setTimeBase(timeBase);
                                scope.queueCommand(CommandMessage.ScopeCommand.TimeBaseDiv);
                                break;
                            }
                        }
                    }
                    Log.d("AutoSet", "没有通道找到合适的电压挡位，自动设置结束");
                    // Breaks out to notifyAutoSetEnded; the state is already Ended.
                    break;
                }
                //如果触发源不是第一个找到合适电压档位的通道
                if(scope.trigger.triggerChannel!= firstFoundChannel()) {

                    // 将第一个找到合适电压档位的通道设置为触发源
                    int firstFoundChannel = firstFoundChannel();
                    scope.trigger.triggerChannel=firstFoundChannel;
                    scope.queueCommand(CommandMessage.ScopeCommand.Trigger_Source);
                    return;
                }
                TimeBase timeBase=findTimeBase(-1);
                Log.d("AutoSet", "频率-1对应的时基为："+timeBase.name());
                Log.d("AutoSet", "通道是否触发："+scope.triggered);

                //如果设置时基不是当前时基
                if(scope.timeBase != timeBase) {
                    scope.timeBase = timeBase;
                    if(scope.running) {
                        scope.clearSamples(); // 清除原有数据
                    }
                }
                boolean b;
                //遍历通道
                for(int ch=0, j=hasSignal.length; ch<j; ch++) {
                    Channel chAtIndex = scope.channels[ch];
                    // A capture with equal max and min clears hasSignal even if FindSignal had set
                    // it.
                    b = chAtIndex.max == chAtIndex.min; //如果通道的最大值等于最小值
                    if(b) {
                        hasSignal[ch] = false;  //设置该通道没有信号
                    }
                    chAtIndex.setEnabled(hasSignal[ch]);

                    setChannelStatus(ch);   //确保硬件通道状态正确

                    Log.d("AutoSet", new StringBuilder().append("关闭通道,CH").append(ch + 1).append("=").append(hasSignal[ch] ? "打开" : "关闭").toString());
                    // Channels without a found range are left at Vdiv200mV.
                    if(!voltsFound[ch]) {   //如果电压档位没找到，则该通道电压档位设置为200mV
                        chAtIndex.primaryRange = VoltageScale.Vdiv200mV;
                        setVoltsPerDivision(ch);
                    }
                }
                //统计有信号的通道个数，据此调整通道电平
                int channelCount=0;
                for(int ch=0,j=scope.channels.length;ch<j;ch++) {
                    if(hasSignal[ch]) {
                        channelCount++;
                    }
                }

                // With one signal channel, each found channel's offset becomes 128 minus
                // voltsOffset, placing its measured center at 128. For example, a voltsOffset of
                // 13 gives offset 115.
                if(1 == channelCount) {
                    for(int ch=0, j=voltsFound.length; ch<j; ch++) {
                        if(voltsFound[ch]) {
                            scope.channels[ch].primaryOffset = (128-voltsOffset[ch]);
                            setChannelLevel(ch);    // 更新硬件通道电平
                        }
                    }
                }else if( 2 == channelCount) {
                    // With two signal channels, CH1 is centered near 192 and the first found
                    // channel above index 0 near 64. The break stops the loop after that channel.
                    for(int ch=0, j=voltsFound.length; ch<j; ch++) {
                        if(voltsFound[ch]) {
                            // 如果通道是第二个通道
                            if(ch!=0){
                                // 电平计算
                                int offset=64-voltsOffset[ch];
                                // Clamped so a voltsOffset above 64 cannot push the offset below
                                // zero.
                                if(offset<0) {
                                    offset =0;
                                }
                                scope.channels[ch].primaryOffset = offset;
                                // 更新硬件通道电平
                                setChannelLevel(ch);

                                break;
                            }else {
                                int offset=192-voltsOffset[ch];
                                // Lowers CH1 by 3 when its center plus half its swing would pass
                                // 255. For example, voltsOffset 0 with a swing of 140 gives
                                // 192+70=262, so the offset becomes 189.
                                if( (offset+(scope.channels[ch].max-scope.channels[ch].min)/2)>255 ) {
                                    offset-=3;
                                }
                                scope.channels[ch].primaryOffset = offset;
                                // 更新硬件通道电平
                                setChannelLevel(ch);
                            }
                        }
                    }
                }
                //设置触发电平
                int firstFoundChannel = firstFoundChannel();
                if(firstFoundChannel >= 0) {
                    // Uses the offset just written above, so the trigger level lands on the
                    // repositioned center.
                    float level = voltsOffset[firstFoundChannel] + scope.channels[firstFoundChannel].primaryOffset;
                    scope.trigger.triggerLevel = level;
                    scope.queueCommand(CommandMessage.ScopeCommand.Trigger_Level);   //更新硬件触发电平设置
                }
                //没有找到电压档位的通道，波形数据填为默认值
                for(int ch=0, j=voltsFound.length; ch<j; ch++) {
                    if(voltsFound[ch]) continue;
                    // voltsOffset is only written when a range is found and is zeroed at start and
                    // on retry, so unfound channels are filled with 128.
                    int level = 128-voltsOffset[ch];
                    //设置默认的波形
                    Channel channel = scope.channels[ch];
                    for(int i=0,h=channel.samples.length;i<h;i++) {
                        channel.samples[i] = (short)level;
                    }
                }
                //重置测量数据
                if(scope.measurer.measurements!=null && scope.measurer.backup!=null) {
                    // Replaces the current measurement list with copies of the entries saved
                    // before the retry.
                    scope.measurer.measurements.clear();

                    for(Measurement measurement: scope.measurer.backup) {
                        Measurement target=new Measurement(measurement.index, measurement.type);
                        scope.measurer.measurements.add(target);
                    }
                }
                scope.queueCommand(CommandMessage.ScopeCommand.TimeBaseDiv);
                state = AutoSetState.Ended;
                Log.d("AutoSet", "自动设置结束");
                break;
        }

        //通知开始
        scope.notifyAutoSetEnded();
    }

    /**
     * At Vdiv10mV the channel is closed as not found; the -1 is never stored, because
     * setVoltsResult ignores the value when found is false.
     */
    public final void reduceVoltsDiv(int ch) {
        Channel channel = scope.channels[ch];
        if(channel.primaryRange == VoltageScale.Vdiv10mV) {
            setVoltsResult(false, ch, -1);
        }else {
            Log.d("AutoSet.FoundVoltsDiv", new StringBuilder().append("CH").append(ch + 1).append("减小1个电压挡位").toString());
            channel.primaryRange = VoltageScale.values()[channel.primaryRange.ordinal()-1];
            setVoltsPerDivision(ch);
        }
    }

    /**
     * Must run before step() does anything, since step() returns at once while the state is Ended.
     */
    public void startAutoSet() {
        Log.d("AutoSet", "自动设置开始了");
        //从找信号阶段开始，清除上次的结果
        for(int ch=0, j=scope.channels.length; ch<j; ch++) {
            // Clears every flag, so the next search starts fresh on all channels.
            signalSearched[ch] = hasSignal[ch] = voltsDone[ch] = voltsFound[ch] = offsetAdjusted[ch] = false;
            voltsOffset[ch] = 0;
        }
        state = AutoSetState.FindSignal;
        //打开自动设置标志
        scope.streaming = true;
        //判断当前波形模式是否为普通模式
        if(scope.captureMode != DisplayMode.Normal) {
            //设置为普通模式
            scope.setCaptureMode(DisplayMode.Normal);
            // countCommand runs before each queueCommand sent from here.
            scope.countCommand();
            scope.queueCommand(CommandMessage.ScopeCommand.CaptureMode);
        }

        scope.countCommand();
        //发送自动设置指令帧
        scope.queueCommand(CommandMessage.ScopeCommand.SendAutoSet);
        Log.d("AutoSet", "下发autoSet的命令");
        //尝试停止计时器任务
        if(timeoutTask != null) {
            // Stops a timeout still pending from an earlier run before arming a new one.
            timeoutTask.cancel();
        }
        //创建新的计时器任务
        timeoutTask = new AutoSetTimerTask(this);
        //计时器安排任务,11s后触发
        timer.schedule(timeoutTask, 11*1000);
    }

    /**
     * Marks the channel done in all cases, but stores center minus offset only on success.
     */
    public final void setVoltsResult(boolean found, int ch, int value) {
        Log.d("AutoSet", new StringBuilder().append("CH").append(ch + 1).append("电压挡位查找完毕").append(found ? "找到了合适的" : "没有找到合适的").toString());
        voltsDone[ch] = true;
        voltsFound[ch] = found;
        if(found) {
            voltsOffset[ch] = (int)(value - scope.channels[ch].primaryOffset);
        }
    }

    // 根据频率查找合适的时基，找不到时使用第16个时基
    public final TimeBase findTimeBase(int frequency) {

        double interval=frequency!=0?1.0/frequency:0.0;
        short timeBaseIndex=0;
        while(true) {
            double _frequency=interval/ScaleMath.toSeconds(TimeBase.values()[timeBaseIndex]);
            if(_frequency>=2 && _frequency<4) {
                break;
            }
            if(_frequency>=4 && _frequency<=5) {
                timeBaseIndex+=1;
                break;
            }
            timeBaseIndex+=1;
            if(timeBaseIndex>=34) {
                timeBaseIndex=15;
                break;
            }
        }

        return TimeBase.values()[timeBaseIndex];
    }

    public final void setSignalResult(boolean found, int ch) {
        Log.d("AutoSet", new StringBuilder().append("CH").append(ch + 1).append("查找完毕").append(found ? "找到了信号" : "没有找到信号").toString());
        signalSearched[ch] = true;
        hasSignal[ch] = found;
    }

    /**
     * Returns the lowest index whose range was found, or -1 when none was.
     */
    public final int firstFoundChannel() {
        for(int ch=0, j=voltsFound.length; ch<j; ch++) {
            if(voltsFound[ch]) {
                return ch;
            }
        }
        return -1;
    }

    /**
     * Index 0 selects CH1; any other index selects CH2.
     */
    public final void setChannelLevel(int ch) {
        if(ch == 0) {
            scope.queueCommand(CommandMessage.ScopeCommand.CH1_Level);
        } else {
            scope.queueCommand(CommandMessage.ScopeCommand.CH2_Level);
        }
    }

    /**
     * Also returns true for an empty array.
     */
    public final boolean noChannelFound() {
        for(boolean found : voltsFound) {
            if(found) return false;
        }
        return true;
    }

    public final void setChannelStatus(int ch) {
        if(ch == 0) {
            scope.queueCommand(CommandMessage.ScopeCommand.CH1_Status);
        } else {
            scope.queueCommand(CommandMessage.ScopeCommand.CH2_Status);
        }
    }

    /**
     * Index 0 selects CH1; any other index selects CH2.
     */
    public final void setVoltsPerDivision(int ch) {
        if(ch == 0) {
            scope.queueCommand(CommandMessage.ScopeCommand.CH1_VoltsPerDivision);
        } else {
            scope.queueCommand(CommandMessage.ScopeCommand.CH2_VoltsPerDivision);
        }
    }


}
