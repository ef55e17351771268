// Stand-in for the Physicaloid USB serial library (com.physicaloid.lib.Physicaloid), which no
// registry here serves. There is no USB here: a device is attached in code (attach/detach) and
// takes the place of the one on the cable. open() succeeds only while a device is attached; write
// hands the bytes to that device, whose reply is buffered and announced to the read listeners
// (onRead(size)) in the writer's thread, and read() then takes it from the buffer.
package com.physicaloid.lib;

import android.content.Context;

import com.physicaloid.lib.usb.driver.uart.ReadLisener;

import java.util.ArrayList;
import java.util.List;

public class Physicaloid {

    /** What sits at the other end of the serial line. */
    public interface Device {

        /** Takes the bytes written to the line; returns the bytes it sends back (null or empty for none). */
        byte[] onWrite(byte[] data);
    }

    private static Device sAttached;

    private final Context context;
    private final List<ReadLisener> readListeners = new ArrayList<ReadLisener>();
    private byte[] readBuffer = new byte[0];
    private Device device;
    private int stopBits = 1;

    public Physicaloid(Context context) {
        this.context = context;
    }

    /** Plugs a device in; ports opened from now on talk to it. */
    public static synchronized void attach(Device device) {
        sAttached = device;
    }

    /** Unplugs the device; ports open on it stop being open. */
    public static synchronized void detach() {
        sAttached = null;
    }

    private static synchronized Device attached() {
        return sAttached;
    }

    /** Returns true when a device is attached and the port is now open on it. */
    public synchronized boolean open() {
        device = attached();
        return device != null;
    }

    public synchronized boolean isOpened() {
        return device != null && device == attached();
    }

    public synchronized boolean close() {
        device = null;
        readBuffer = new byte[0];
        return true;
    }

    /**
     * The value is only stored and no line setting follows, unlike the library, which sets the
     * stop bits on the USB serial port.
     */
    public synchronized boolean setStopBits(int stopBits) {
        this.stopBits = stopBits;
        return true;
    }

    public synchronized void addReadListener(ReadLisener listener) {
        readListeners.add(listener);
    }

    /**
     * Copies up to size bytes (and no more than buf holds) of what has come in into buf and
     * removes them from the buffer; returns how many were copied.
     */
    public synchronized int read(byte[] buf, int size) {
        int count = Math.min(Math.min(size, buf.length), readBuffer.length);
        System.arraycopy(readBuffer, 0, buf, 0, count);
        byte[] rest = new byte[readBuffer.length - count];
        System.arraycopy(readBuffer, count, rest, 0, rest.length);
        readBuffer = rest;
        return count;
    }

    /**
     * Sends the first size bytes of buf to the device; returns how many were sent (0 when the port
     * is not open). The device's reply is buffered and then announced to the read listeners.
     */
    public int write(byte[] buf, int size) {
        Device target;
        byte[] data;
        synchronized (this) {
            if (!isOpened()) {
                return 0;
            }
            target = device;
            data = new byte[Math.min(size, buf.length)];
            System.arraycopy(buf, 0, data, 0, data.length);
        }
        byte[] reply = target.onWrite(data);
        if (reply != null && reply.length > 0) {
            List<ReadLisener> listeners;
            synchronized (this) {
                byte[] joined = new byte[readBuffer.length + reply.length];
                System.arraycopy(readBuffer, 0, joined, 0, readBuffer.length);
                System.arraycopy(reply, 0, joined, readBuffer.length, reply.length);
                readBuffer = joined;
                listeners = new ArrayList<ReadLisener>(readListeners);
            }
            for (ReadLisener listener : listeners) {
                listener.onRead(reply.length);
            }
        }
        return data.length;
    }
}
