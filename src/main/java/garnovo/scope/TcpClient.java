/*
 * Talks to the device over one TCP socket. The two-argument constructor blocks until a socket
 * connects, sets a 300 ms read timeout, then calls ScopeManager.reconnect and tells the device's
 * listeners the link is up. readSamples sends a command through sendData and gathers replies from
 * repeated readData calls into a buffer of the expected length; it treats a 12-byte marker run as
 * a not-finished reply, and stripMarkers removes such runs from received data. Every readData
 * result, and every send whose failure carries the broken-pipe message, goes through
 * checkConnectStatus, which counts failures in the shared counters and marks ScopeManager
 * Disconnected past a threshold.
 */
package garnovo.scope;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.util.Log;

import app.core.model.ConnectionState;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.net.Socket;

public class TcpClient {

    public String tag = "TcpClient>>>";
    /**
     * Socket对象
     */
    public Socket socket;

    /**
     * Created lazily by the first readData or testConnection and then reused by both.
     */
    public BufferedInputStream input;

    public String host;//IP地址
    public int port = 8899;//端口

    /**
     * 连续读数返回null的次数
     */
    public int nullResultCount = 0;
    /**
     * 是不是第一次开始采集
     */
    public boolean firstRead = true;
    /**发送异常统计*/
    public int sendFailedCount = 0;

    /**
     * Only records the host: no socket is opened, so socket stays null and sendData returns 0
     * until connectSocket runs.
     */
    public TcpClient(String host) {
        this.host = host;

    }

