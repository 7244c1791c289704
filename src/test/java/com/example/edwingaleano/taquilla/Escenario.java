package com.example.edwingaleano.taquilla;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TableLayout;

import androidx.appcompat.app.AppCompatActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PipedOutputStream;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

/** Test scenes: the server's rows in MariaDB, the device's stored configuration, a paired printer, the login. */
public class Escenario {
    public static final String EMPRESA = System.getProperty("empresa", "tt_prueba");
    public static final String ID_EQUIPO = "equipo-prueba-01";
    public static final String IMPRESORA = "00:11:22:33:44:66";

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The first column of the first row of a query on the device's SQLite store. */
    public static String local(String consulta) {
        SQLiteDatabase bd = new AdminSQLiteOpenHelper(RuntimeEnvironment.getApplication(), "administracion", null, 1).getReadableDatabase();
        try (Cursor c = bd.rawQuery(consulta, null)) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    /** Runs each statement on the given database of the local MariaDB as the support user. */
    public static void sql(String db, String... sentencias) throws Exception {
        try (Connection c = conexion(db); Statement st = c.createStatement()) {
            for (String s : sentencias) if (!s.trim().isEmpty()) st.execute(s);
        }
    }

    public static List<List<String>> filas(String db, String consulta) throws Exception {
        List<List<String>> filas = new ArrayList<>();
        try (Connection c = conexion(db); Statement st = c.createStatement(); ResultSet rs = st.executeQuery(consulta)) {
            while (rs.next()) {
                List<String> fila = new ArrayList<>();
                for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) fila.add(rs.getString(i));
                filas.add(fila);
            }
        }
        return filas;
    }

    static Connection conexion(String db) throws Exception {
        Class.forName("com.mysql.jdbc.Driver");
        return DriverManager.getConnection("jdbc:mysql://127.0.0.1:3306/" + db + "?useSSL=false", "db_user", "YOUR_DB_PASSWORD");
    }

    /** A fresh company database with the shipped schema and the base rows (src/test/resources/empresa-datos.sql), then the extra ones. */
    public static void empresa(String... extra) throws Exception {
        sql("support_db", "DROP DATABASE IF EXISTS " + EMPRESA, "CREATE DATABASE " + EMPRESA);
        sql(EMPRESA, archivo(new File("db/empresa.sql")));
        sql(EMPRESA, archivo(new File("src/test/resources/empresa-datos.sql")));
        sql(EMPRESA, extra);
        sql("support_db", "DELETE FROM separame WHERE pacodpar='VT2'",
                "INSERT INTO separame(pacodpar,pavalpar) VALUES('VT2','" + mGlobales.sVersionSistema + "')",
                "DELETE FROM prproyecto WHERE prcodpro='" + EMPRESA + "'",
                "INSERT INTO prproyecto(prcodpro,prnompro,prtippro,prusucli,prclacli,prserpro,prserloc,prusupro,prpwdpro,prdbspro,prcodcli)"
                        + " VALUES('" + EMPRESA + "','TRANSPORTES " + EMPRESA + "','SAGET','admin','clave1','127.0.0.1','127.0.0.1','db_user','YOUR_DB_PASSWORD','" + EMPRESA + "','COI')");
    }

    static String[] archivo(File f) throws IOException {
        return new String(Files.readAllBytes(f.toPath()), "UTF-8").split(";\\s*\\n");
    }

