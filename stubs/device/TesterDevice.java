/*
 * Stand-in for the Wi-Fi pressure tester, which can't be had here: a small TCP server that encodes
 * the measurements of a plain text file into the device's packet and sends it to each client.
 *
 *   java stubs/device/TesterDevice.java PORT INPUT
 *
 * listens on 127.0.0.1:PORT. The input holds one item a line, fields separated by ";" (lines
 * starting with "#" are comments):
 *   serial;SERIAL8
 *   company;name1;name2;street;postal code;city
 *   customer;id;name;street;postal code;city;extra text      (changedCustomer: sent after the company)
 *   tester;id;name                                           (changedTester: likewise)
 *   measurement;key=value;...   keys: mode, pb (hex codes), date (yyyy-MM-dd HH:mm), cycle (s),
 *       adjustTarget, testTarget (min), pressureTarget, customer, tester, project, diameter, length,
 *       lost, criteriaActual, criteriaTarget, temperatureUnit, pressureUnit (1 = bar), adjustActual,
 *       testActual (s), comment
 *   sample;pressure;temperature    (the measurement's unit: mbar in tenths, bar in hundredths; °C)
 */
package device;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TesterDevice implements Runnable {
    private final ServerSocket server;
    private final byte[] packet;

    public TesterDevice(int port, byte[] packet) throws IOException {
        this.server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        this.packet = packet;
    }

    public int getPort() {
        return server.getLocalPort();
    }

    /**
     * Sends the packet to every client that connects, until the server is closed.
     */
    @Override
    public void run() {
        while (!server.isClosed()) {
            try (Socket client = server.accept(); OutputStream out = client.getOutputStream()) {
                out.write(packet);
                out.flush();
            } catch (IOException e) {
                // closed, or the client went away
            }
        }
    }

    public void close() throws IOException {
        server.close();
    }

    public static void main(String[] args) throws IOException {
        byte[] packet = encode(Files.readAllLines(Paths.get(args[1]), StandardCharsets.UTF_8));
        TesterDevice device = new TesterDevice(Integer.parseInt(args[0]), packet);
        System.out.println("device on 127.0.0.1:" + device.getPort() + ", packet of " + packet.length + " bytes");
        device.run();
    }

    /**
     * The packet for the items of the input, as the app's receiver reads it.
     */
    public static byte[] encode(List<String> lines) {
        byte[] head = new byte[13];
        ByteArrayOutputStream customers = new ByteArrayOutputStream();
        ByteArrayOutputStream testers = new ByteArrayOutputStream();
        ByteArrayOutputStream measurements = new ByteArrayOutputStream();
        ByteArrayOutputStream changed = new ByteArrayOutputStream();
        ByteArrayOutputStream changedTesters = new ByteArrayOutputStream();
        byte[] company = new byte[220];
        int changedCustomerCount = 0, changedTesterCount = 0;
        ByteArrayOutputStream samples = null;
        Map<String, String> measurement = null;
        byte[] header = null;
        for (String line : lines) {
            if (line.trim().isEmpty() || line.startsWith("#"))
                continue;
            String[] f = line.split(";", -1);
            switch (f[0]) {
                case "serial":
                    text(head, 3, 8, f[1]);
                    break;
                case "company":
                    text(company, 0, 50, f[1]);
                    text(company, 52, 50, f[2]);
                    text(company, 104, 50, f[3]);
                    text(company, 156, 10, f[4]);
                    text(company, 168, 50, f[5]);
                    break;
                case "customer":
                case "changedCustomer":
                    byte[] customer = new byte[196];
                    number(customer, 0, 4, Long.parseLong(f[1]));
                    text(customer, 4, 50, f[2]);
                    text(customer, 56, 50, f[3]);
                    text(customer, 108, 10, f[4]);
                    text(customer, 120, 50, f[5]);
                    text(customer, 172, 22, f[6]);
                    if (f[0].equals("customer")) {
                        customers.write(customer, 0, 196);
                        head[11]++;
                    } else {
                        changed.write(customer, 0, 196);
                        changedCustomerCount++;
                    }
                    break;
                case "tester":
                case "changedTester":
                    byte[] tester = new byte[30];
                    number(tester, 0, 4, Long.parseLong(f[1]));
                    text(tester, 4, 24, f[2]);
                    if (f[0].equals("tester")) {
                        testers.write(tester, 0, 30);
                        head[12]++;
                    } else {
                        changedTesters.write(tester, 0, 30);
                        changedTesterCount++;
                    }
                    break;
                case "measurement":
                    finish(measurements, header, samples, measurement);
                    measurement = new HashMap<>();
                    for (int i = 1; i < f.length; i++) {
                        int eq = f[i].indexOf('=');
                        measurement.put(f[i].substring(0, eq).trim(), f[i].substring(eq + 1));
                    }
                    header = header(measurement);
                    samples = new ByteArrayOutputStream();
                    break;
                case "sample":
                    boolean bar = header[67] == 1;
                    long pressure = Math.round(Double.parseDouble(f[1]) * (bar ? 100 : 10));
                    long temperature = Math.round(Double.parseDouble(f[2]) * 10);
                    byte[] sample = new byte[4];
                    number(sample, 0, 2, pressure);
                    number(sample, 2, 2, Math.abs(temperature) | (temperature < 0 ? 0x8000 : 0));
                    samples.write(sample, 0, 4);
                    break;
                default:
                    throw new IllegalArgumentException("unknown item: " + line);
            }
        }
        finish(measurements, header, samples, measurement);

        ByteArrayOutputStream packet = new ByteArrayOutputStream();
        packet.write(head, 0, head.length);
        write(packet, customers.toByteArray(), testers.toByteArray(), measurements.toByteArray());
        write(packet, new byte[]{(byte) 0xFF, (byte) 0xFF}, company,
                new byte[]{(byte) changedCustomerCount, (byte) changedTesterCount},
                changed.toByteArray(), changedTesters.toByteArray(),
                new byte[]{(byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF});
        byte[] bytes = packet.toByteArray();
        // the receiver ends the measurements and the packet at the only two runs of four FF
        int runs = 0;
        for (int i = 0; i + 4 <= bytes.length; i++)
            if ((bytes[i] & bytes[i + 1] & bytes[i + 2] & bytes[i + 3]) == (byte) 0xFF)
                runs++;
        if (runs != 2)
            throw new IllegalArgumentException("the values hold four FF bytes in a row");
        return bytes;
    }

    private static byte[] header(Map<String, String> v) {
        byte[] h = new byte[100];
        h[1] = (byte) Integer.parseInt(v.getOrDefault("mode", "2"), 16);
        h[9] = (byte) Integer.parseInt(v.getOrDefault("pb", "0"), 16);
        String date = v.getOrDefault("date", "2020-01-01 00:00");
        h[2] = (byte) Integer.parseInt(date.substring(8, 10));
        h[3] = (byte) Integer.parseInt(date.substring(5, 7));
        h[4] = (byte) (Integer.parseInt(date.substring(0, 4)) - 2000);
        h[5] = (byte) Integer.parseInt(date.substring(11, 13));
        h[6] = (byte) Integer.parseInt(date.substring(14, 16));
        number(h, 7, 2, value(v, "cycle"));
        number(h, 10, 2, value(v, "adjustTarget"));
        number(h, 12, 2, value(v, "testTarget"));
        number(h, 14, 6, value(v, "pressureTarget"));
        number(h, 20, 4, value(v, "customer"));
        number(h, 24, 4, value(v, "tester"));
        text(h, 28, 12, v.getOrDefault("project", ""));
        number(h, 40, 2, value(v, "diameter"));
        number(h, 42, 6, value(v, "length"));
        number(h, 48, 6, value(v, "lost"));
        number(h, 54, 6, value(v, "criteriaActual"));
        number(h, 60, 6, value(v, "criteriaTarget"));
        h[66] = (byte) value(v, "temperatureUnit");
        h[67] = (byte) value(v, "pressureUnit");
        text(h, 68, 32, v.getOrDefault("comment", ""));
        return h;
    }

    /**
     * Header, samples, the two actual times and FF FF.
     */
    private static void finish(ByteArrayOutputStream measurements, byte[] header, ByteArrayOutputStream samples, Map<String, String> v) {
        if (header == null)
            return;
        byte[] times = new byte[14];
        number(times, 0, 6, value(v, "adjustActual"));
        number(times, 6, 6, value(v, "testActual"));
        times[12] = times[13] = (byte) 0xFF;
        write(measurements, header, samples.toByteArray(), times);
    }

    private static long value(Map<String, String> values, String key) {
        return Long.parseLong(values.getOrDefault(key, "0").trim());
    }

    /**
     * Big-endian; in a 6-byte field the first two bytes stay zero.
     */
    private static void number(byte[] target, int offset, int length, long value) {
        for (int i = length - 1; i >= 0 && (length < 6 || i >= 2); i--, value >>= 8)
            target[offset + i] = (byte) value;
    }

    /**
     * ISO-8859-1, NUL-terminated when shorter than the field.
     */
    private static void text(byte[] target, int offset, int length, String value) {
        byte[] b = value.getBytes(StandardCharsets.ISO_8859_1);
        System.arraycopy(b, 0, target, offset, Math.min(b.length, length));
    }

    private static void write(ByteArrayOutputStream out, byte[]... parts) {
        for (byte[] part : parts)
            out.write(part, 0, part.length);
    }
}
