/*
 * Drives TcpDsoConnector against an in-process ScopeStandIn instead of a socket. setUp installs a
 * demo device in ScopeManager. It gives the connector a TcpClient whose sendData hands each frame
 * to the scope's handle and keeps the reply, and whose readData returns that reply once. The tests
 * check how the connector turns those answers into device and buffer state. tearDown removes the
 * shared device again.
 */
package garnovo.scope;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.garnovo.idso1080.GarnovoTestRunner;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import standin.ScopeStandIn;

/**
 * The Wi-Fi scope's protocol rules in the connector: each frame it sends goes to the stand-in scope,
 * and the stand-in's answer is what it reads back.
 */
@RunWith(GarnovoTestRunner.class)
public class TcpDsoConnectorTest {
    private final ScopeStandIn scope = new ScopeStandIn();
    private TcpDsoConnector connector;

    @Before
    public void joinTheStandIn() {
        ScopeManager.device = new DemoGarnovoDevice();
        ScopeManager.device.setSampleDepth(3072);
        connector = new TcpDsoConnector();
        connector.session = new TcpClient(null) {
            byte[] reply = new byte[0];

            @Override
            public int sendData(byte[] frame) {
                // handle skips every byte that is not 0x55, so the first byte is set to it before
                // the frame goes on.
                frame[0] = 0x55;
                reply = scope.handle(frame);
                return 1;
            }

            @Override
            public byte[] readData(byte[] into) {
                // A reply is returned only once and then cleared. When none is pending, the result
                // is null and the passed buffer is left untouched.
                byte[] result = reply.length == 0 ? null : reply;
                reply = new byte[0];
                return result;
            }
        };
        connector.buffer.connected = 1;
    }

    @After
    public void tearDown() {
        ScopeManager.device = null;
    }

    @Test
    public void settingsReadBackKeepATriggerLevelOver127() {
        // Writes 180 into group 0 item 20, the trigger level, directly on the scope side.
        scope.handle(new byte[] {0x55, 10, 0, 0, 20, (byte) 180, 0, 0, 0, 0});
        assertEquals(30, connector.readAllSettings());
        // (byte) 180 is -76, so these checks expect the byte to be read unsigned. 180 / 200 * 255
        // = 229.5 gives 229, and 255 - 229.5 = 25.5 gives 25 for the buffer.
        assertEquals((int) (180 / 200f * 255), (int) ScopeManager.device.trigger.triggerLevel);
        assertEquals((int) (255 - 180 * 255 / 200f), connector.buffer.triggerLevel);
    }

    @Test
    public void groundOffsetsAndTheRunStateAsTheScopeAnswers() {
        // ScopeStandIn sends each offset as a 4-byte magnitude plus a sign flag. 300 needs more
        // than one byte, and -2 needs the flag.
        scope.gnd = new int[] {300, -2};
        assertArrayEquals(new int[] {300, -2}, connector.readGndValues());

        // Group 0 item 12 is the run state, which the scope stores as written.
        assertEquals(1, connector.setRunningStatus(1, (short) 1));
        assertEquals(1, scope.dso(12));
        assertEquals(1, connector.buffer.runningStatus);
    }

    /** A Scan frame of a 10-sample record comes as a flag and 3 samples, then 4, then 3. */
    @Test
    public void scanPacketsOfOneChannelFollowOneAnother() {
        short[][] chart = new short[2][10];
        // The leading 0 of the first packet is not stored. The ten values land in chart[0] in
        // arrival order, so the connector must keep its position from one call to the next.
        connector.parseScanData(chart, 10, 4, new byte[] {0, 11, 12, 13}, 0);
        connector.parseScanData(chart, 10, 4, new byte[] {14, 15, 16, 17}, 0);
        connector.parseScanData(chart, 10, 3, new byte[] {18, 19, 20}, 0);
        assertArrayEquals(new short[] {11, 12, 13, 14, 15, 16, 17, 18, 19, 20}, chart[0]);
    }
}
