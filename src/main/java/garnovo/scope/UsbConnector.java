package garnovo.scope;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.InputStream;

// ------------------------------------------------------------------
// USB 连接器
// ------------------------------------------------------------------
/**
 * The Wi-Fi connector's commands and frames, carried over the scope's two bulk endpoints instead of
 * the socket.
 */
public class UsbConnector extends TcpDsoConnector {

    /**
     * Missing endpoints are only logged, and the constructor still completes. A null interface
     * leaves both endpoints null and takes the same path.
     */
    public UsbConnector(UsbDeviceConnection connection, UsbInterface intf) {
        UsbEndpoint txEndpoint = null;
        UsbEndpoint rxEndpoint = null;

        if (intf != null) {
            UsbEndpoint tmpIn = null;
            UsbEndpoint tmpOut = null;
            for (int i = 0; i < intf.getEndpointCount(); i++) {
                UsbEndpoint ep = intf.getEndpoint(i);
                // Only bulk endpoints are considered, and if several share a direction the last
                // one found wins.
                if (ep.getType() == UsbConstants.USB_ENDPOINT_XFER_BULK) {
                    if (ep.getDirection() == UsbConstants.USB_DIR_OUT) {
                        tmpOut = ep;
                    } else {
                        tmpIn = ep;
                    }
                }
            }
            txEndpoint = tmpOut;
            rxEndpoint = tmpIn;
        }

        if (txEndpoint == null || rxEndpoint == null) {
            Log.e("UsbConnector", "没有找到所有的端点");
        }
        UsbEndpoint out = txEndpoint;
        UsbEndpoint in = rxEndpoint;
        // TcpClient writes each frame to its socket and reads the replies from input: here the two
        // bulk endpoints take their place, with the socket's 300 ms read timeout
        session = new TcpClient(null) {
            @Override
            public int sendData(byte[] str) {
                str[0] = 0x55;
                return connection.bulkTransfer(out, str, str.length, 300) < 0 ? 0 : 1;
            }

            /**
             * A bulk IN with nothing to send times out, as the reads that drain the input do: that is
             * no lost Wi-Fi link to count, and nothing would reconnect a USB scope.
             */
            @Override
            public byte[] readData(byte[] str) {
                byte[] result = super.readData(str);
                resetCounters();
                return result;
            }
        };
        session.input = new BufferedInputStream(new InputStream() {
            @Override
            public int read() {
                byte[] one = new byte[1];
                return read(one, 0, 1) > 0 ? one[0] & 0xff : -1;
            }

            @Override
            public int read(byte[] data, int offset, int length) {
                return connection.bulkTransfer(in, data, offset, length, 300);
            }
        });
        buffer.connected = 1;
    }

    /**
     * There is no socket to reopen: a scope plugged in again comes back through the attach intent.
     */
    @Override
    public void reconnect() {

    }
}

