package garnovo.scope;

import android.util.Log;

import com.garnovo.idso1080api.GarnovoNative;

import garnovo.app.data.ValueMapper;
import app.core.model.Coupling;
import app.core.model.DisplayMode;
import app.core.model.ProbeRatio;
import app.core.model.TimeBase;
import app.core.model.TriggerMode;
import app.core.model.Slope;
import app.core.model.VoltageScale;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.net.Socket;
import java.net.SocketException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class TcpDsoConnector extends Processor {

    public short onValue = 1;
    public short offValue = 0;
    public String deviceIdentifier = "----";

    public TcpClient session = null;

    public short[][] channelData = new short[2][];

    public int resultCode = 1;

    public long totalReadCount = 0L;
    public long errorReadCount = 0L;
    public long firstReadTime = 0L;

    public String host;
    public ExecutorService connectExecutor;

    public TcpDsoConnector(String host) {
        this.host = host;
        connectExecutor = Executors.newCachedThreadPool();
        connectExecutor.execute(new Runnable() {
            @Override
            public void run() {
                session = new TcpClient(host);
            }
        });
    }

    /**
     * For a transport that sets its own session (UsbConnector).
     */
    public TcpDsoConnector() {
    }

    /**
     * 下发一个设置项，value 按低字节在前写入，最多 4 个字节；write 为 0 时是读取。
     */
    public final short sendSettingCommand(int value, int item, char byteCount, short write) {
        char count = (char) (byteCount & 0xff);
        if (count > 4) {
            count = 4;
        }
        if (write == 0) {
            value = 0;
        }
        byte[] cmd = new byte[10];
        byte cmdPos = 0;
        cmd[cmdPos++] = 0;
        cmd[cmdPos++] = 10;
        cmd[cmdPos++] = 0;
        cmd[cmdPos++] = (byte) (write != 0 ? 0 : 1);
        cmd[cmdPos++] = (byte) item;
        for (int i = 0; i < count; i++) {
            cmd[cmdPos++] = (byte) (value >> i * 8 & 0xff);
        }
        if (buffer.state != 0) {
            buffer.state = 0;
            long start = System.currentTimeMillis();
            sleepMs(500);
            boolean sent = false;
            // 最多重试 20 秒
            while (System.currentTimeMillis() - start < 20000L) {
                if (writeCommand(cmd, 10) > 0) {
                    sent = true;
                    break;
                }
            }
            if (!sent) {
                return 0;
            }
        } else if (writeCommand(cmd, 10) <= 0) {
            return 0;
        }
        if (write == 0) {
            byte[] recv = new byte[10];
            if (readBytes(recv, 10).length <= 0) {
                return 0;
            }
            for (int i = 0; i < count; i++) {
                byte readValue = recv[i + 4];
            }
        }
        checkRollMode();
        if (ScopeManager.device != null) {
            resetIndices();
            if (buffer.captureMode == 2) {
                restartScan();
                buffer.scanToggle = true;
            }
        }
        return 1;
    }

    public final int writeCommand(byte[] cmd, int length) {
        return buffer.connected == 0 ? 0 : session.sendData(cmd);
    }

    @Override
    public short setTriggerLevel(short code, short write) {
        char level = (char) (int) (200.0F - (200.0F - code * 200.0F / 255.0F));
        if (sendSettingCommand(level, 20, (char) 1, write) != 0) {
            buffer.triggerLevel = (char) (int) (255.0F - level * 255.0F / 200.0F);
            return (short) buffer.triggerLevel;
        }
        return (short) 0;
    }

    public final void updateCount(int which, int sampleDepth) {
        int index;
        if (which == 0) {
            int ch1Index = buffer.ch1Index;
            if (ch1Index < sampleDepth && ch1Index != 0) {
                double timeScale = ScopeManager.getTimeScale();
                double memoryDepth = ScopeManager.getMemoryDepth();
                index = buffer.ch1Index;
                if (index >= timeScale / 100.0 * memoryDepth) {
                    ScopeManager.device.tick = index;
                    return;
                }
            }
        } else {
            int ch2Index = buffer.ch2Index;
            if (ch2Index < sampleDepth && ch2Index != 0) {
                double timeScale = ScopeManager.getTimeScale();
                double memoryDepth = ScopeManager.getMemoryDepth();
                index = buffer.ch2Index;
                if (index >= timeScale / 100.0 * memoryDepth) {
                    ScopeManager.device.tick = index;
                    return;
                }
            }
        }
        ScopeManager.device.tick = -1;
    }

    public void restartScan() {
        resetIndices();
        Log.d("TcpConnector", "Scan>>>>>下发重新采集的命令");
        try {
            byte[] cmd = new byte[10];
            byte cmdPos = 0;
            cmd[cmdPos++] = 0;
            cmd[cmdPos++] = 10;
            cmd[cmdPos++] = 0;
            cmd[cmdPos++] = 0;
            cmd[cmdPos++] = 21;
            writeCommand(cmd, cmd.length);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean setMemoryDepth(int depth6k, short write) {
        short result = sendSettingCommand(depth6k, 25, (char) 4, (short) 1);
        buffer.state = 1;
        return result != 0;
    }

    @Override
    public int sendAutoSet() {
        short result = sendSettingCommand(0, 19, (char) 4, (short) 1);
        buffer.state = 1;
        return result != 0 ? 1 : 0;
    }

    public final int readAllSettings() {
        drainInput();
        Log.d("TcpConnector", "进入了dsoHTReadAllSet（）");
        boolean success = false;
        int sresult = 0;
        try {
            byte[] cmd = new byte[10];
            byte cmdPos = 0;
            cmd[cmdPos++] = 0;
            cmd[cmdPos++] = 10;
            cmd[cmdPos++] = 0;
            cmd[cmdPos++] = 1;
            cmd[cmdPos++] = 21;
            if (writeCommand(cmd, 10) > 0) {
                byte[] recv = readBytes(new byte[26], 26);
                if (recv.length == 26) {
                    sresult = recv.length;
                    if (recv[3] == 21) {
                        for (int i = 0; i < 26; i++) {
                            Log.d("TcpConnector", "A[" + i + "]=" + recv[i]);
                        }
                        // 数据的起始索引是4，共22个字节
                        System.arraycopy(recv, 4, buffer.packetBuffer, 0, 22);
                        success = true;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return sresult;
        }
        try {
            Log.d("TcpConnector", "读取示波器所有设置的结果：" + success);
            if (success) {
                parseSettings(buffer);
                sresult = 30;
            }
            return sresult;
        } catch (Exception e) {
            e.printStackTrace();
            return sresult;
        }
    }

    @Override
    public int readSettings() {
        return readAllSettings();
    }

    @Override
    public int setDmmType(int dmmType) {
        byte[] cmd = new byte[5];
        byte cmdIndex = 0;
        cmd[cmdIndex++] = 0;
        cmd[cmdIndex++] = 5;
        cmd[cmdIndex++] = 1;
        cmd[cmdIndex++] = 0;
        cmd[cmdIndex++] = (byte) dmmType;
        int isCorrect = writeCommand(cmd, cmd.length);
        if (isCorrect > 0) {
            return 1;
        }
        return 0;
    }

    @Override
    public int readDmmData() {
        byte[] cmd = new byte[5];
        byte cmdIndex = 0;
        cmd[cmdIndex++] = 0;
        cmd[cmdIndex++] = 5;
        cmd[cmdIndex++] = 1;
        cmd[cmdIndex++] = 1;
        writeCommand(cmd, cmd.length);
        byte[] recv = new byte[14];
        if (readBytes(recv, 14).length < 14) {
            return 0;
        }
        buffer.dmmResult = recv[3];
        //单位区分
        char vdot = (char) (recv[5] == 0 ? 1 : 0);
        char base = (char) recv[6];
        int tmp;
        tmp = (recv[7] < 10 ? recv[7] : 0) * 1000;
        tmp = (recv[8] < 10 ? recv[8] : 0) * 100 + tmp;
        tmp = (recv[9] < 10 ? recv[9] : 0) * 10 + tmp + (recv[10] < 10 ? recv[10] : 0);
        buffer.dmmExtra = 1;
        //判断是否有小数点
        boolean isHaveDot = !(recv[7] < 10 && recv[8] < 10 && recv[9] < 10 && recv[10] < 10);
        if (recv[6] == 0 || isHaveDot) {
            buffer.dmmExtra = 0;
        }

        double scale = 1.0;
        if (recv[6] != 4) {
            scale = 1.0 / Math.pow(10.0, base);
        }
        switch (recv[11]) {
            case 0:
                scale *= 1e-09;
                break;
            case 1:
                scale *= 1e-06;
                break;
            case 2:
                scale *= 0.001;
                break;
            case 3:
                scale *= 1000.0;
                break;
            case 4:
                scale *= 1E06;
                break;
        }
        StringBuilder _ShowText = new StringBuilder();
        StringBuilder builderLog = new StringBuilder();
        for (int i = 0; i < 13; i++) {
            builderLog.append(",");
            builderLog.append(recv[i]);
            if (i > 2) {
                _ShowText.append("[").append(i).append("]=").append(recv[i]).append("**");
            }
        }
        Log.d("TcpConnector", "DMMData收到的数据:" + builderLog.toString());
        buffer.dmmValue = (double) tmp * scale * (vdot == 0 ? -1 : 1);
        if (recv[0] == 0x55 && recv[1] == 0x0b && recv[2] == 0x1) {
            return 1;
        }
        return 0;
    }

    @Override
    public short setTriggerHPos(short position, short write) {
        float newPos = ScopeManager.getHorizontalPos();
        if (newPos == 0.0F) {
            newPos = 50.0F;
        }
        double percent = newPos;
        double memoryDepth = ScopeManager.getMemoryDepth();
        int value = (int) (((percent / 100.0 - 0.5) * memoryDepth / 1200.0 + 0.5) * 300.0);
        Log.d("TcpConnector", "dsoHTSetTriggerHPos,newPos = " + newPos + ",下发的值= " + value);
        if (sendSettingCommand(value, 15, (char) 3, write) != 0) {
            int low = 0xffff & value;
            int abs = Math.abs(low);
            if (abs > 300) {
                buffer.triggerPos = value / 300.0F * (low > 0 ? 1 : -1);
            } else {
                buffer.triggerPos = low * (value >> 16 == 0 ? 1 : -1) / 300.0F;
            }
            return (short) (int) (buffer.triggerPos * 100.0F);
        }
        return 0;
    }

    @Override
    public void reconnect() {
        drainInput();
        TcpClient client = session;
        while (true) {
            client.sleepQuietly(5000L);
            try {
                Log.d(client.tag, "尝试重新连接>>>>>>");
                Socket socket = client.socket;
                if (socket != null) {
                    socket.close();
                }
                client.input = null;
                client.socket = new Socket(client.host, client.port);
                client.socket.setTcpNoDelay(true);
                while (!client.socket.isConnected()) {
                }
                client.socket.setSoTimeout(300);
                String reply = "";
                int tries = 0;
                while (tries < 10) {
                    client.sleepQuietly(100L);
                    reply = client.testConnection();
                    tries++;
                    Log.d(client.tag, "第" + tries + "次尝试读数结果：" + reply);
                    if (reply.equals("true") || reply.equals("error")) {
                        break;
                    }
                }
                if (reply.equals("true")) {
                    client.sleepQuietly(1000L);
                    client.resetCounters();
                    ScopeManager.onConnected();
                    if (ScopeManager.getWorkType() != 0 && ScopeManager.getWorkType() != 1) {
                        client.socket.setSoTimeout(2000);
                    }
                    return;
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public int readSampleBlock() {
        int sampleDepth = ScopeManager.getMemoryDepth();
        int[] channelStates = buffer.channelEnabled;
        int isStopByTrigger = 0;
        int enabledCount = (channelStates[0] != 0 ? 1 : 0) + (buffer.channelEnabled[1] != 0 ? 1 : 0);
        int enabledChannelNum = sampleDepth * enabledCount;
        float triggerPos = buffer.triggerPos;
        int bufSize = (int) ((1.0F - triggerPos) * 1024.0F * (enabledCount == 1 ? 3.0F : 6.0F)
                + enabledChannelNum * triggerPos);
        if (enabledCount == 0) {
            return 1;
        }
        byte[] cmdBuffer = buffer.rawBuffer;
        byte[] cmdSend = {0, (byte) 10, 0, 1, 22, (byte) (bufSize & 0xff), (byte) (bufSize >> 8 & 0xff),
                (byte) (enabledChannelNum & 0xff), (byte) (enabledChannelNum >> 8 & 0xff), 20};
        if (buffer.connected != 0) {
            int nTotal = enabledChannelNum + 1;
            if (firstReadTime == 0L) {
                firstReadTime = System.currentTimeMillis();
            }
            byte[] readResult = session.readSamples(cmdSend, 10, cmdBuffer, nTotal);
            int readLen;
            if (readResult != null) {
                readLen = readResult.length;
            } else {
                readLen = 0;
            }
            totalReadCount++;
            if (readResult != null && readResult.length == 12) {
                //卡里数据：00 00 FF FF 00 00 FF FF 00 00 FF FF 表示数据还没采集完
                if (readResult[0] == 0 && readResult[1] == 0 && readResult[2] == -1 && readResult[3] == -1
                        && readResult[4] == 0 && readResult[5] == 0 && readResult[6] == -1 && readResult[7] == -1
                        && readResult[8] == 0 && readResult[9] == 0 && readResult[10] == -1
                        && readResult[11] == -1) {
                    Log.d("TcpConnector", "数据未采集完，不用处理");
                    GarnovoDevice device = ScopeManager.device;
                    if (device != null) {
                        TriggerMode triggerMode = device.trigger.triggerMode;
                        if (triggerMode == TriggerMode.Single) {
                            short[] emptyValues = new short[device.sampleDepth];
                            for (int i = 0; i < emptyValues.length; i++) {
                                emptyValues[i] = -10000;
                            }
                            channelData[0] = emptyValues;
                            channelData[1] = emptyValues;
                            isStopByTrigger = 2;
                        } else if (triggerMode == TriggerMode.Normal && device.triggered) {
                            device.triggered = false;
                            device.notifyConfigChanged();
                            device.notifyReady();
                        }
                    }
                    return isStopByTrigger;
                }
            } else {
                if (readLen < nTotal || readResult == null) {
                    errorReadCount++;
                    Log.d("TcpConnector", "Read  " + nTotal + ",  actually " + readLen + "  Error%d  percednt "
                            + errorReadCount + "/" + totalReadCount + " "
                            + (double) errorReadCount * 1.0 / (double) totalReadCount + "  refrah "
                            + (double) (totalReadCount - errorReadCount) * 1000.0
                            / (double) (System.currentTimeMillis() - firstReadTime) + "!!!!!!!!!!!!!!!!!\n");
                    return 0;
                }
                StringBuilder builder;
                if (readLen == nTotal) {
                    GarnovoDevice device = ScopeManager.device;
                    if (device != null) {
                        byte byData = readResult[0];
                        if (byData == 0 || byData == 1) {
                            device.triggered = byData == 1;
                            Channel[] channels = device.channels;
                            channels[0].sampleCount = nTotal;
                            Log.d("TcpConnector", "ch1Status , ch2Status = " + (buffer.channelEnabled[0] != 0) + ","
                                    + (buffer.channelEnabled[1] != 0));
                            int dataLen = nTotal - 1;
                            Log.d("TcpConnector", "数据长度 = " + readResult.length + ",result[0]=" + readResult[0]
                                    + ",result[" + dataLen + "]=" + readResult[dataLen]);
                            boolean isGndPos1 = channels[0].coupling == Coupling.GND;
                            boolean isGndPos2 = channels[1].coupling == Coupling.GND;
                            int yposition = (int) channels[0].primaryOffset;
                            int yposition2 = (int) channels[1].primaryOffset;
                            if (buffer.channelEnabled[0] != 0 && buffer.channelEnabled[1] != 0) {
                                //双通道采集，数据交替排列
                                short[] sampleCh1 = new short[dataLen / 2];
                                short[] sampleCh2 = new short[dataLen / 2];
                                int index1 = 0;
                                int index2 = 0;
                                for (int i = 1; i < nTotal; i++) {
                                    if ((i - 1) % 2 == 0) {
                                        sampleCh1[index1] = convertSample(readResult[i], 0, isGndPos1, isGndPos2,
                                                device.ch1GndValue, device.ch2GndValue, yposition, yposition2);
                                        index1++;
                                    } else {
                                        sampleCh2[index2] = convertSample(readResult[i], 1, isGndPos1, isGndPos2,
                                                device.ch1GndValue, device.ch2GndValue, yposition, yposition2);
                                        index2++;
                                    }
                                }
                                channelData[0] = sampleCh1;
                                channelData[1] = sampleCh2;
                            } else {
                                short[] ch1Values = new short[dataLen];
                                if (buffer.channelEnabled[0] != 0) {
                                    for (int i = 1; i < nTotal; i++) {
                                        ch1Values[i - 1] = convertSample(readResult[i], 0, isGndPos1, isGndPos2,
                                                device.ch1GndValue, device.ch2GndValue, yposition, yposition2);
                                    }
                                    if (buffer.timeBase < 7) {
                                        compensateDc(ch1Values, dataLen);
                                    }
                                    channelData[0] = ch1Values;
                                } else if (buffer.channelEnabled[1] != 0) {
                                    for (int i = 1; i < nTotal; i++) {
                                        ch1Values[i - 1] = convertSample(readResult[i], 1, isGndPos1, isGndPos2,
                                                device.ch1GndValue, device.ch2GndValue, yposition, yposition2);
                                    }
                                    if (buffer.timeBase < 7) {
                                        compensateDc(ch1Values, dataLen);
                                    }
                                    channelData[1] = ch1Values;
                                }
                            }
                            resultCode = 8;
                        }
                    }
                    builder = new StringBuilder();
                    builder.append("接收到全部数据了，nTotal = ");
                    builder.append(nTotal);
                    builder.append(",nInter= ");
                    builder.append(readLen);
                    builder.append(",readResult[600]=");
                    readLen = readResult[600];
                } else {
                    builder = new StringBuilder();
                    builder.append("没有收到全部数据了，nTotal = ");
                    builder.append(nTotal);
                    builder.append(",nInter= ");
                }
                Log.d("TcpConnector", builder.append(readLen).toString());
            }
        }
        return 1;
    }

    @Override
    public int readNormalData(short[] ch1Samples, short[] ch2Samples) {
        resultCode = 1;
        try {
            short[][] chartDatas = new short[][]{ch1Samples, ch2Samples};
            int timeBase = buffer.timeBase + 2;
            int remainder = timeBase % 3;
            double triggerPos = buffer.triggerPos;
            int enabledCount = (buffer.channelEnabled[0] != 0 ? 1 : 0) + (buffer.channelEnabled[1] != 0 ? 1 : 0);
            int sampleDepth = ScopeManager.getMemoryDepth();
            double dbInsetNum;
            if (timeBase == 8 && enabledCount == 2) {
                dbInsetNum = 2.0;//两通道下的插值为2
            } else {
                double step = remainder == 0 ? 1 : remainder == 1 ? 2 : 5;
                //根据采样率计算插值的倍数
                dbInsetNum = enabledCount * 100.0 / (step * Math.pow(10.0, timeBase / 3) * 1e-09 * 2.5E08);
            }
            int nLen = readSampleBlock();
            if (nLen == 0) {//没读到数据
                return 0;
            }
            GarnovoDevice device = ScopeManager.device;
            if (nLen == 2) {
                if (device != null) {
                    if (buffer.channelEnabled[0] != 0) {
                        device.channels[0].loadSamples(channelData[0]);
                    }
                    if (buffer.channelEnabled[1] != 0) {
                        device.channels[1].loadSamples(channelData[1]);
                    }
                }
                return resultCode;
            }
            if (!(dbInsetNum > 1.0)) {
                Log.d("TcpConnector", "不需要插值");
                if (device != null) {
                    if (buffer.channelEnabled[0] != 0) {
                        device.channels[0].loadSamples(channelData[0]);
                    }
                    if (buffer.channelEnabled[1] != 0) {
                        device.channels[1].loadSamples(channelData[1]);
                    }
                }
                return resultCode;
            }
            Log.d("TcpConnector", "需要插值");

            chartDatas[0] = channelData[0];
            chartDatas[1] = channelData[1];
            if (buffer.calibration == null) {
                buffer.calibration = new short[73728];
            }

            double curScreenShift = (triggerPos - 0.5) * 1200.0;
            int Screen4sample = ScopeManager.getMemoryDepth();
            long start = System.currentTimeMillis();
            insertAndFindTrigger(chartDatas[0], chartDatas[1], sampleDepth, dbInsetNum,
                    curScreenShift / Screen4sample + 0.5);
            Log.d("TcpConnector", "插值要消耗的时间=" + (System.currentTimeMillis() - start));

            if (device != null) {
                if (buffer.channelEnabled[0] != 0) {
                    device.channels[0].loadSamples(chartDatas[0]);
                }
                if (buffer.channelEnabled[1] != 0) {
                    device.channels[1].loadSamples(chartDatas[1]);
                }
            }
            return resultCode;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return resultCode;
    }

    public final void checkScanPause() {
        if (ScopeManager.device.trigger.triggerMode == TriggerMode.Single) {
            int[] channelStates = buffer.channelEnabled;
            if (channelStates[0] != 0 && channelStates[1] != 0) {
                if (buffer.ch1Index != 0 && buffer.ch2Index != 0) {
                    return;
                }
            } else if (channelStates[0] != 0 ? buffer.ch1Index != 0
                    : channelStates[1] == 0 || buffer.ch2Index != 0) {
                return;
            }
            ScopeManager.stopAcquisition();
            Log.d("TcpConnector", ">>>>>>>>>>>>>>>>通知暂停了");
        }
    }

    public final void checkRollMode() {
        GarnovoDevice device = ScopeManager.device;

        if (device == null) {
            return;
        }
        if (this.buffer.captureMode == 1) {//是滚动模式
            Log.d("TcpConnector", "checkRollMode,重置参数》》》");

            buffer.ch1Index = 0;
            buffer.ch2Index = 0;
            if (device.running) {
                ScopeManager.setPaused(false);
                for (int i = 0; i < device.channels[0].samples.length; i++) {
                    device.channels[0].samples[i] = -10000;
                }
                for (int i = 0; i < device.channels[1].samples.length; i++) {
                    device.channels[1].samples[i] = -10000;
                }
                device.channels[0].sampleCount = 0;

                device.notifyConfigChanged();
                device.notifyReady();
                ScopeManager.setPaused(true);
            }
        }
    }

    @Override
    public short setWorkType(short workType, short write) {
        short result = 0;
        if (write == 0) {
            workType = 0;
        } else if (workType != 0) {
            readBytes(new byte[1024], 1024);
        }
        byte[] sendBytes = new byte[10];
        byte cmdIndex = 0;
        sendBytes[cmdIndex++] = 0;
        sendBytes[cmdIndex++] = 10;
        sendBytes[cmdIndex++] = 3;
        sendBytes[cmdIndex++] = (byte) (write != 0 ? 0 : 1);
        sendBytes[cmdIndex++] = 0;
        sendBytes[cmdIndex++] = (byte) (workType & 255);
        int sendBytesLen = writeCommand(sendBytes, sendBytes.length);
        if (sendBytesLen <= 0) {//发送数据失败
            return 0;
        }
        if (write != 0) {
            result = buffer.workType;
            buffer.workType = workType;
        } else {
            byte[] recvBytes = new byte[15];
            byte[] recvResult = readBytes(recvBytes, recvBytes.length);

            if (recvResult == null || recvResult.length <= 0) {
                return result;
            }
            result = (short) recvBytes[4];
        }
        Socket so = session.socket;
        if (so != null) {
            try {
                if (workType == 0) {
                    so.setSoTimeout(300);
                } else {
                    so.setSoTimeout(2000);
                }
            } catch (SocketException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    public final void readSettingsTwice() {
        Log.d("TcpConnector", "执行读取设置~~~~~~");
        int result = readAllSettings();
        Log.d("TcpConnector", "读取设置执行结果=" + result);
        if (result != 30) {
            Log.d("TcpConnector", "读取设置再执行一次");
            result = readAllSettings();
        }
        Log.d("TcpConnector", "读取设置最终执行结果=" + result);
    }

    @Override
    public int readScanData(short[] ch1Samples, short[] ch2Samples) {
        Log.d("TcpConnector", "进入了扫描模式读数方法");
        int sampleDepth = ScopeManager.getMemoryDepth();
        short[][] chartDatas = {ch1Samples, ch2Samples};
        int enabledCount = (buffer.channelEnabled[0] != 0 ? 1 : 0) + (buffer.channelEnabled[1] != 0 ? 1 : 0);
        int enabledChannelNum = sampleDepth * enabledCount;
        float triggerPos = buffer.triggerPos;
        int bufSize = (int) ((1.0F - triggerPos) * (enabledCount == 1 ? 3.0F : 6.0F) * 1024.0F
                + enabledChannelNum * triggerPos);
        if (bufSize % 2 == 1) {
            bufSize++;
        }
        if (enabledCount == 0) {
            return 1;
        }
        byte[] cmdBuffer = buffer.rawBuffer;
        byte[] cmdSend = {0, (byte) 10, 0, 1, 22, (byte) (bufSize & 0xff), (byte) (bufSize >> 8 & 0xff),
                (byte) (enabledChannelNum & 0xff), (byte) (enabledChannelNum >> 8 & 0xff), 10};
        TcpClient client = session;
        byte[] readResult;
        if (client.sendData(cmdSend) == 0) {
            readResult = null;
        } else {
            byte[] recvBuffer = new byte[enabledChannelNum];
            if (enabledChannelNum != 0) {
                readResult = null;
                try {
                    if (client.input == null) {
                        client.input = new BufferedInputStream(client.socket.getInputStream());
                    }
                    int read = client.input.read(recvBuffer);
                    if (read > 0) {
                        Log.d(client.tag, "收到回复，长度：" + read + ";result[0]=" + recvBuffer[0]);
                        readResult = new byte[read];
                        System.arraycopy(recvBuffer, 0, readResult, 0, read);
                    } else {
                        readResult = null;
                    }
                } catch (IOException e) {
                    Log.d(client.tag, "ReadData_TCPByScan出现异常" + e);
                }
                if (readResult != null) {
                    Log.d(client.tag, "返回的数据长度=" + readResult.length);
                }
                client.checkConnectStatus(readResult);
                if (readResult != null) {
                    int length = readResult.length;
                    Log.d(client.tag, "WriteAndReadScan,收到的数据长度 = " + length + ",第一个数据的值="
                            + readResult[0]);
                    if (length > 12) {
                        readResult = client.stripMarkers(readResult);
                    }
                }
            } else {
                readResult = null;
            }
        }
        if (readResult != null) {
            Log.d("TcpConnector", "接收的数据成功，长度" + readResult.length);
            int length = readResult.length;
            GarnovoDevice device = ScopeManager.device;
            if (length > 0) {
                if (length == 12 && readResult[0] == 0 && readResult[1] == 0 && readResult[2] == -1
                        && readResult[3] == -1 && readResult[4] == 0 && readResult[5] == 0 && readResult[6] == -1
                        && readResult[7] == -1 && readResult[8] == 0 && readResult[9] == 0 && readResult[10] == -1
                        && readResult[11] == -1) {
                    Log.d("TcpConnector", "数据未采集完");
                    return 0;
                }
                if (buffer.channelEnabled[0] != 0 && buffer.channelEnabled[1] != 0) {
                    if (buffer.ch1Index < 0) {
                        buffer.ch1Index = 0;
                    }
                    if (buffer.ch2Index < 0) {
                        buffer.ch2Index = 0;
                    }
                    if (buffer.scanModeDataLen == 0 && readResult[0] != 0 && readResult[0] != 1) {
                        Log.d("TcpConnector", "Scan>>>>>scanModeDataLen=0,但收到的数据的第一个值不是0和1，舍弃");
                    } else {
                        if (length < 10) {
                            StringBuilder builder = new StringBuilder();
                            for (int i = 0; i < length; i++) {
                                builder.append(",");
                                builder.append(readResult[i]);
                            }
                            Log.d("TcpConnector", "Scan>>>>>数据长度小于10的数据=" + builder.toString());
                        }
                        if (length != 5 || readResult[0] != 85 || readResult[1] != 5 || readResult[2] != 0
                                || readResult[3] != 0 || readResult[4] != 1) {
                            Log.d("TcpConnector", "Scan>>>>>：SampleIndex=" + buffer.ch1Index + ",数据长度=" + length
                                    + "," + (length % 2 == 0 ? "偶数" : "奇数") + ",第一个数=" + readResult[0]
                                    + ",scanModeDataLen=" + buffer.scanModeDataLen);
                            buffer.scanModeDataLen += length;
                            int receivedLen = buffer.scanModeDataLen;
                            int expectedLen = sampleDepth * 2 + 1;
                            if (receivedLen > expectedLen) {
                                Log.d("TcpConnector", "Scan>>>>>数据读取多了》》》》》》");
                                restartScan();
                                buffer.scanModeDataLen = 0;
                            } else {
                                GarnovoDevice scanDevice = ScopeManager.device;
                                boolean isGndPos1 = scanDevice.channels[0].coupling == Coupling.GND;
                                boolean isGndPos2 = scanDevice.channels[1].coupling == Coupling.GND;
                                Channel[] channels = scanDevice.channels;
                                int yposition = (int) channels[0].primaryOffset;
                                int yposition2 = (int) channels[1].primaryOffset;
                                int startIndex = buffer.ch1Index;
                                int ch2Pos = buffer.ch2Index;
                                boolean ch2Open = true;
                                boolean ch1Open = true;
                                int ch1Pos = startIndex;
                                // 两个通道的数据交替到达，scanToggle 指示下一个点属于哪个通道
                                for (int i = 0; i < length; i++) {
                                    if (startIndex == 0 && i == 0) {
                                        byte first = readResult[0];
                                        if (first == 0 || first == 1) {
                                            scanDevice.triggered = first == 1;
                                        }
                                    } else if (!buffer.scanToggle) {
                                        if (buffer.ch2Index < sampleDepth) {
                                            if (ch2Open) {
                                                chartDatas[1][ch2Pos] = convertScanSample(readResult[i], 1, isGndPos1,
                                                        isGndPos2, scanDevice.ch1GndValue, scanDevice.ch2GndValue,
                                                        yposition, yposition2);
                                                buffer.ch2Index++;
                                                ch2Pos++;
                                                buffer.scanToggle = true;
                                            }
                                        } else {
                                            buffer.ch2Index = 0;
                                            buffer.scanToggle = true;
                                            ch2Open = false;
                                        }
                                    } else if (buffer.ch1Index >= sampleDepth) {
                                        buffer.ch1Index = 0;
                                        buffer.scanToggle = true;
                                        ch1Open = false;
                                    } else if (ch1Open) {
                                        chartDatas[0][ch1Pos] = convertScanSample(readResult[i], 0, isGndPos1,
                                                isGndPos2, scanDevice.ch1GndValue, scanDevice.ch2GndValue,
                                                yposition, yposition2);
                                        buffer.ch1Index++;
                                        ch1Pos++;
                                        buffer.scanToggle = false;
                                    }
                                    checkScanPause();
                                }
                                updateCount(0, sampleDepth);
                                int totalLen = buffer.scanModeDataLen;
                                if (totalLen == expectedLen) {
                                    Log.d("TcpConnector", "Scan>>>>>扫描模式收到数据的总长度=" + buffer.scanModeDataLen
                                            + "，满足所有数据了，归零");
                                    resetIndices();
                                    buffer.scanToggle = true;
                                } else if (totalLen > expectedLen) {
                                    Log.d("TcpConnector", "Scan>>>>>数据读取多了》》》》》》");
                                    restartScan();
                                }
                            }
                        }
                    }
                    device.channels[0].sampleCount = length;
                } else {
                    int[] channelStates = buffer.channelEnabled;
                    if (channelStates[0] != 0) {
                        parseScanData(chartDatas, sampleDepth, length, readResult, 0);
                        device.channels[0].sampleCount = buffer.ch1Index;
                    } else if (channelStates[1] != 0) {
                        parseScanData(chartDatas, sampleDepth, length, readResult, 1);
                        device.channels[0].sampleCount = buffer.ch2Index;
                    }
                }
                resultCode = 8;
            }
            return resultCode;
        }
        Log.d("TcpConnector", "接收的数据失败");
        return 0;
    }

    @Override
    public Map<String, String> readVersions() {
        char[] data = new char[32];
        short mode = (short) 0;
        int len;
        for (len = 0; len < data.length && data[len] != '\0'; len++) {
        }
        short rlen = (short) len;
        if (rlen > 32) {
            rlen = 32;
        }
        byte[] commandBytes = new byte[37];
        byte cmdIndex = 0;
        commandBytes[cmdIndex++] = 0;
        commandBytes[cmdIndex++] = 37;
        commandBytes[cmdIndex++] = 3;
        commandBytes[cmdIndex++] = (byte) (mode != 0 ? 0 : 1);
        commandBytes[cmdIndex++] = 9;
        int sendLength;
        if (mode != 0) {
            for (int i = 0; i < rlen; i++) {
                commandBytes[cmdIndex + i] = (byte) data[i];
            }
            sendLength = 37;
        } else {
            sendLength = 10;
        }
        String productSN;
        if (writeCommand(commandBytes, sendLength) > 0) {
            StringBuilder sDstValue = new StringBuilder();
            if (mode == 0) {
                byte[] pData = new byte[60];
                byte[] rBuf = readBytes(pData, 60);
                if (rBuf != null && rBuf.length >= 2) {
                    int len2;
                    for (len2 = 0; len2 < pData.length - 4 && pData[len2 + 4] != 0; len2++) {
                    }
                    short nameLength = (short) len2;
                    if (nameLength > 32) {
                        nameLength = 32;
                    }
                    for (int i = 0; i < nameLength; i++) {
                        sDstValue.append((char) pData[i + 4]);
                    }
                    productSN = sDstValue.toString();
                } else {
                    productSN = deviceIdentifier;
                }
            } else {
                productSN = deviceIdentifier;
            }
        } else {
            productSN = deviceIdentifier;
        }
        sleepMs(10);
        byte[] versionCommand = new byte[10];
        versionCommand[0] = 0;
        versionCommand[1] = (byte) 10;
        versionCommand[2] = 3;
        versionCommand[3] = 1;
        versionCommand[4] = 10;
        String armVersion;
        byte[] versionReply;
        if (writeCommand(versionCommand, 10) > 0 && (versionReply = readBytes(new byte[60], 60)) != null
                && versionReply.length >= 3) {
            StringBuilder sDstValue = new StringBuilder();
            if (versionReply.length <= 32) {
                for (short i = 0; i < versionReply.length - 4; i++) {
                    if (versionReply[i + 4] == 0) {
                        break;
                    }
                    sDstValue.append((char) versionReply[i + 4]);
                }
            } else {
                sDstValue.append(deviceIdentifier);
            }
            armVersion = sDstValue.toString();
        } else {
            armVersion = deviceIdentifier;
        }
        Map<String, String> deviceNameInfo = new HashMap<>();
        deviceNameInfo.put("ProductSN", productSN);
        deviceNameInfo.put("ArmVersion", armVersion);
        return deviceNameInfo;
    }

    /**
     * 在插值后的数据中查找触发点，返回相对显示起点的偏移。
     */
    public final long findTrigger(short[] data, double position, short slope, short level, long length,
                                  long capacity, double insertNum) {
        char[] history = new char[5];
        double len = length;
        double end;
        if (insertNum * len + 1.0 < capacity) {
            end = (double) (length - 20L - 1L) * insertNum;
        } else {
            end = (double) capacity - insertNum;
        }
        long endIndex = (long) end;
        short target = (short) (255 - level);
        double startOffset = len * position;
        long index = (long) startOffset + 1L;
        long lastIndex = endIndex - (long) ((1.0 - position) * len + 1.0 + 1.0);
        short lastDiff = data[(int) index];
        long triggerIndex;
        boolean isFind;
        search:
        {
            triggerIndex = 0L;
            if (slope == offValue || slope == onValue) {
                short minDiff = 255;
                for (; index <= lastIndex; index++) {
                    int cur = (int) index;
                    short diff = (short) Math.abs(data[cur] - target);
                    if (diff < 100 && diff != lastDiff) {
                        if (offValue == slope) {
                            if (data[(int) (index - 1L)] >= data[cur]) {
                                copyChars(history, history, 1, 4);
                                history[4] = '\uffff';
                            } else {
                                copyChars(history, history, 1, 4);
                                history[4] = '\u0001';
                                int sum = 0;
                                for (int j = 0; j < 5; j++) {
                                    sum += history[j];
                                }
                                if (diff == 0 && -sum + 5 <= 2) {
                                    int run;
                                    for (run = 1; run < 100 && data[(int) (run + index)] == data[cur]; run++) {
                                    }
                                    triggerIndex = run / 2 + index;
                                    int center = (int) triggerIndex;
                                    short prev = data[center];
                                    int greaterCount = 0;
                                    int smallerCount = 0;
                                    int changes = 1;
                                    for (int j = center + 1; j < lastIndex && changes != 10; j++) {
                                        if (data[j] != prev) {
                                            if (data[j] > prev) {
                                                greaterCount++;
                                            } else {
                                                smallerCount++;
                                            }
                                            prev = data[j];
                                            changes++;
                                        }
                                    }
                                    Log.d("TcpConnector", "daYuCount=" + greaterCount + ",xiaoYuCount=" + smallerCount);
                                    if (greaterCount > smallerCount) {
                                        isFind = true;
                                        break search;
                                    }
                                    lastDiff = diff;
                                    triggerIndex = 0L;
                                    continue;
                                }
                                if (diff < minDiff) {
                                    lastDiff = diff;
                                    minDiff = lastDiff;
                                    triggerIndex = index;
                                    continue;
                                }
                            }
                        } else {
                            short before = data[(int) (index - 1L)];
                            short now = data[cur];
                            copyChars(history, history, 1, 4);
                            if (before <= now) {
                                history[4] = '\u0001';
                            } else {
                                history[4] = '\uffff';
                                int sum = 0;
                                for (int j = 0; j < 5; j++) {
                                    sum += history[j];
                                }
                                if (diff == 0 && -sum + 5 <= 2) {
                                    int run;
                                    for (run = 1; run < 100 && data[(int) (index + run)] == data[cur]; run++) {
                                    }
                                    triggerIndex = index + run / 2;
                                    int center = (int) triggerIndex;
                                    short prev = data[center];
                                    int smallerCount = 0;
                                    int changes = 1;
                                    int greaterCount = 0;
                                    for (int j = center + 1; j < lastIndex && changes != 10; j++) {
                                        if (data[j] != prev) {
                                            if (data[j] > prev) {
                                                greaterCount++;
                                            } else {
                                                smallerCount++;
                                            }
                                            prev = data[j];
                                            changes++;
                                        }
                                    }
                                    Log.d("TcpConnector", "daYuCount=" + greaterCount + ",xiaoYuCount=" + smallerCount);
                                    if (smallerCount > greaterCount) {
                                        isFind = true;
                                        break search;
                                    }
                                    lastDiff = diff;
                                    triggerIndex = 0L;
                                    continue;
                                }
                                if (diff < minDiff) {
                                    lastDiff = diff;
                                    minDiff = lastDiff;
                                    triggerIndex = index;
                                    continue;
                                }
                            }
                        }
                        lastDiff = diff;
                    }
                }
            }
            isFind = false;
        }
        Log.d("TcpConnector", "isFind=" + isFind + ",triggerIndex = " + triggerIndex);
        if (!isFind && triggerIndex == 0L) {
            triggerIndex = (long) ((double) endIndex * position + 1.0);
        }
        long shift = triggerIndex - (long) (startOffset + 0.5);
        return shift + length >= endIndex ? endIndex - length - 1L : shift;
    }

    public final byte[] readBytes(byte[] data, int length) {
        byte[] empty = new byte[0];
        if (buffer.connected != 0) {
            byte[] recv = session.readData(data);
            if (recv != null) {
                return recv;
            }
        }
        return empty;
    }

    public final void insertAndFindTrigger(short[] ch1Data, short[] ch2Data, int sampleDepth, double insertNum,
                                           double position) {
        try {
            short[][] chartDatas = new short[][]{ch1Data, ch2Data};
            double depth = sampleDepth;
            double startPos;
            if (insertNum * depth - 1.0 < 73728.0) {
                startPos = ((insertNum - 1.0) * depth - 21.0 * insertNum) * position;
            } else {
                startPos = ((double) (73728 - sampleDepth) - insertNum) * position;
            }
            long shift = (long) startPos;
            if (buffer.calibration == null) {
                buffer.calibration = new short[147456];
            }
            short[] insertBuffer = buffer.calibration;
            short slope = buffer.triggerSlope == onValue ? onValue : offValue;
            if (buffer.channelEnabled[0] != 0 && buffer.triggerSource == 0 || buffer.channelEnabled[1] != 0 && buffer.triggerSource == 1) {
                // 先对触发通道插值并找触发点，另一通道按同一偏移截取
                for (int ch = 0; ch < 2; ch++) {
                    if (buffer.channelEnabled[ch] != 0) {
                        Log.d("TcpConnector", "找触发前，dbInsetNum = " + insertNum);
                        if (buffer.triggerSource == ch) {
                            short[] source = chartDatas[ch];
                            long sourceLength = sampleDepth;
                            GarnovoNative.functionInsertDataSin(source, insertBuffer, position, insertNum, sourceLength);
                            Log.d("TcpConnector", "找触发了");
                            shift = findTrigger(insertBuffer, position, slope, (short) buffer.triggerLevel, sourceLength,
                                    73728L, insertNum);
                            Log.d("TcpConnector", "找触发，结果= " + shift);
                        }
                        int count = sampleDepth * 2;
                        if (count > chartDatas[ch].length) {
                            count = chartDatas[ch].length;
                        }
                        if (buffer.triggerSource == 1 && ch == 1) {
                            if (buffer.channelEnabled[1] != 0) {
                                for (int i = 0; i < count; i++) {
                                    chartDatas[1][i] = insertBuffer[(int) (i + shift)];
                                }
                            }
                            if (buffer.channelEnabled[0] != 0) {
                                insertBuffer = buffer.calibration;
                                GarnovoNative.functionInsertDataSin(chartDatas[0], insertBuffer, position, insertNum,
                                        sampleDepth);
                                for (int i = 0; i < count; i++) {
                                    chartDatas[0][i] = insertBuffer[(int) (i + shift)];
                                }
                            }
                        } else if (buffer.triggerSource == 0 && ch == 0) {
                            if (buffer.channelEnabled[0] != 0) {
                                for (int i = 0; i < count; i++) {
                                    chartDatas[0][i] = insertBuffer[(int) (i + shift)];
                                }
                            }
                            if (buffer.channelEnabled[1] != 0) {
                                short[] otherBuffer = buffer.calibration;
                                GarnovoNative.functionInsertDataSin(chartDatas[1], otherBuffer, position, insertNum,
                                        sampleDepth);
                                for (int i = 0; i < count; i++) {
                                    chartDatas[1][i] = otherBuffer[(int) (i + shift)];
                                }
                            }
                            return;
                        }
                    }
                }
                return;
            }
            for (int ch = 0; ch < 2; ch++) {
                if (buffer.channelEnabled[ch] != 0) {
                    short[] source = chartDatas[ch];
                    long sourceLength = sampleDepth;
                    GarnovoNative.functionInsertDataSin(source, insertBuffer, position, insertNum, sourceLength);
                    if (buffer.triggerSource == ch) {
                        shift = findTrigger(insertBuffer, position, slope, (short) buffer.triggerLevel, sourceLength,
                                73728L, insertNum);
                    }
                    int count = sampleDepth * 2;
                    if (count > chartDatas[ch].length) {
                        count = chartDatas[ch].length;
                    }
                    if (buffer.channelEnabled[ch] != 0) {
                        for (int i = 0; i < count; i++) {
                            chartDatas[ch][i] = insertBuffer[(int) (i + shift)];
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int readRollData(short[] ch1Samples, short[] ch2Samples) {
        Log.d("TcpConnector", "进入了滚动模式读数方法");
        int sampleDepth = ScopeManager.getMemoryDepth();
        short[][] chartDatas = new short[][]{ch1Samples, ch2Samples};
        int enabledCount = (buffer.channelEnabled[0] != 0 ? 1 : 0) + (buffer.channelEnabled[1] != 0 ? 1 : 0);
        int enabledChannelNum = sampleDepth * enabledCount;
        float triggerPos = buffer.triggerPos;
        int bufSize = (int) ((1.0F - triggerPos) * (enabledCount == 1 ? 3.0F : 6.0F) * 1024.0F
                + enabledChannelNum * triggerPos);
        if (bufSize % 2 == 1) {
            bufSize += 1;
        }
        if (enabledCount == 0) {
            return 1;
        }
        byte[] cmdBuffer = buffer.rawBuffer;
        byte[] cmdSend = {0, (byte) 10, 0, 1, 22, (byte) (bufSize & 255), (byte) ((bufSize >> 8) & 255),
                (byte) (enabledChannelNum & 255), (byte) ((enabledChannelNum >> 8) & 255), 10};
        TcpClient client = session;
        byte[] readResult;
        if (client.sendData(cmdSend) != 0) {
            byte[] recvBuffer = new byte[enabledChannelNum];
            if (enabledChannelNum != 0) {
                byte[] received = null;
                try {
                    if (client.input == null) {
                        client.input = new BufferedInputStream(client.socket.getInputStream());
                    }
                    int read = client.input.read(recvBuffer);
                    if (read > 0) {
                        Log.d(client.tag, "收到回复，长度：" + read + ";result[0]=" + recvBuffer[0]);
                        received = new byte[read];
                        System.arraycopy(recvBuffer, 0, received, 0, read);
                    } else {
                        Log.d(client.tag, "收到回复，长度：" + read);
                        received = null;
                    }
                } catch (IOException e) {
                    Log.d(client.tag, "ReadData_TCPByRoll方法中发生了异常," + e);
                }
                if (received != null) {
                    Log.d(client.tag, "返回的数据长度=" + received.length);
                }
                client.checkConnectStatus(received);
                if (received != null) {
                    int length = received.length;
                    Log.d(client.tag, "WriteAndReadRoll，收到的数据长度 = " + length);
                    if (length > 0 && received[0] != 0 && received[length - 1] != 0) {
                        if (length != 5 || received[0] != 85 || received[1] != 5 || received[2] != 0
                                || received[3] != 0 || received[4] != 1) {
                            readResult = new byte[length];
                            System.arraycopy(received, 0, readResult, 0, length);
                            if (length >= 12) {
                                readResult = client.stripMarkers(readResult);
                            }
                        } else {
                            Log.d(client.tag, "收到了错误数据（85,5,0,0,1），抛弃");
                            readResult = null;
                        }
                    } else {
                        readResult = null;
                    }
                } else {
                    readResult = null;
                }
            } else {
                readResult = null;
            }
        } else {
            readResult = null;
        }
        if (readResult != null) {
            Log.d("TcpConnector", "接收的数据成功，长度" + readResult.length);
            int length = readResult.length;
            GarnovoDevice device = ScopeManager.device;
            if (length > 0) {
                int ch1Index = buffer.ch1Index;
                if (ch1Index < 0) {
                    buffer.ch1Index = ch1Index + 1;
                    buffer.ch2Index++;
                    drainInput();
                    return 1;
                }
                if (buffer.channelEnabled[0] != 0 && buffer.channelEnabled[1] != 0) {
                    int half = length / 2;
                    if (half <= 0) {
                        byte[] single = new byte[1];
                        if (ch1Index == 0) {
                            single[0] = readResult[0];
                            parseRollData(chartDatas, sampleDepth, half, single, 0);
                        } else {
                            single[0] = readResult[0];
                            parseRollData(chartDatas, sampleDepth, half, single, 1);
                        }
                    } else {
                        //双通道数据交替排列，拆分成两路
                        byte[] ch1Bytes = new byte[half];
                        byte[] ch2Bytes = new byte[half];
                        int index2 = 0;
                        for (int i = 0; i < length; i++) {
                            if (i % 2 == 0) {
                                int index1 = i / 2;
                                if (index1 < half) {
                                    ch1Bytes[index1] = readResult[i];
                                }
                            } else if (index2 < half) {
                                ch2Bytes[index2] = readResult[i];
                                index2++;
                            }
                        }
                        parseRollData(chartDatas, sampleDepth, half, ch1Bytes, 0);
                        parseRollData(chartDatas, sampleDepth, half, ch2Bytes, 1);
                        device.channels[0].sampleCount = buffer.ch1Index;
                    }
                } else {
                    int[] channelStates = buffer.channelEnabled;
                    if (channelStates[0] == 0) {
                        if (channelStates[1] != 0) {
                            parseRollData(chartDatas, sampleDepth, length, readResult, 1);
                            device.channels[0].sampleCount = buffer.ch2Index;
                        }
                    } else {
                        parseRollData(chartDatas, sampleDepth, length, readResult, 0);
                        device.channels[0].sampleCount = buffer.ch1Index;
                    }
                }
                resultCode = 8;
            }
            return resultCode;
        }
        Log.d("TcpConnector", "接收的数据失败");
        return 0;
    }

    public final void parseRollData(short[][] chartDatas, int sampleDepth, int count, byte[] data, int channel) {
        if (data == null) {
            return;
        }
        if (data.length < 1) {
            return;
        }
        GarnovoDevice device = ScopeManager.device;
        Log.d("TcpConnector", "parseRollData,读取结果的第一个值" + data[0]);
        boolean isGndPos1 = device.channels[0].coupling == Coupling.GND;
        boolean isGndPos2 = device.channels[1].coupling == Coupling.GND;
        Channel[] channels = device.channels;
        int yposition = (int) channels[0].primaryOffset;
        int yposition2 = (int) channels[1].primaryOffset;
        if (channel == 0) {
            int current = buffer.ch1Index;
            if (current == 0) {
                int start = sampleDepth - count;
                for (int i = start; i < sampleDepth; i++) {
                    chartDatas[0][i] = convertRollSample(data[i - start], 0, isGndPos1, isGndPos2,
                            device.ch1GndValue, device.ch2GndValue, yposition, yposition2);
                }
                buffer.ch1Index = buffer.ch1Index + sampleDepth;
            } else {
                if (current + count > sampleDepth) {
                    //超出显示长度，整体左移后在末尾追加
                    int overflow = current + count - sampleDepth;
                    int keep = sampleDepth - overflow;
                    if (keep >= 0) {
                        System.arraycopy(chartDatas[0], overflow, chartDatas[0], 0, keep);
                    }
                    for (int i = keep; i < sampleDepth; i++) {
                        chartDatas[0][i] = convertRollSample(data[i - keep], 0, isGndPos1, isGndPos2,
                                device.ch1GndValue, device.ch2GndValue, yposition, yposition2);
                    }
                    buffer.ch1Index = sampleDepth;
                    return;
                }
                for (; current < buffer.ch1Index + count; current++) {
                    chartDatas[0][current] = convertRollSample(data[current - buffer.ch1Index], 0, isGndPos1, isGndPos2,
                            device.ch1GndValue, device.ch2GndValue, yposition, yposition2);
                }
                buffer.ch1Index = buffer.ch1Index + count;
            }
        } else {
            int current = buffer.ch2Index;
            if (current == 0) {
                int start = sampleDepth - count;
                for (int i = start; i < sampleDepth; i++) {
                    chartDatas[1][i] = convertRollSample(data[i - start], 1, isGndPos1, isGndPos2,
                            device.ch1GndValue, device.ch2GndValue, yposition, yposition2);
                }
                buffer.ch2Index = buffer.ch2Index + sampleDepth;
            } else {
                if (current + count > sampleDepth) {
                    int overflow = current + count - sampleDepth;
                    int keep = sampleDepth - overflow;
                    if (keep >= 0) {
                        System.arraycopy(chartDatas[1], overflow, chartDatas[1], 0, keep);
                    }
                    for (int i = keep; i < sampleDepth; i++) {
                        chartDatas[1][i] = convertRollSample(data[i - keep], 1, isGndPos1, isGndPos2,
                                device.ch1GndValue, device.ch2GndValue, yposition, yposition2);
                    }
                    buffer.ch2Index = sampleDepth;
                    return;
                }
                for (; current < buffer.ch2Index + count; current++) {
                    chartDatas[1][current] = convertRollSample(data[current - buffer.ch2Index], 1, isGndPos1,
                            isGndPos2, device.ch1GndValue, device.ch2GndValue, yposition, yposition2);
                }
                buffer.ch2Index = buffer.ch2Index + count;
            }
        }
    }

    public final void parseScanData(short[][] chartDatas, int sampleDepth, int length, byte[] data, int channel) {
        GarnovoDevice device = ScopeManager.device;
        boolean isGndPos1 = device.channels[0].coupling == Coupling.GND;
        boolean isGndPos2 = device.channels[1].coupling == Coupling.GND;
        Channel[] channels = device.channels;
        int yposition = (int) channels[0].primaryOffset;
        int yposition2 = (int) channels[1].primaryOffset;
        if (length < 10) {
            StringBuilder builder = new StringBuilder();
            for (int i = 0; i < length; i++) {
                builder.append(",");
                builder.append(data[i]);
            }
            Log.d("TcpConnector", "Scan>>>>>数据长度小于10的数据=" + builder.toString());
        }
        Log.d("TcpConnector", "Scan>>>>>：SampleIndex=" + buffer.ch1Index + ",数据长度=" + length + ","
                + (length % 2 == 0 ? "偶数" : "奇数") + ",第一个数=" + data[0] + ",scanModeDataLen="
                + buffer.scanModeDataLen);
        buffer.scanModeDataLen += length;
        int receivedLen = buffer.scanModeDataLen;
        int expectedLen = sampleDepth + 1;
        if (receivedLen > expectedLen) {
            Log.d("TcpConnector", "Scan>>>>>数据读取多了》》》》》》");
            restartScan();
            buffer.scanModeDataLen = 0;
            return;
        }
        if (channel == 0) {
            if (buffer.ch1Index < 0) {
                buffer.ch1Index = 0;
            }
            int current = buffer.ch1Index;
            if (current == 0) {
                byte first = data[0];
                if (first == 0 || first == 1) {
                    device.triggered = first == 1;
                }
                for (int i = 1; i < length; i++) {
                    chartDatas[0][i - 1] = convertScanSample(data[i], 0, isGndPos1, isGndPos2,
                            device.ch1GndValue, device.ch2GndValue, yposition, yposition2);
                    buffer.ch1Index++;
                }
            } else if (current + length >= sampleDepth) {
                int i = 0;
                while (i + buffer.ch1Index < sampleDepth) {
                    chartDatas[0][i + buffer.ch1Index] = convertScanSample(data[i], 0, isGndPos1, isGndPos2,
                            device.ch1GndValue, device.ch2GndValue, yposition, yposition2);
                    i++;
                }
                buffer.ch1Index = 0;
            } else {
                for (int i = 0; i < length; i++) {
                    chartDatas[0][i + buffer.ch1Index] = convertScanSample(data[i], 0, isGndPos1, isGndPos2,
                            device.ch1GndValue, device.ch2GndValue, yposition, yposition2);
                }
                buffer.ch1Index = length + buffer.ch1Index;
            }
        } else {
            if (buffer.ch2Index < 0) {
                buffer.ch2Index = 0;
            }
            int current = buffer.ch2Index;
            if (current == 0) {
                for (int i = 1; i < length; i++) {
                    chartDatas[channel][i - 1] = convertScanSample(data[i], channel, isGndPos1, isGndPos2,
                            device.ch1GndValue, device.ch2GndValue, yposition, yposition2);
                    buffer.ch2Index++;
                }
            } else if (current + length >= sampleDepth) {
                int i = 0;
                while (i + buffer.ch2Index < sampleDepth) {
                    chartDatas[channel][i + buffer.ch2Index] = convertScanSample(data[i], channel, isGndPos1,
                            isGndPos2, device.ch1GndValue, device.ch2GndValue, yposition, yposition2);
                    i++;
                }
                buffer.ch2Index = 0;
            } else {
                for (int i = 0; i < length; i++) {
                    chartDatas[channel][i + buffer.ch2Index] = convertScanSample(data[i], channel, isGndPos1,
                            isGndPos2, device.ch1GndValue, device.ch2GndValue, yposition, yposition2);
                }
                buffer.ch2Index = length + buffer.ch2Index;
            }
        }
        updateCount(channel, sampleDepth);
        checkScanPause();
        int totalLen = buffer.scanModeDataLen;
        if (totalLen == expectedLen) {
            Log.d("TcpConnector", "Scan>>>>>扫描模式收到数据的总长度=" + buffer.scanModeDataLen + "，满足所有数据了，归零");
            buffer.scanModeDataLen = 0;
            buffer.ch1Index = 0;
            buffer.ch2Index = 0;
            buffer.scanToggle = true;
        } else if (totalLen > expectedLen) {
            Log.d("TcpConnector", "Scan>>>>>数据读取多了》》》》》》");
            restartScan();
            buffer.scanModeDataLen = 0;
        }
    }

    /**
     * 把读到的 22 字节设置同步到缓存和设备对象：每个通道 6 个字节，之后是运行状态、时基和触发参数。
     */
    public final void parseSettings(AcquisitionState state) {
        try {
            GarnovoDevice device = ScopeManager.device;
            if (device == null) {
                return;
            }
            Channel[] channels = device.channels;
            for (int ch = 0; ch < 2; ch++) {
                byte[] settings = state.packetBuffer;
                int base = ch * 6;
                state.channelEnabled[ch] = settings[base] != 0 ? 1 : 0;
                byte coupling = settings[base + 1];
                int couplingIndex = 2;
                if (coupling == 0) {
                    couplingIndex = 0;
                } else if (coupling == 1) {
                    couplingIndex = 1;
                }
                state.channelCouplings[ch] = couplingIndex;
                state.channelBandwidths[ch] = settings[base + 1];
                state.channelAttenuations[ch] = (char) settings[base + 2];
                state.channelBandwidths[ch] = settings[base + 3] != 0 ? 1 : 0;
                state.channelVoltsPerDiv[ch] = (char) settings[base + 4];
                state.channelPositions[ch] = (int) ((settings[base + 5] & 0xff) * 255.0F / 200.0F);
                channels[ch].setEnabled(state.channelEnabled[ch] == 1);
                channels[ch].bandwidthLimited = state.channelBandwidths[ch] == 1;
                channels[ch].coupling = Coupling.values()[state.channelCouplings[ch]];
                channels[ch].primaryGain = ProbeRatio.values()[state.channelAttenuations[ch]];
                channels[ch].primaryRange = VoltageScale.values()[state.channelVoltsPerDiv[ch]];
                channels[ch].primaryOffset = state.channelPositions[ch];
            }
            state.runningStatus = state.packetBuffer[12] != 0 ? 1 : 0;
            byte mode = state.packetBuffer[13];
            state.mode = (char) (mode == 0 ? 0 : mode == 1 ? 1 : 2);
            state.timeBase = (char) state.packetBuffer[14];
            boolean running = state.runningStatus != 0;
            if (!running && device.running) {
                device.startSampling();
            }
            device.running = running;
            device.setTimeBase(TimeBase.values()[state.timeBase]);
            device.lastTimeBase = device.timeBase;
            TriggerConfig trigger = device.trigger;
            int low = state.packetBuffer[15] & 0xff;
            byte high = state.packetBuffer[16];
            double rawPosition = (high & 0xff) << 8 | low;
            double shift = (rawPosition / 300.0 - 0.5) * 1200.0;
            int memoryDepth = ScopeManager.getMemoryDepth();
            float position = (float) (shift / memoryDepth + 0.5);
            float floatValue = new BigDecimal(position).setScale(2, 4).floatValue();
            float percent = 100.0F * floatValue;
            trigger.setHorizontalPosition((int) percent);
            trigger.setTriggerPosition(percent);
            state.triggerPos = floatValue;
            byte[] settings = state.packetBuffer;
            trigger.triggerLevel = (int) ((settings[20] & 0xff) / 200.0F * 255.0F);
            state.triggerLevel = (char) (int) (255.0F - (settings[20] & 0xff) * 255.0F / 200.0F);
            state.triggerSource = (char) settings[17];
            trigger.triggerChannel = state.triggerSource;
            byte slope = settings[18];
            state.triggerSlope = (char) (slope == 0 ? offValue : slope == 1 ? onValue : (short) 2);
            trigger.triggerSlope = Slope.values()[state.triggerSlope];
            state.triggerSweep = (char) (state.packetBuffer[19] != 0 ? 1 : 0);
            trigger.triggerMode = TriggerMode.values()[state.triggerSweep];
            byte display = buffer.packetBuffer[21];
            DisplayMode displayMode = DisplayMode.Normal;
            if (display == 2) {
                displayMode = DisplayMode.Scan;
                buffer.captureMode = 2;
            } else if (display == 1) {
                displayMode = DisplayMode.Roll;
                buffer.captureMode = 1;
            }
            device.setCaptureMode(displayMode);
            device.notifyConfigChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int setChannelStatus(int enabled, int channel, short write) {
        char position = (char) (enabled != 0 ? 1 : 0);
        short result = sendSettingCommand(position, channel * 6, (char) 1, write);
        if (result != 0) {
            buffer.channelEnabled[channel] = enabled;
            return 1;
        }
        return 0;
    }

    @Override
    public int setCaptureMode(int captureMode, short write) {
        if (captureMode == 1) {
            buffer.savedTimeBase = buffer.timeBase;
        }
        if (captureMode == 0) {
            short realTimebase = (short) buffer.savedTimeBase;
            setTimeBase(realTimebase >= 0 && realTimebase <= 21 ? realTimebase : (short) 15, write);
            drainInput();
        }
        short success = sendSettingCommand(captureMode, 13, (char) 4, write);
        buffer.captureMode = captureMode;
        clearData();
        readSettingsTwice();
        return success != 0 ? buffer.captureMode : 0;
    }

    @Override
    public int setChannelBandwidth(int channel, boolean limited) {
        char coup = (char) (limited ? 1 : 0);
        sendSettingCommand(coup, (channel == 1) ? 9 : 3, (char) 2, (short) 1);
        return 1;
    }

    @Override
    public long setDdsFrequency(long frequency, short write) {
        if (write == 0) {
            frequency = 0L;
        }
        byte[] sendBytes = new byte[10];
        byte cmdIndex = 0;
        sendBytes[cmdIndex++] = 0;
        sendBytes[cmdIndex++] = (byte) 10;
        sendBytes[cmdIndex++] = 2;
        sendBytes[cmdIndex++] = (byte) (write == 0 ? 1 : 0);
        sendBytes[cmdIndex++] = 1;
        sendBytes[cmdIndex++] = (byte) (frequency & 255);
        sendBytes[cmdIndex++] = (byte) (frequency >> 8 & 255);
        sendBytes[cmdIndex++] = (byte) (frequency >> 16 & 255);
        sendBytes[cmdIndex++] = (byte) (frequency >> 24 & 255);
        int sendBytesLen = writeCommand(sendBytes, sendBytes.length);
        if (sendBytesLen <= 0) {//发送数据失败
            return 0L;
        }
        long returnV;
        if (write != 0) {
            returnV = buffer.frequency;
            buffer.frequency = frequency;
        } else {
            byte[] recvBytes = new byte[15];
            if (readBytes(recvBytes, recvBytes.length).length < 8) {
                return 0L;
            }
            returnV = recvBytes[4] & 255 | (recvBytes[5] & 255) << 8 | (recvBytes[6] & 255) << 16
                    | (recvBytes[7] & 255) << 24;
            buffer.frequency = returnV;
        }
        return returnV;
    }

    @Override
    public long setDdsTrapDuty(short riseDuty, short highDuty, short fallDuty, short write) {
        int value = 0;
        if (write == 0) {
            riseDuty = 0;
            highDuty = 0;
            fallDuty = 0;
        }
        byte[] cmd = new byte[10];
        byte cmdPos = 0;
        cmd[cmdPos++] = 0;
        cmd[cmdPos++] = 10;
        cmd[cmdPos++] = 2;
        cmd[cmdPos++] = write == 0 ? (byte) 1 : (byte) value;
        cmd[cmdPos++] = 6;
        int high = riseDuty & 255;
        cmd[cmdPos++] = (byte) high;
        int middle = highDuty & 255;
        cmd[cmdPos++] = (byte) middle;
        int low = fallDuty & 255;
        cmd[cmdPos++] = (byte) low;
        if (writeCommand(cmd, cmd.length) <= 0) {
            return 0L;
        }
        long result;
        if (write != 0) {
            buffer.trapRiseDuty = riseDuty;
            buffer.trapHighDuty = highDuty;
            buffer.trapFallDuty = fallDuty;
            result = middle << 8 | high | low << 16;
        } else {
            byte[] recv = new byte[15];
            if (readBytes(recv, recv.length).length < 7) {
                return 0L;
            }
            result = (recv[4] & 255) | (recv[5] & 255) << 8 | (recv[6] & 255) << 16;
            buffer.trapRiseDuty = (short) recv[4];
            buffer.trapHighDuty = (short) recv[5];
            buffer.trapFallDuty = (short) recv[6];
        }
        return result;
    }

    public final short convertSample(byte raw, int channel, boolean isGndPos1, boolean isGndPos2, int base1,
                                     int base2, int yposition, int yposition2) {
        short result = -10000;
        short level = (short) (raw & 0xff);
        short mapped;
        if (channel == 0) {
            if (isGndPos1) {
                return (short) (yposition - 128 - base1 + level);
            }
            mapped = ValueMapper.toNormalValue(level);
            if (mapped < 0) {
                return result;
            }
        } else {
            if (isGndPos2) {
                return (short) (yposition2 - 128 - base2 + level);
            }
            mapped = ValueMapper.toNormalValue(level);
            if (mapped < 0) {
                return result;
            }
        }
        result = mapped;
        return result;
    }

    @Override
    public short setDdsAmplitude(short amplitude, short write) {
        if (write == 0) {
            amplitude = 0;
        }
        byte[] sendBytes = new byte[10];
        byte cmdIndex = 0;
        sendBytes[cmdIndex++] = 0;
        sendBytes[cmdIndex++] = (byte) 10;
        sendBytes[cmdIndex++] = 2;
        sendBytes[cmdIndex++] = (byte) (write != 0 ? 0 : 1);
        sendBytes[cmdIndex++] = 2;
        sendBytes[cmdIndex++] = (byte) (amplitude & 255);
        sendBytes[cmdIndex++] = (byte) (amplitude >> 8 & 255);
        int sendBytesLen = writeCommand(sendBytes, sendBytes.length);
        if (sendBytesLen <= 0) {//发送数据失败
            return 0;
        }
        short returnV;
        if (write != 0) {
            returnV = buffer.amplitude;
            buffer.amplitude = amplitude;
        } else {
            if (readBytes(sendBytes, 15).length < 6) {
                return 0;
            }
            returnV = (short) (sendBytes[4] & 255 | (sendBytes[5] & 255) << 8);
            buffer.amplitude = returnV;
        }
        return returnV;
    }

    @Override
    public short setChannelCoupling(short coupling, short channel, short write) {
        char value = (char) coupling;
        short _result = sendSettingCommand(value, channel * 6 + 1, (char) 1, write);
        if (_result != 0) {
            buffer.channelCouplings[channel] = (value == 0 ? 0 : (value == 1 ? 1 : 2));
            return (short) buffer.channelCouplings[channel];
        }
        return 0;
    }

    @Override
    public short setDdsArb(short arbIndex, float[] wave) {
        short sendDataLen = (short) 1030;
        byte[] sendBytes = new byte[sendDataLen];
        byte[] cmd = new byte[1030];
        for (int i = 0; i < 512; i++) {
            short sample = (short) (int) (wave[i] * 32767.0F * -1.0F);
            if (Math.abs(sample) > 32767) {
                sample = (short) ((wave[i] > 0.0F ? 1 : -1) * 32767);
            }
            cmd[2 * i] = (byte) (sample & 255);
            cmd[2 * i + 1] = (byte) (sample >> 8 & 255);
        }
        sendBytes[0] = 0;
        sendBytes[1] = 0;
        sendBytes[2] = 2;
        sendBytes[3] = 0;
        sendBytes[4] = 7;
        sendBytes[5] = (byte) (arbIndex + 1);
        System.arraycopy(cmd, 0, sendBytes, 6, 1024);
        int sendBytesLen = writeCommand(sendBytes, sendDataLen);
        if (sendBytesLen <= 0) {
            return 0;
        }
        return 1;
    }

    /**
     * 校正奇偶采样点之间的偏差，返回奇偶点之和的差值。
     */
    public final short compensateDc(short[] values, int length) {
        if (length <= 0) {
            return 0;
        }
        int oddSum = 0;
        int evenSum = 0;
        for (int i = 0; i < length; i++) {
            if (i % 2 == 0) {
                evenSum += values[i];
            } else {
                oddSum += values[i];
            }
        }
        int diff = oddSum - evenSum;
        int evenShift = diff / (length * 2);
        int oddShift = diff / length - evenShift;
        if (diff != 0) {
            for (int i = 0; i < length; i++) {
                if (i % 2 == 0) {
                    values[i] += evenShift;
                } else {
                    values[i] -= oddShift;
                }
            }
        }
        return (short) diff;
    }

    @Override
    public void reset() {
        readBytes(new byte[1024], 1024);
        sleepMs(20);
        readBytes(new byte[1024], 1024);
    }

    public final void copyChars(char[] dest, char[] src, int from, int count) {
        if (count >= 0) {
            System.arraycopy(src, from, dest, 0, count);
        }
    }

    @Override
    public float[] readArbData(short arbIndex) {
        float[] resultArray = new float[512];
        byte[] sendBytes = new byte[1029];
        short cmdIndex = 0;
        sendBytes[cmdIndex++] = 0;
        sendBytes[cmdIndex++] = 6;
        sendBytes[cmdIndex++] = 2;
        sendBytes[cmdIndex++] = 1;
        sendBytes[cmdIndex++] = 7;
        sendBytes[cmdIndex++] = (byte) (arbIndex + 1);
        int sended = writeCommand(sendBytes, sendBytes.length);
        if (sended <= 0) {
            return resultArray;
        }
        sleepMs(500);
        byte[] recv = new byte[1029];
        if (readBytes(recv, recv.length).length < 1029) {
            return resultArray;
        }
        for (int i = 0; i < 512; i++) {
            int pos = i * 2 + 5;
            short sample = (short) (((recv[pos + 1] & 255) << 8) | (recv[pos] & 255));
            resultArray[i] = sample * -1 * 1.0F / 32767.0F;
        }
        buffer.waveform = resultArray;
        return resultArray;
    }

    @Override
    public int setChannelLevel(int level, int channel, short write) {
        char charData = (char) (int) (200.0F - (255 - level) * 200.0F / 255.0F);
        int isSuccess = sendSettingCommand(charData, channel * 6 + 5, (char) 1, write);
        if (isSuccess != 0) {
            buffer.channelPositions[channel] = (int) ((200 - charData) * 255.0F / 200.0F);
            return buffer.channelPositions[channel];
        }
        return 0;
    }

    public final short convertRollSample(byte raw, int channel, boolean isGndPos1, boolean isGndPos2, int base1,
                                         int base2, int yposition, int yposition2) {
        short result = -10000;
        short level = (short) (raw & 0xff);
        short mapped;
        if (channel == 0) {
            if (isGndPos1) {
                return (short) (yposition - 128 - base1 + level);
            }
            mapped = ValueMapper.toRollValue(level);
            if (mapped < 0) {
                return result;
            }
        } else {
            if (isGndPos2) {
                return (short) (yposition2 - 128 - base2 + level);
            }
            mapped = ValueMapper.toRollValue(level);
            if (mapped < 0) {
                return result;
            }
        }
        result = mapped;
        return result;
    }

    @Override
    public short setDdsOffset(short offset, short write) {
        short param = offset;
        if (write == 0) {
            param = (short) 0;
        }
        int isPerct = param < 0 ? 0 : 1;
        short absParam = (short) Math.abs(param);
        byte[] cmd = new byte[10];
        short cmdIndex = 0;
        cmd[cmdIndex++] = 0;
        cmd[cmdIndex++] = 10;
        cmd[cmdIndex++] = 2;
        cmd[cmdIndex++] = (byte) (write != 0 ? 0 : 1);
        cmd[cmdIndex++] = 3;
        cmd[cmdIndex++] = (byte) (absParam & 255);
        cmd[cmdIndex++] = (byte) (absParam >> 8 & 255);
        cmd[cmdIndex++] = (byte) (isPerct != 0 ? 0 : 1);
        if (writeCommand(cmd, cmd.length) <= 0) {
            return 0;
        }
        short result;
        if (write != 0) {
            result = buffer.ddsOffset;
            buffer.ddsOffset = absParam;
        } else {
            byte[] recv = new byte[15];
            if (readBytes(recv, recv.length).length < 7) {
                return 0;
            }
            result = (short) ((recv[4] & 255) | ((recv[5] & 255) << 8));
            if (recv[6] != 0) {//最后一个字节不为0表示负数
                result = (short) -result;
            }
            buffer.ddsOffset = result;
        }
        return result;
    }

    @Override
    public short setChannelAttenuation(short attenuation, short channel, short write) {
        char value = (char) attenuation;
        short result = sendSettingCommand(value, channel * 6 + 2, (char) 1, write);
        char[] probes = buffer.channelAttenuations;
        if (result != 0) {
            probes[channel] = value;
            return (short) probes[channel];
        }
        return 0;
    }

    @Override
    public void clearData() {
        checkRollMode();
    }

    public final void sleepMs(int millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    @Override
    public int setRunningStatus(int running, short write) {
        short set = sendSettingCommand(running != 0 ? 1 : 0, 12, (char) 4, write);
        if (set != 0) {
            buffer.runningStatus = running != 0 ? 1 : 0;
            return buffer.runningStatus;
        }
        return 0;
    }

    @Override
    public short resetFactory() {
        byte[] sendBytes = new byte[10];
        int cmdIndex = 0;
        sendBytes[cmdIndex++] = 0;
        sendBytes[cmdIndex++] = 10;
        sendBytes[cmdIndex++] = 3;
        sendBytes[cmdIndex++] = 0;
        sendBytes[cmdIndex++] = 10;
        if (writeCommand(sendBytes, sendBytes.length) <= 0) {
            return 0;
        }
        sleepMs(3000);
        readSettingsTwice();
        return 1;
    }

    public final short convertScanSample(byte raw, int channel, boolean isGndPos1, boolean isGndPos2, int base1,
                                         int base2, int yposition, int yposition2) {
        short result = -10000;
        short level = (short) (raw & 0xff);
        short mapped;
        if (channel == 0) {
            if (isGndPos1) {
                result = (short) (yposition - 128 - base1 + level);
            } else {
                mapped = ValueMapper.toRollValue(level);
                if (mapped >= 0) {
                    result = mapped;
                }
            }
        } else if (isGndPos2) {
            result = (short) (yposition2 - 128 - base2 + level);
        } else {
            mapped = ValueMapper.toRollValue(level);
            if (mapped >= 0) {
                result = mapped;
            }
        }
        buffer.scanToggle ^= true;
        return result;
    }

    @Override
    public short setDdsRampDuty(short duty, short write) {
        if (write == 0) {
            duty = 0;
        }
        byte[] sendBytes = new byte[10];
        byte cmdIndex = 0;
        sendBytes[cmdIndex++] = 0;
        sendBytes[cmdIndex++] = (byte) 10;
        sendBytes[cmdIndex++] = 2;
        sendBytes[cmdIndex++] = (byte) (write != 0 ? 0 : 1);
        sendBytes[cmdIndex++] = 5;
        sendBytes[cmdIndex++] = (byte) (duty & 255);
        int sendBytesLen = writeCommand(sendBytes, sendBytes.length);
        if (sendBytesLen <= 0) {//发送数据失败
            return 0;
        }
        short returnV;
        if (write != 0) {
            returnV = buffer.rampDuty;
            buffer.rampDuty = duty;
        } else {
            byte[] recvBytes = new byte[15];
            if (readBytes(recvBytes, recvBytes.length).length < 5) {
                return 0;
            }
            returnV = (short) recvBytes[4];
            buffer.rampDuty = (short) recvBytes[4];
        }
        return returnV;
    }

    @Override
    public short setChannelVoltsPerDiv(short voltsPerDiv, short channel, short write) {
        char voltageRange = (char) voltsPerDiv;
        if (sendSettingCommand(voltageRange, channel * 6 + 4, (char) 1, write) != 0) {
            buffer.channelVoltsPerDiv[channel] = voltageRange;
            return (short) buffer.channelVoltsPerDiv[channel];
        }
        return 0;
    }

    @Override
    public short setDdsSwitch(short on, short write) {
        if (write == 0) {
            on = 0;
        }
        byte[] sendBytes = new byte[10];
        byte cmdIndex = 0;
        sendBytes[cmdIndex++] = 0;
        sendBytes[cmdIndex++] = (byte) 10;
        sendBytes[cmdIndex++] = 2;
        sendBytes[cmdIndex++] = (byte) (write != 0 ? 0 : 1);
        sendBytes[cmdIndex++] = 8;
        sendBytes[cmdIndex++] = (byte) (on != 0 ? 1 : 0);
        int sendBytesLen = writeCommand(sendBytes, sendBytes.length);
        if (sendBytesLen <= 0) {//发送数据失败
            return 0;
        }
        short returnV;
        if (write != 0) {
            returnV = buffer.ddsSwitch;
            buffer.ddsSwitch = (short) (on != 0 ? 1 : 0);
        } else {
            byte[] recvBytes = new byte[15];
            if (readBytes(recvBytes, recvBytes.length).length < 5) {
                return 0;
            }
            returnV = recvBytes[4];
            buffer.ddsSwitch = returnV;
        }
        return returnV;
    }

    @Override
    public short setDdsSquareDuty(short duty, short write) {
        if (write == 0) {
            duty = 0;
        }
        byte[] sendBytes = new byte[10];
        byte cmdIndex = 0;
        sendBytes[cmdIndex++] = 0;
        sendBytes[cmdIndex++] = (byte) 10;
        sendBytes[cmdIndex++] = 2;
        sendBytes[cmdIndex++] = (byte) (write != 0 ? 0 : 1);
        sendBytes[cmdIndex++] = 4;
        sendBytes[cmdIndex++] = (byte) (duty & 255);
        int sendBytesLen = writeCommand(sendBytes, sendBytes.length);
        if (sendBytesLen <= 0) {//发送数据失败
            return 0;
        }
        short returnV;
        if (write != 0) {
            returnV = buffer.squareDuty;
            buffer.squareDuty = duty;
        } else {
            byte[] recvBytes = new byte[15];
            if (readBytes(recvBytes, recvBytes.length).length < 5) {
                return 0;
            }
            returnV = (short) recvBytes[4];
            buffer.squareDuty = returnV;
        }
        return returnV;
    }

    @Override
    public short setDdsType(short waveType, short write) {
        if (write == 0) {
            waveType = (short) 0;
        }
        byte[] sendBytes = new byte[10];
        byte cmdIndex = 0;
        sendBytes[cmdIndex++] = 0;
        sendBytes[cmdIndex++] = 10;
        sendBytes[cmdIndex++] = 2;
        sendBytes[cmdIndex++] = (byte) (write != 0 ? 0 : 1);
        sendBytes[cmdIndex++] = 0;
        sendBytes[cmdIndex++] = (byte) (waveType & 255);
        sendBytes[cmdIndex++] = (byte) ((waveType >> 8) & 255);
        writeCommand(sendBytes, sendBytes.length);
        short returnV;
        if (write != 0) {
            returnV = buffer.waveType;
            buffer.waveType = waveType;
        } else {
            byte[] recvBytes = new byte[15];
            if (readBytes(recvBytes, recvBytes.length).length < 5) {
                return -10;
            }
            returnV = (short) recvBytes[4];
            buffer.waveType = returnV;
        }
        return returnV;
    }

    @Override
    public short setTimeBase(short timeBase, short write) {
        short selData = sendSettingCommand(timeBase, 14, (char) 2, write);
        buffer.timeBase = (char) timeBase;
        return (short) (selData != 0 ? buffer.timeBase : '\0');
    }

    @Override
    public int[] readGndValues() {
        int[] vDotTop = new int[2];
        byte[] sendBytes = new byte[9];
        sendBytes[0] = 0x00;
        sendBytes[1] = 0x0A;
        sendBytes[2] = 0x03;
        sendBytes[3] = 0x01;
        sendBytes[4] = 0x0D;
        session.sendData(sendBytes);
        byte[] recvBuffer = new byte[30];
        byte[] recv = session.readData(recvBuffer);
        if (recv != null && recv.length >= 14 && recv[3] == 13) {
            int vdot0 = recv[4] & 0xFF;
            int vdot0b = (recv[5] & 0xFF) << 8;
            int vdot0c = (recv[6] & 0xFF) << 16;
            int vdot0d = (recv[7] & 0xFF) << 24;
            int vdot1 = recv[8] & 0xFF;
            int vdot1b = (recv[9] & 0xFF) << 8;
            int vdot1c = (recv[10] & 0xFF) << 16;
            int vdot1d = (recv[11] & 0xFF) << 24;
            byte rel0 = recv[12];
            byte rel1 = recv[13];
            int vdot00 = (vdot0d | vdot0c | vdot0b | vdot0) * (rel0 == 1 ? -1 : 1);
            int vdot11 = (vdot1d | vdot1c | vdot1b | vdot1) * (rel1 != 1 ? 1 : -1);
            vDotTop[0] = vdot00;
            vDotTop[1] = vdot11;
        }
        return vDotTop;
    }

    @Override
    public short setTriggerSlope(short slope, short write) {
        short selData = 1;
        short _enable = (short) (slope == offValue ? 0 : (slope == onValue ? 1 : 2));
        short result = sendSettingCommand(_enable, 17, (char) 2, write);
        if (result != 0) {
            if (_enable == 0) {
                selData = offValue;
            } else if (_enable != 1) {
                selData = 2;
            }
            buffer.triggerSlope = (char) selData;
            return (short) buffer.triggerSlope;
        }
        return 0;
    }

    @Override
    public short setTriggerSource(short channel, short write) {
        short result = sendSettingCommand(channel, 16, (char) 2, write);
        if (result != 0) {
            buffer.triggerSource = (char) channel;
            return (short) buffer.triggerSource;
        } else {
            return 0;
        }
    }

    @Override
    public short setTriggerSweep(short sweep, short write) {
        sweep = (short) (sweep == 0 ? 0 : 1);
        short result = sendSettingCommand(sweep, 18, (char) 2, write);
        if (result != 0) {
            buffer.triggerSweep = (char) (sweep == 0 ? 0 : 1);
            return (short) buffer.triggerSweep;
        }
        return 0;
    }

    public final void drainInput() {
        for (int i = 0; i < 6; i++) {
            sleepMs(20);
            readBytes(new byte[1024], 1024);
        }
    }

    public final void resetIndices() {
        buffer.scanModeDataLen = 0;
        buffer.ch1Index = 0;
        buffer.ch2Index = 0;
    }
}
