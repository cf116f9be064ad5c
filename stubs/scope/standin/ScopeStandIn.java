// Stand-in for the scope hardware (not part of the app). One program that answers the app's scope
// protocol on 127.0.0.1:8899 (port as optional argument); handle() answers the same frames for the
// USB transfers. It keeps every setting the app writes, answers reads of them, and computes the
// samples it sends from them: a sine on CH1 and a square on CH2 (1 kHz, 1 V), read through the set
// coupling, probe, V/div, Y level, time base, trigger and depth. Start: java -cp target/test-classes
// standin.ScopeStandIn [port]
package standin;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Frames from the app: 55 len group rw item value..., group 0 scope, 1 multimeter, 2 generator,
 * 3 system; rw 1 reads, 0 writes. Replies start 55 len group item, data from byte 4; writes get none.
 */
public class ScopeStandIn implements Closeable {
    static final byte[] NONE = new byte[0];
    /** The device's "samples not ready yet" reply. */
    static final byte[] NOT_READY = {0, 0, -1, -1, 0, 0, -1, -1, 0, 0, -1, -1};
    static final double CODES_PER_DIV = 255 / 8.0;
    static final double[] VOLTS_PER_DIV = {0.01, 0.02, 0.05, 0.1, 0.2, 0.5, 1, 2, 5, 10};
    static final int[] PROBE = {1, 10, 100, 1000, 10000};
    /** Multimeter source per function 0..10 (A, A, A, A, V, V, V, F, ohm, ohm, V). */
    static final double[] DMM_SOURCE = {1.5, 0.5, 0.0123, 0.0456, 0.1234, 3.3, 12.0, 2.2e-6, 4700, 12.3, 0.65};

    /** The signal at both inputs: frequency (Hz), amplitude (V), DC part (V; AC coupling drops it). */
    public double freqHz = 1000, amplitude = 1.0;
    public double[] dc = {0, 0};
    /** Ground offsets of CH1, CH2 in codes: system item 13, and GND-coupled samples sit at 128 + gnd. */
    public int[] gnd = {3, -2};
    public String serial = "STANDIN-0001", armVersion = "V1.0-standin";

    /** Group 0 items as last written (value little-endian; item 15 signed). */
    final int[] dso = new int[32];
    /** Group 2 items 0..8 as written: bytes 5..8 of the frame, returned as bytes 4..7 of the reply. */
    final int[] dds = new int[9];
    final short[][] arb = new short[4][512];
    int dmmFunction, workMode;
    /** Scan/Roll acquisition: when it (re)started, its phase then, samples given out, place in frame. */
    double acqStart, acqPhase;
    long given;
    int framePos;

    ServerSocket server;
    final List<Socket> clients = new CopyOnWriteArrayList<>();

    public ScopeStandIn() {
        defaults();
    }

    /** Power-on (and factory reset) state. */
    final synchronized void defaults() {
        int[] channel = {1, 1, 0, 0, 6, 125}; // on, DC, probe x1, full bandwidth, 1 V/div, Y 125 of 200
        Arrays.fill(dso, 0);
        for (int i = 0; i < 6; i++) {
            dso[i] = channel[i];
            dso[6 + i] = channel[i];
        }
        dso[11] = 75;   // CH2 Y level
        dso[12] = 1;    // running
        dso[14] = 15;   // 500 us/div
        dso[15] = 150;  // trigger in the middle of the record
        dso[20] = 125;  // trigger level at CH1's zero
        Arrays.fill(dds, 0);
        dds[0] = 2;     // sine
        dds[1] = 1000;  // Hz
        dds[2] = 1000;  // mV
        dds[4] = 50;
        dds[5] = 50;
        dds[6] = 20 | 30 << 8 | 20 << 16;
        for (short[] slot : arb) {
            for (int i = 0; i < slot.length; i++) {
                slot[i] = (short) (-Math.sin(2 * Math.PI * i / slot.length) * 32767);
            }
        }
        dmmFunction = 5;
        restart();
    }

