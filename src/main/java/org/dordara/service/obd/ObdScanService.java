package org.dordara.service.obd;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import app.util.DateUtils;
import org.dordara.Config;
import org.dordara.cache.LocationDatabase;
import org.dordara.obd.ObdListener;
import org.dordara.obd.PidInfo;
import org.dordara.obd.PidRegistry;
import org.dordara.obd.formula.FormulaEvaluator;
import org.dordara.obd.formula.ResponseDecoder;
import org.dordara.ui.MapActivity;
import org.dordara.ui.SettingsActivity;

/**
 * Talks to an ELM327 OBD-II adapter over Bluetooth RFCOMM (SPP): connects, initialises the
 * adapter with AT commands, checks that the engine answers, reads the VIN and trouble codes, then
 * reads the supported PIDs of the registry in a loop. Readings go to the obd table and, for
 * monitorable PIDs, to the listener.
 */
public class ObdScanService extends Service {

    private static final String TAG = ObdScanService.class.getSimpleName();
    /** The serial port profile that ELM327 adapters offer */
    static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    /**
     * Echo, linefeeds, spaces and headers are turned off so a reply holds only its data lines, and
     * ATSP0 lets the adapter choose the protocol. Each command must answer OK.
     */
    private static final String[] INIT_COMMANDS = {"ATE0", "ATL0", "ATS0", "ATH0", "ATSP0"};
    /**
     * The same id is used to post and to cancel the engine notification.
     */
    private static final int NOTIFICATION_ID = 9;
    /**
     * The pause between reading rounds, in ms. A round itself sends one request per chosen PID.
     */
    private static final long READ_INTERVAL = 2000L;

    /**
     * onBind returns this single binder to every client.
     */
    private final IBinder binder = new ObdBinder(this);
    private BluetoothSocket socket;
    private InputStream in;
    private OutputStream out;
    private String address;
    private volatile ObdListener listener;
    private volatile boolean retry = false;
    private volatile boolean carConnected = false;
    /** The reading thread; a thread that is no longer this one stops. */
    private volatile Thread reader;
    /**
     * The PIDs each round reads. findPids refills this list on every start.
     */
    private final List<String> pids = new ArrayList<String>();
    /**
     * Empty until a VIN is read. It is written on every obd row.
     */
    private String vin = "";

    public boolean connect() throws ObdConnectionException {
        // The address comes from settings, and when none is set this returns false without
        // connecting.
        return connect(SettingsActivity.getObdDeviceAddress(this));
    }

