/*
 * Generates a simulated two-channel signal in place of a real USB scope, so the rest of the app
 * can run with no hardware. startSampling starts a thread that, every 100 ms while running, builds
 * one frame per channel and loads it. Each frame then goes through the measurer, math channel, FFT
 * and auto-set, and listeners are notified. Most device setters and transport calls do nothing.
 * requestAutoSet and the thread share the dataListeners list as a command queue, and suspended,
 * closed and running decide whether the thread waits, stops or generates.
 */
package garnovo.scope;

import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbInterface;
import android.util.Log;

import scope.format.Calibration;
import scope.format.ScaleMath;
import app.core.model.ProbeRatio;

import java.util.Random;

/**
 * This class simulates a GarnovoDevice with two signal sources
 */
public class DemoGarnovoDevice extends GarnovoDevice {

    /**
     * These four fields shape the sine, as sin(frequency·2π·time/100 + phase)·amplitude, with
     * amplitude in volts. noiseLevel is added as a constant offset scaled to ADC units, not as
     * random noise.
     */
    public double frequency = 1e3;
    public double phase = 0;
    public double amplitude = 0.5;
    public double noiseLevel = 0;

    public Thread signalThread;

    /**
     * There is no USB link to open. Samples come only from the thread started by startSampling, so
     * this and the other empty overrides leave the simulated signal unchanged.
     */
    @Override
    public void openDevice(UsbDeviceConnection connection, UsbInterface usbInterface) {
    }

    @Override
    public void clearData() {
    }

    @Override
    public void configure(TcpDsoConnector connector, ScopeSettings settings) {

    }

    @Override
    public void sendCommand(CommandMessage.ScopeCommand scopeCommand) {

    }

    @Override
    public void setDdsAmplitude(short millivolts) {

    }

    @Override
    public void setDdsTrapDuty(short rise, short high, short fall) {

    }

    @Override
    public void setDmmType(int dmmType) {

    }

    @Override
    public void setDdsArb(short slot, float[] wave) {

    }

    @Override
    public void setDdsSquareDuty(short percent) {

    }

    @Override
    public void setChannelLimits(int[] limit) {

    }

    @Override
    public void setDdsFrequency(long hertz) {

    }

    /**
     * The command itself is dropped. Only the config-changed notification is sent, and
     * sendAllSettings does the same.
     */
    @Override
    public void queueCommand(CommandMessage.ScopeCommand command) {
        //触发自动断开消息的发送
        notifyConfigChanged();
    }

    @Override
    public void setDdsOffset(short millivolts) {

    }

    @Override
    public void setDdsRampDuty(short percent) {

    }

