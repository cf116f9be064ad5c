/*
 * Drives a scope device through a Processor link. The setters stage values in device.buffer or in
 * inherited fields, then append CommandMessage entries to the shared dataListeners list. One
 * CommandThread takes a single command from that list on each pass, and reads samples only when
 * the list is empty. initDevice has to run before the thread does useful work: a status of 30 is
 * the case that queues the start-up commands and sets readingEnabled, which gates sampling.
 * Commands queued through enqueue are counted in queuedCommands and each run raises runCommands.
 * The sampling loop uses the pair to decide when to flush the measurer.
 */
package garnovo.scope;

import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbInterface;
import android.text.format.Time;
import android.util.Log;

import garnovo.scope.CommandMessage.ScopeCommand;
import app.core.model.ConnectionState;
import app.core.model.DisplayMode;
import app.core.model.TimeBase;
import app.core.model.TriggerMode;

import java.util.Map;
import java.util.concurrent.Executors;

/**
 * The command thread uses four objects from the superclass for coordination: resumeLock for
 * suspension, closeLock for shutdown, dataListeners for the command list and dataLock around each
 * sampling pass. Any thread that changes those lists or flags must take the same monitor.
 */
public class UsbScopeConnector extends GarnovoDevice {
    /**
     * Created by openDevice or startWork and started only after initDevice has returned, so
     * start-up commands queued by initDevice wait in the list until then.
     */
    public CommandThread commandThread;
    /**
     * Filled by the Versions command from device.readVersions() and set back to null by close().
     */
    public Map<String, String> dmmInfo;
    /**
     * Link to the hardware; its buffer field holds values that setters stage and queued commands
     * later send, so it must be assigned by openDevice or configure before any setter runs.
     */
    public Processor device;
    /**
     * Second of the minute seen at the last successful read; -1 means no read has been recorded
     * yet, which forces a flush check on the first read.
     */
    public int lastSecond = -1;
    /**
     * Grows by the list size on every loop pass and is cleared by readSamples when a Normal read
     * returns exactly 8.
     */
    public int queuedTotal = 0;

