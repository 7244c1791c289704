/*
 * Sends text and barcode bytes to a Bluetooth printer over an RFCOMM socket. connectPrinter must
 * run first: it resolves an address, or a paired device's name, and assigns outputStream only
 * after the socket connects. Each print method does nothing while outputStream is null, flushes
 * after writing, and only logs an IOException.
 */
package com.example.edwingaleano.taquilla;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.example.edwingaleano.taquilla.utils.ESCUtil;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Set;
import java.util.UUID;

class BluetoothPrinter {
    private BluetoothAdapter bluetoothAdapter;
    private BluetoothDevice bluetoothDevice;
    private BluetoothSocket bluetoothSocket;
    private OutputStream outputStream;

    public BluetoothPrinter() {
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    }

    /**
     * Returns with nothing connected when there is no adapter, or when the text is neither an
     * address nor a paired device's name. If several paired devices share that name, the last one
     * iterated wins.
     */
    public void connectPrinter(String printerAddress) {
        if (bluetoothAdapter == null) {
            return;
        }
        if (!BluetoothAdapter.checkBluetoothAddress(printerAddress)) {
            // A setting that is not an address names a paired device, as the built-in "InnerPrinter".
            for (BluetoothDevice d : bluetoothAdapter.getBondedDevices())
                if (printerAddress.equals(d.getName())) printerAddress = d.getAddress();
            if (!BluetoothAdapter.checkBluetoothAddress(printerAddress)) return;
        }

        bluetoothDevice = bluetoothAdapter.getRemoteDevice(printerAddress);
        connectBluetooth();
    }

    private void connectBluetooth() {
        // connect() blocks until it succeeds or throws. On IOException, bluetoothSocket stays set
        // but outputStream is not assigned.
        final UUID uuid = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

        try {
            bluetoothSocket = bluetoothDevice.createRfcommSocketToServiceRecord(uuid);
            bluetoothSocket.connect();
            outputStream = bluetoothSocket.getOutputStream();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void printText(String message) {
        if (outputStream == null) {
            return;
        }

        try {
            outputStream.write(message.getBytes("UTF-8"));
            outputStream.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    /**
     * Pairs alignCenter with alignLeft and boldOn with boldOff around the UTF-8 text, so the call
     * ends on the left-align and bold-off sequences.
     */
    public void printText(String message, boolean sNegrita, boolean sCentrado) {
        if (outputStream == null) {
            return;
        }

        try {
            if (sCentrado)
                outputStream.write(ESCUtil.alignCenter());
            if (sNegrita)
            {
                outputStream.write(ESCUtil.boldOn());
                outputStream.write(message.getBytes("UTF-8"));
                outputStream.write(ESCUtil.boldOff());
            }
            else
            {
                outputStream.write(message.getBytes("UTF-8"));
            }
            if (sCentrado)
                outputStream.write(ESCUtil.alignLeft());
            outputStream.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void printBarcode(String message, boolean sCentrado) {
        if (outputStream == null) {
            return;
        }

        try {
            if (sCentrado)
                outputStream.write(ESCUtil.alignCenter());
            // Barcode command header followed by the data length
            byte[] firstPart = new byte[] {
                    (byte) 0x1D,
                    (byte) 0x6B,
                    (byte) 0x49,
                    (byte) message.length()
            };
            outputStream.write(firstPart);
            outputStream.write(message.getBytes());
            if (sCentrado)
                outputStream.write(ESCUtil.alignLeft());
            outputStream.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Draws data as 40-pixel text at x 50, baseline y 100, using the default Paint colour, on a
     * 600 by 200 bitmap whose pixels start transparent.
     */
    private Bitmap generateBarcode(String data) {

        Paint barcodePaint = new Paint();
        barcodePaint.setTextSize(40);

        Bitmap barcodeBitmap = Bitmap.createBitmap(600, 200, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(barcodeBitmap);
        canvas.drawText(data, 50, 100, barcodePaint);

        return barcodeBitmap;
    }

    /**
     * Both closes share one try, so an IOException from the stream skips the socket close. Neither
     * field is cleared here.
     */
    public void disconnectPrinter() {

        try {
            if (outputStream != null) {
                outputStream.close();
            }
            if (bluetoothSocket != null) {
                bluetoothSocket.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

    }
    /**
     * Matches macAddress case-insensitively against paired devices' addresses only. It accepts no
     * device name and opens no connection.
     */
    public static boolean isBluetoothPrinterAvailable(String macAddress)
    {
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        if (bluetoothAdapter == null || !bluetoothAdapter.isEnabled()) {
            // Bluetooth no se pudo encontrar o no está habilitado
            return false;
        }

        Set<BluetoothDevice> pairedDevices = bluetoothAdapter.getBondedDevices();
        for (BluetoothDevice device : pairedDevices) {
            if (device.getAddress().equalsIgnoreCase(macAddress)) {
                // Se encontró el dispositivo con la dirección MAC deseada
                return true;
            }
        }

        // No se encontró el dispositivo con la dirección MAC deseada
        return false;
    }

    /**
     * Besides isConnected, writes one zero byte and treats an IOException as a lost link; that
     * byte reaches the printer like any other output.
     */
    public boolean isSocketConnected() {
        if (bluetoothSocket != null && bluetoothSocket.isConnected()) {
            try {
                // Intenta enviar un byte de datos para verificar la conexión
                outputStream.write(0);
                return true;
            } catch (IOException e) {
                e.printStackTrace();
                // La conexión se ha perdido
                return false;
            }
        }
        return false;
    }
}
