/*
 * Decides whether a USB device matches any usb-device entry in an XML resource. Each entry becomes
 * a DeviceFilter, with -1 for every attribute it leaves out. Filters are tested in document order,
 * and the first match ends the search. The parser is closed in the finally block, including when a
 * bad attribute makes parsing throw.
 */
package app.usb.filter;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class UsbDeviceFilterParser {
    public static boolean hasMatchingDevice(Context context, int xmlResId, UsbDevice device)
            throws IOException, XmlPullParserException {
        UsbManager usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        XmlResourceParser parser = context.getResources().getXml(xmlResId);
        try {
            List<DeviceFilter> filters = new ArrayList<>();
            // Walks the whole document and reads start tags only.
            for (int eventType = parser.getEventType(); eventType != XmlPullParser.END_DOCUMENT; eventType = parser.next()) {
                // getName is null for text events, and calling equals on the literal tolerates
                // that. End tags share the element name, so the event-type check keeps them out.
                if ("usb-device".equals(parser.getName()) && parser.getEventType() == XmlPullParser.START_TAG) {
                    int attributeCount = parser.getAttributeCount();
                    int vendorId = -1;
                    int productId = -1;
                    int deviceClass = -1;
                    int deviceSubclass = -1;
                    int deviceProtocol = -1;
                    for (int i = 0; i < attributeCount; i++) {
                        String name = parser.getAttributeName(i);
                        // Every attribute value is parsed as a decimal integer, even for
                        // unrecognised names, so a value like "0x1234" or any text throws
                        // NumberFormatException.
                        int value = Integer.parseInt(parser.getAttributeValue(i));
                        if ("vendor-id".equals(name)) {
                            vendorId = value;
                        } else if ("product-id".equals(name)) {
                            productId = value;
                        } else if ("class".equals(name)) {
                            deviceClass = value;
                        } else if ("subclass".equals(name)) {
                            deviceSubclass = value;
                        } else if ("protocol".equals(name)) {
                            deviceProtocol = value;
                        }
                    }
                    // An entry with no recognised attributes keeps all fields at -1 and so matches
                    // every device.
                    filters.add(new DeviceFilter(vendorId, productId, deviceClass, deviceSubclass, deviceProtocol));
                }
            }
            // A resource with no usb-device entries yields false.
            boolean matched = false;
            for (DeviceFilter filter : filters) {
                boolean deviceMatch = true;
                if (filter.vendorId != -1 && device.getVendorId() != filter.vendorId) {
                    deviceMatch = false;
                }
                if (filter.productId != -1 && device.getProductId() != filter.productId) {
                    deviceMatch = false;
                }
                // interfaces are only checked once vendor and product id match
                if (deviceMatch
                        && !filter.matches(device.getDeviceClass(), device.getDeviceSubclass(), device.getDeviceProtocol())) {
                    // The device-level class triple failed. The filter can still match if any
                    // single interface matches all three of its own values.
                    deviceMatch = false;
                    int interfaceCount = device.getInterfaceCount();
                    for (int i = 0; i < interfaceCount; i++) {
                        UsbInterface intf = device.getInterface(i);
                        if (filter.matches(intf.getInterfaceClass(), intf.getInterfaceSubclass(),
                                intf.getInterfaceProtocol())) {
                            deviceMatch = true;
                            break;
                        }
                    }
                }
                if (deviceMatch) {
                    matched = true;
                    break;
                }
            }
            return matched;
        } finally {
            parser.close();
        }
    }

    public static class DeviceFilter {
        public final int deviceClass;
        public final int deviceProtocol;
        public final int deviceSubclass;
        public final int productId;
        public final int vendorId;

        public DeviceFilter(int vendor, int product, int clazz, int subclass, int protocol) {
            vendorId = vendor;
            productId = product;
            deviceClass = clazz;
            deviceSubclass = subclass;
            deviceProtocol = protocol;
        }

        /**
         * Each field of -1 is a wildcard. Example: a filter with class 255 and the other two at -1
         * matches 255/0/0 but not 2/0/0.
         */
        public final boolean matches(int clazz, int subclass, int protocol) {
            return (deviceClass == -1 || clazz == deviceClass)
                    && (deviceSubclass == -1 || subclass == deviceSubclass)
                    && (deviceProtocol == -1 || protocol == deviceProtocol);
        }

    }
}
