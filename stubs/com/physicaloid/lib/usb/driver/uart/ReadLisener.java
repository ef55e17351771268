// Stand-in for the Physicaloid USB serial library (com.physicaloid.lib.usb.driver.uart.ReadLisener,
// spelled as the library spells it), which no registry here serves: told when bytes have come in.
package com.physicaloid.lib.usb.driver.uart;

public interface ReadLisener {

    /** size bytes are waiting; Physicaloid.read takes them. */
    void onRead(int size);
}
