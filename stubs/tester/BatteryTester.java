/*
 * Stand-in for the lithium battery tester (the box the app talks to over Bluetooth LE, classic
 * Bluetooth or a USB serial cable), which can't be had here. It answers the command frames the
 * app writes from the battery plugged into it, in the frames the app's parsers read:
 *
 *   command  3a 01 cc [len data..] [cs 00] 0d 0a     the tester's own commands (23 24 25 31 43),
 *            3a 01 50 / 3a 01 51 ll                  output voltage, open load (no trailer),
 *            3a 02 00 00 00 3a 16 cc ... 0d 0a       passed on to the battery's BMS (smart packs).
 *   reply    3a aa cc len data.. cs_lo cs_hi 0d 0a   cs = sum of aa, cc, len and data;
 *            02 00 00 00 00 + that frame, aa = 16     for what the BMS answers.
 *
 * Cell readings are two bytes each, high byte first in the tester's frames and low byte first in
 * the BMS's; 24 gives positions 1-7 of the port the tester is plugged into, 25 positions 8-13
 * (a new-protocol tester sends port 2's positions in reverse: 13 first).
 * A pack without BMS gets the tester's own answer to 23/24/25/31 when these come wrapped for the
 * BMS, and none to the BMS-only queries. After a successful 51 the load is on and the cells read
 * their loaded values, until 50 or 43 ends the load test or the cable leaves that port.
 *
 * Bytes may come in pieces or several frames at once (a serial line); onWrite keeps what it can't
 * frame yet and returns the replies to all complete frames.
 */
package tester;