    /** The device's id, as the administrator registered it on agency 01. */
    public static void equipo() {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, ID_EQUIPO);
    }

    /** The configuration the first-run dialog stores, written straight into the local separame. */
    public static void configuracion(String impresora) {
        SQLiteDatabase bd = new AdminSQLiteOpenHelper(RuntimeEnvironment.getApplication(), "administracion", null, 1).getWritableDatabase();
        String[][] p = {{"SER", "127.0.0.1"}, {"DBS", EMPRESA}, {"USU", "db_user"}, {"CLA", "YOUR_DB_PASSWORD"}, {"CAA", "01"},
                {"CCA", "01"}, {"CIA", impresora}, {"NID", "1"}, {"NIT", "1"}, {"NIE", "1"}, {"NIA", "1"}, {"NIN", "1"}, {"NIU", "1"},
                {"TPD", "NORMAL"}, {"AED", ""}, {"CLI", "COI"}, {"GFE", "N"}, {"VDV", "N"}, {"VDC", "N"}, {"CPE", "N"}, {"VOL", "N"},
                {"TPF", "S"}, {"TCE", "taquilla@example.com"}};
        for (String[] r : p) {
            ContentValues v = new ContentValues();
            v.put("pacodpar", r[0]);
            v.put("panompar", r[0]);
            v.put("pavalpar", r[1]);
            bd.insertWithOnConflict("separame", null, v, SQLiteDatabase.CONFLICT_REPLACE);
        }
        bd.close();
    }

    /** Runs the main looper until the app has started an activity (threads started by the app run meanwhile). */
    public static Intent siguiente(AppCompatActivity a) throws InterruptedException {
        for (int i = 0; i < 600; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent in = shadowOf(a).getNextStartedActivity();
            if (in != null) return in;
            Thread.sleep(50);
        }
        throw new AssertionError("no se abrió ninguna pantalla");
    }

    /** Starts MainActivity on a configured device and logs in; returns the main screen. The minute-by-minute upload
     * thread is left unstarted (tests run its cycle, principal.subirPendientes, themselves). */
    public static principal ingresar(String impresora) throws Exception {
        mGlobales.estadohilo = true;
        mGlobales.bluetoothPrinter = new BluetoothPrinter(); // as a new process has it, on this test's Bluetooth adapter
        equipo();
        configuracion(impresora);
        MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((EditText) m.findViewById(R.id.etUserName)).setText("CAJERO1");
        ((EditText) m.findViewById(R.id.etPass)).setText("secreta");
        m.findViewById(R.id.btnSingIn).performClick();
        return Robolectric.buildActivity(principal.class, siguiente(m)).setup().get();
    }

    /** Opens a screen with the intent the app started, as Android would. */
    public static <T extends AppCompatActivity> ActivityController<T> abrir(Class<T> c, Intent in) {
        return Robolectric.buildActivity(c, in).setup();
    }

    /** Asserts that each cell of every row of the screen's table is drawn whole inside its row, and saves the screen as target/<screen>.png. */
    public static void enPantalla(AppCompatActivity a) throws IOException {
        idle();
        TableLayout t = a.findViewById(R.id.tableLayout);
        for (int i = 0; i < t.getChildCount(); i++) {
            ViewGroup fila = (ViewGroup) t.getChildAt(i);
            for (int j = 0; j < fila.getChildCount(); j++) {
                View c = fila.getChildAt(j);
                if (c.getVisibility() == View.VISIBLE)
                    assertTrue("fila " + i + ", columna " + j, c.getWidth() > 0 && c.getRight() <= fila.getWidth() && c.getBottom() <= fila.getHeight());
            }
        }
        View v = a.getWindow().getDecorView();
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        try (FileOutputStream o = new FileOutputStream("target/" + a.getClass().getSimpleName() + ".png")) {
            b.compress(Bitmap.CompressFormat.PNG, 100, o);
        }
    }

    /** The bytes a printer received over its Bluetooth socket. */
    public static class Captura extends PipedOutputStream {
        public final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        @Override public void write(int b) { bytes.write(b); }
        @Override public void write(byte[] b, int off, int len) { bytes.write(b, off, len); }
        @Override public void flush() { }
        @Override public void close() { }
        /** What was printed, without the centre and bold commands. */
        public String texto() { return new String(bytes.toByteArray(), java.nio.charset.StandardCharsets.UTF_8).replaceAll("\u001B[aE][\u0000\u0001]", ""); }
    }

    /** Pairs a Bluetooth printer (address and name), grants the permission and captures what is written to it. */
    public static Captura impresora(String direccion, String nombre) throws IOException {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice d = adapter.getRemoteDevice(direccion);
        shadowOf(d).setName(nombre);
        shadowOf(d).setBondState(BluetoothDevice.BOND_BONDED);
        shadowOf(adapter).setBondedDevices(Collections.singleton(d));
        BluetoothSocket s = d.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
        Captura c = new Captura();
        shadowOf(s).setOutputStream(c);
        return c;
    }
}