    /**
     * Opens the RFCOMM socket to the adapter; false when no adapter address is given.
     */
    public synchronized boolean connect(String bluetoothDeviceAddress) throws ObdConnectionException {
        if (bluetoothDeviceAddress == null || bluetoothDeviceAddress.length() == 0) {
            return false;
        }
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null || !adapter.isEnabled()) {
            throw new ObdConnectionException("Bluetooth is off");
        }
        // Any earlier connection is closed and its reader stopped before the new socket replaces
        // them.
        finish();
        try {
            // A running discovery slows an RFCOMM connect, so it is cancelled first.
            adapter.cancelDiscovery();
            BluetoothSocket newSocket = adapter.getRemoteDevice(bluetoothDeviceAddress)
                    .createRfcommSocketToServiceRecord(SPP_UUID);
            // connect blocks until it succeeds or fails. The fields are set only after success, so
            // a failed attempt leaves socket null.
            newSocket.connect();
            socket = newSocket;
            in = newSocket.getInputStream();
            out = newSocket.getOutputStream();
            address = bluetoothDeviceAddress;
            return true;
        } catch (IOException e) {
            throw new ObdConnectionException(e);
        } catch (IllegalArgumentException e) {
            throw new ObdConnectionException(e);
        }
    }

    public boolean connectAndStart() throws ObdConnectionException {
        return connectAndStart(SettingsActivity.getObdDeviceAddress(this));
    }

    /**
     * Returns false with no address, or when initialisation or the engine check fails, and closes
     * the socket in those cases. Connection errors are thrown.
     */
    public boolean connectAndStart(String bluetoothDeviceAddress) throws ObdConnectionException {
        if (!connect(bluetoothDeviceAddress)) {
            return false;
        }
        try {
            return start();
        } catch (CannotInitializeObdException e) {
            Log.w(TAG, e.getMessage());
        } catch (EngineOffException e) {
            Log.w(TAG, e.getMessage());
        }
        // Reached only after initialisation failed or the engine did not answer.
        finish();
        return false;
    }

    /**
     * Initialises the connected adapter and starts reading; false when there is no connection or
     * it fails on the way.
     */
    public synchronized boolean start() throws CannotInitializeObdException, EngineOffException {
        // When already reading there is nothing to do, so a second START never starts a second
        // reader.
        if (carConnected) {
            return true;
        }
        if (!isObdConnected()) {
            return false;
        }
        try {
            // Initialisation comes first because the PID replies below are parsed assuming echo,
            // headers and spaces are off.
            initialize();
            // findPids runs before readVehicleInfo, so an engine that does not answer 0100 stops
            // the start before 0902 and 03 are sent.
            findPids();
            readVehicleInfo();
        } catch (IOException e) {
            Log.w(TAG, "OBD communication failed", e);
            finish();
            return false;
        }
        // Set only once every step has succeeded, and before the notification update that depends
        // on it.
        carConnected = true;
        Config.getStore().putBoolean("has_obd", true);
        Config.getStore().putBoolean("has_been_connected_to_obd", true);
        updateNotificationStatus();
        // reader is assigned before start(), so the loop's first check reader == currentThread
        // holds.
        reader = new Thread(new Runnable() {
            public void run() {
                readLoop();
            }
        }, "obdReader");
        // A daemon thread, so the reader alone does not keep the process alive.
        reader.setDaemon(true);
        reader.start();
        return true;
    }

    /**
     * Stops reading and closes the connection.
     */
    public synchronized void finish() {
        // Clearing reader is what stops the loop. The interrupt cuts short its sleep, and closing
        // the socket ends a blocked read with an IOException.
        carConnected = false;
        Thread oldReader = reader;
        reader = null;
        // When finish runs on the reader itself, from its reconnect path, it does not interrupt
        // itself, so connectAndStart there is not cut short.
        if (oldReader != null && oldReader != Thread.currentThread()) {
            oldReader.interrupt();
        }
        if (socket != null) {
            try {
                in.close();
                out.close();
                socket.close();
            } catch (IOException e) {
                Log.w(TAG, e.getMessage());
            }
            socket = null;
            // has_obd is cleared only when a socket was actually open.
            Config.getStore().putBoolean("has_obd", false);
        }
        // carConnected is already false here, so this removes the notification.
        updateNotificationStatus();
    }

    /**
     * With retry on, a lost connection is opened again once.
     */
    public void enableRetry(boolean enable) {
        // volatile, because the reader thread reads it when a connection breaks.
        retry = enable;
    }

    public boolean isCarConnected() {
        return carConnected;
    }

    public boolean isObdConnected() {
        // Read once into a local, since finish() on another thread may clear socket between the
        // two checks.
        BluetoothSocket current = socket;
        return current != null && current.isConnected();
    }

    public void setObdListener(ObdListener listener) {
        this.listener = listener;
    }

    /**
     * Shows the ongoing engine notification while readings come in, and removes it otherwise.
     */
    public void updateNotificationStatus() {
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (carConnected) {
            PendingIntent intent = PendingIntent.getActivity(this, 0, new Intent(this, MapActivity.class), 0);
            Notification notification = new NotificationCompat.Builder(this)
                    .setSmallIcon(R.drawable.engine_on)
                    .setContentTitle(getString(R.string.app_name))
                    .setContentText("Engine on, reading OBD data")
                    .setOngoing(true)
                    .setContentIntent(intent)
                    .build();
            // Posting again under the same id replaces the notification instead of adding another.
            manager.notify(NOTIFICATION_ID, notification);
        } else {
            manager.cancel(NOTIFICATION_ID);
        }
    }

    /**
     * Sends one command and returns the adapter's reply up to its '>' prompt.
     */
    synchronized String send(String command) throws IOException {
        // A send is synchronized on the service, so finish(), start() and connect() on other
        // threads wait until its reply has arrived.
        if (out == null) {
            throw new IOException("Not connected");
        }
        // The carriage return ends the command for the adapter, and the reply ends with its '>'
        // prompt.
        out.write((command + "\r").getBytes("US-ASCII"));
        out.flush();
        StringBuilder reply = new StringBuilder();
        int c;
        // Reads byte by byte up to '>', so the prompt is never part of the reply, and -1 means the
        // stream ended first.
        while ((c = in.read()) != '>') {
            if (c == -1) {
                throw new IOException("Adapter closed the connection");
            }
            reply.append((char) c);
        }
        return reply.toString().trim();
    }

    private void initialize() throws IOException, CannotInitializeObdException {
        String reply = send("ATZ");
        // ATZ resets the adapter, and its reply carries the ELM banner. Anything else means some
        // other device.
        if (!reply.contains("ELM")) {
            throw new CannotInitializeObdException("Not an ELM327 reply to ATZ: " + reply);
        }
        for (String command : INIT_COMMANDS) {
            reply = send(command);
            if (!reply.contains("OK")) {
                throw new CannotInitializeObdException(command + ": " + reply);
            }
        }
    }

    /**
     * Asks which PIDs the car supports (0100, then 0120 and 0140 while the last bit says more
     * follow); no answer to 0100 means the engine is off. Keeps the registry's readable and
     * monitorable PIDs among them.
     */
    private void findPids() throws IOException, EngineOffException {
        List<String> supported = new ArrayList<String>();
        // base takes 0x00, 0x20 and 0x40, so at most three bitmaps are asked for, covering PIDs 01
        // to 60.
        for (int base = 0; base <= 0x40; base += 0x20) {
            // Produces "0100", "0120" and "0140".
            String request = String.format(Locale.US, "01%02X", base);
            String data = dataOf(send(request), request, 4);
            if (data == null) {
                // Only silence to 0100 means the engine is off. Silence to a later request just
                // ends the list.
                if (base == 0) {
                    throw new EngineOffException("No answer to " + request);
                }
                break;
            }
            // Parsed as a long because 8 hex digits can exceed the int range, e.g. BE1FA813.
            long bits = Long.parseLong(data, 16);
            for (int i = 1; i <= 32; i++) {
                // Bit 31 is PID base+1 and bit 0 is base+0x20. E.g. for "BE1FA813" the first digit
                // B=1011 gives PIDs 01, 03 and 04.
                if ((bits & (1L << (32 - i))) != 0) {
                    supported.add(String.format(Locale.US, "%02X", base + i));
                }
            }
            // The last bit also says whether the next bitmap exists. If it is 0, no more requests
            // are sent.
            if ((bits & 1L) == 0) {
                break;
            }
        }
        pids.clear();
        for (String pid : supported) {
            PidInfo info = PidRegistry.getPid(pid);
            // A PID is kept only with a formula, and only when the registry calls it valid or
            // monitorable. Others are never read.
            if (info != null && info.getFormula() != null
                    && (PidRegistry.isValidPid(pid) || info.isMonitorable())) {
                pids.add(pid);
            }
        }
    }

    private void readVehicleInfo() throws IOException {
        try {
            // A VIN that fails to decode does not stop the start. vin stays empty and rows are
            // stored with it empty.
            vin = ResponseDecoder.decodeAsciiResponse(send("0902")).trim();
        } catch (RuntimeException e) {
            vin = "";
        }
        // The stored VIN is overwritten only when this car gave one.
        if (vin.length() > 0) {
            Config.getStore().putString("vin", vin);
        }
        // Spaces are removed before matching, as dataOf does for PID replies.
        String dtc = send("03").replace(" ", "");
        if (ResponseDecoder.matchesPidResponse(dtc, "03")) {
            String codes = ResponseDecoder.decodeDtcCodes(dtc);
            if (codes.length() > 0) {
                // Trouble codes go in one row with pid 03, no value, and the codes as its data.
                record("03", null, codes);
            }
        }
    }

    /**
     * Reads the chosen PIDs every READ_INTERVAL until finished; a round with no answer means the
     * engine stopped, and a broken connection is opened again once when retry is on.
     */
    void readLoop() {
        // Together with the check inside the round, this lets finish() stop the reader between any
        // two requests.
        while (reader == Thread.currentThread()) {
            boolean answered = false;
            // A copy is iterated, since findPids may clear and refill the list while a round runs.
            for (String pid : new ArrayList<String>(pids)) {
                if (reader != Thread.currentThread()) {
                    return;
                }
                try {
                    PidInfo info = PidRegistry.getPid(pid);
                    // info is never null here, because findPids kept only PIDs the registry knows.
                    // E.g. a reply "410C1AF8" with 2 bytes gives "1AF8".
                    String data = dataOf(send("01" + pid), "01" + pid, info.getByteCount());
                    // NO DATA, or a formula giving null, leaves value null, and such a PID does
                    // not count as an answer.
                    Double value = (data == null) ? null : evaluate(info.getFormula(), data);
                    if (value != null) {
                        answered = true;
                        record(pid, value, data);
                        // Read once into a local, as setObdListener may change it from another
                        // thread.
                        ObdListener current = listener;
                        if (current != null && info.isMonitorable()) {
                            current.onObdReading(pid, value);
                        }
                    }
                } catch (IOException e) {
                    // If finish() already ran elsewhere, the failed read came from closing the
                    // socket, so the loop just stops.
                    if (reader != Thread.currentThread()) {
                        return;
                    }
                    Log.w(TAG, "OBD connection lost", e);
                    // Saved so the retry reconnects to the adapter this loop was reading from.
                    String lastAddress = address;
                    finish();
                    // A retry happens once per lost connection. A failed connectAndStart is only
                    // logged, and on success a new reader takes over while this one returns.
                    if (retry) {
                        try {
                            connectAndStart(lastAddress);
                        } catch (ObdConnectionException ex) {
                            Log.w(TAG, ex.getMessage());
                        }
                    }
                    return;
                }
            }
            // With no PID answering in a whole round, the engine is taken as off. The socket stays
            // open, so start() can begin again without connect().
            if (!answered) {
                synchronized (this) {
                    // Checked under the lock so this cannot undo a newer start() or finish().
                    if (reader == Thread.currentThread()) {
                        carConnected = false;
                        reader = null;
                        updateNotificationStatus();
                    }
                }
                return;
            }
            try {
                // An interrupt from finish() ends the sleep and the loop.
                Thread.sleep(READ_INTERVAL);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    /**
     * The data bytes (as hex) of the reply line to a mode 01 request, or null when no line answers
     * it, e.g. NO DATA.
     */
    static String dataOf(String reply, String request, int byteCount) {
        // Split on CR and LF because a reply may hold several lines. The first line answering the
        // request wins.
        for (String line : reply.split("[\\r\\n]+")) {
            line = line.replace(" ", "");
            if (ResponseDecoder.matchesPidResponse(line, request) && PidInfo.isHexResponse(line)
                    && line.length() >= 4 + 2 * byteCount) {
                return line.substring(4, 4 + 2 * byteCount);
            }
        }
        return null;
    }

    /**
     * Evaluates a PID formula with its data bytes as the variables A, B, C and D.
     */
    static Double evaluate(String formula, String data) {
        FormulaEvaluator evaluator = new FormulaEvaluator(formula);
        // Each pair of hex digits becomes the next letter, so "1AF8" gives A=26 and B=248. Only as
        // many letters as there are bytes get set.
        for (int i = 0; i < data.length() / 2; i++) {
            evaluator.setVariable(String.valueOf((char) ('A' + i)),
                    Integer.parseInt(data.substring(2 * i, 2 * i + 2), 16));
        }
        return evaluator.evaluate();
    }

    private void record(String pid, Double value, String data) {
        ContentValues values = new ContentValues();
        values.put("vin", vin);
        values.put("pid", pid);
        // value is null for trouble-code rows, while data keeps the raw hex.
        values.put("value", value);
        values.put("data", data);
        values.put("created_at", DateUtils.getCurrentDateTime());
        LocationDatabase.getInstance(this).insert("obd", values);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * The OBD alarm and ServiceLauncher start this with command START: connect to the chosen
     * adapter and read, unless already reading or in GPS-only mode.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String command = (intent == null) ? null : intent.getStringExtra("edu.uoft.const.command");
        // START is ignored while reading or in GPS-only mode, so repeated alarms never reconnect a
        // live session.
        if ("START".equals(command) && !carConnected && !SettingsActivity.isGpsOnlyMode(this)) {
            // Connecting and initialising block, so they run off the thread that calls
            // onStartCommand.
            new Thread(new Runnable() {
                public void run() {
                    try {
                        connectAndStart();
                    } catch (ObdConnectionException e) {
                        Log.w(TAG, e.getMessage());
                    }
                }
            }, "obdConnect").start();
        }
        // START_STICKY lets the system restart the service with a null intent, which the null
        // check above handles.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        // The reader is stopped and the socket closed before the service goes away, which also
        // removes the notification.
        finish();
        super.onDestroy();
    }
}