    /**
     * Polls device.readSettings() every 80 ms for up to 10 s. A result of 0 reports onTimeout, 25
     * reports onBusy, and 30 runs the start-up sequence. Any other non-zero result ends the wait
     * with no callback at all.
     */
    public final void initDevice() {
        // The start time is taken once, so the 10 s limit covers every read and every 80 ms pause
        // together.
        long buf = System.currentTimeMillis();
        int did = 0;
        // poll the device status for up to 10 seconds
        while (did == 0 && System.currentTimeMillis() - buf <= 10000) {
            // readSettings runs at least once; the 80 ms pause also follows the read that ends the
            // loop, so a first-try 30 still costs about 80 ms.
            did = this.device.readSettings();
            try {
                Thread.sleep(80);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        // At this point did is either the first non-zero status or 0 because the 10 s elapsed.
        int i;
        if (did == 0) {
            // A status of 0 after the timeout calls onNoAnswer on every listener.
            i = 0;
            while (i < this.listeners.size()) {
                this.listeners.get(i).onNoAnswer();
                i++;
            }
        } else if (did == 25) {
            i = 0;
            while (i < this.listeners.size()) {
                this.listeners.get(i).onBusy();
                i++;
            }
        } else if (did == 30) {
            // deviceSettings is set by configure; without it the device keeps whatever settings it
            // reported.
            if (this.deviceSettings != null) {
                applySettings(this.deviceSettings);
            }
            DisplayMode displayMode;
            // Capture mode is aligned with the time base: Normal at or above Tdiv100ms becomes
            // Scan, and Scan below it becomes Normal; Roll and the other cases are left unchanged.
            if (this.captureMode == DisplayMode.Normal && this.timeBase.ordinal() >= TimeBase.Tdiv100ms.ordinal()) {
                displayMode = DisplayMode.Scan;
                setCaptureMode(displayMode);
            } else if (this.captureMode == DisplayMode.Scan && this.timeBase.ordinal() < TimeBase.Tdiv100ms.ordinal()) {
                displayMode = DisplayMode.Normal;
                setCaptureMode(displayMode);
            }
            // Recorded after the alignment, so lastTimeBase matches the time base the capture mode
            // was chosen for.
            this.lastTimeBase = this.timeBase;
            notifyInitialized();
            // These go through enqueue, so they count toward queuedCommands and run in this order
            // once the command thread starts.
            enqueue(ScopeCommand.Versions);
            enqueue(ScopeCommand.GetChannelGNDVal);
            enqueue(ScopeCommand.CheckRollMode);
            enqueue(ScopeCommand.Trigger_HPos);
            // readingEnabled gates the sampling branch of CommandThread, so reads only start after a
            // status of 30.
            this.readingEnabled = true;
            // The sampling branch reads only while streaming is false.
            this.streaming = false;
            notifyConfigChanged();
        }
    }

    @Override
    public void openDevice(UsbDeviceConnection mConnection, UsbInterface iface) {
        // If either argument is null, no device is set and no thread starts.
        if (mConnection != null && iface != null) {
            this.device = new UsbConnector(mConnection, iface);
            // Runs on the caller's thread, so this call can block for about 10 s before the
            // command thread exists.
            initDevice();
            // closed must be cleared before start; otherwise the thread's close check could end it
            // on its first pass.
            this.closed = false;
            this.commandThread = new CommandThread();
            this.commandThread.start();
        }
    }

    @Override
    public double getSampleRate() {
        short unit1;
        // unit2 counts steps from the time base ordinal, and its remainder mod 3 picks the 1-2-5
        // mantissa while unit2 / 3 (integer division) picks the power of ten.
        short unit2 = (short) (this.timeBase.ordinal() + 2);
        short mod = (short) (unit2 % 3);
        if (mod == 0) {
            unit1 = (short) 1;
        } else if (mod == 1) {
            unit1 = (short) 2;
        } else {
            unit1 = (short) 5;
        }
        // The divisor is mantissa × 10^n × 1e-9, and 100 is divided by it. Ordinal 0 gives unit2
        // 2, mantissa 5, power 1, so 100 / 5e-9 = 2.0E10. Ordinal 1 gives unit2 3, mantissa 1,
        // power 10, so 1.0E10. Ordinal 2 gives mantissa 2, power 10, so 5.0E9.
        return 100.0d / (Math.pow(10.0d, (double) (unit2 / 3)) * ((double) unit1) * 1e-09);
    }

    @Override
    public void startWork() {
        Log.d("UdpConnector", "开始工作");
        // Listeners are told before the slow status poll starts, since initDevice then runs off
        // the caller's thread.
        notifyLoadingSettings();
        // The thread object is assigned here, before the worker starts, so the field is set by the
        // time the worker calls start on it.
        this.commandThread = new CommandThread();
        // A separate thread keeps the caller from blocking on initDevice's poll of up to 10 s; the
        // command thread starts only after that poll ends, whatever its result.
        new Thread(new Runnable() {
            @Override
            public void run() {
                UsbScopeConnector.this.initDevice();
                // commands wait for the read-back, as openDevice does: both read the one connection
                UsbScopeConnector.this.commandThread.start();
            }
        }).start();
    }

    @Override
    public void configure(TcpDsoConnector connector, ScopeSettings settings) {
        // A null connector leaves device and deviceSettings unchanged.
        if (connector != null) {
            this.device = connector;
            // Held for initDevice, which applies it only after a status of 30.
            this.deviceSettings = settings;
            // The connector gets its own cached pool, and ConnectTask runs on it, so this method
            // returns without waiting for the connection.
            connector.connectExecutor = Executors.newCachedThreadPool();
            connector.connectExecutor.execute(new ConnectTask(connector));
        }
    }

    @Override
    public void setChannelLimits(int[] array) {
        // The array is stored as given; the self-calibration request is queued directly, so it
        // does not raise queuedCommands and sends no config notice.
        this.channelLimits = array;
        CommandMessage msg = new CommandMessage(ScopeCommand.StartSelfCalibration);
        synchronized (this.dataListeners) {
            this.dataListeners.add(msg);
        }
    }

    /**
     * Static accessor used from CommandThread.readSamples for the queued-size total.
     */
    public static int getQueuedTotal(UsbScopeConnector connector) {
        return connector.queuedTotal;
    }

    /**
     * Returns the value it stores, so a caller can use the assignment as an expression.
     */
    public static int setQueuedTotal(UsbScopeConnector connector, int total) {
        connector.queuedTotal = total;
        return total;
    }

    public final void resetReading() {
    }

    @Override
    public void clearData() {
        // Counted through enqueue; the device call happens later on the command thread.
        enqueue(ScopeCommand.clearData);
    }

    @Override
    public void setDdsFrequency(long hertz) {
        // Setters stage the value in device.buffer and the command reads it only when it runs. For
        // example, calling this with 1000 and then with 2000 before the thread drains the list
        // queues two setDdsFre commands that both send 2000.
        this.device.buffer.frequency = hertz;
        enqueue(ScopeCommand.setDdsFre);
    }

    @Override
    public void sendCommand(ScopeCommand command) {
        // Any ScopeCommand passed here is counted in queuedCommands. executeNextCommand ignores a
        // command with no case of its own, but it still counts that command as run.
        enqueue(command);
    }

    @Override
    public void setDdsAmplitude(short millivolts) {
        // Like the other DDS setters, this needs device set first, since it writes to
        // device.buffer directly.
        this.device.buffer.amplitude = millivolts;
        enqueue(ScopeCommand.setDdsAmp);
    }

    @Override
    public void setDdsTrapDuty(short rise, short high, short fall) {
        // The three duty values are sent together by one setDdsTrapDuty call when the command
        // runs.
        this.device.buffer.trapRiseDuty = rise;
        this.device.buffer.trapHighDuty = high;
        this.device.buffer.trapFallDuty = fall;
        enqueue(ScopeCommand.setDdsTrapDuty);
    }

    @Override
    public void setDdsArb(short slot, float[] wave) {
        // Slot and waveform are read from the buffer together when setDdsArb runs.
        this.device.buffer.arbIndex = slot;
        this.device.buffer.arbData = wave;
        enqueue(ScopeCommand.setDdsArb);
    }

    @Override
    public void setDdsOffset(short millivolts) {
        this.device.buffer.ddsOffset = millivolts;
        enqueue(ScopeCommand.setDdsOffSet);
    }

    @Override
    public void queueCommand(ScopeCommand command) {
        // Unlike enqueue, this does not raise queuedCommands, so running the command makes
        // runCommands exceed queuedCommands. The next successful read then resets both counters.
        synchronized (this.dataListeners) {
            CommandMessage cmd = new CommandMessage(command);
            this.dataListeners.add(cmd);
        }
        // Listeners are notified at queue time, before the command reaches the device.
        notifyConfigChanged();
    }

    @Override
    public void close() {
        // The superclass handles shutdown; clearing dmmInfo drops the version map read by the
        // Versions command.
        super.close();
        this.dmmInfo = null;
    }

    @Override
    public void setDdsRampDuty(short percent) {
        this.device.buffer.rampDuty = percent;
        enqueue(ScopeCommand.setDdsRampDuty);
    }

    @Override
    public void startSampling() {
    }

    @Override
    public void setDdsType(short waveType) {
        this.device.buffer.waveType = waveType;
        enqueue(ScopeCommand.setDdsType);
    }

    @Override
    public void setDmmType(int dmmType) {
        // The DMM type is sent later by the setDmmType case, which reads buffer.dmmType.
        this.device.buffer.dmmType = dmmType;
        enqueue(ScopeCommand.setDmmType);
    }

    @Override
    public void setDdsSquareDuty(short percent) {
        this.device.buffer.squareDuty = percent;
        enqueue(ScopeCommand.setDdsSquareDuty);
    }

    @Override
    public void requestDmmData() {
        // The result comes back through notifyDmmReading once the command thread runs getDmmData.
        enqueue(ScopeCommand.getDmmData);
    }

    @Override
    public void setDdsSwitch(short on) {
        // The value sent is the one in the buffer when setDdsSwitch runs, not necessarily this
        // one.
        this.device.buffer.ddsSwitch = on;
        enqueue(ScopeCommand.setDdsSwitch);
    }

    @Override
    public void setReportedWorkType(short workType) {
        // The command loop compares this with workType while paused and adopts it when they
        // differ.
        this.reportedWorkType = workType;
    }

    @Override
    public void setWorkType(short workType) {
        // Both the staged value and the local field are set, so readSamples sees the new work type
        // before the device does.
        this.device.buffer.workType = workType;
        this.workType = workType;
        // Work type 0 is the one readSamples samples in, so running is turned on here. Other types
        // leave running unchanged.
        if (workType == 0) {
            setRunning(true);
            notifyConfigChanged();
        }
        enqueue(ScopeCommand.dsoWorkType);
    }

    @Override
    public int getWorkType() {
        return this.workType;
    }

    @Override
    public void requestAutoSet() {
        // Queued without raising queuedCommands; when it runs, autoSet.startAutoSet() is called on
        // the command thread.
        CommandMessage command = new CommandMessage(ScopeCommand.StartAutoSet);
        synchronized (this.dataListeners) {
            this.dataListeners.add(command);
        }
    }

    public final void logMessage(String info) {
        // Every message from this class uses the same log tag.
        Log.d("UdpConnector", info);
    }

    public final void enqueue(ScopeCommand command) {
        // queuedCommands counts commands queued here, and executeNextCommand raises runCommands once
        // per command run. The two are equal when every command queued through this method has
        // been run.
        this.queuedCommands++;
        // New messages go to the tail and executeNextCommand takes the head, so commands run in
        // the order they were queued.
        synchronized (this.dataListeners) {
            CommandMessage cmd = new CommandMessage(command);
            this.dataListeners.add(cmd);
        }
    }

    /**
     * An interrupt ends the pause early and is only printed; the caller carries on as if the full
     * time had passed.
     */
    public final void sleepMillis(int time) {
        try {
            Thread.sleep((long) time);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void sendAllSettings() {
        // The thread runs these in this order: channel settings, trigger settings, then time base,
        // capture mode and memory depth.
        enqueue(ScopeCommand.CH1_Status);
        enqueue(ScopeCommand.CH2_Status);
        enqueue(ScopeCommand.CH1_Level);
        enqueue(ScopeCommand.CH2_Level);
        enqueue(ScopeCommand.CH1_VoltsPerDivision);
        enqueue(ScopeCommand.CH2_VoltsPerDivision);
        enqueue(ScopeCommand.CH1_InputCoupling);
        enqueue(ScopeCommand.CH2_InputCoupling);
        enqueue(ScopeCommand.CH1_AttenuationFactor);
        enqueue(ScopeCommand.CH2_AttenuationFactor);
        enqueue(ScopeCommand.Trigger_Level);
        enqueue(ScopeCommand.Trigger_Sweep);
        enqueue(ScopeCommand.Trigger_Source);
        enqueue(ScopeCommand.Trigger_Slope);
        enqueue(ScopeCommand.Trigger_HPos);
        // TimeBaseDiv runs before CaptureMode, so any Normal/Scan switch it makes is the mode that
        // CaptureMode then sends.
        enqueue(ScopeCommand.TimeBaseDiv);
        // readSamples sets connected to false at every sampling attempt, so after any read the
        // capture mode is part of the batch.
        if (!this.connected) {
            enqueue(ScopeCommand.CaptureMode);
        }
        enqueue(ScopeCommand.MemoryDepth);
        // One notice covers the whole batch, sent before any of it reaches the device.
        notifyConfigChanged();
    }

    /**
     * Single worker that both sends queued commands and reads samples, so device access from this
     * class happens on one thread in sequence.
     */
    public class CommandThread extends Thread {
        public CommandThread() {
        }

        @Override
        public void run() {
            int k;
            UsbScopeConnector.this.logMessage("命令处理和读数线程启动");
            // Each pass blocks while suspended, exits if closed, then either runs one command or
            // makes one sampling attempt, and sleeps before the next pass.
            while (true) {
                // wait() releases resumeLock, so another thread can clear suspended and notify on
                // the same lock to resume this loop.
                synchronized (UsbScopeConnector.this.resumeLock) {
                    while (UsbScopeConnector.this.suspended) {
                        try {
                            UsbScopeConnector.this.logMessage("线程即将暂停");
                            UsbScopeConnector.this.resumeLock.wait();
                            UsbScopeConnector.this.logMessage("线程恢复了");
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
                // Checked on every pass, so setting closed ends the thread within one pass plus
                // its sleep.
                synchronized (UsbScopeConnector.this.closeLock) {
                    if (UsbScopeConnector.this.closed) {
                        UsbScopeConnector.this.logMessage("命令处理和读数线程关闭");
                        return;
                    }
                }
                synchronized (UsbScopeConnector.this.dataListeners) {
                    // Adds the current list size on every pass, including 0. For example, three
                    // passes that see sizes 2, 1 and 0 add 3 in total.
                    UsbScopeConnector.this.queuedTotal = UsbScopeConnector.this.queuedTotal + UsbScopeConnector.this.dataListeners.size();
                    if (!UsbScopeConnector.this.dataListeners.isEmpty()) {
                        UsbScopeConnector.this.logMessage("有命令，发命令, 当前命令条数：" + UsbScopeConnector.this.dataListeners.size());
                        // The head command and the 100 ms pause both run while holding
                        // dataListeners, so threads calling enqueue wait until the pause ends.
                        executeNextCommand();
                        UsbScopeConnector.this.sleepMillis(100);
                        // Commands take priority: no sampling happens while any command is queued.
                        continue;
                    }
                }
                // The whole sampling step runs under dataLock, and the notify at the end wakes one
                // thread waiting on it after each pass.
                synchronized (UsbScopeConnector.this.dataLock) {
                    // The Disconnected check runs on every pass, before sampling. Clearing readingEnabled
                    // stops the sampling branch after the device is released.
                    if (ScopeManager.connectionState == ConnectionState.Disconnected) {
                        // Each listener is told of the change, then sampling is disabled and the
                        // device is asked to reconnect.
                        UsbScopeConnector.this.disconnect();
                        for (k = 0; k < UsbScopeConnector.this.listeners.size(); k++) {
                            UsbScopeConnector.this.listeners.get(k).onConfigChanged();
                        }
                        UsbScopeConnector.this.readingEnabled = false;
                        UsbScopeConnector.this.device.reconnect();
                    }
                    if (UsbScopeConnector.this.readingEnabled) {
                        if (!UsbScopeConnector.this.resetting) {
                            if (!UsbScopeConnector.this.streaming) {
                                // While paused, a reported work type that differs from the local
                                // one is adopted, and every listener hears of it through
                                // onWorkModeChanged.
                                if (UsbScopeConnector.this.paused && UsbScopeConnector.this.reportedWorkType != UsbScopeConnector.this.workType) {
                                    UsbScopeConnector.this.paused = false;
                                    UsbScopeConnector.this.workType = UsbScopeConnector.this.reportedWorkType;
                                    for (k = 0; k < UsbScopeConnector.this.listeners.size(); k++) {
                                        UsbScopeConnector.this.listeners.get(k).onWorkModeChanged(UsbScopeConnector.this.reportedWorkType);
                                    }
                                }
                                // A successful read feeds the math channel and enabled channels
                                // before the once-per-second measurer check.
                                if (readSamples()) {
                                    UsbScopeConnector.this.mathChannel.compute();
                                    UsbScopeConnector.this.flushEnabledChannels();
                                    Time time = new Time();
                                    time.setToNow();
                                    int currentSecond = time.second;
                                    boolean shouldFlush = false;
                                    // time.second runs 0 to 59, so a flush check happens at most
                                    // once per change of second and needs a read within that
                                    // second.
                                    if (UsbScopeConnector.this.lastSecond == -1 || currentSecond != UsbScopeConnector.this.lastSecond) {
                                        UsbScopeConnector.this.lastSecond = currentSecond;
                                        shouldFlush = true;
                                    }
                                    // The measurer is flushed only when every counted command has
                                    // run. For example, with 4 queued and 4 run, a new second
                                    // flushes; with 4 queued and 3 run, it does not.
                                    if (shouldFlush && UsbScopeConnector.this.runCommands == UsbScopeConnector.this.queuedCommands) {
                                        UsbScopeConnector.this.measurer.flush();
                                    }
                                    if (UsbScopeConnector.this.runCommands != UsbScopeConnector.this.queuedCommands) {
                                        UsbScopeConnector.this.retryCount++;
                                    }
                                    // retryCount was just raised on a mismatch, so any mismatch
                                    // after a read resets all three counters at once. For example,
                                    // 5 queued and 3 run become 0, 0 and 0.
                                    if (UsbScopeConnector.this.retryCount >= 1 && UsbScopeConnector.this.runCommands != UsbScopeConnector.this.queuedCommands) {
                                        UsbScopeConnector.this.runCommands = 0;
                                        UsbScopeConnector.this.queuedCommands = 0;
                                        UsbScopeConnector.this.retryCount = 0;
                                    }
                                }
                            }
                        }
                    }
                    UsbScopeConnector.this.dataLock.notify();
                }
                try {
                    // Normal mode polls every 3 ms; Roll, Scan and any other mode wait 100 ms
                    // between passes.
                    Thread.sleep((long) (UsbScopeConnector.this.captureMode == DisplayMode.Normal ? 3 : 100));
                } catch (InterruptedException e2) {
                    e2.printStackTrace();
                }
            }
        }

        /**
         * Called only with dataListeners held and the list non-empty; it removes the head, waits
         * 20 ms, then sends it.
         */
        public final void executeNextCommand() {
            CommandMessage cmd = UsbScopeConnector.this.dataListeners.get(0);
            UsbScopeConnector.this.dataListeners.remove(0);
            UsbScopeConnector.this.logMessage("下发命令:" + cmd.command.name());
            ScopeCommand cmd1 = cmd.command;
            // The 20 ms pause runs before every command, on top of the loop's 100 ms after it.
            UsbScopeConnector.this.sleepMillis(20);
            switch (cmd1) {
                case StartAutoSet:
                    UsbScopeConnector.this.autoSet.startAutoSet();
                    break;
                case SendAutoSet:
                    UsbScopeConnector.this.device.sendAutoSet();
                    // the auto-set frame is out: reads go on, and AutoSet steps on each of them
                    UsbScopeConnector.this.streaming = false;
                    break;
                case CH1_Level:
                    // Channel index 0 or 1 picks the channel, and the trailing 1 is passed on
                    // every channel call in this switch.
                    UsbScopeConnector.this.device.setChannelLevel((int) UsbScopeConnector.this.channels[0].primaryOffset, 0, (short) 1);
                    break;
                case CH2_Level:
                    UsbScopeConnector.this.device.setChannelLevel((int) UsbScopeConnector.this.channels[1].primaryOffset, 1, (short) 1);
                    break;
                case CH1_Status:
                    // Enabled state is sent as 1 or 0.
                    UsbScopeConnector.this.device.setChannelStatus(UsbScopeConnector.this.channels[0].enabled ? 1 : 0, 0, (short) 1);
                    break;
                case CH1_AttenuationFactor:
                    UsbScopeConnector.this.device.setChannelAttenuation((short) UsbScopeConnector.this.channels[0].primaryGain.ordinal(), (short) 0, (short) 1);
                    break;
                case CH1_InputCoupling:
                    UsbScopeConnector.this.device.setChannelCoupling((short) UsbScopeConnector.this.channels[0].coupling.ordinal(), (short) 0, (short) 1);
                    break;
                case CH1_BandWidth:
                    UsbScopeConnector.this.device.setChannelBandwidth(0, UsbScopeConnector.this.channels[0].bandwidthLimited);
                    break;
                case CH1_VoltsPerDivision:
                    UsbScopeConnector.this.device.setChannelVoltsPerDiv((short) UsbScopeConnector.this.channels[0].primaryRange.ordinal(), (short) 0, (short) 1);
                    break;
                case CH2_Status:
                    UsbScopeConnector.this.device.setChannelStatus(UsbScopeConnector.this.channels[1].enabled ? 1 : 0, 1, (short) 1);
                    break;
                case CH2_AttenuationFactor:
                    UsbScopeConnector.this.device.setChannelAttenuation((short) UsbScopeConnector.this.channels[1].primaryGain.ordinal(), (short) 1, (short) 1);
                    break;
                case CH2_InputCoupling:
                    UsbScopeConnector.this.device.setChannelCoupling((short) UsbScopeConnector.this.channels[1].coupling.ordinal(), (short) 1, (short) 1);
                    break;
                case CH2_BandWidth:
                    UsbScopeConnector.this.device.setChannelBandwidth(1, UsbScopeConnector.this.channels[1].bandwidthLimited);
                    break;
                case CH2_VoltsPerDivision:
                    UsbScopeConnector.this.device.setChannelVoltsPerDiv((short) UsbScopeConnector.this.channels[1].primaryRange.ordinal(), (short) 1, (short) 1);
                    break;
                case RunningStatus:
                    UsbScopeConnector.this.device.setRunningStatus(UsbScopeConnector.this.running ? 1 : 0, (short) 1);
                    break;
                case TimeBaseDiv:
                    // The ordinal is sent first, then capture mode is aligned locally with the
                    // same Tdiv100ms threshold that initDevice uses.
                    UsbScopeConnector.this.device.setTimeBase((short) UsbScopeConnector.this.timeBase.ordinal(), (short) 1);
                    if (UsbScopeConnector.this.captureMode == DisplayMode.Normal && UsbScopeConnector.this.timeBase.ordinal() >= TimeBase.Tdiv100ms.ordinal()) {
                        UsbScopeConnector.this.setCaptureMode(DisplayMode.Scan);
                    } else if (UsbScopeConnector.this.captureMode == DisplayMode.Scan && UsbScopeConnector.this.timeBase.ordinal() < TimeBase.Tdiv100ms.ordinal()) {
                        UsbScopeConnector.this.setCaptureMode(DisplayMode.Normal);
                    }
                    break;
                case Trigger_Level:
                    // The level goes through int, then short, which keeps only the low 16 bits;
                    // for example, 70000 becomes 4464.
                    UsbScopeConnector.this.device.setTriggerLevel((short) ((int) UsbScopeConnector.this.trigger.triggerLevel), (short) 1);
                    break;
                case Trigger_Source:
                    UsbScopeConnector.this.device.setTriggerSource((short) UsbScopeConnector.this.trigger.triggerChannel, (short) 1);
                    break;
                case Trigger_Sweep:
                    TriggerMode triggerMode = UsbScopeConnector.this.trigger.triggerMode;
                    // Single is sent as 1, and every other mode as its own ordinal.
                    int sweep = triggerMode == TriggerMode.Single ? 1 : triggerMode.ordinal();
                    UsbScopeConnector.this.device.setTriggerSweep((short) sweep, (short) 1);
                    if (triggerMode == TriggerMode.Single) {
                        // hasData is set only when Single is sent here, and it is one of the two
                        // flags readSamples checks before stopping.
                        UsbScopeConnector.this.hasData = true;
                    }
                    break;
                case Trigger_Slope:
                    UsbScopeConnector.this.device.setTriggerSlope((short) UsbScopeConnector.this.trigger.triggerSlope.ordinal(), (short) 1);
                    break;
                case Trigger_HPos:
                    UsbScopeConnector.this.device.setTriggerHPos((short) ((int) UsbScopeConnector.this.trigger.horizontalPosition), (short) 1);
                    break;
                case ReadAllSetting:
                    // Up to four reads in all, 20 ms apart, stopping at the first 30; the result
                    // is not checked afterward.
                    if (UsbScopeConnector.this.device.readSettings() != 30) {
                        for (int k = 0; k < 3; k++) {
                            UsbScopeConnector.this.sleepMillis(20);
                            if (UsbScopeConnector.this.device.readSettings() == 30) {
                                break;
                            }
                        }
                    }
                    // Roll with a time base below Tdiv100ms is switched to Normal, both locally
                    // and on the device.
                    if (UsbScopeConnector.this.timeBase.ordinal() < TimeBase.Tdiv100ms.ordinal() && UsbScopeConnector.this.captureMode == DisplayMode.Roll) {
                        UsbScopeConnector.this.setCaptureMode(DisplayMode.Normal);
                        UsbScopeConnector.this.device.setCaptureMode(UsbScopeConnector.this.captureMode.ordinal(), (short) 1);
                    }
                    break;
                case CaptureMode:
                    UsbScopeConnector.this.device.setCaptureMode(UsbScopeConnector.this.captureMode.ordinal(), (short) 1);
                    break;
                case MemoryDepth:
                    // Sends 1 for a depth of exactly 6144 and 0 for any other depth.
                    UsbScopeConnector.this.device.setMemoryDepth(UsbScopeConnector.this.sampleDepth == 6144 ? 1 : 0, (short) 1);
                    break;
                case DdsAllSettings:
                    // Each DDS call here passes 0 as its last argument, and its return value is
                    // taken as the device's current setting.
                    short waveType = UsbScopeConnector.this.device.setDdsType((short) 0, (short) 0);
                    // A first result of -10 gets a single retry; the second result is used as it
                    // stands.
                    if (waveType == (short) -10) {
                        waveType = UsbScopeConnector.this.device.setDdsType((short) 0, (short) 0);
                    }
                    long frequency = UsbScopeConnector.this.device.setDdsFrequency(0L, (short) 0);
                    short amplitude = UsbScopeConnector.this.device.setDdsAmplitude((short) 0, (short) 0);
                    short ddsOffset = UsbScopeConnector.this.device.setDdsOffset((short) 0, (short) 0);
                    short squareDuty = UsbScopeConnector.this.device.setDdsSquareDuty((short) 0, (short) 0);
                    short rampDuty = UsbScopeConnector.this.device.setDdsRampDuty((short) 0, (short) 0);
                    // This call returns nothing used; the trap duties are read back from
                    // device.buffer after the log line.
                    UsbScopeConnector.this.device.setDdsTrapDuty((short) 0, (short) 0, (short) 0, (short) 0);
                    short ddsSwitch = UsbScopeConnector.this.device.setDdsSwitch((short) 0, (short) 0);
                    float[] arbData = null;
                    // Wave types above 3 select an arbitrary-waveform slot of waveType - 4; for
                    // example, type 5 reads slot 1.
                    if (waveType > (short) 3) {
                        arbData = UsbScopeConnector.this.device.readArbData((short) (waveType - 4));
                    }

                    UsbScopeConnector.this.logMessage("dds测试,类型：" + waveType + " 频率：" + frequency + " 电压：" + amplitude + " 偏移：" + ddsOffset + " 方波占空比:" + squareDuty + " 三角占空比:" + rampDuty + " 梯形占空比上升沿:" + UsbScopeConnector.this.device.buffer.trapRiseDuty + " 梯形占空比高电平:" + UsbScopeConnector.this.device.buffer.trapHighDuty + " 梯形占空比下降沿：" + UsbScopeConnector.this.device.buffer.trapFallDuty + " dds开关：" + ddsSwitch);
                    if (arbData != null) {
                        UsbScopeConnector.this.logMessage("dds测试,arbData.length:" + arbData.length);
                        String arbText = "";
                        int arbBlock = 1;
                        // log the arbitrary waveform in blocks of 128 points
                        for (int i = 0; i < arbData.length; i++) {
                            arbText = new StringBuilder(String.valueOf(arbText)).append("[").append(i).append("]=").append(arbData[i]).append(" ").toString();
                            // A log line is written each time 128 more points have been appended,
                            // at indices 127, 255 and so on.
                            if (i + 1 == arbBlock * 128) {
                                UsbScopeConnector.this.logMessage("dds测试,arbData:" + arbText);
                                arbBlock++;
                                arbText = "";
                            }
                        }
                    }
                    short trapRiseDuty = UsbScopeConnector.this.device.buffer.trapRiseDuty;
                    short trapHighDuty = UsbScopeConnector.this.device.buffer.trapHighDuty;
                    short trapFallDuty = UsbScopeConnector.this.device.buffer.trapFallDuty;
                    // Every listener gets the full set of values read above, with arbData null for
                    // types 0 to 3.
                    for (int j = 0; j < UsbScopeConnector.this.listeners.size(); j++) {
                        UsbScopeConnector.this.listeners.get(j).onDdsSettings(waveType, frequency, amplitude, ddsOffset, squareDuty, rampDuty, trapRiseDuty, trapHighDuty, trapFallDuty, ddsSwitch, arbData);
                    }
                    break;
                case getDdsType:
                    // This reads the type only to log success; the value is not stored.
                    if (UsbScopeConnector.this.device.setDdsType((short) 0, (short) 0) != (short) -10) {
                        UsbScopeConnector.this.logMessage("执行成功");
                    }
                    break;
                case setDdsType:
                    // Sends the type staged by setDdsType; the same pattern holds for the setter
                    // cases below.
                    UsbScopeConnector.this.device.setDdsType(UsbScopeConnector.this.device.buffer.waveType, (short) 1);
                    break;
                case setDdsFre:
                    UsbScopeConnector.this.device.setDdsFrequency(UsbScopeConnector.this.device.buffer.frequency, (short) 1);
                    break;
                case setDdsAmp:
                    UsbScopeConnector.this.device.setDdsAmplitude(UsbScopeConnector.this.device.buffer.amplitude, (short) 1);
                    break;
                case setDdsOffSet:
                    UsbScopeConnector.this.device.setDdsOffset(UsbScopeConnector.this.device.buffer.ddsOffset, (short) 1);
                    break;
                case setDdsSquareDuty:
                    UsbScopeConnector.this.device.setDdsSquareDuty(UsbScopeConnector.this.device.buffer.squareDuty, (short) 1);
                    break;
                case setDdsTrapDuty:
                    UsbScopeConnector.this.device.setDdsTrapDuty(UsbScopeConnector.this.device.buffer.trapRiseDuty, UsbScopeConnector.this.device.buffer.trapHighDuty, UsbScopeConnector.this.device.buffer.trapFallDuty, (short) 1);
                    break;
                case setDdsRampDuty:
                    UsbScopeConnector.this.device.setDdsRampDuty(UsbScopeConnector.this.device.buffer.rampDuty, (short) 1);
                    break;
                case setDdsSwitch:
                    UsbScopeConnector.this.device.setDdsSwitch(UsbScopeConnector.this.device.buffer.ddsSwitch, (short) 1);
                    break;
                case setDdsArb:
                    UsbScopeConnector.this.device.setDdsArb(UsbScopeConnector.this.device.buffer.arbIndex, UsbScopeConnector.this.device.buffer.arbData);
                    break;
                case getDmmData:
                    // When readDmmData() is not 1, -10 is reported in place of dmmResult, while the value
                    // and extra are still passed on.
                    if (UsbScopeConnector.this.device.readDmmData() != 1) {
                        UsbScopeConnector.this.notifyDmmReading(-10, UsbScopeConnector.this.device.buffer.dmmValue, UsbScopeConnector.this.device.buffer.dmmExtra);
                        break;
                    }
                    // On success the device's own result code is passed on with the value and
                    // extra fields.
                    UsbScopeConnector.this.notifyDmmReading(UsbScopeConnector.this.device.buffer.dmmResult, UsbScopeConnector.this.device.buffer.dmmValue, UsbScopeConnector.this.device.buffer.dmmExtra);
                    break;
                case setDmmType:
                    UsbScopeConnector.this.device.setDmmType(UsbScopeConnector.this.device.buffer.dmmType);
                    break;
                case dsoWorkType:
                    UsbScopeConnector.this.device.setWorkType(UsbScopeConnector.this.device.buffer.workType, (short) 1);
                    break;
                case Versions:
                    // Replaces the map on every run; close() clears it.
                    UsbScopeConnector.this.dmmInfo = UsbScopeConnector.this.device.readVersions();
                    break;
                case GetChannelGNDVal:
                    // An extra 20 ms follows the pause every command gets.
                    UsbScopeConnector.this.sleepMillis(20);
                    // The first value becomes ch1GndValue and the second becomes ch2GndValue, and
                    // both are logged.
                    int[] gndValues = UsbScopeConnector.this.device.readGndValues();
                    // Element 0 goes to triggerChannel and element 1 to triggerLevel, so
                    // readGndValues() must return at least two values.
                    UsbScopeConnector.this.ch1GndValue = gndValues[0];
                    UsbScopeConnector.this.ch2GndValue = gndValues[1];
                    Log.d("UdpConnector", "mCH1GNDVal = " + UsbScopeConnector.this.ch1GndValue);
                    UsbScopeConnector.this.logMessage("mCH2GNDVal = " + UsbScopeConnector.this.ch2GndValue);
                    break;
                case CheckRollMode:
                    // CheckRollMode, queued by initDevice, resets the device instead of querying
                    // it.
                    UsbScopeConnector.this.device.reset();
                    break;
                case ResetFactory:
                    // resetting is set only while resetFactory runs. The sampling branch skips while
                    // resetting is true.
                    UsbScopeConnector.this.resetting = true;
                    UsbScopeConnector.this.device.resetFactory();
                    UsbScopeConnector.this.resetting = false;
                    // Listeners are notified only after resetFactory returns.
                    UsbScopeConnector.this.notifyConfigChanged();
                    break;
                case clearData:
                    UsbScopeConnector.this.device.clearData();
                    break;
                default:
                    break;
            }
            // Raised for every command taken from the list, including those with no case and those
            // not counted by enqueue.
            UsbScopeConnector.this.runCommands++;
        }

        public final boolean readSamples() {
            boolean z = false;
            // No read happens unless running is on, at least one channel is active and the work
            // type is 0.
            if (!UsbScopeConnector.this.running || UsbScopeConnector.this.countActiveChannels() <= 0 || UsbScopeConnector.this.workType != 0) {
                return false;
            }
            // Clearing connected here makes sendAllSettings include CaptureMode from now on.
            UsbScopeConnector.this.connected = false;
            int skip;
            if (UsbScopeConnector.this.captureMode == DisplayMode.Normal) {
                // Without autoTrigger, a Normal read happens at most once per 300 ms even though
                // the loop passes every 3 ms. Passes that do not read return false.
                if (UsbScopeConnector.this.autoTrigger || System.currentTimeMillis() - UsbScopeConnector.this.startTime >= 300) {
                    UsbScopeConnector.this.startTime = System.currentTimeMillis();
                    UsbScopeConnector.this.logMessage("\u5f00\u59cb\u8981\u8bfb\u6570\u4e86\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014");
                    int didReadBytes = UsbScopeConnector.this.device.readNormalData(UsbScopeConnector.this.channels[0].samples, UsbScopeConnector.this.channels[1].samples);
                    if (didReadBytes > 0) {
                        // Only channel 0's sampleCount is set, to sampleDepth.
                        UsbScopeConnector.this.channels[0].sampleCount = UsbScopeConnector.this.sampleDepth;
                        UsbScopeConnector.this.autoSet.step();
                        UsbScopeConnector.this.fft.runFft();
                        if (UsbScopeConnector.this.trigger.triggerMode == TriggerMode.Single) {
                            Log.d("RealGarnovoDevice", "单次采集完毕");
                            // In Single mode, running is only turned off when both triggered and
                            // hasData are set, and both are needed again for the next stop.
                            if (UsbScopeConnector.this.triggered && UsbScopeConnector.this.hasData) {
                                // Only triggered is cleared; hasData keeps its value after the
                                // stop.
                                UsbScopeConnector.this.setRunning(false);
                                UsbScopeConnector.this.triggered = false;
                                UsbScopeConnector.this.notifyConfigChanged();
                                for (skip = 0; skip < UsbScopeConnector.this.listeners.size(); skip++) {
                                    UsbScopeConnector.this.listeners.get(skip).onComplete();
                                }
                            }
                        }
                        // notifyReady follows every positive Normal read, in Single mode or not.
                        UsbScopeConnector.this.notifyReady();
                        z = true;
                    } else {
                        resetReading();
                        z = false;
                    }
                    // queuedTotal is cleared and enabled set only when the total is positive and
                    // the read returned exactly 8.
                    if (UsbScopeConnector.getQueuedTotal(UsbScopeConnector.this) > 0 && didReadBytes == 8) {
                        UsbScopeConnector.this.enabled = true;
                        UsbScopeConnector.setQueuedTotal(UsbScopeConnector.this, 0);
                    }
                }
            } else if (UsbScopeConnector.this.captureMode == DisplayMode.Roll) {
                UsbScopeConnector.this.logMessage("开始在滚动模式读数了~~");
                // A Roll read does not update sampleCount or run autoSet or FFT; a positive count
                // only notifies readiness.
                int didReadBytesx = UsbScopeConnector.this.device.readRollData(UsbScopeConnector.this.channels[0].samples, UsbScopeConnector.this.channels[1].samples);
                if (didReadBytesx <= 0) {
                    resetReading();
                    return false;
                }
                UsbScopeConnector.this.notifyReady();
                z = true;
            } else if (UsbScopeConnector.this.captureMode == DisplayMode.Scan) {
                UsbScopeConnector.this.logMessage("开始在扫描模式读数了~~");
                // Scan reuses skip for the byte count and sets channel 0's sampleCount like a
                // Normal read.
                skip = UsbScopeConnector.this.device.readScanData(UsbScopeConnector.this.channels[0].samples, UsbScopeConnector.this.channels[1].samples);
                if (skip <= 0) {
                    resetReading();
                    return false;
                }
                UsbScopeConnector.this.channels[0].sampleCount = UsbScopeConnector.this.sampleDepth;
                UsbScopeConnector.this.notifyReady();
                z = true;
            } else {
                // Any other capture mode makes no read and returns false.
                z = false;
            }
            return z;
        }
    }
}
