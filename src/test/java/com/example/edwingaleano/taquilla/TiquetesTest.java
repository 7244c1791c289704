/*
 * Drives the ticket screens end to end under Robolectric: selling one-way and return tickets,
 * advance sales, redeeming server tickets, voiding, and listing external dispatches. datos seeds
 * the server-side rows through Escenario.empresa before each test, then sesion adds a local shift
 * and dispatch, logs in and loads the catalogs. Most tests then open screens from the main
 * activity's menus, and the static helpers chain those screens together: menu, then abrir, then
 * venta, pasajero and registrar. Results are checked in two places: the local SQLite tables, read
 * through local, and the printed text captured by the impresora field that sesion sets. A few
 * tests skip sesion, set mGlobales.sNumeroDespa, and build a single activity directly.
 */
package com.example.edwingaleano.taquilla;

import static com.example.edwingaleano.taquilla.Escenario.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TextView;

import com.example.edwingaleano.taquilla.utils.BluetoothUtil;
import com.google.android.material.navigation.NavigationView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.List;

/** Sell a ticket (one-way, return, seat view), advance sale, redeem, void, external dispatches. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TiquetesTest {
    /**
     * Today's date, formatted once when the class loads with the default time zone. It is bound
     * into the shift and dispatch rows so that they carry the date the screens search on.
     */
    static final String HOY = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    /**
     * Captures what the app prints. It is assigned only in sesion, so tests that never call sesion
     * must not read it.
     */
    Escenario.Captura impresora;

    @Before
    public void datos() throws Exception {
        // A 4×2 solid-blue bitmap is compressed to PNG and stored as the image of design D1. The
        // seat-view test then checks that this image is scaled to the display width and still has
        // a blue pixel at the origin.
        Bitmap plano = Bitmap.createBitmap(4, 2, Bitmap.Config.ARGB_8888);
        plano.eraseColor(Color.BLUE);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        plano.compress(Bitmap.CompressFormat.PNG, 100, png);
        // The column list is shared by the four ticket rows below. Tickets 500 and 501 of agency
        // 02 carry shift 4, ticket 502 has a NULL shift, and ticket 90 belongs to agency 01 with
        // two seats.
        String t = "INSERT INTO tatiquet(ticodage,ticodtiq,tivaltiq,tinumpue,tiesttiq,tinompas,ticedpas,ticodciu,titottiq,ticodope,tifectiq,ticodtti,tinumtur,tiestexp,ticiuori) VALUES ";
        // The statements use MySQL's FROM_BASE64 and CURDATE, so every seeded row is dated on the
        // run day. The tadestiq rows tie ticket 501 to dispatch 7 and ticket 90 to dispatch 77;
        // the redeem test expects 501 to be reported as already used.
        Escenario.empresa("UPDATE tadiseno SET difotdis=FROM_BASE64('" + Base64.getEncoder().encodeToString(png.toByteArray()) + "') WHERE dicoddis='D1'",
                "INSERT INTO tatarifa VALUES ('02','R01','001','001',25000,'S',20000)",
                "INSERT INTO tapasaje VALUES ('1094123456','MARIA LOPEZ','CC','001','5','maria@example.com')",
                t + "('02',500,25000,1,'A','MARIA LOPEZ','1094123456','001',25000,'CAJERO2',CURDATE(),'001',4,'S','002'),"
                        + "('02',501,25000,1,'A','MARIA LOPEZ','1094123456','001',25000,'CAJERO2',CURDATE(),'001',4,'S','002'),"
                        + "('02',502,25000,1,'A','MARIA LOPEZ','1094123456','001',25000,'CAJERO2',CURDATE(),'001',NULL,'S','002'),"
                        + "('01',90,25000,2,'A','MARIA LOPEZ','1094123456','002',50000,'CAJERO1',CURDATE(),'001',1,'S','001')",
                "INSERT INTO tadestiq VALUES ('02',501,7,CURDATE(),'02','CAJERO2'),('01',90,77,CURDATE(),'01','CAJERO1')",
                "INSERT INTO tadespac(dpcodage,dpcoddep,dpfecdep,dpcodope,dphordep,dpcodveh,dpcodrut,dpestdep,dpcodcon,dpestexp,dpplaveh) VALUES"
                        + " ('01',77,CURDATE(),'CAJERO1','08:30:00','B101','R01','I','71000001','S','ABC123'),"
                        + " ('02',78,CURDATE(),'CAJERO2','09:00:00','B101','R01','I','71000001','S','ABC123')");
    }

    /**
     * Each call builds a new helper on the app's local database "administracion", version 1. The
     * database is never closed here, so every caller shares the same on-disk data.
     */
    static SQLiteDatabase bd() {
        return new AdminSQLiteOpenHelper(RuntimeEnvironment.getApplication(), "administracion", null, 1).getWritableDatabase();
    }

    /** The local rows of a query, columns joined by '|'. */
    static List<String> local(String consulta) {
        // Collects every row in cursor order. Callers add "order by" whenever a query returns more
        // than one row, so the comparison does not depend on SQLite's row order.
        List<String> filas = new ArrayList<>();
        try (Cursor c = bd().rawQuery(consulta, null)) {
            while (c.moveToNext()) {
                StringBuilder s = new StringBuilder();
                // A SQL NULL comes back from getString as null, and StringBuilder appends it as
                // the text "null". That is why an expected row such as "...|001|null" ends that
                // way.
                for (int i = 0; i < c.getColumnCount(); i++) s.append(i > 0 ? "|" : "").append(c.getString(i));
                filas.add(s.toString());
            }
        }
        return filas;
    }

    /** An open shift and a dispatch of the day, stored as addturno and crearDespacho store them; then the login and the catalogs. */
    principal sesion() throws Exception {
        // Replaces the static printer object and clears the Bluetooth-printer flag, so that state
        // left in mGlobales by an earlier test does not carry over.
        mGlobales.bluetoothPrinter = new BluetoothPrinter();
        BluetoothUtil.isBlueToothPrinter = false;
        impresora = Escenario.impresora(Escenario.IMPRESORA, "IMPRESORA");
        SQLiteDatabase bd = bd();
        // Opens shift 1 for CAJERO1 at agency 01, cashier 01, in state A. Later assertions expect
        // tinumtur and titurred to be 1, which is this shift.
        bd.execSQL("insert into taturnos(tucodage,tucodcaj,tucodope,tufectur,tuhorini,tubase,tuesttur,tuestexp,tucodtur) values('01','01','CAJERO1',?,'07:00','0','A','N',1)", new Object[]{HOY});
        // A positional insert, so the values must follow tadespac's column order exactly. It
        // creates dispatch 1 for today at 10:00 with vehicle B101, route R01 and driver 71000001.
        bd.execSQL("insert into tadespac values(1,?,'10:00','B101','R01','01','','01','A','CAJERO1','71000001','N','ABC123',1,'N')", new Object[]{HOY});
        // Login runs after the two local rows are written, so the session finds the shift already
        // open.
        principal p = Escenario.ingresar(Escenario.IMPRESORA);
        // The seven loaders all take the logged-in activity. The routes, fares, ticket types and
        // designs that the sale screens show come from the rows datos seeded.
        mSincronizar m = new mSincronizar();
        m.CargarCiudad(p);
        m.CargarRuta(p);
        m.CargarTipTiq(p);
        m.CargarTarifa(p);
        m.CargarEmpresa(p);
        m.CargarDisenos(p);
        m.CargarClaDoc(p);
        return p;
    }

    static <T extends androidx.appcompat.app.AppCompatActivity> T abrir(Class<T> c, android.app.Activity desde) {
        // Takes the intent most recently started from the source activity and launches the target
        // class with it. idle then runs whatever the new screen posted while it was created.
        T a = Escenario.abrir(c, shadowOf(desde).getNextStartedActivity()).get();
        idle();
        return a;
    }

    static <T extends androidx.appcompat.app.AppCompatActivity> T menu(principal p, int id, Class<T> c) {
        // Sends the drawer item straight to onNavigationItemSelected without opening the drawer,
        // then opens the activity that the selection started.
        MenuItem item = ((NavigationView) p.findViewById(R.id.nav_view)).getMenu().findItem(id);
        p.onNavigationItemSelected(item);
        return abrir(c, p);
    }

    static void elegir(Spinner s, String texto) {
        // Selects every position whose item equals the text, so the last match wins. If nothing
        // matches, the selection is left as it was.
        for (int i = 0; i < s.getCount(); i++) if (s.getItemAtPosition(i).equals(texto)) s.setSelection(i);
        // Idles twice, so that work queued while the first pass runs the selection callbacks also
        // completes.
        idle();
        idle();
    }

    static String texto(View v, int id) {
        // Throws if the id is absent or the view is not a TextView.
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    static String texto(android.app.Activity a, int id) {
        return texto(a.getWindow().getDecorView(), id);
    }

    static void escribir(android.app.Activity a, int id, String texto) {
        ((EditText) a.findViewById(id)).setText(texto);
    }

    /** Types the passenger id and leaves the field, as the cashier does. */
    static void pasajero(android.app.Activity a, String cedula) {
        EditText c = a.findViewById(R.id.tCedula);
        // Focus is requested before the text is set and cleared afterwards. It is the loss of
        // focus that makes the screen look up the id and fill the name and email.
        c.requestFocus();
        c.setText(cedula);
        c.clearFocus();
        idle();
    }

    static View fila(ListView lv, int i) {
        // Builds a fresh row view from the adapter instead of reading a laid-out child, because
        // the list is not measured in these tests.
        return lv.getAdapter().getView(i, null, lv);
    }

    /** Picks the first dispatch on the tiquetes list and opens ventatiquet. */
    static ventatiquet venta(tiquetes t) {
        ListView lv = t.findViewById(R.id.listView);
        // Clicks position 0 with id 0, which is the first dispatch from the search.
        lv.performItemClick(fila(lv, 0), 0, 0);
        return abrir(ventatiquet.class, t);
    }

    static void registrar(ventatiquet v) {
        v.findViewById(R.id.bRegistrar).performClick();
        // The register button must raise a confirmation dialog, because its positive button is
        // pressed here. A validation error then appears as a newer dialog, and mensaje reads that
        // one.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    static String mensaje() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    static String pesos(int valor) {
        // Formats with the default locale so that expected amounts match the printout whatever the
        // grouping separator is. In English, 25000 becomes "25,000".
        return NumberFormat.getInstance().format(valor);
    }

    @Test
    public void vendeTiqueteSencilloYDeIdaYRegresoYMuestraElPuesto() throws Exception {
        principal p = sesion();
        tiquetes t = menu(p, R.id.nav_gallery, tiquetes.class);
        t.findViewById(R.id.bBuscar).performClick();
        ListView lv = t.findViewById(R.id.listView);
        // The search lists exactly one dispatch, the one sesion inserted. Its label is the route
        // name followed by the driver's name.
        assertEquals(1, lv.getCount());
        assertEquals("ARMENIA - CALI-PEDRO PEREZ", texto(fila(lv, 0), R.id.LblInterno));

        ventatiquet v = venta(t);
        assertEquals("ARMENIA - CALI", texto(v, R.id.tRuta));
        v.findViewById(R.id.bPuesto).performClick();
        FverPuesto f = abrir(FverPuesto.class, v);
        RelativeLayout rl = f.findViewById(R.id.rl);
        // The seat view holds two children, and the first is the plan image.
        assertEquals(2, rl.getChildCount());
        Bitmap plano = ((BitmapDrawable) ((ImageView) rl.getChildAt(0)).getDrawable()).getBitmap();
        assertEquals(f.getWindowManager().getDefaultDisplay().getWidth(), plano.getWidth());
        assertEquals(Color.BLUE, plano.getPixel(0, 0));

        // The defaults come from the seeded fare for route R01: type NORMAL to CALI at 25000.
        assertEquals("NORMAL", ((Spinner) v.findViewById(R.id.sTipTiq)).getSelectedItem());
        assertEquals("CALI", ((Spinner) v.findViewById(R.id.sDestino)).getSelectedItem());
        assertEquals("25000", texto(v, R.id.tValor));
        pasajero(v, "1094123456");
        // The name and email are filled from the seeded passenger once the id field loses focus.
        assertEquals("MARIA LOPEZ", texto(v, R.id.tNombre));
        assertEquals("maria@example.com", texto(v, R.id.tCorreo));
        registrar(v);
        assertTrue(v.isFinishing());
        // After the sale, the passenger is also stored in the local tapasaje table.
        assertEquals("[MARIA LOPEZ|maria@example.com]", local("select panompas,paemapas from tapasaje").toString());
        // Ticket 1 is stored with seat 1, state A, destination 002, dispatch 1, origin 001 and no
        // linked ticket. printf('%.0f') prints the stored amount without decimals.
        assertEquals("[1|25000|1|A|002|1|001|null]", local("select ticodtiq,printf('%.0f',tivaltiq),tinumpue,tiesttiq,ticodciu,ticoddep,ticiuori,titiqori from tatiquet").toString());
        String impreso = impresora.texto();
        assertTrue(impreso, impreso.contains("TRANSPORTES PRUEBA S.A.\nNit. 900000000\nAgencia.AGENCIA CENTRAL\n"));
        assertTrue(impreso, impreso.contains("Tiquete         Despacho   \n1               1               \n"));
        assertTrue(impreso, impreso.contains("PLACA        INTERNO     \nABC123       B101\n"));
        assertTrue(impreso, impreso.contains("Origen:  ARMENIA\nDestino: CALI\n"));
        assertTrue(impreso, impreso.contains("Cedula. 1094123456\nNombre. MARIA LOPEZ\n"));
        // Seven, thirteen and twelve character columns are used for quantity, unit value and
        // total, here "1", 25,000 and 25,000.
        assertTrue(impreso, impreso.contains(String.format("%-7s%-13s%-12s\n", "1", pesos(25000), pesos(25000))));

        v = venta(t);
        // Reopening the sale screen raises the ticket number to 2.
        assertEquals("2", texto(v, R.id.tTiquete));
        elegir(v.findViewById(R.id.sTipTiq), "IDA Y REGRESO");
        // IDA Y REGRESO on this route prices at 45000.
        assertEquals("45000", texto(v, R.id.tValor));
        pasajero(v, "1094123456");
        registrar(v);
        assertTrue(v.isFinishing());
        // The return sale is split into two rows. Ticket 2 goes out on dispatch 1 and ticket 3
        // comes back on dispatch 0, from 002 to 001. Each row holds 45000 / 2 = 22500, and ticket
        // 3's titiqori points to ticket 2.
        assertEquals("[2|22500|1|002|001||A, 3|22500|0|001|002|2|A]",
                local("select ticodtiq,printf('%.0f',tivaltiq),ticoddep,ticodciu,ticiuori,ifnull(titiqori,''),tiesttiq from tatiquet where ticodtiq>1 order by 1").toString());
        impreso = impresora.texto();
        assertTrue(impreso, impreso.contains("\n2               1               \n"));
        assertTrue(impreso, impreso.contains("\n3               0               \n"));
        assertTrue(impreso, impreso.contains("Origen:  CALI\nDestino: ARMENIA\n"));
        // The return ticket prints with its origin and destination swapped and carries the return
        // warning.
        assertTrue(impreso, impreso.contains("ATENCION !\nESTE TIQUETE ES EL UNICO DOCUMENTO VALIDO PARA REALIZAR SU RETORNO. PRESENTALO JUNTO CON TU CEDULA\n"));
    }

    @Test
    public void laVentaRechazaCorreoPasajeroTarifaYCupo() throws Exception {
        principal p = sesion();
        tiquetes t = menu(p, R.id.nav_gallery, tiquetes.class);
        t.findViewById(R.id.bBuscar).performClick();
        ventatiquet v = venta(t);
        // An unknown id leaves name and email to be typed. Each failing case below must leave the
        // screen open so that the next field can be corrected.
        pasajero(v, "71999999");
        escribir(v, R.id.tNombre, "ANA RUIZ");
        escribir(v, R.id.tCorreo, "sin-correo");
        registrar(v);
        assertEquals("Correo Invalido", mensaje());
        escribir(v, R.id.tCorreo, "ana@example.com");
        escribir(v, R.id.tNombre, "ANA");
        registrar(v);
        // A one-word name such as "ANA" is rejected as though no passenger was entered.
        assertEquals("No se ha digitado pasajero", mensaje());
        escribir(v, R.id.tNombre, "ANA RUIZ");
        // Below the fare's minimum of 20000, the last column of the seeded tatarifa row.
        escribir(v, R.id.tValor, "19000");
        registrar(v);
        assertEquals("El Valor Digitado es inferior a la tarifa minima", mensaje());
        // The total stays at 25000, because escribir does not fire the field's listeners.
        assertEquals("25000", texto(v, R.id.tTotal));
        // The limit is 200% of 25000, which is 50000, so 50250 is over it.
        escribir(v, R.id.tValor, "50250");
        registrar(v);
        assertEquals("El Valor Digitado supera el 200% de la tarifa", mensaje());
        escribir(v, R.id.tValor, "25000");
        // Forty-one seats exceeds the vehicle capacity of 40 shown by the external-dispatch list.
        escribir(v, R.id.tCantidad, "41");
        registrar(v);
        assertEquals("La cantidad de puestos supera la disponibilidad del carro", mensaje());
        // No failed attempt stored a ticket.
        assertEquals("[0]", local("select count(*) from tatiquet").toString());
    }

    @Test
    public void ventaAnticipada() throws Exception {
        principal p = sesion();
        ventaanticipada va = menu(p, R.id.nav_venaant, ventaanticipada.class);
        // Choosing the agency fills in the route, the destination and the 25000 fare.
        elegir(va.findViewById(R.id.sAgencia), "AGENCIA CENTRAL");
        assertEquals("ARMENIA - CALI", ((Spinner) va.findViewById(R.id.sRuta)).getSelectedItem());
        assertEquals("CALI", ((Spinner) va.findViewById(R.id.sDestino)).getSelectedItem());
        assertEquals("25000", texto(va, R.id.tValor));
        pasajero(va, "1094123456");
        va.findViewById(R.id.bRegistrar).performClick();
        idle();
        assertTrue(va.isFinishing());
        // An advance-sale ticket has no dispatch (0) and tiestexp N.
        assertEquals("[1|25000|1|A|002|0|001|N]", local("select ticodtiq,printf('%.0f',tivaltiq),tinumpue,tiesttiq,ticodciu,ticoddep,ticiuori,tiestexp from tatiquet").toString());
        String impreso = impresora.texto();
        assertTrue(impreso, impreso.contains("Tiquete         Despacho   \n1               0               \n"));
        assertTrue(impreso, impreso.contains("Origen:  ARMENIA\nDestino: CALI\n"));
    }

    @Test
    public void redimeUnTiqueteDelServidor() throws Exception {
        principal p = sesion();
        redimir r = menu(p, R.id.nav_redimir, redimir.class);
        elegir(r.findViewById(R.id.sAgencia), "AGENCIA CALI");
        // Ticket 500 exists only in the server data for agency 02, with destination city 001 and
        // origin 002.
        escribir(r, R.id.tTiquete, "500");
        r.findViewById(R.id.bBuscar).performClick();
        assertEquals("ARMENIA", texto(r, R.id.tDestino));
        assertEquals("MARIA LOPEZ", texto(r, R.id.tNombre));
        // Searching copies the ticket into the local table with no dispatch yet and tiestexp S.
        assertEquals("[02|0|S]", local("select ticodage,ticoddep,tiestexp from tatiquet where ticodtiq=500").toString());
        r.findViewById(R.id.bRegistrar).performClick();
        listaredimir l = abrir(listaredimir.class, r);
        ListView lv = l.findViewById(R.id.listView);
        lv.performItemClick(fila(lv, 0), 0, 0);
        idle();
        assertTrue(l.isFinishing());
        // Picking a dispatch in listaredimir moves the ticket to dispatch 1 with type 003, marks
        // it N, and records shift 1 in titurred.
        assertEquals("[1|003|N|1]", local("select ticoddep,ticodtti,tiestexp,titurred from tatiquet where ticodtiq=500 and ticodage='02'").toString());
        String impreso = impresora.texto();
        assertTrue(impreso, impreso.contains("Tiquete         Despacho   \n500             1               \n"));
        assertTrue(impreso, impreso.contains("Origen:  CALI\nDestino: ARMENIA\n"));
    }

    @Test
    public void cadaRespuestaDelServidorDaSuMensaje() throws Exception {
        principal p = sesion();
        // A local copy of ticket 500 makes the first case fail on the local check before the
        // server is asked.
        bd().execSQL("insert into tatiquet(ticodtiq,ticodage,tiesttiq,ticoddep,ticodciu) values(500,'02','A',1,'001')");
        redimir r = menu(p, R.id.nav_redimir, redimir.class);
        elegir(r.findViewById(R.id.sAgencia), "AGENCIA CALI");
        // For each number, the test expects the message shown. The cases cover a ticket found
        // locally, a missing one (999), one with a tadestiq row (501), and one with a NULL shift
        // (502).
        String[][] casos = {{"500", "El tiquete se encuentra utilizado en la base de datos local"}, {"999", "El tiquete no se encuentra o esta anulado"},
                {"501", "El tiquete ya fue utilizado"}, {"502", "No se pudo establecer conexión con el servidor"}};
        for (String[] c : casos) {
            escribir(r, R.id.tTiquete, c[0]);
            r.findViewById(R.id.bBuscar).performClick();
            assertEquals(c[0], c[1], mensaje());
        }
        // mGlobales is static and shared between tests, so the original IP is restored in finally
        // even when the assertion fails.
        String ip = mGlobales.Ip;
        try {
            mGlobales.conexionMySQL.close();
            // The open connection is closed and the IP is pointed at another loopback address, so
            // the next search gets no reply from the server.
            mGlobales.Ip = "127.0.0.2";
            r.findViewById(R.id.bBuscar).performClick();
            assertEquals("No se obtuvo respuesta del servidor", mensaje());
        } finally {
            mGlobales.Ip = ip;
        }
        // After these failures the register button stays disabled.
        assertFalse(r.findViewById(R.id.bRegistrar).isEnabled());
    }

    @Test
    public void anulaElTiqueteYSuRegreso() throws Exception {
        principal p = sesion();
        SQLiteDatabase bd = bd();
        // Ticket 7 is an outbound ticket on dispatch 1. Ticket 8 is its return, on dispatch 0 from
        // 002 to 001, with titiqori 7.
        for (String[] t : new String[][]{{"7", "1", "002", "001", null}, {"8", "0", "001", "002", "7"}}) {
            ContentValues r = new ContentValues();
            r.put("ticodtiq", t[0]); r.put("tivaltiq", "22500"); r.put("tinumpue", "1"); r.put("tiesttiq", "A"); r.put("tinompas", "MARIA LOPEZ");
            r.put("ticedpas", "1094123456"); r.put("ticodciu", t[2]); r.put("titottiq", "22500"); r.put("ticodope", "CAJERO1"); r.put("ticodage", "01");
            r.put("tifectiq", HOY); r.put("ticodtti", "002"); r.put("tinumtur", "1"); r.put("tiestexp", "S"); r.put("ticoddep", t[1]); r.put("ticiuori", t[3]);
            r.put("titiqori", t[4]);
            bd.insert("tatiquet", null, r);
        }
        PopupMenu m = new PopupMenu(p, p.findViewById(R.id.toolbar));
        p.getMenuInflater().inflate(R.menu.principal, m.getMenu());
        // CAJERO2 is refused with a toast whose text ends in two spaces, which the assertion
        // matches exactly. The delete option is then retried as CAJERO1.
        mGlobales.sUsuarioSys = "CAJERO2";
        p.onOptionsItemSelected(m.getMenu().findItem(R.id.action_delete));
        assertEquals("El usuario no posee permisos para esta opción  ", ShadowToast.getTextOfLatestToast());
        mGlobales.sUsuarioSys = "CAJERO1";
        p.onOptionsItemSelected(m.getMenu().findItem(R.id.action_delete));
        eliminartiq e = abrir(eliminartiq.class, p);
        ListView lv = e.findViewById(R.id.listView);
        lv.performItemClick(fila(lv, 0), 0, 0);
        frmeliminatiq f = abrir(frmeliminatiq.class, e);
        TableLayout tabla = f.findViewById(R.id.tableLayout);
        // The table holds a header and one ticket. Return ticket 8, on dispatch 0, is not listed
        // under dispatch 1.
        assertEquals(2, tabla.getChildCount());
        assertEquals("CALI", texto(tabla.getChildAt(1), R.id.tdestino));
        tabla.getChildAt(1).findViewById(R.id.BtnDespa).performClick();
        assertEquals("Tiquete eliminado con éxito", ShadowToast.getTextOfLatestToast());
        assertTrue(f.isFinishing());
        assertEquals("[7|I|N, 8|I|N]", local("select ticodtiq,tiesttiq,tiestexp from tatiquet order by 1").toString());
    }

    /** Another operator's open shift, listed before the operator's own (rowid 0), and a stored passenger whose id contains
     * the new passenger's id. */
    static void otroTurnoYPasajero() {
        // The other operator's shift 9 is open for the same agency and day, yet the sales below
        // must still record shift 1.
        bd().execSQL("insert into taturnos(rowid,tucodage,tucodope,tufectur,tuesttur,tucodtur) values(0,'01','CAJERO2',?,'A',9)", new Object[]{HOY});
        bd().execSQL("insert into tapasaje values('1094123456','MARIA LOPEZ','CC','001','5','maria@example.com')");
    }

    @Test
    public void laVentaLimpiaLaBusquedaAceptaDocumentoLargoYUsaTurnoYPasajeroPropios() throws Exception {
        principal p = sesion();
        otroTurnoYPasajero();
        tiquetes t = menu(p, R.id.nav_gallery, tiquetes.class);
        t.findViewById(R.id.bBuscar).performClick();
        // A search for 2000-01-01 must empty the list left by the first search, not keep it.
        escribir(t, R.id.tFecini, "2000-01-01");
        t.findViewById(R.id.bBuscar).performClick();
        idle();
        assertEquals(0, ((ListView) t.findViewById(R.id.listView)).getChildCount());
        escribir(t, R.id.tFecini, HOY);
        t.findViewById(R.id.bBuscar).performClick();
        ventatiquet v = venta(t);
        // A 19-digit id is typed before the document type is set to NIT and the id replaced by
        // 10941234.
        pasajero(v, "1094123456789012345");
        elegir(v.findViewById(R.id.sTipDoc), "NIT");
        pasajero(v, "10941234");
        escribir(v, R.id.tNombre, "ANA RUIZ");
        escribir(v, R.id.tCorreo, "ana@example.com");
        registrar(v);
        assertTrue(v.isFinishing());
        // The new passenger is stored as a separate row next to MARIA LOPEZ, whose id 1094123456
        // begins with the same digits.
        assertEquals("[10941234|ANA RUIZ|NIT, 1094123456|MARIA LOPEZ|CC]", local("select pacodpas,panompas,pacoddco from tapasaje order by 1").toString());
        assertEquals("[10941234|1]", local("select ticedpas,tinumtur from tatiquet").toString());
    }

    @Test
    public void laVentaAnticipadaSeReintentaSinImpresoraYUsaTurnoYPasajeroPropios() throws Exception {
        principal p = sesion();
        otroTurnoYPasajero();
        ventaanticipada va = menu(p, R.id.nav_venaant, ventaanticipada.class);
        elegir(va.findViewById(R.id.sAgencia), "AGENCIA CENTRAL");
        pasajero(va, "10941234");
        escribir(va, R.id.tNombre, "ANA RUIZ");
        escribir(va, R.id.tCorreo, "ana@example.com");
        // With Bluetooth off, the first attempt shows "Impresora no Disponible" and keeps the
        // button enabled, so that pressing it again once Bluetooth is back completes the sale.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        va.findViewById(R.id.bRegistrar).performClick();
        assertEquals("Impresora no Disponible", mensaje());
        assertTrue(va.findViewById(R.id.bRegistrar).isEnabled());
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        va.findViewById(R.id.bRegistrar).performClick();
        idle();
        assertTrue(va.isFinishing());
        assertEquals("[10941234, 1094123456]", local("select pacodpas from tapasaje order by 1").toString());
        assertEquals("[10941234|1]", local("select ticedpas,tinumtur from tatiquet").toString());
    }

    @Test
    public void losTiquetesExternosMuestranSuDestino() {
        SQLiteDatabase bd = bd();
        // Without sesion, the city needed to name the destination is inserted directly into the
        // local table.
        bd.execSQL("insert into taciudad values('002','CALI','S')");
        bd.execSQL("insert into tatiquetex(ticodtiq,tinumpue,tinompas,ticedpas,ticodciu,ticoddep) values(40,1,'MARIA LOPEZ','1094123456','002',77)");
        // The screen lists the external tickets of the dispatch number set here. Table row 0 is
        // the header and row 1 is ticket 40.
        mGlobales.sNumeroDespa = "77";
        frmtiquetesexternos f = Robolectric.buildActivity(frmtiquetesexternos.class).setup().get();
        assertEquals("CALI", texto(((TableLayout) f.findViewById(R.id.tableLayout)).getChildAt(1), R.id.tdestino));
    }

    @Test
    public void anulaElTiqueteDeSuAgenciaSinTocarElRedimidoDeOtra() {
        bd().execSQL("insert into taciudad values('002','CALI','S')");
        // Ticket number 7 exists in agencies 01 and 02 on the same dispatch. Only the agency 01
        // row may become I.
        bd().execSQL("insert into tatiquet(ticodtiq,ticodage,tiesttiq,ticoddep,ticodciu) values(7,'01','A',1,'002'),(7,'02','A',1,'002')");
        mGlobales.sNumeroDespa = "1";
        frmeliminatiq f = Robolectric.buildActivity(frmeliminatiq.class).setup().get();
        ((TableLayout) f.findViewById(R.id.tableLayout)).getChildAt(1).findViewById(R.id.BtnDespa).performClick();
        assertEquals("Tiquete eliminado con éxito", ShadowToast.getTextOfLatestToast());
        assertEquals("[01|I, 02|A]", local("select ticodage,tiesttiq from tatiquet order by 1").toString());
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void listaLosDespachosExternos() throws Exception {
        principal p = sesion();
        paradespaext d = menu(p, R.id.nav_manage, paradespaext.class);
        // Seeded dispatch 77 of agency 01 shows its 08:30 time and capacity 40. "Ven.2 Disp.38"
        // fits ticket 90's two seats: 40 − 2 = 38.
        elegir(d.findViewById(R.id.sRutas), "AGENCIA CENTRAL");
        d.findViewById(R.id.btn_cargar).performClick();
        TableLayout tabla = d.findViewById(R.id.tableLayout);
        assertEquals(1, tabla.getChildCount());
        View f = tabla.getChildAt(0);
        String dia = new SimpleDateFormat("dd-MM-yy").format(new Date());
        assertEquals(dia + "-08:30|B101|Cap.40|ARMENIA - CALI|77|ABC123|Ven.2 Disp.38|PEDRO PEREZ",
                String.join("|", texto(f, R.id.lFecha), texto(f, R.id.lPlaca), texto(f, R.id.LCantidad), texto(f, R.id.lRuta),
                        texto(f, R.id.lTasa), texto(f, R.id.lEmpresa), texto(f, R.id.lVendidos), texto(f, R.id.lProducido)));
        Escenario.enPantalla(d);
    }
}
