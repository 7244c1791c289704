/*
 * End-to-end Robolectric tests for the voucher and parcel screens, run against a real MariaDB
 * company database and the device's SQLite store. Before each test, datos rebuilds the server
 * database. Each test then logs in through entrar, opens a screen from the drawer with abrir,
 * fills its fields, clicks its buttons and confirms dialogs with ok. Results are checked in local
 * rows, in server rows and in the bytes a paired Bluetooth printer received. Tests that print set
 * up the printer capture with Escenario.impresora before logging in.
 */
package com.example.edwingaleano.taquilla;

import static com.example.edwingaleano.taquilla.Escenario.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.inputmethod.CompletionInfo;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.evretec.command.printer.PrinterCommand;
import com.google.android.material.navigation.NavigationView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

/** Third-party voucher, affiliate voucher on each printer kind, parcel, parcel to a dispatch, cash-on-delivery collection. */
@RunWith(RobolectricTestRunner.class)
public class ComprobantesEncomiendasTest {
    /**
     * Runs before every test, so each test starts from a freshly built company database and
     * earlier tests' server changes never leak in.
     */
    @Before
    public void datos() throws Exception {
        // Adds the cash-on-delivery concept RCE and two unpaid parcels: number 15 at agency 02 for
        // 18500 with destination agency 01, and number 16 at agency 01 for 9000 with destination
        // agency 02. The collection test expects only parcel 15 to be listed.
        Escenario.empresa("INSERT INTO taconcep VALUES ('RCE','RECAUDO CONTRAENTREGA','S','RECAUDO','N','N','N','','','','N','S','N')",
                "INSERT INTO taencom(encodage,encodenc,enfecenc,enhorenc,encodope,encodvol,encodpag,encodser,encodciu,enpasori,enpasdes,encanenc,entotenc,"
                        + "enestenc,enestpag,endesnom,enremnom,enagedes) VALUES ('02',15,CURDATE(),'08:00:00','CAJERO2','01','99','01','001','123','456',1,18500,"
                        + "'A','N','ANA DESTINO','LUIS REMITENTE','01'),('01',16,CURDATE(),'09:00:00','CAJERO1','01','99','01','002','123','456',1,9000,"
                        + "'A','N','ANA DESTINO','LUIS REMITENTE','02')");
    }

    /**
     * Each call opens a new helper on the device store "administracion", writable so tests can
     * insert shifts, people and dispatches directly.
     */
    static SQLiteDatabase bd() {
        return new AdminSQLiteOpenHelper(RuntimeEnvironment.getApplication(), "administracion", null, 1).getWritableDatabase();
    }