    // ---- state the app wrote ----

    /** The 22 setting bytes of the ReadAll reply (bytes 4..25). */
    public synchronized byte[] settings() {
        byte[] a = new byte[22];
        for (int i = 0; i <= 12; i++) {
            a[i] = (byte) dso[i];   // CH1 0..5, CH2 6..11: on, coupling, probe, bandwidth, V/div, Y; run
        }
        a[14] = (byte) dso[14];
        a[15] = (byte) dso[15];
        a[16] = (byte) (dso[15] >> 8);
        a[17] = (byte) dso[16];
        a[18] = (byte) dso[17];
        a[19] = (byte) dso[18];
        a[20] = (byte) dso[20];
        a[21] = (byte) dso[13];     // capture mode as written: 0 Normal, 1 Roll, 2 Scan
        return a;
    }

    /** Scope item as written: 0..11 channels, 12 run, 13 capture mode, 14 time base, 15 H-pos, ..., 25 depth. */
    public synchronized int dso(int item) {
        return dso[item];
    }

    /** Generator item as written: 0 type, 1 Hz, 2 mV, 3 |mV| | negative << 16, 4, 5 duty %, 6 rise | high << 8 | fall << 16, 8 output. */
    public synchronized int dds(int item) {
        return dds[item];
    }

    /** Arbitrary wave slot 0..3 as points -1..1. */
    public synchronized float[] arb(int slot) {
        float[] f = new float[512];
        for (int i = 0; i < f.length; i++) {
            f[i] = -arb[slot][i] / 32767f;
        }
        return f;
    }

    public synchronized int dmmFunction() {
        return dmmFunction;
    }

    /** 0 scope, 1 multimeter, 2 generator. */
    public synchronized int workMode() {
        return workMode;
    }

    // ---- protocol ----

    /** Length of the frame at off, or -1 while its header is incomplete. Some frames' len bytes differ from what is sent. */
    static int frameLength(byte[] b, int off, int n) {
        if (n < 5) {
            return -1;
        }
        int group = b[off + 2], item = b[off + 4];
        if (group == 2 && item == 7) {
            return b[off + 3] == 0 ? 1030 : 1029;   // arbitrary wave upload / download
        }
        if (group == 3 && item == 13) {
            return 9;                               // ground offsets
        }
        return group == 1 ? 5 : Math.max(5, b[off + 1] & 0xff);
    }

