package garnovo.scope;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.util.Log;

import java.util.Map;

// ------------------------------------------------------------------
// USB 连接器
// ------------------------------------------------------------------
public class UsbConnector extends Processor {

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
    }

    @Override
    public void reset() {

    }

    /**
     * Every index and value is reported as valid.
     */
    @Override
    public boolean isValid(int n, short sh) {
        return true;
    }

    @Override
    public int[] histogram() {
        // The overrides here return empty arrays or zero rather than null, with getLabels as the
        // one exception.
        return new int[0];
    }

    @Override
    public int fillTarget(int offset, int length, short value) {
        return 0;
    }

    @Override
    public short invertPair(short a, short b) {
        return 0;
    }

    @Override
    public int indexOf(int val) {
        return 0;
    }

    @Override
    public int countShortDiffs(short[] arr1, short[] arr2) {
        return 0;
    }

    @Override
    public long scaleLong(long li, short sh) {
        return 0;
    }

    @Override
    public short medianPair(short a, short b) {
        return 0;
    }

    @Override
    public short peekShort() {
        return 0;
    }

    @Override
    public int copyShorts(short[] arr1, short[] arr2) {
        return 0;
    }

    @Override
    public int selectIndex(int idx, boolean flag) {
        return 0;
    }

    @Override
    public short averagePair(short a, short b) {
        return 0;
    }

    @Override
    public short ratioPair(short a, short b) {
        return 0;
    }

    @Override
    public short mixPair(short a, short b) {
        return 0;
    }

    @Override
    public short blendPair(short a, short b) {
        return 0;
    }

    @Override
    public int compareShorts(short[] arr1, short[] arr2) {
        return 0;
    }

    @Override
    public short mixTriple(short a, short b, short c) {
        return 0;
    }

    @Override
    public int countMatches(int val, short sh) {
        return 0;
    }

    @Override
    public void release() {

    }

    @Override
    public short clampTriple(short a, short b, short c) {
        return 0;
    }

    @Override
    public void process() {

    }

    @Override
    public short minPair(short a, short b) {
        return 0;
    }

    @Override
    public int size() {
        return 0;
    }

    @Override
    public short diffPair(short a, short b) {
        return 0;
    }

    @Override
    public int capacity() {
        return 0;
    }

    @Override
    public int length() {
        return 0;
    }

    @Override
    public short offsetPair(short a, short b) {
        return 0;
    }

    @Override
    public short gainPair(short a, short b) {
        return 0;
    }

    @Override
    public float[] toFloats(short sh) {
        return new float[0];
    }

    @Override
    public int fillRange(int from, int to, short sh) {
        return 0;
    }

    @Override
    public int scaleIndex(int idx, short sh) {
        return 0;
    }

    @Override
    public short blendTriple(short a, short b, short c) {
        return 0;
    }

    @Override
    public short clampPair(short a, short b) {
        return 0;
    }

    @Override
    public short weightShort(short a, float[] floats) {
        return 0;
    }

    @Override
    public long combineFour(short a, short b, short c, short d) {
        return 0;
    }

    /**
     * This returns null rather than an empty map, so callers must check before use.
     */
    @Override
    public Map<String, String> getLabels() {
        return null;
    }

    @Override
    public short roundPair(short a, short b) {
        return 0;
    }

    @Override
    public short maxPair(short a, short b) {
        return 0;
    }
}