    /**
     * Each call starts a new thread and stores it in signalThread. The thread runs until it sees
     * closed set under closeLock.
     */
    @Override
    public void startSampling() {
        signalThread =  new Thread("Demo Signals") {
            @Override
            public void run() {
                Log.d("DemoGarnovoDevice","模拟信号线程启动");
                Random r = new Random();
                int phaseAdd = r.nextInt(628)/100;
                // The loop writes samples[n - 65] for n up to sampleDepth + 64, so samples is made
                // for each frame at the current sampleDepth.
                byte[] samples;
                // Each pass runs in a fixed order. It waits while suspended, returns if closed,
                // drains one queued command, generates a frame if running, and then sleeps 100 ms.
                while(true) {
                    // The wait loop rechecks suspended after each wakeup. An interrupt is only
                    // logged, and the thread keeps waiting while suspended stays true.
                    synchronized (resumeLock) {
                        while(suspended) {
                            try {
                                Log.i("DemoGarnovoDevice","模拟信号线程即将暂停");
                                resumeLock.wait();
                                Log.i("DemoGarnovoDevice","模拟信号线程恢复了");
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    synchronized (closeLock) {
                        if(closed) {
                            Log.i("DemoGarnovoDevice","模拟读数线程关闭");
                            return;
                        }
                    }
                    // Pending commands are handled before any new data is generated
                    synchronized (dataListeners) {
                        // One queued command is taken per pass, and continue skips generation and
                        // the 100 ms wait, so a backlog drains at once. Only ordinal 1 triggers
                        // autoSet.startAutoSet(), and any other command is dropped.
                        if(!dataListeners.isEmpty()) {
                            CommandMessage commandMessage = dataListeners.get(0);
                            dataListeners.remove(0);
                            if (commandMessage.command.ordinal() == 1) {
                                autoSet.startAutoSet();
                            }
                            continue;
                        }
                    }
                    // Copy data from the generator to the channels

                    if(running){
                        synchronized(dataLock)
                        {
                            // A new array is allocated for every channel pass, so a change of
                            // sampleDepth takes effect at the next frame. loadBytes gets the same
                            // array for each channel.
                            samples = new byte[sampleDepth];
                            for (int channelID = 0; channelID < channels.length; channelID++) {
                                float triggerLevel = trigger.triggerLevel;
                                Channel channel = channels[channelID];
                                double gainGenerator;
                                double gainCompensation;
                                // With ordinal 1 the signal and the noise offset are both applied,
                                // and with ordinal 2 both are zero. Any other coupling keeps the
                                // signal and drops the noise offset.
                                switch (channel.coupling.ordinal()) {
                                    case 1:
                                        gainGenerator = 1.0;
                                        gainCompensation = 1.0;
                                        break;
                                    case 2:
                                        gainGenerator = 0.0;
                                        gainCompensation = 0.0;
                                        break;
                                    default:
                                        gainGenerator = 1.0;
                                        gainCompensation = 0.0;
                                        break;
                                }
                                // Scale signal according to range
                                double rangeFactor = Calibration.voltsPerDivision(channel.primaryRange, ProbeRatio.X1);
                                int maxValue = 31;
                                // If voltsPerDivision returned 1.0, g would be 31 ADC units per
                                // volt, and the default 0.5 V amplitude would give gAmpl = 15.5.
                                double g = (double)maxValue/rangeFactor;  // This is the number in ADC units per volt
                                double gAmpl = g * amplitude; // Amplitude of the demo signal in ADC units
                                double gNoise = gainCompensation * noiseLevel * g;
                                // Even channel indexes get a sine and odd ones a square wave of
                                // the same frequency and phase. Both add channel.primaryOffset and
                                // a random 0 or 1, and both discard the first 65 computed points.
                                if (channelID % 2 == 0) {
                                    for (int n = 0; n < sampleDepth + 65; ++n) {
                                        // Time advances by one time-base step per sample, and
                                        // dividing it by 100 scales how far the sine moves per
                                        // sample. The value is clamped to 0..255 before the byte
                                        // cast, which keeps the low eight bits, so 200 is stored
                                        // as -56.
                                        double time = n * ScaleMath.toSeconds(timeBase);
                                        ScopeManager.getTimeBase();
                                        double data = (Math.sin(frequency * (2 * Math.PI) * (time / 100) + phase) * gAmpl
                                                + gNoise) * gainGenerator;
                                        data = data + channel.primaryOffset + r.nextInt(2);
                                        // And voila, the binary data we can send
                                        if (n >= 65)
                                            samples[n - 65] = (byte) Math.min(Math.max((int) data, 0), 255);
                                    }
                                    channel.loadBytes(samples);
                                } else {
                                    for (int n = 0; n < sampleDepth + 65; ++n) {
                                        double time = n * ScaleMath.toSeconds(timeBase);
                                        ScopeManager.getTimeBase();
                                        double sinus;
                                        // Square wave: the sign of the sine selects the high or the low level
                                        if (Math.signum(gainGenerator * gAmpl
                                                * Math.sin(frequency * (2 * Math.PI) * (time / 100) + phase)) == 1.0) {
                                            sinus = r.nextInt(2) + (channel.primaryOffset + gAmpl + gNoise);
                                            if (sinus > Math.pow(2, 8) - 1) {
                                                sinus = Math.pow(2, 8) - 1;
                                            }
                                        } else {
                                            sinus = r.nextInt(2) + (channel.primaryOffset - gAmpl + gNoise);
                                            if (sinus < 0) {
                                                sinus = 0;
                                            }
                                        }
                                        // And voila, the binary data we can send
                                        if (n < 65)
                                            continue;
                                        samples[n - 65] = (byte) sinus;
                                    }
                                    channel.loadBytes(samples);
                                }
                            }
                            // This runs after every channel is loaded, so measurements, the math
                            // channel and the FFT all see the same frame. All of it runs under
                            // dataLock, which keeps a reader waiting on that lock from seeing a
                            // half-built frame.
                            measurer.process();
                            mathChannel.compute();
                            fft.runFft();
                            flushEnabledChannels();
                            // The frame is complete, so the view may copy it; it was made at
                            // the current time base.
                            enabled = true;
                            lastTimeBase = timeBase;
                            dataLock.notify();
                        }
                        // These run outside dataLock, after the frame is published, so auto-set
                        // and the listeners never hold the lock.
                        autoSet.step();
                        notifyReady();
                    }
                    // Sleeping on this object gives about ten frames per second. An interrupt only
                    // ends the current sleep early.
                    try {
                        synchronized(this) {
                            wait(100);
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                }
            }
        };
        signalThread.start();
    }

    @Override
    public void setDdsSwitch(short on) {

    }

    /**
     * Each time base is mapped to a period of 100 samples per 1, 2 or 5 × 10^k ns. For example,
     * ordinal 0 gives index 2, which is 5 ns and 20 GS/s before the cap, while ordinal 7 gives
     * index 9, which is 1000 ns and 100 MS/s with no cap.
     */
    @Override
    public double getSampleRate() {
        int mainScaleIdx = timeBase.ordinal()+2;
        int mainScaleIdxRem = mainScaleIdx % 3;
        int mainScaleIdxDiv = mainScaleIdx / 3;
        int enabledChannelCount = 0;
        // Only bits 0 and 1 of channelMask are counted, so the count is 0, 1 or 2.
        for(int x = 0; x < 2; x++)
            if((acquireConfig.channelMask >> x & 1) == 1)
                ++enabledChannelCount;
        int availableChannelSetCount;
        // With no channel enabled the count stays 0, which falls to the 125 MS/s cap below. With
        // one channel, rateCode 6 or lower allows the 250 MS/s cap.
        switch (enabledChannelCount) {
            default:
                availableChannelSetCount = 0;
                break;
            case 1:
                if (acquireConfig.rateCode <= 6)
                    availableChannelSetCount = 1;
                else if (acquireConfig.rateCode > 7)
                    availableChannelSetCount = 4;
                else
                    availableChannelSetCount = 2;
                break;
            case 2:
                if (acquireConfig.rateCode > 7)
                    availableChannelSetCount = 4;
                else
                    availableChannelSetCount = 2;
                break;
        }
        double mSaMul = mainScaleIdxRem==0?1:(mainScaleIdxRem==1?2:5);
        double mSaMsk = Math.pow(10, mainScaleIdxDiv);
        double sampleRate = (double)100/(mSaMsk * mSaMul * 1E-9);
        //默认情况下，一个通道的采样速率可达250MS/s
        if(availableChannelSetCount==1){
            if(sampleRate>250E6)
                sampleRate=250E6;
        }
        else {

            // Index 8, which is ordinal 6 and 500 ns giving 200 MS/s, is capped at 100 MS/s when
            // the set count is 2. The same index with a set count of 4 gets 125 MS/s.
            if(sampleRate>125E6){
                if(mainScaleIdx==8&&availableChannelSetCount==2)
                    sampleRate=100E6;
                else
                    sampleRate = 125E6;
            }
        }
        return sampleRate;
    }

    @Override
    public void setDdsType(short waveType) {

    }

    @Override
    public void setReportedWorkType(short workType) {

    }

    @Override
    public void setWorkType(short workType) {

    }

    @Override
    public void sendAllSettings() {
        //触发自动断开消息的发送
        notifyConfigChanged();
    }

    @Override
    public void requestDmmData() {

    }

    @Override
    public int getWorkType() {
        // The work type is always reported as 0, whatever setWorkType or setReportedWorkType
        // received.
        return 0;
    }

    /**
     * The command is only queued here, and the signal thread calls autoSet.startAutoSet when it
     * takes a command whose ordinal is 1. Holding dataListeners keeps the add from racing with the
     * thread's get and remove.
     */
    @Override
    public void requestAutoSet() {
        CommandMessage commandMessage = new CommandMessage(CommandMessage.ScopeCommand.StartAutoSet);
        synchronized (dataListeners) {
            dataListeners.add(commandMessage);
        }
    }

    @Override
    public void startWork() {

    }
}