    /** Takes the bytes the app wrote (whole frames) and returns the bytes to send back, empty for writes. */
    public synchronized byte[] handle(byte[] data) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int off = 0;
        while (off < data.length) {
            if (data[off] != 0x55) {
                off++;
                continue;
            }
            int len = frameLength(data, off, data.length - off);
            if (len < 0 || off + len > data.length) {
                break;
            }
            out.writeBytes(frame(Arrays.copyOfRange(data, off, off + len)));
            off += len;
        }
        return out.toByteArray();
    }

    byte[] frame(byte[] f) {
        boolean read = f[3] != 0;
        int item = f[4] & 0xff;
        switch (f[2]) {
            case 0:
                return scope(f, read, item);
            case 1:
                if (read) {
                    return dmmReading();
                }
                dmmFunction = f[4];
                return NONE;
            case 2:
                return generator(f, read, item);
            case 3:
                return system(f, read, item);
            default:
                return NONE;
        }
    }

    byte[] scope(byte[] f, boolean read, int item) {
        if (item == 22 && read) {
            return samples(le(f, 7, 2), f[9]);
        }
        if (item == 21) {
            if (read) {
                return reply(0, 21, settings());
            }
            restart();
            return NONE;
        }
        if (item >= dso.length) {
            return NONE;
        }
        if (read) {
            return reply(0, item, le4(dso[item]));
        }
        dso[item] = item == 15 ? le(f, 5, 3) << 8 >> 8 : le(f, 5, 4);
        restart();
        return NONE;
    }

    byte[] generator(byte[] f, boolean read, int item) {
        if (item == 7) {
            short[] slot = arb[(f[5] - 1) & 3];
            if (!read) {
                for (int i = 0; i < slot.length; i++) {
                    slot[i] = (short) le(f, 6 + 2 * i, 2);
                }
                return NONE;
            }
            byte[] d = new byte[1 + 2 * slot.length];
            d[0] = f[5];
            for (int i = 0; i < slot.length; i++) {   // in the order they were written (low byte first)
                d[1 + 2 * i] = (byte) slot[i];
                d[2 + 2 * i] = (byte) (slot[i] >> 8);
            }
            return reply(2, 7, d);
        }
        if (item >= dds.length) {
            return NONE;
        }
        if (read) {
            return reply(2, item, le4(dds[item]));
        }
        dds[item] = le(f, 5, 4);
        return NONE;
    }

    byte[] system(byte[] f, boolean read, int item) {
        switch (item) {
            case 0:
                if (read) {
                    return reply(3, 0, new byte[]{(byte) workMode});
                }
                workMode = f[5];
                return NONE;
            case 9:
                if (read) {
                    return reply(3, 9, Arrays.copyOf(serial.getBytes(), 33));
                }
                int end = 5;
                while (end < f.length && f[end] != 0) {
                    end++;
                }
                serial = new String(f, 5, end - 5);
                return NONE;
            case 10:
                if (read) {
                    return reply(3, 10, Arrays.copyOf(armVersion.getBytes(), armVersion.length() + 1));
                }
                defaults();   // a write of the version item is the factory reset
                return NONE;
            case 13:
                if (!read) {
                    return NONE;
                }
                byte[] d = new byte[10];
                System.arraycopy(le4(Math.abs(gnd[0])), 0, d, 0, 4);
                System.arraycopy(le4(Math.abs(gnd[1])), 0, d, 4, 4);
                d[8] = (byte) (gnd[0] < 0 ? 1 : 0);
                d[9] = (byte) (gnd[1] < 0 ? 1 : 0);
                return reply(3, 13, d);
            default:
                return NONE;
        }
    }

    /** Reading of the selected function: 55 0B 01 function 0 sign decimals d d d d prefix 0 0. */
    byte[] dmmReading() {
        double x = DMM_SOURCE[Math.floorMod(dmmFunction, DMM_SOURCE.length)]
                * (1 + 0.02 * Math.sin(2 * Math.PI * now() / 10));   // drifts slowly over 10 s
        double[] scale = {1e-9, 1e-6, 1e-3, 1, 1e3, 1e6};
        byte[] prefix = {0, 1, 2, 5, 3, 4};   // n, u, m, (none), k, M
        int p = 0;
        while (p < scale.length - 1 && Math.abs(x) >= scale[p + 1]) {
            p++;
        }
        double y = Math.abs(x) / scale[p];
        int decimals = 3;
        while (decimals > 0 && Math.round(y * Math.pow(10, decimals)) > 9999) {
            decimals--;
        }
        long digits = Math.min(9999, Math.round(y * Math.pow(10, decimals)));
        byte[] r = {0x55, 0x0B, 1, (byte) dmmFunction, 0, (byte) (x < 0 ? 1 : 0), (byte) (decimals == 0 ? 4 : decimals),
                (byte) (digits / 1000), (byte) (digits / 100 % 10), (byte) (digits / 10 % 10), (byte) (digits % 10),
                prefix[p], 0, 0};
        return r;
    }

    // ---- samples ----

    /** Sample request 55 0A 00 01 16 B(2) N(2) T: N codes (CH1, CH2 interleaved when both are on). */
    byte[] samples(int n, int type) {
        int[] chs = dso[0] != 0 && dso[6] != 0 ? new int[]{0, 1} : new int[]{dso[0] == 0 && dso[6] != 0 ? 1 : 0};
        double dt = sampleTime(chs.length), step = 2 * Math.PI * freqHz * dt;
        int depth = n / chs.length;
        if (depth <= 0) {
            return NONE;
        }
        double trigger = triggerPhase(dso[16] & 1);
        boolean triggered = !Double.isNaN(trigger);
        if (type == 0x14) {   // Normal: a whole record, flag first
            if (!triggered && dso[18] != 0) {
                return NOT_READY.clone();   // Normal/Single sweep waits for a trigger
            }
            byte[] r = new byte[n + 1];
            r[0] = (byte) (triggered ? 1 : 0);
            // the trigger sits mid-record, moved 4 samples per H-pos unit from 150 (the app's formula)
            double phase0 = triggered ? trigger - (depth / 2.0 + 4 * (dso[15] - 150)) * step : freePhase();
            fill(r, 1, chs, phase0, step, depth);
            return r;
        }
        long due = (long) ((now() - acqStart) / dt);   // samples taken since the acquisition started
        if (dso[13] == 1) {   // Roll: the newest samples since the last request, no flag
            int k = (int) Math.min(due - given, depth);
            given = due;
            if (k <= 0) {
                return NONE;
            }
            byte[] r = new byte[k * chs.length];
            fill(r, 0, chs, acqPhase + (due - k) * step, step, k);
            return r;
        }
        // Scan: one frame of flag + N codes, handed out as the samples come in
        int flag = framePos == 0 ? 1 : 0;
        int k = (int) Math.min(due - given, Math.min(depth - framePos, (n - flag) / chs.length));
        if (k <= 0) {
            return NONE;
        }
        byte[] r = new byte[flag + k * chs.length];
        fill(r, flag, chs, acqPhase + given * step, step, k);
        if (flag == 1) {
            r[0] = (byte) (triggered ? 1 : 0);
        }
        given += k;
        framePos = (framePos + k) % depth;
        return r;
    }

    /** A setting changed or the app asked to restart the scan: start the Scan/Roll acquisition anew. */
    void restart() {
        acqStart = now();
        acqPhase = freePhase();
        given = 0;
        framePos = 0;
    }

    void fill(byte[] r, int off, int[] chs, double phase0, double step, int count) {
        for (int i = 0; i < count; i++) {
            for (int c = 0; c < chs.length; c++) {
                r[off + i * chs.length + c] = code(chs[c], phase0 + i * step);
            }
        }
    }

    /** Seconds between samples of a channel: 100 per division, or 250 MS/s shared by the channels. */
    double sampleTime(int nch) {
        int tb = dso[14] + 2;
        double tdiv = new int[]{1, 2, 5}[tb % 3] * Math.pow(10, tb / 3) * 1e-9;
        double k = tb == 8 && nch == 2 ? 2 : nch * 100 / (tdiv * 2.5e8);
        return Math.max(1, k) * tdiv / 100;
    }

    /** Code 1..254 (0 and 255 are kept out of data) of channel ch at signal phase. */
    byte code(int ch, double phase) {
        int b = ch * 6;
        double c = dso[b + 1] >= 2 ? 128 + gnd[ch]
                : level(ch) + volts(ch, phase) / (VOLTS_PER_DIV[dso[b + 4]] * PROBE[dso[b + 2]]) * CODES_PER_DIV;
        return (byte) Math.max(1, Math.min(254, Math.round(c)));
    }

    double volts(int ch, double phase) {
        double s = Math.sin(phase);
        return amplitude * (ch == 0 ? s : s >= 0 ? 1 : -1) + (dso[ch * 6 + 1] == 1 ? dc[ch] : 0);
    }

    double level(int ch) {
        return dso[ch * 6 + 5] * 255 / 200.0;
    }

    /** Phase at which channel ch crosses the trigger level on the set slope, NaN if it never does. */
    double triggerPhase(int ch) {
        int b = ch * 6;
        if (dso[b + 1] >= 2) {
            return Double.NaN;
        }
        double v = (dso[20] * 255 / 200.0 - level(ch)) / CODES_PER_DIV * VOLTS_PER_DIV[dso[b + 4]] * PROBE[dso[b + 2]]
                - (dso[b + 1] == 1 ? dc[ch] : 0);
        if (Math.abs(v) >= amplitude) {
            return Double.NaN;
        }
        double rising = ch == 0 ? Math.asin(v / amplitude) : 0;
        return dso[17] == 1 ? Math.PI - rising : rising;
    }

    double freePhase() {
        double cycles = freqHz * now();
        return 2 * Math.PI * (cycles - Math.floor(cycles));
    }

    static double now() {
        return System.nanoTime() / 1e9;
    }

    static int le(byte[] f, int off, int count) {
        int v = 0;
        for (int i = 0; i < count && off + i < f.length; i++) {
            v |= (f[off + i] & 0xff) << 8 * i;
        }
        return v;
    }

    static byte[] le4(int v) {
        return new byte[]{(byte) v, (byte) (v >> 8), (byte) (v >> 16), (byte) (v >> 24)};
    }

    static byte[] reply(int group, int item, byte[] data) {
        byte[] r = new byte[Math.max(10, 4 + data.length)];
        r[0] = 0x55;
        r[1] = (byte) r.length;
        r[2] = (byte) group;
        r[3] = (byte) item;
        System.arraycopy(data, 0, r, 4, data.length);
        return r;
    }

    // ---- TCP ----

    /** Listens on 127.0.0.1:port (0: any free port, see port()). */
    public static ScopeStandIn start(int port) throws IOException {
        ScopeStandIn s = new ScopeStandIn();
        s.server = new ServerSocket();
        s.server.setReuseAddress(true);
        s.server.bind(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port));
        Thread t = new Thread(s::accept, "scope-stand-in");
        t.setDaemon(true);
        t.start();
        return s;
    }

    public int port() {
        return server.getLocalPort();
    }

    void accept() {
        while (!server.isClosed()) {
            try {
                Socket c = server.accept();
                c.setTcpNoDelay(true);
                clients.add(c);
                Thread t = new Thread(() -> serve(c), "scope-stand-in-client");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                // closed
            }
        }
    }

    /** Cuts the stream into frames and writes each reply in one piece. */
    void serve(Socket c) {
        try (Socket socket = c) {
            InputStream in = socket.getInputStream();
            OutputStream out = socket.getOutputStream();
            byte[] buf = new byte[4096];
            int n = 0;
            for (int r; (r = in.read(buf, n, buf.length - n)) > 0; ) {
                n += r;
                int off = 0;
                while (off < n) {
                    int len = buf[off] != 0x55 ? 1 : frameLength(buf, off, n - off);
                    if (len < 0 || off + len > n) {
                        break;
                    }
                    if (len > 1) {
                        byte[] reply;
                        try {
                            reply = handle(Arrays.copyOfRange(buf, off, off + len));
                        } catch (RuntimeException e) {
                            e.printStackTrace();
                            reply = NONE;
                        }
                        out.write(reply);
                        out.flush();
                    }
                    off += len;
                }
                System.arraycopy(buf, off, buf, 0, n - off);
                n -= off;
            }
        } catch (IOException e) {
            // the app closed the connection
        } finally {
            clients.remove(c);
        }
    }

    @Override
    public void close() throws IOException {
        server.close();
        for (Socket c : clients) {
            c.close();
        }
    }

    public static void main(String[] args) throws Exception {
        ScopeStandIn s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8899);
        System.out.println("Scope stand-in listening on 127.0.0.1:" + s.port());
        Thread.currentThread().join();
    }
}