    //TCP客户端，参数为IP地址
    public TcpClient(String host, int port) {
        this.host = host;
        this.port = port;
        try {
            // connectSocket swallows its own IOException and leaves socket at its prior value, so
            // the loop below decides when the link is up.
            connectSocket();
            long startTime = System.currentTimeMillis();
            // Waits, checking every 10 ms, until a socket reports connected. Every 2 s it switches
            // to the Wi-Fi gateway address and reconnects, and it has no other exit.
            while (true) {
                // After 2 s without a connected socket, host is replaced by the Wi-Fi DHCP
                // gateway, a new socket is tried and the 2 s window restarts.
                if (System.currentTimeMillis() - startTime > 2000) {//时间过了2秒
                    //说明此次连接失败，获取网关的ip地址
                    refreshGateway();//刷新网关
                    Log.d(tag, "重新获取网络的ip");
                    //尝试重新连接
                    connectSocket();//重新创建socket
                    startTime = System.currentTimeMillis();//获取当前时间
                }
                // A socket built with a host and port connects in its constructor, so a successful
                // connectSocket passes this test at once.
                if (socket != null && socket.isConnected()) {
                    break;
                }
                sleepQuietly(10);
            }

            // The 300 ms timeout makes later reads throw SocketTimeoutException instead of
            // blocking, and readData turns that into a null result.
            socket.setSoTimeout(300);//设置读取超时为300毫秒
            // Runs only once the socket is connected and the timeout is set; listeners are
            // notified afterwards, and only when ScopeManager.device exists.
            ScopeManager.reconnect();
            if (ScopeManager.device != null ) {
                //调用完毕状态为connected之后执行
                for (ScopeListener listener : ScopeManager.device.listeners){
                    listener.onWifiConnected();//连接上后我们需要做的各种逻辑
                }
            }


        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    //取相应字节长度的信息
    public byte[] readData(byte[] str) {
        // Reads once into the caller's buffer and returns a copy trimmed to the bytes received;
        // for example, 700 bytes read into a 2048 buffer give a 700-byte array. End of stream, a
        // timeout or any other IOException gives null.
        byte[] result = null;
        int count = 0;
        try {
            if (this.input == null) {
                this.input = new BufferedInputStream(socket.getInputStream());
            }
            count = this.input.read(str);
            if (count > 0) {
                Log.d(tag, "收到回复，长度：" + count + ";result[0]=" + str[0]);
                result = new byte[count];
                System.arraycopy(str, 0, result, 0, count);
            } else {
                Log.d(tag, "收到回复，长度：" + count);
            }
        } catch (IOException e) {
            Log.d(tag, "ReadData_TCP方法中发生了异常," + e);
        }
        if (result != null) {
            Log.d(tag, "返回的数据长度=" + result.length);
        }
        // Every result is reported, so while reading is active a null extends the failure count
        // and a non-null result resets it.
        checkConnectStatus(result);
        return result;
    }

    public int sendData(byte[] str) {
        int result = 0;
        if (socket == null) {
            return result;
        }
        try {
            // Overwrites the first byte of the caller's array with 0x55 before writing, whatever
            // the caller put there.
            str[0] = 0x55;
            socket.getOutputStream().write(str); //输出写入
            result = 1;
        } catch (IOException e) {
            // Only an exception whose cause carries exactly this broken-pipe message counts as a
            // failed send and goes to checkConnectStatus; other failures are only logged and
            // return 0.
            Throwable cause = e.getCause();
            if(cause != null && "sendto failed: EPIPE (Broken pipe)".equals(cause.getMessage())){//能出现这个说明已经连不上设备了
                sendFailedCount++;
                Log.d(tag, "sendFailedCount=" + sendFailedCount);
                checkConnectStatus(null);
            }
            Log.d(tag, "SendData_TCP执行时发生异常："+e);
        } catch (Exception e) {
            Throwable cause = e.getCause();
            if(cause != null && "sendto failed: EPIPE (Broken pipe)".equals(cause.getMessage())){//能出现这个说明已经连不上设备了
                sendFailedCount++;
                Log.d(tag, "sendFailedCount=" + sendFailedCount);
                checkConnectStatus(null);
            }
            Log.d(tag, "SendData_TCP执行时发生异常："+e);
        }
        return result;
    }

    /**
     * 检查连接状态，是否没有连接
     * @param resultVal:读数据结果:null-没有连接;not null:连接
     */
    public final void checkConnectStatus(byte[] resultVal) {
        // Counting happens only while a device exists, the state is Connected and reading is
        // enabled; otherwise the counters stay as they are, even after a success.
        boolean reading =  ScopeManager.device != null
                && ScopeManager.connectionState == ConnectionState.Connected
                && ScopeManager.device.readingEnabled;
        if (reading == false){
            return;
        }
        if (resultVal == null) {//说明没读到数
            // The first null after a reset only clears firstRead, so disconnection takes one null
            // more than the limit: with work type 2 (limit 3), four consecutive nulls set
            // Disconnected.
            if (!firstRead) {//第一次不计数
                Log.d(tag, "checkConnectStatus,<<<<<<<<<<<<<<<<<<<<resultNullCount=" + nullResultCount);
                nullResultCount = nullResultCount + 1;
            }
            firstRead = false;//不是第一次
            int backoff = 25;//连读25次允许的最大次数
            // The default limit is 25; work type 1 lowers it to 5 and work type 2 to 3.
            if (ScopeManager.getWorkType() == 1) {
                backoff = 5;
            } else if(ScopeManager.getWorkType() == 2) {
                backoff = 3;
            }
            //发送失败和读数为null的次数都未达到上限时，不重置计数
            if (sendFailedCount < backoff && nullResultCount < backoff) {
                return;
            }
            Log.d(tag, "<<<<<<<<<<<<<<<<<<<<连续" + backoff + "次读数返回的结果都是null");
            ScopeManager.connectionState = ConnectionState.Disconnected;
        }
        // Reached both after a non-null result and after Disconnected is set, so each success
        // restarts counting from zero.
        resetCounters();
    }

    /**
     * 重置计数器
     */
    public final void resetCounters(){
        nullResultCount = 0;
        firstRead = true;
        sendFailedCount = 0;
    }

    /**
     * 刷新网关,获取的当前的Host
     */
    public final void refreshGateway() {
        String ipString;
        if (ScopeManager.appContext != null && ScopeManager.appContext.getApplicationContext() != null) {
            WifiManager wm = (WifiManager) ScopeManager.appContext.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            // The gateway int holds the first octet in its lowest byte, so the shifts below emit
            // bits 0-7 first and bits 24-31 last.
            int ip = wm.getDhcpInfo().gateway; //ip为整形。
            //由于经过反转，故重新封装字符串
            ipString = (ip & 0xFF) + "." +
                    ((ip >> 8) & 0xFF) + "." +
                    ((ip >> 16) & 0xFF) + "." +
                    (ip >> 24 & 0xFF);
        }else {
            // Without an application context the host becomes the all-zero address, which the next
            // connectSocket then uses.
            ipString = "0.0.0.0";
        }
        this.host = ipString;
        Log.d(tag, "获取到的网关：" + this.host);
    }




    //发送读数命令并且读取数据
    public byte[] readSamples(byte[] command,int commandAck,byte[] ackHeader,int ackLength){
        // The 300 ms deadline counts from here and includes the send; it restarts only when a
        // first chunk is rejected.
        long startTime = System.currentTimeMillis();
        // A 0 from sendData, caused by a missing socket or a failed write, ends the call at once
        // with null, before anything is read.
        if (sendData(command) == 0){//发送取数指令
            return null;
        }
        byte[] buffer = new byte[2048];//2K的数组长度，用来进行接收返回的数据
        int resultLength = ackLength;//要接收的数据长度
        byte[] result = new byte[resultLength];//存放接收到的数据，长度为nInter
        int l = 0,nTotal = 0;
        boolean noData = false;//是否收到过数据未采集完的标记
        // With ackLength 0 the loop is skipped, and the empty array reaches the final check, where
        // nTotal 0 >= 0 returns it.
        if (resultLength != 0) {
            try{
                //循环结束的条件 1.接收到的数据和设置好的要接收的数据长度相等 2.超时了
                while (true) {
                    Log.d(tag, "nTotal=" + nTotal + ",nInter=" + resultLength + ",当前读数已经执行的时间=" + (System.currentTimeMillis() - startTime));
                    if (nTotal >= resultLength) {
                        Log.d(tag, "数据够了，不需要进行读数");
                        break;
                    }
                    if (System.currentTimeMillis() - startTime > 300) {//超时了
                        // A shortfall of exactly one byte is accepted. The gap is copied from two
                        // bytes back when countActiveChannels is 2, otherwise from the previous
                        // byte; for example, with ackLength 4096, 4095 received and two channels,
                        // result[4095] takes result[4093].
                        if (resultLength - nTotal == 1){//数据就差一个点点
                            //也不认为超时,双通道时复制上上个，否则复制上个
                            int channelCount = 0;
                            if (ScopeManager.device != null) {
                                channelCount = ScopeManager.device.countActiveChannels();
                            }
                            if (channelCount == 2) {//双通道
                                result[nTotal] = result[nTotal - 2];//复制上上个
                            } else {
                                result[nTotal] = result[nTotal - 1];//复制上个
                            }
                            nTotal = resultLength;
                            break;
                        }
                        Log.d(tag, "超时了(300ms),且缺的数据不是一个点");
                        // Any larger shortfall discards the partial data; the method then returns
                        // null, or the 12-byte marker if one was seen.
                        result = null;
                        break;
                    }
                    byte[] readResult = readData(buffer);//读取服务器端返回来的对应的转换值
                    if (readResult != null) {
                        //说明有数据
                        if (nTotal != 0 || (nTotal == 0 && (readResult[0] == 0x00 || readResult[0] == 0x01))) {
                            l = readResult.length;//此次获取到的数据长度
                        } else {
                            startTime = System.currentTimeMillis();//接收的还是有问题的数据，重置开始时间，可以在超过300ms的时候再次重新来过
                            l = 0;
                            Log.d(tag, "第一次收到的数据的第一个数如果不是0或者1，抛弃然后重新接收");
                        }
                    } else {
                        l = 0;
                    }
                    if (l > 0) {
                        // A 12-byte chunk equal to the marker is dropped and only sets noData; a
                        // 12-byte chunk that differs is stored as ordinary data.
                        if (l == 12) {//12字节的可能是未采集完的标记
                            if (readResult[0] == 0x00 && readResult[1] == 0x00 && readResult[2] == (byte) 0xFF && readResult[3] == (byte) 0xFF
                                    && readResult[4] == 0x00 && readResult[5] == 0x00 && readResult[6] == (byte) 0xFF && readResult[7] == (byte) 0xFF
                                    && readResult[8] == 0x00 && readResult[9] == 0x00 && readResult[10] == (byte) 0xFF && readResult[11] == (byte) 0xFF) {
                                //数据未采集完时返回0,0,-1,-1,0,0,-1,-1,0,0,-1,-1
                                Log.d(tag, "数据未采集完，不用处理");
                                l = 0;
                                noData = true;
                            }
                        } else if (l > 12) {
                            // In a longer chunk, a marker anywhere ends the read: the result is
                            // replaced by the 12-byte marker and any data gathered so far is
                            // discarded.
                            boolean endResult = false;//数据中是否含有未采集完的标记
                            for (int i = 0; i < readResult.length; i++) {
                                if (readResult[i] == 0x00) {
                                    boolean next8Resp = false;
                                    if (i + 11 < readResult.length) {
                                        if (readResult[i + 1] == 0x00 && readResult[i + 2] == (byte) 0xFF && readResult[i + 3] == (byte) 0xFF
                                                && readResult[i + 4] == 0x00 && readResult[i + 5] == 0x00 && readResult[i + 6] == (byte) 0xFF && readResult[i + 7] == (byte) 0xFF
                                                && readResult[i + 8] == 0x00 && readResult[i + 9] == 0x00 && readResult[i + 10] == (byte) 0xFF && readResult[i + 11] == (byte) 0xFF) {
                                            next8Resp = true;
                                        }
                                    }
                                    if (next8Resp) {
                                        endResult = true;
                                        break;
                                    }
                                }
                            }
                            if (endResult == true) {
                                Log.d(tag, "数据中还有未采集完返回的数据，不用处理");
                                result = new byte[12];
                                nTotal = 12;
                                result[0] = 0x00;
                                result[1] = 0x00;
                                result[2] = (byte) 0xFF;
                                result[3] = (byte) 0xFF;
                                result[4] = 0x00;
                                result[5] = 0x00;
                                result[6] = (byte) 0xFF;
                                result[7] = (byte) 0xFF;
                                result[8] = 0x00;
                                result[9] = 0x00;
                                result[10] = (byte) 0xFF;
                                result[11] = (byte) 0xFF;
                                break;
                            }
                            // Only chunks longer than 12 bytes are trimmed to the missing count;
                            // for example, needing 100 more and receiving 300 keeps the first 100
                            // and completes the result.
                            if (nTotal + l > resultLength) {
                                //只取还缺的部分，然后结束
                                Log.d(tag, "出现了收到的数据长度大于要接收数据的长度这种情况");
                                for (int i = 0; i < resultLength - nTotal; i++) {
                                    if (nTotal > 0) {
                                        result[nTotal + i] = readResult[i];
                                    } else {
                                        result[i] = readResult[i];
                                    }
                                }
                                nTotal = resultLength;
                                break;
                            }
                        }
                        if (l > 0) {
                            // A chunk of 12 bytes or fewer that overshoots the expected length
                            // discards everything, and the method returns null, or the marker if
                            // noData is set.
                            if (nTotal + l > resultLength) {//这是已经接收到的数据长度，加上现在正准备接收的数据长度，大于要接收的数据的长度的一种情况
                                //让重新读吧
                                Log.d(tag, "出现了收到的数据长度大于要接收数据的长度这种情况");
                                nTotal = 0;
                                result = null;
                                break;
                            }
                            for (int i = 0; i < l; i++) {
                                //将我这次获取的数据和之前获取的数据放在一个数组
                                if (nTotal > 0) {
                                    result[nTotal + i] = readResult[i];
                                } else {
                                    result[i] = readResult[i];
                                }
                            }
                            // Chunks are appended in arrival order; the nTotal > 0 test writes to
                            // the same index either way.
                            nTotal = nTotal + l;//累计起来
                        }
                    } else {
                        Log.d(tag, "读取到的数据为null");
                    }
                }
            } catch (Exception e){
                // Any exception ends the loop; a partial result then fails the final length check
                // and null is returned.
                Log.d(tag, "读数过程中发生了异常，" + e.getMessage());
            }
        }
        if (result == null) {
            // noData persists across chunks, so an earlier marker chunk turns a later null result
            // into a fresh copy of the marker.
            if (noData) {//收到过数据未采集完的标记
                return new byte[]{(byte)0x00, (byte)0x00, (byte) 0xff, (byte) 0xff,
                        (byte)0x00, (byte)0x00, (byte) 0xff, (byte) 0xff,
                        (byte)0x00, (byte)0x00, (byte) 0xff, (byte) 0xff};
            }
            return null;
        }
        // Any 12-byte result is returned here without the nTotal check, whether it is the marker
        // or ordinary data when ackLength is 12.
        if (result.length == 12) {
            return result;
        }
        if (nTotal >= resultLength) {
            Log.d(tag, "收到全部数据，耗时：" + (System.currentTimeMillis() - startTime));
            return result;
        } else {
            return null;
        }
    }

    /**
     * 测试连接
     * @return "true"、"false"或"error"
     */
    public final String testConnection() {
        try {
            byte[] readAllCommand = new byte[10];
            readAllCommand[0] = 0;
            readAllCommand[1] = 0x0a;
            readAllCommand[2] = 0;
            readAllCommand[3] = 1;
            readAllCommand[4] = 21;
            // Bypasses readSamples and readData, so this test never touches the failure counters;
            // sendData still replaces byte 0 with 0x55 before sending.
            sendData(readAllCommand);
            // 数据发送后停顿100毫秒再接收数据
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            byte[] result = new byte[25];

            byte[] reply = null;
            if (input == null) {
                input = new BufferedInputStream(socket.getInputStream());
            }
            // A single read of up to 25 bytes. A reply split across reads yields "false", and a
            // read timeout becomes "error" through the outer catch.
            int l = input.read(result);//读取服务器端返回来的对应的转换值
            if (l > 0) {
                Log.d(tag, "收到回复，长度：" + l + ";result[0]=" + result[0]);
                reply = new byte[l];
                System.arraycopy(result, 0, reply, 0, l);
            } else {
                Log.d(tag, "收到回复，长度：" + l);
            }
            if (reply != null) {
                Log.d(tag, "结果=" + reply.length);
                // Only a complete 25-byte reply whose byte at index 3 equals 21 gives "true".
                if (reply.length == 25) {
                    byte a3 = reply[3];
                    Log.d(tag, "A3= " + a3);
                    if (a3 == 21) {
                        return "true";
                    }
                }
            }
            return "false";
        } catch (Exception e) {
            // Any exception, including one from a null socket, gives "error" rather than "false".
            Log.d(tag, "test，异常，" + e);
            return "error";

        }
    }

    /**
     * 创建Socket连接
     */
    public final void connectSocket() {
        try {
            //创建一个Socket对象，并指定服务端的ip和端口
            socket = new Socket(host, port);
            // Turning on TCP_NODELAY sends short command frames at once instead of holding them
            // back for batching.
            socket.setTcpNoDelay(true);
        } catch (IOException e) {
            // On failure only a log is written, and socket keeps whatever it held before, possibly
            // null.
            Log.d(tag, "创建Socket报错，" + e);
            e.printStackTrace();
        }
    }

    /**
     * 让当前线程休息milliseconds毫秒
     **/
    public final void sleepQuietly(long milliseconds) {
        try {
            // An interrupt ends the sleep early and is only printed.
            Thread.sleep(milliseconds);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }


    /**
     * 给接收到的数据去掉帧头帧尾
     * @param data : 接收到的数据
     * @return ：去掉帧头帧尾之后的数据包body
     */
    public final byte[] stripMarkers(byte[] data){
        // result can never be longer than data, since each byte is either copied once or skipped
        // as part of a 12-byte marker.
        byte[] result = new byte[data.length];
        int j = 0;
        int k = 0;
        for (int i = 0; i < data.length; i++) {
            if (data[i] == 0x00){
                int next11 = i + 11;
                // A 0x00 among the last 11 bytes cannot start a full marker, so it is kept as
                // data.
                if (next11 < data.length) {
                    if (data[i + 1] == 0x00 &&
                            data[i + 2] == (byte) 0xFF &&
                            data[i + 3] == (byte) 0xFF &&
                            data[i + 4] == 0x00 &&
                            data[i + 5] == 0x00 &&
                            data[i + 6] == (byte) 0xFF &&
                            data[i + 7] == (byte) 0xFF &&
                            data[i + 8] == 0x00 &&
                            data[i + 9] == 0x00 &&
                            data[i + 10] == (byte) 0xFF &&
                            data[next11] == (byte) 0xFF) {
                        k++;
                        //到了帧尾，直接跳过这12个字节
                        i = next11;
                        continue;
                    } else{
                        result[j] = data[i];
                    }
                }else {
                    result[j] = data[i];
                }
            } else {
                //是点
                result[j] = data[i];
            }
            j++;
        }
        // Kept bytes are returned in a trimmed copy; for example, 24 bytes holding one marker and
        // 12 points give 12 bytes.
        if (j > 0){
            byte[] r = new byte[j];
            System.arraycopy(result,0,r,0,j);
            return r;
        }
        // Input made only of markers returns null; empty input falls through and returns a
        // 0-length array.
        if(k > 0){
            //说明数据就是帧尾
            return null;
        }

        return result;
    }

}
