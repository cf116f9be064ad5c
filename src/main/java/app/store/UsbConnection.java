/*
 * Mutable holder for one USB session: the system UsbManager looked up at construction, plus the
 * device, connection and claimed interface that MainController sets and clears.
 */
package app.store;

import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;

public class UsbConnection {

  public final Context context;
  public UsbDeviceConnection connection;
  /**
   * Must be set before MainController.connectDevice. While it is null, that call only tears down
   * the old connection.
   */
  public UsbDevice device;
  public UsbInterface usbInterface;
  public UsbManager usbManager;
  public int channelIndex;

  public UsbConnection(Context context, int channelIndex) {
    this.context = context;
    usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
    this.channelIndex = channelIndex;
  }
}