import com.physicaloid.lib.Physicaloid;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class BatteryTester implements Physicaloid.Device {

    /** A battery pack as the tester sees it. */
    public static class Battery {
        /** mV at the 13 positions of port 1 (and port 2 for packs of 60 V and up), idle. */
        public int[] port1 = new int[13];
        public int[] port2;
        /** The same under load; null means the load changes nothing. */
        public int[] port1Loaded;
        public int[] port2Loaded;
        /** Has a BMS that answers the wrapped queries. */
        public boolean smart;
        /** BMS values: temperature in 0.1 K, capacities in mAh, charge intervals in hours. */
        public int temperature = 2981;
        public int remainingMah = 10000;
        public int fullMah = 12000;
        public int cycles = 12;
        public int chargeInterval = 24;
        public int maxChargeInterval = 72;
        public int soh = 95;
        public int version = 3;
        /** Battery number given by 43, as 8 hex digits. */
        public String number = "12345678";
        /** The 3 id bytes an old-protocol tester reads from the pack (serial, serial, year/month). */
        public int[] oldId = {0x00, 0x2a, 0x3a};
    }

    /** The battery on the tester's cable; null when none is plugged in. */
    public volatile Battery battery;
    /** Which port of the pack the cable is on (1 or 2). */
    public volatile int port = 1;
    /** A new-protocol tester (with load) answers 31 with ff ff ff; an old one with the pack's id. */
    public volatile boolean newProtocol = true;
    /** Tester temperature in °C; above 80 it refuses the load. */
    public volatile int temperature = 30;
    /** How many of the next 51 commands fail to open the load. */
    public volatile int loadFailures = 0;

    private boolean loadOn = false;
    private int loadPort;
    private Battery loadBattery;
    private byte[] pending = new byte[0];
    private final List<String> received = new ArrayList<String>();

    /** The command frames received so far, as lower-case hex ("3a 01 24 01 0b 31 00 0d 0a"). */
    public synchronized List<String> received() {
        return new ArrayList<String>(received);
    }

    public synchronized boolean isLoadOn() {
        if (loadOn && (port != loadPort || battery != loadBattery)) {
            loadOn = false;
        }
        return loadOn;
    }

    @Override
    public synchronized byte[] onWrite(byte[] data) {
        ByteArrayOutputStream replies = new ByteArrayOutputStream();
        if (data == null) {
            return replies.toByteArray();
        }
        byte[] buf = new byte[pending.length + data.length];
        System.arraycopy(pending, 0, buf, 0, pending.length);
        System.arraycopy(data, 0, buf, pending.length, data.length);
        int pos = 0;
        while (pos < buf.length) {
            if ((buf[pos] & 0xff) != 0x3a) {
                pos++;
                continue;
            }
            int end = frameEnd(buf, pos);
            if (end < 0) {
                break;
            }
            byte[] frame = new byte[end - pos];
            System.arraycopy(buf, pos, frame, 0, frame.length);
            received.add(hex(frame));
            byte[] reply = answer(frame);
            replies.write(reply, 0, reply.length);
            pos = end;
        }
        pending = new byte[buf.length - pos];
        System.arraycopy(buf, pos, pending, 0, pending.length);
        return replies.toByteArray();
    }

    /**
     * Serves a serial line (a socket's streams) until the line fails: reads what the app wrote,
     * writes the replies back. Runs on its own daemon thread.
     */
    public Thread serve(final InputStream fromApp, final OutputStream toApp) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    while (true) {
                        int n = fromApp.available();
                        if (n <= 0) {
                            Thread.sleep(5);
                            continue;
                        }
                        byte[] data = new byte[n];
                        n = fromApp.read(data, 0, n);
                        byte[] in = new byte[n];
                        System.arraycopy(data, 0, in, 0, n);
                        byte[] reply = onWrite(in);
                        if (reply.length > 0) {
                            toApp.write(reply);
                            toApp.flush();
                        }
                    }
                } catch (Exception e) {
                    // the line is gone
                }
            }
        }, "battery-tester");
        thread.setDaemon(true);
        thread.start();
        return thread;
    }

    /** End (exclusive) of the command frame starting at pos, or -1 while it is incomplete. */
    private static int frameEnd(byte[] buf, int pos) {
        if (buf.length - pos < 3) {
            return -1;
        }
        int addr = buf[pos + 1] & 0xff;
        int cmd = buf[pos + 2] & 0xff;
        if (addr == 0x01 && (cmd == 0x50 || cmd == 0x51)) {
            // no length and no trailer: the frame runs to the next frame or to what has come
            int end = pos + 3;
            while (end < buf.length && (buf[end] & 0xff) != 0x3a) {
                end++;
            }
            return end;
        }
        for (int i = pos + 3; i + 1 < buf.length; i++) {
            if (buf[i] == 0x0d && buf[i + 1] == 0x0a) {
                return i + 2;
            }
        }
        return -1;
    }

    private byte[] answer(byte[] frame) {
        int addr = frame[1] & 0xff;
        boolean wrapped = addr == 0x02;
        int cmd = wrapped ? (frame.length > 7 ? frame[7] & 0xff : -1) : frame[2] & 0xff;
        Battery b = battery;
        if (wrapped && b != null && b.smart) {
            int[] data = bms(cmd, b);
            if (data == null) {
                return new byte[0];
            }
            byte[] inner = frame(0x16, cmd, data);
            byte[] out = new byte[5 + inner.length];
            out[0] = 0x02;
            System.arraycopy(inner, 0, out, 5, inner.length);
            return out;
        }
        switch (cmd) {
            case 0x23:
                return frame(0x01, 0x23, new int[]{b != null ? 0x01 : 0x00});
            case 0x24:
                return b == null ? new byte[0] : frame(0x01, 0x24, cellsHighFirst(cells(b), 0, 7));
            case 0x25:
                return b == null ? new byte[0] : frame(0x01, 0x25, cellsHighFirst(cells(b), 7, 13));
            case 0x31:
                if (b == null) {
                    return new byte[0];
                }
                return frame(0x01, 0x31, newProtocol ? new int[]{0xff, 0xff, 0xff} : b.oldId);
            case 0x43:
                if (wrapped || b == null) {
                    return new byte[0];
                }
                loadOn = false;
                int[] number = new int[4];
                for (int i = 0; i < 4; i++) {
                    number[i] = Integer.parseInt(b.number.substring(2 * i, 2 * i + 2), 16);
                }
                return frame(0x01, 0x43, number);
            case 0x50:
                if (wrapped || b == null || frame.length != 3) {
                    return new byte[0];
                }
                int deciVolts = packMv(b) / 100;
                loadOn = false;
                return frame(0x01, 0x50, new int[]{deciVolts >> 8 & 0xff, deciVolts & 0xff});
            case 0x51:
                if (wrapped || b == null || frame.length != 4) {
                    return new byte[0];
                }
                if (temperature > 80) {
                    return frame(0x01, 0x51, new int[]{temperature, 0x01, 0x00});
                }
                if (loadFailures > 0) {
                    loadFailures--;
                    return frame(0x01, 0x51, new int[]{temperature, 0x01, 0x01});
                }
                loadOn = true;
                loadPort = port;
                loadBattery = b;
                return frame(0x01, 0x51, new int[]{temperature, 0x00, 0x01});
            default:
                return new byte[0];
        }
    }

    /** The BMS's answer to a wrapped query, as data bytes; null for none. */
    private int[] bms(int cmd, Battery b) {
        int[] cells = cells(b);
        switch (cmd) {
            case 0x23:
                return new int[]{0x01};
            case 0x24:
                return cellsLowFirst(cells, 0, 7);
            case 0x25:
                return cellsLowFirst(cells, 7, 13);
            case 0x31:
                return newProtocol ? new int[]{0xff, 0xff, 0xff} : b.oldId;
            case 0x08:
                return lowFirst(b.temperature);
            case 0x09:
                return lowFirst(packMv(b));
            case 0x0f:
                return lowFirst(b.remainingMah);
            case 0x10:
                return lowFirst(b.fullMah);
            case 0x17:
                return lowFirst(b.cycles);
            case 0x47:
                return lowFirst(b.chargeInterval);
            case 0x48:
                return lowFirst(b.maxChargeInterval);
            case 0x0c:
                return new int[]{b.soh};
            case 0x7f:
                return new int[]{0x00, b.version};
            default:
                return null;
        }
    }

    /** The 13 positions the cable reads now, in the order sent: the plugged port, idle or under load. */
    private int[] cells(Battery b) {
        int[] idle = port == 2 && b.port2 != null ? b.port2 : b.port1;
        int[] loaded = port == 2 && b.port2 != null ? b.port2Loaded : b.port1Loaded;
        int[] cells = isLoadOn() && loaded != null ? loaded : idle;
        if (newProtocol && port == 2 && b.port2 != null) {
            int[] reversed = new int[13];
            for (int i = 0; i < 13; i++) {
                reversed[i] = cells[12 - i];
            }
            return reversed;
        }
        return cells;
    }

    /** The voltage across the whole pack (both ports' cells), in mV. */
    private int packMv(Battery b) {
        boolean load = isLoadOn();
        int mv = sum(load && b.port1Loaded != null ? b.port1Loaded : b.port1);
        if (b.port2 != null) {
            mv += sum(load && b.port2Loaded != null ? b.port2Loaded : b.port2);
        }
        return mv;
    }

    private static int sum(int[] values) {
        int total = 0;
        for (int v : values) {
            total += v;
        }
        return total;
    }

    private static int[] lowFirst(int value) {
        return new int[]{value & 0xff, value >> 8 & 0xff};
    }

    private static int[] cellsHighFirst(int[] cells, int from, int to) {
        int[] data = new int[(to - from) * 2];
        for (int i = from; i < to; i++) {
            data[(i - from) * 2] = cells[i] >> 8 & 0xff;
            data[(i - from) * 2 + 1] = cells[i] & 0xff;
        }
        return data;
    }

    private static int[] cellsLowFirst(int[] cells, int from, int to) {
        int[] data = new int[(to - from) * 2];
        for (int i = from; i < to; i++) {
            data[(i - from) * 2] = cells[i] & 0xff;
            data[(i - from) * 2 + 1] = cells[i] >> 8 & 0xff;
        }
        return data;
    }

    /** 3a addr cmd len data.. cs_lo cs_hi 0d 0a */
    private static byte[] frame(int addr, int cmd, int[] data) {
        byte[] out = new byte[data.length + 8];
        int sum = addr + cmd + data.length;
        out[0] = 0x3a;
        out[1] = (byte) addr;
        out[2] = (byte) cmd;
        out[3] = (byte) data.length;
        for (int i = 0; i < data.length; i++) {
            out[4 + i] = (byte) data[i];
            sum += data[i] & 0xff;
        }
        out[4 + data.length] = (byte) (sum & 0xff);
        out[5 + data.length] = (byte) (sum >> 8 & 0xff);
        out[6 + data.length] = 0x0d;
        out[7 + data.length] = 0x0a;
        return out;
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < bytes.length; i++) {
            if (i > 0) {
                sb.append(' ');
            }
            sb.append(String.format("%02x", bytes[i] & 0xff));
        }
        return sb.toString();
    }
}
