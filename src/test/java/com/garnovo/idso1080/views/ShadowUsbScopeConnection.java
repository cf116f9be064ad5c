/*
 * A Robolectric shadow of UsbDeviceConnection that routes every bulk transfer to the static
 * ScopeStandIn, which must be set before the app opens a connection. An OUT transfer is handed to
 * scope.handle in the same call, and any non-empty reply is queued. IN transfers are served from
 * that queue. Both paths are synchronized on the shadow instance, so the wait in an IN transfer
 * releases the lock, and notifyAll from an OUT transfer wakes it.
 */
package com.garnovo.idso1080.views;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Deque;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowUsbDeviceConnection;
import standin.ScopeStandIn;

/**
 * The USB cable to the stand-in scope: a bulk OUT transfer hands the frames to the scope, a bulk IN
 * transfer takes (up to its length) from the scope's oldest pending reply, or times out with -1.
 */
@Implements(UsbDeviceConnection.class)
public class ShadowUsbScopeConnection extends ShadowUsbDeviceConnection {
    /** The scope at the other end of every connection. */
    public static ScopeStandIn scope;

    private final Deque<byte[]> replies = new ArrayDeque<>();

    @Implementation
    protected synchronized int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int offset, int length, int timeout) {
        if (endpoint.getDirection() == UsbConstants.USB_DIR_OUT) {
            byte[] reply = scope.handle(Arrays.copyOfRange(buffer, offset, offset + length));
            if (reply.length > 0) {
                replies.add(reply);
                notifyAll();
            }
            // Always reports the full length as written.
            return length;
        }
        if (replies.isEmpty()) {
            try {
                // timeout is in milliseconds, and Object.wait treats 0 as no limit. An interrupt
                // ends the wait and sets the thread's flag again.
                wait(timeout);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            if (replies.isEmpty()) {
                return -1;
            }
        }
        byte[] reply = replies.poll();
        int n = Math.min(length, reply.length);
        System.arraycopy(reply, 0, buffer, offset, n);
        // The unread rest goes back to the front of the queue, so the next read continues this
        // reply before any later one. For example, a 100-byte reply read with length 64 returns 64
        // and leaves 36 at the front.
        if (n < reply.length) {
            replies.push(Arrays.copyOfRange(reply, n, reply.length));
        }
        return n;
    }

    @Implementation
    protected int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int length, int timeout) {
        // The overload without an offset reads into the buffer from index 0.
        return bulkTransfer(endpoint, buffer, 0, length, timeout);
    }
}