    /**
     * Returns the first column of the first row, or null when there are no rows, always as text.
     * Counts therefore compare with "0" or "1", and numbers need printf to drop decimals.
     */
    static String local(String consulta) {
        try (Cursor c = bd().rawQuery(consulta, null)) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    /**
     * The yyyy-MM-dd form used for the shift and dispatch dates and expected after "Fecha." on the
     * printed vouchers.
     */
    static String hoy() {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    }

    /** Logs in with an open shift (7), the series 100 (third party), 300 (affiliates), 200 (parcels) and the catalogs the configuration downloads. */
    static principal entrar(String impresora) throws Exception {
        // Vouchers and parcels later record this shift number, which is why the stored rows end in
        // 7.
        bd().execSQL("insert into taturnos(tucodage,tucodcaj,tucodope,tufectur,tubase,tuesttur,tucodtur,tuestexp,tuhorini) values('01','01','CAJERO1',?,'0','A',7,'N','06:00:00')",
                new Object[]{hoy()});
        // ingresar writes the configuration with every series set to "1" by replace-on-conflict.
        // The series must therefore be overwritten after it; done earlier, they would be reset to
        // 1.
        principal p = Escenario.ingresar(impresora);
        // Each pair is a separame code and its new value: NIE becomes 100, NIA 300 and NIN 200,
        // the numbers the third-party, affiliate and parcel screens then show.
        for (String[] s : new String[][]{{"NIE", "100"}, {"NIA", "300"}, {"NIN", "200"}})
            bd().execSQL("update separame set pavalpar=? where pacodpar=?", new Object[]{s[1], s[0]});
        Robolectric.buildActivity(MainActivity.class).setup(); // the start reads the series again
        // The catalogs are loaded from the server into the device store with the main screen as
        // context. The && chain stops at the first loader that returns false, so a failed assert
        // does not say which one failed.
        mSincronizar m = new mSincronizar();
        Context c = p;
        assertTrue(m.CargarConcepto(c) && m.CargarEmpresa(c) && m.CargarCiudad(c) && m.CargarFormaPago(c) && m.CargarVolumen(c)
                && m.CargarServicio(c) && m.CargarEntrega(c) && m.CargarTarifaEnco(c) && m.CargarDeCoVe(c) && m.CargarRuta(c));
        return p;
    }

    /** Opens a screen from its drawer entry on the main screen. */
    static <T extends AppCompatActivity> T abrir(principal p, int entrada, Class<T> clase) {
        // Feeds the drawer item straight to the main screen's handler, as a tap would. The
        // activity it starts is recorded by the shadow, not launched.
        p.onNavigationItemSelected(((NavigationView) p.findViewById(R.id.nav_view)).getMenu().findItem(entrada));
        Intent in = shadowOf(p).getNextStartedActivity();
        // Checks the target class before building it, so a wrong drawer entry fails here instead
        // of as a bad cast.
        assertEquals(clase.getName(), in.getComponent().getClassName());
        // setup drives the screen through create, start and resume. The idle afterwards runs
        // posted work such as spinner loading before the caller reads fields.
        T a = Escenario.abrir(clase, in).get();
        idle();
        return a;
    }

    static void poner(AppCompatActivity a, int id, String texto) {
        ((EditText) a.findViewById(id)).setText(texto);
    }

    /**
     * Casts to TextView, so it reads both editable fields and plain labels.
     */
    static String texto(AppCompatActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Presses the positive button of the dialog on screen. */
    static void ok() {
        // Clicks the positive button of the latest dialog. The idle lets the click's work, such as
        // printing and finishing the screen, complete before the next assertion.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    /**
     * Builds the row view from the adapter and passes the position as both position and id, firing
     * the list's item listener as a tap would.
     */
    static void clic(ListView lista, int pos) {
        lista.performItemClick(lista.getAdapter().getView(pos, null, lista), pos, pos);
        idle();
    }

    /**
     * Counts occurrences by splitting. The -1 limit keeps trailing empty pieces, and quote makes
     * dots literal. Example: splitting "No. 1\nNo. 1\n" on "No. 1\n" gives three pieces, "", ""
     * and "", so the result is 2.
     */
    static int veces(String texto, String parte) {
        return texto.split(java.util.regex.Pattern.quote(parte), -1).length - 1;
    }

    /** Affiliate voucher: picks bus B101 from the list (its driver fills in), an amount, saves and takes the second copy. */
    static comproAfiliado afiliado(principal p) {
        comproAfiliado a = abrir(p, R.id.nav_comafiliado, comproAfiliado.class);
        AutoCompleteTextView v = a.findViewById(R.id.sInterno);
        // Typing "B10" and showing the dropdown filters the vehicle list. Committing completion 0
        // then picks the first suggestion, which fills the field with interno and plate joined by
        // a hyphen.
        v.setText("B10");
        v.showDropDown();
        idle();
        v.onCommitCompletion(new CompletionInfo(0, 0, null));
        assertEquals("B101-ABC123", v.getText().toString());
        // Choosing the vehicle fills its driver's name without any typing.
        assertEquals("PEDRO PEREZ", texto(a, R.id.tNombre));
        poner(a, R.id.tValor, "20000");
        poner(a, R.id.tObserva, "APORTE MAYO");
        // Registering raises a confirmation dialog. ok accepts it, after which the screen must be
        // finishing.
        a.findViewById(R.id.bRegistrar).performClick();
        idle();
        ok();
        assertTrue(a.isFinishing());
        return a;
    }

    @Test
    public void comprobanteDeTerceroSeGuardaEImprime() throws Exception {
        // The capture is set up before login, so the printer address configured at login is
        // already paired when the voucher prints.
        Escenario.Captura impresora = Escenario.impresora(Escenario.IMPRESORA, "IMPRESORA");
        comprotercero c = abrir(entrar(Escenario.IMPRESORA), R.id.nav_comtercer, comprotercero.class);
        assertEquals("100", texto(c, R.id.tCompro));
        assertEquals("TASA DE USO", ((Spinner) c.findViewById(R.id.sCncepto)).getSelectedItem());
        // Stored id 10945551 starts with 1094555. The empty name after typing 1094555 shows the
        // lookup needs the whole id to match.
        bd().execSQL("insert into tapasaje(pacodpas,panompas) values('10945551','OTRA PERSONA')");
        poner(c, R.id.tCedula, "1094555");
        assertEquals("", texto(c, R.id.tNombre)); // a new id, though another one contains it
        poner(c, R.id.tNombre, "MARIA LOPEZ");
        poner(c, R.id.tValor, "5000");
        poner(c, R.id.tObserva, "PAGO TASA");
        c.findViewById(R.id.bRegistrar).performClick();
        idle();
        ok();
        assertTrue(c.isFinishing());
        // The unknown id is saved as a new person with the typed name.
        assertEquals("MARIA LOPEZ", local("select panompas from tapasaje where pacodpas='1094555'"));
        // printf('%.0f') turns the stored amount 5000.0 into "5000". The row also carries concept
        // 01, shift 7 and export flag N.
        assertEquals("100|1094555|MARIA LOPEZ|01|5000|7|N", local("select cecodceg||'|'||cecodter||'|'||cenomter||'|'||dccodcpt||'|'||printf('%.0f',dcveldce)"
                + "||'|'||cecodtur||'|'||ceestexp from tacomegrt"));
        String t = impresora.texto();
        assertTrue(t, t.contains("TRANSPORTES PRUEBA S.A.\nNit. 900000000\nAgencia.AGENCIA CENTRAL\n"));
        assertTrue(t, t.contains("Comprobante No. 100\nFecha." + hoy() + "\n--------------------------------\nCedula. 1094555\nNombre. MARIA LOPEZ\n"
                + "--------------------------------\nConcepto.TASA DE USO\nValor.       5000\n--------------------------------\nObservaciones.\nPAGO TASA\n"));
        // The number line appears exactly twice, once per printed copy.
        assertEquals(2, veces(t, "Comprobante No. 100\n"));
    }

    @Test
    public void comprobanteDeAfiliadoEnImpresoraEmparejada() throws Exception {
        Escenario.Captura impresora = Escenario.impresora(Escenario.IMPRESORA, "IMPRESORA");
        principal p = entrar(Escenario.IMPRESORA);
        comproAfiliado a = abrir(p, R.id.nav_comafiliado, comproAfiliado.class);
        assertEquals("300", texto(a, R.id.tCompro));
        ((AutoCompleteTextView) a.findViewById(R.id.sInterno)).setText("B999-ZZZ999");
        a.findViewById(R.id.bRegistrar).performClick();
        idle();
        assertEquals("No se ha Seleccionado el Vehículo", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals("0", local("select count(*) from tacomegra"));
        // Id 710000012 starts with the driver's id 71000001. The next checks show the driver keeps
        // an exact-id row with the vehicle's name.
        bd().execSQL("insert into tapasaje(pacodpas,panompas) values('710000012','CARLOS RUIZ')"); // contains the driver's id
        afiliado(p);
        assertEquals("PEDRO PEREZ", local("select panompas from tapasaje where pacodpas='71000001'"));
        // The affiliate voucher stores plate, interno, driver id and name, concept 02, amount and
        // shift.
        assertEquals("300|ABC123|B101|71000001|PEDRO PEREZ|02|20000|7", local("select cecodceg||'|'||ceplaveh||'|'||cecodveh||'|'||cecodter||'|'||cenomter"
                + "||'|'||dccodcpt||'|'||printf('%.0f',dcveldce)||'|'||cecodtur from tacomegra"));
        String t = impresora.texto();
        assertTrue(t, t.contains("Comprobante No. 300\nFecha." + hoy() + "\n--------------------------------\nPlaca. ABC123\nInterno. B101\n"
                + "--------------------------------\nCedula. 71000001\nNombre. PEDRO PEREZ\n--------------------------------\n"
                + "Concepto.APORTE AFILIADO\nValor.       20000\n"));
    }

    @Test
    public void comprobanteDeAfiliadoEnInnerPrinter() throws Exception {
        // A device named InnerPrinter at another address. Its layout starts with a centred
        // COMPROBANTE heading and a separator before the number line.
        Escenario.Captura impresora = Escenario.impresora("AA:BB:CC:DD:EE:01", "InnerPrinter");
        afiliado(entrar("InnerPrinter"));
        String t = impresora.texto();
        assertTrue(t, t.contains("          COMPROBANTE\n-------------------------------\nComprobante No. 300\n"));
        assertTrue(t, t.contains("Placa. ABC123\nInterno. B101\n") && t.contains("Concepto.APORTE AFILIADO\nValor.       20000\n"));
    }

    @Test
    public void comprobanteDeAfiliadoEnLaImpresoraDelTerminal() throws Exception {
        // No Bluetooth capture here. Output is read from PrinterCommand.RECEIVED, cleared just
        // before printing so only this voucher's data is counted.
        principal p = entrar("sdk");
        PrinterCommand.RECEIVED.clear();
        afiliado(p);
        int filas = 0, negros = 0;
        for (byte[][] b : PrinterCommand.RECEIVED) {
            // Each entry's second array is treated as raster data at 48 bytes per row. The rows
            // are summed, and the set bits are counted as black dots.
            filas += b[1].length / 48;
            // Masking with 0xFF stops sign extension, so a byte of -1 counts 8 bits, not 32.
            for (byte x : b[1]) negros += Integer.bitCount(x & 0xFF);
        }
        assertTrue("filas " + filas, filas > 1000); // two whole vouchers; the header alone is about 300 rows
        assertTrue("puntos " + negros, negros > 5000);
        // The rendered voucher is written under target for viewing, and mkdirs makes sure that
        // folder exists.
        File f = new File("target/comprobante-afiliado-sdk.png");
        f.getParentFile().mkdirs();
        assertTrue(PrinterCommand.saveImage(f));
    }

    @Test
    public void encomiendaSeRegistraConSuAgenciaDestinoEImprimeSuGuia() throws Exception {
        Escenario.Captura impresora = Escenario.impresora(Escenario.IMPRESORA, "IMPRESORA");
        fEncomi f = abrir(entrar(Escenario.IMPRESORA), R.id.nav_encomienda, fEncomi.class);
        assertEquals("200", texto(f, R.id.tEncomi));
        // Before any input the first city and agency are selected, and the total is already
        // 8200.0.
        assertEquals("CALI", ((Spinner) f.findViewById(R.id.sCiudad)).getSelectedItem());
        assertEquals("AGENCIA CALI", ((Spinner) f.findViewById(R.id.sAgencia)).getSelectedItem());
        assertEquals("8200.0", texto(f, R.id.tTotal));
        Spinner pago = f.findViewById(R.id.sPago);
        // CONTRAENTREGA comes first. Position 1 picks CONTADO, which is stored as payment 01 and
        // marked paid S.
        assertEquals(Arrays.asList("CONTRAENTREGA", "CONTADO"), Arrays.asList(pago.getItemAtPosition(0), pago.getItemAtPosition(1)));
        pago.setSelection(1);
        idle();
        poner(f, R.id.tCedulaRem, "123");
        poner(f, R.id.tNombreRem, "LUIS REMITENTE");
        poner(f, R.id.tCedulaDes, "456");
        poner(f, R.id.tNombreDes, "ANA DESTINO");
        poner(f, R.id.tDetalle, "CAJA DE LIBROS");
        f.findViewById(R.id.bRegistrar).performClick();
        idle();
        ok();
        assertTrue(f.isFinishing());
        // The stored parcel has number 200, origin agency 01, city 002, destination agency 02,
        // total 8200, insurance 200, no dispatch (0) and shift 7.
        assertEquals("200|01|002|02|01|01|01|8200|200|0|7|S", local("select encodenc||'|'||encodage||'|'||encodciu||'|'||enagedes||'|'||encodpag||'|'||encodvol"
                + "||'|'||encodser||'|'||entotenc||'|'||ensegenc||'|'||encoddep||'|'||encodtur||'|'||enestpag from taencom"));
        String t = impresora.texto();
        // The date is followed by a hyphen and then the time.
        assertTrue(t, t.contains("Guia No. 200\nFecha - Hora." + hoy() + "-"));
        // The guide prints declared value 10000, insurance 200 and total 8200.
        assertTrue(t, t.contains("F. Pago. CONTADO\n-------------------------------\nOrigen.   ARMENIA\nDestino.  CALI\n-------------------------------\n"
                + "REMITENTE\nCedula. 123\nNombre. LUIS REMITENTE\n-------------------------------\nDESTINATARIO\nCedula. 456\nNombre. ANA DESTINO\n"
                + "-------------------------------\nCantidad.     1\nPeso.         1\nVr. Decla.    10000\nVr. Seguro.   200\nTotal.        8200\n"
                + "Observaciones\nCAJA DE LIBROS\n"));
    }

    /** Parcel: a cleared re-shipping value behind its checked box, then a city with no tariff: the total follows the fields. */
    @Test
    public void encomiendaRecalculaSuTotal() throws Exception {
        // An empty printer name is enough because this test prints nothing.
        principal p = entrar("");
        bd().execSQL("insert into taciudad values('003','PEREIRA','S')");
        fEncomi f = abrir(p, R.id.nav_encomienda, fEncomi.class);
        f.findViewById(R.id.cReexpe).performClick();
        poner(f, R.id.tReexpedi, "");
        EditText v = f.findViewById(R.id.tValorDec);
        // The focus-loss listener on the declared value triggers recalculation. With the box
        // checked but its value empty, the total stays 8200.0.
        v.getOnFocusChangeListener().onFocusChange(v, false);
        assertEquals("8200.0", texto(f, R.id.tTotal));
        ((Spinner) f.findViewById(R.id.sCiudad)).setSelection(1);
        idle();
        assertEquals("200.0", texto(f, R.id.tTotal)); // the insurance alone
    }

    /** Parcel: a sender whose id is contained in a stored one is a new person; a number another screen saved meanwhile is refused. */
    @Test
    public void encomiendaGuardaRemitenteNuevoYRechazaNumeroRepetido() throws Exception {
        principal p = entrar("");
        // Stored id 1234 starts with the sender id 123 typed below.
        bd().execSQL("insert into tapasaje(pacodpas,panompas) values('1234','LUIS VIEJO')");
        // Both screens open before either saves, so the second tries a number the first has
        // already stored.
        fEncomi f = abrir(p, R.id.nav_encomienda, fEncomi.class), otra = abrir(p, R.id.nav_encomienda, fEncomi.class);
        for (fEncomi e : new fEncomi[]{f, otra}) {
            poner(e, R.id.tCedulaRem, "123");
            poner(e, R.id.tNombreRem, "LUIS REMITENTE");
            poner(e, R.id.tCedulaDes, "456");
            poner(e, R.id.tNombreDes, "ANA DESTINO");
            e.findViewById(R.id.bRegistrar).performClick();
            idle();
        }
        assertTrue(f.isFinishing());
        assertEquals("LUIS REMITENTE", local("select panompas from tapasaje where pacodpas='123'"));
        // The second save ends in an "Error." dialog, and that screen stays open.
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith("Error."));
        assertTrue(!otra.isFinishing());
    }

    @Test
    public void encomiendaSeAsignaAUnDespachoDelDia() throws Exception {
        principal p = entrar("");
        SQLiteDatabase bd = bd();
        // Dispatch 5 is created for today with the same vehicle and shift the login uses.
        bd.execSQL("insert into tadespac(dpcoddep,dpfecdep,dphordep,dpcodveh,dpcodrut,dpcodage,dpdesdep,dpcodcaj,dpestdep,dpcodope,dpcodcon,dpestexp,dpplaveh,"
                + "dpnumtur,dptipdep) values(5,?,'10:00:00','B101','R01','01','','01','A','CAJERO1','71000001','N','ABC123',7,'N')", new Object[]{hoy()});
        // Parcel 200 is paid, with encoddep 0, which the assign screen treats as still unassigned.
        bd.execSQL("insert into taencom(encodenc,encodage,enfecenc,encodciu,enpasori,enpasdes,entotenc,enestenc,enestexp,enestpag,encoddep,enagedes)"
                + " values(200,'01',?,'002','123','456',8200,'A','N','S',0,'02')", new Object[]{hoy()});
        asigEncom a = abrir(p, R.id.nav_asigEncom, asigEncom.class);
        a.findViewById(R.id.bBuscar).performClick();
        ListView despachos = a.findViewById(R.id.listView);
        assertEquals(1, despachos.getAdapter().getCount());
        // Tapping the dispatch starts the screen listing parcels that can go on it.
        clic(despachos, 0);
        Encomiendas_a_Asignar e = Escenario.abrir(Encomiendas_a_Asignar.class, shadowOf(a).getNextStartedActivity()).get();
        ListView encomiendas = e.findViewById(R.id.listView);
        assertEquals(1, encomiendas.getAdapter().getCount());
        clic(encomiendas, 0);
        assertEquals("Encomienda asignada satisfactoriamente", ShadowToast.getTextOfLatestToast());
        assertTrue(e.isFinishing());
        // Tapping the parcel links it to dispatch 5 and closes the list screen.
        assertEquals("5", local("select encoddep from taencom where encodenc=200"));
        // For a date with no dispatches, the search leaves the list with no adapter at all, not an
        // empty one.
        poner(a, R.id.tFecini, "2099-01-01"); // a date with no dispatches
        a.findViewById(R.id.bBuscar).performClick();
        assertEquals(null, despachos.getAdapter());
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void contraentregaDelServidorSeRecaudaUnaVez() throws Exception {
        Escenario.Captura impresora = Escenario.impresora(Escenario.IMPRESORA, "IMPRESORA");
        Recaudo_contraentregas r = abrir(entrar(Escenario.IMPRESORA), R.id.nav_contraentrega, Recaudo_contraentregas.class);
        TableLayout tabla = r.findViewById(R.id.tableLayout);
        assertEquals(1, tabla.getChildCount());
        // The amount is shown with a thousands separator and the payment kind, and the row's
        // button carries the parcel number.
        assertEquals("18,500(CONTRAENTREGA)", ((TextView) tabla.getChildAt(0).findViewById(R.id.LValor)).getText().toString());
        Button cobrar = tabla.getChildAt(0).findViewById(R.id.lTasa);
        assertEquals("15", cobrar.getText().toString());
        // Checks the table layout and saves a screenshot before collecting.
        Escenario.enPantalla(r);
        // The trigger makes every UPDATE on taencom fail with SQLSTATE 45000, so the server
        // rejects the collection.
        Escenario.sql(Escenario.EMPRESA, "CREATE TRIGGER sin_servicio BEFORE UPDATE ON taencom FOR EACH ROW SIGNAL SQLSTATE '45000'");
        cobrar.performClick(); // the server refuses the update: no voucher is kept, so the collection can be tried again
        idle();
        assertEquals("Error Registrando Multa", ShadowToast.getTextOfLatestToast());
        // No voucher is kept locally when the server update fails.
        assertEquals("0", local("select count(*) from tacomegrt"));
        Escenario.sql(Escenario.EMPRESA, "DROP TRIGGER sin_servicio");
        cobrar.performClick();
        idle();
        // The voucher records concept RCE, amount 18500, description AF. plus the parcel number,
        // parcel 15 from agency 02, type E and shift 7.
        assertEquals("100|RCE|18500|AF.15|15|02|E|7", local("select cecodceg||'|'||dccodcpt||'|'||printf('%.0f',dcveldce)||'|'||cedesceg||'|'||cenumtiq"
                + "||'|'||ceagetiq||'|'||cetiptiq||'|'||cecodtur from tacomegrt"));
        // On the server the parcel is marked paid and points to voucher 100.
        assertEquals(Arrays.asList("S", "100"), Escenario.filas(Escenario.EMPRESA, "select enestpag,ennumceg from taencom where encodage='02' and encodenc=15").get(0));
        ok();
        String t = impresora.texto();
        // The voucher is printed in the logged-in cashier's name and id.
        assertTrue(t, t.contains("Comprobante No. 100\nFecha." + hoy() + "\n--------------------------------\nCedula. 1094000001\nNombre. CAJERO UNO\n"
                + "--------------------------------\nConcepto.RECAUDO CONTRAENTREGA\nValor.       18500\n--------------------------------\nObservaciones.\nAF.15\n"));
        assertEquals(2, veces(t, "Comprobante No. 100\n"));
        // A third click is refused with a toast, and the local voucher count stays at 1.
        cobrar.performClick();
        idle();
        assertEquals("Ya se ha registrado un CE para este encomienda, verifique por favor", ShadowToast.getTextOfLatestToast());
        assertEquals("1", local("select count(*) from tacomegrt"));
    }
}
