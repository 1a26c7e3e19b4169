// Stand-in for an ELM327 OBD-II Bluetooth adapter (the device): answers AT commands and OBD requests from an Engine over a stream pair.
package standin.elm327;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class Elm327 implements Runnable {

    private static final String ID = "ELM327 v1.5";

    private final Engine engine;
    private final InputStream requests;
    private final OutputStream replies;
    /** When set, every command gets "?", as from a device that is not a working ELM327. */
    public volatile boolean broken;
    private boolean echo;
    private boolean spaces;
    private boolean linefeeds;

    /**
     * @param requests what the phone writes to the adapter
     * @param replies  what the phone reads from the adapter
     */
    public Elm327(Engine engine, InputStream requests, OutputStream replies) {
        this.engine = engine;
        this.requests = requests;
        this.replies = replies;
        reset();
    }

    /** Serves requests on a daemon thread until the phone side goes away. */
    public Thread start() {
        Thread thread = new Thread(this, "elm327");
        thread.setDaemon(true);
        thread.start();
        return thread;
    }

    /** Ends when the phone closes its side. */
    public void run() {
        StringBuilder command = new StringBuilder();
        try {
            while (true) {
                int c;
                try {
                    c = requests.read();
                } catch (IOException e) {
                    // a pipe reports the end of the thread that last wrote to it; another may write
                    Thread.sleep(100);
                    continue;
                }
                if (c == -1) {
                    return;
                } else if (c == '\r') {
                    // An empty line answers "?" here, where a real ELM327 repeats the previous
                    // command.
                    answer(command.toString());
                    command.setLength(0);
                } else if (c > ' ') {
                    command.append((char) c);
                }
            }
        } catch (IOException e) {
            // the phone closed its reading side
        } catch (InterruptedException e) {
            // stopped
        }
    }

    private void reset() {
        echo = true;
        spaces = true;
        linefeeds = false;
    }

    private void answer(String command) throws IOException, InterruptedException {
        String eol = linefeeds ? "\r\n" : "\r";
        StringBuilder out = new StringBuilder();
        // The echo lacks the spaces dropped while reading; a real ELM327 echoes each character as
        // received.
        if (echo) {
            out.append(command).append(eol);
        }
        for (String line : respond(command.toUpperCase(Locale.US))) {
            out.append(line).append(eol);
        }
        out.append(eol).append('>');
        while (true) {
            try {
                replies.write(out.toString().getBytes(StandardCharsets.US_ASCII));
                replies.flush();
                return;
            } catch (IOException e) {
                // a pipe refuses writes once the thread that last read from it has ended; the
                // phone's next reader takes the reply. Only a closed pipe ends the adapter.
                if (!"Read end dead".equals(e.getMessage())) {
                    throw e;
                }
                Thread.sleep(100);
            }
        }
    }

    private List<String> respond(String command) {
        if (broken) {
            return Arrays.asList("?");
        }
        if (command.startsWith("AT")) {
            return Arrays.asList(at(command.substring(2)));
        }
        if (command.length() < 2 || !command.matches("([0-9A-F]{2})+")) {
            return Arrays.asList("?");
        }
        if (!engine.running) {
            return Arrays.asList("SEARCHING...", "UNABLE TO CONNECT");
        }
        int mode = Integer.parseInt(command.substring(0, 2), 16);
        if (mode == 0x01 && command.length() == 4) {
            int pid = Integer.parseInt(command.substring(2), 16);
            int[] data = engine.data(pid);
            if (data != null) {
                int[] bytes = new int[data.length + 2];
                bytes[0] = 0x41;
                bytes[1] = pid;
                System.arraycopy(data, 0, bytes, 2, data.length);
                return Arrays.asList(hex(bytes));
            }
        } else if (mode == 0x03 && command.length() == 2) {
            return troubleCodes();
        } else if ("0902".equals(command)) {
            return vin();
        }
        return Arrays.asList("NO DATA");
    }

    /**
     * Of the header commands only H0 is known; a real ELM327 also takes ATH1 and shows headers.
     * Other real commands, such as ATST, answer "?" here too.
     */
    private String at(String setting) {
        if ("Z".equals(setting) || "WS".equals(setting)) {
            reset();
            return ID;
        } else if ("I".equals(setting)) {
            return ID;
        } else if ("D".equals(setting)) {
            reset();
        } else if (setting.matches("E[01]")) {
            echo = setting.endsWith("1");
        } else if (setting.matches("S[01]")) {
            spaces = setting.endsWith("1");
        } else if (setting.matches("L[01]")) {
            linefeeds = setting.endsWith("1");
        } else if (!"H0".equals(setting) && !setting.matches("SPA?[0-9A-C]")) {
            // headers are never shown, so only ATH0 is known; ATSPn picks a protocol
            return "?";
        }
        return "OK";
    }

    /** Mode 03 in the ISO 9141 form: three codes a line, padded with 0000. */
    private List<String> troubleCodes() {
        List<String> codes = new ArrayList<String>(engine.troubleCodes);
        List<String> lines = new ArrayList<String>();
        do {
            int[] bytes = new int[7];
            bytes[0] = 0x43;
            for (int i = 0; i < 3 && !codes.isEmpty(); i++) {
                int code = encode(codes.remove(0));
                bytes[1 + 2 * i] = code >> 8;
                bytes[2 + 2 * i] = code & 0xFF;
            }
            lines.add(hex(bytes));
        } while (!codes.isEmpty());
        return lines;
    }

    /** P0130 -> 0x0130: two bits for P, C, B or U, then the four digits. */
    private static int encode(String code) {
        int system = "PCBU".indexOf(code.charAt(0));
        return (system << 14) | Integer.parseInt(code.substring(1), 16);
    }

    /** Mode 09 PID 02 in the ISO 15765 (CAN) multi-frame form: byte count, then numbered frames. */
    private List<String> vin() {
        byte[] text = engine.vin.getBytes(StandardCharsets.US_ASCII);
        int[] bytes = new int[text.length + 3];
        bytes[0] = 0x49;
        bytes[1] = 0x02;
        bytes[2] = 0x01;
        for (int i = 0; i < text.length; i++) {
            bytes[3 + i] = text[i];
        }
        List<String> lines = new ArrayList<String>();
        lines.add(String.format(Locale.US, "%03X", bytes.length));
        for (int start = 0, frame = 0; start < bytes.length; frame++) {
            int size = (frame == 0) ? 6 : 7;
            int[] part = Arrays.copyOfRange(bytes, start, start + size);
            lines.add(Integer.toHexString(frame % 16).toUpperCase(Locale.US) + ":" + (spaces ? " " : "") + hex(part));
            start += size;
        }
        return lines;
    }

    private String hex(int[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (int b : bytes) {
            if (sb.length() > 0 && spaces) {
                sb.append(' ');
            }
            sb.append(String.format(Locale.US, "%02X", b & 0xFF));
        }
        return sb.toString();
    }
}
