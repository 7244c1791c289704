package com.example.edwingaleano.taquilla;

import static com.example.edwingaleano.taquilla.Escenario.idle;
import static com.example.edwingaleano.taquilla.Escenario.local;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.navigation.NavigationView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Shifts and dispatches, each screen opened from the main screen's menus. */
@RunWith(RobolectricTestRunner.class)
public class TurnosDespachosTest {
    /** Settlement of agency 01: ticket sales, a fee per NORMAL ticket, 10 % of the balance to the affiliate; expired documents. */
    static final String[] EXTRA = {
            "INSERT INTO tacptdoc VALUES ('01','03','sum(titottiq)','','N','N','N','N','N','N','N'),"
                    + "('01','01','count(*)*2000','ticodtti=´001´','N','N','N','N','N','N','N'),('01','02','SUBTOTAL*10/100','','S','S','N','N','N','N','N')",
            "INSERT INTO tadocuco VALUES ('LC','LICENCIA','S')", "INSERT INTO tacondoc VALUES ('71000001','LC','2020-01-01','2020-12-31','A')",
            "INSERT INTO tadocuve VALUES ('SO','SOAT','S')", "INSERT INTO tavehdoc VALUES ('ABC123','SO','2020-01-01','2020-12-31')"};
    Escenario.Captura impresora;
    principal p;

    @Before
    public void datos() throws Exception {
        Escenario.empresa(EXTRA);
        impresora = Escenario.impresora(Escenario.IMPRESORA, "IMPRESORA");
        p = Escenario.ingresar(Escenario.IMPRESORA);
    }

    static String dialogo() {
        idle();
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    /** The visible texts of row i of the screen's table, each followed by '|'. */
    static String fila(AppCompatActivity a, int i) {
        TableRow r = (TableRow) ((TableLayout) a.findViewById(R.id.tableLayout)).getChildAt(i);
        StringBuilder s = new StringBuilder();
        for (int j = 0; j < r.getChildCount(); j++)
            if (r.getChildAt(j).getVisibility() == View.VISIBLE) s.append(((TextView) r.getChildAt(j)).getText()).append('|');
        return s.toString();
    }

    <T extends AppCompatActivity> T abrir(Class<T> c, AppCompatActivity desde) {
        return Escenario.abrir(c, shadowOf(desde).getNextStartedActivity()).get();
    }

    void cajon(int id) {
        p.onNavigationItemSelected(((NavigationView) p.findViewById(R.id.nav_view)).getMenu().findItem(id));
        idle();
    }

    void menu(int id) {
        PopupMenu m = new PopupMenu(p, p.findViewById(R.id.toolbar));
        p.getMenuInflater().inflate(R.menu.principal, m.getMenu());
        p.onOptionsItemSelected(m.getMenu().findItem(id));
        idle();
    }

    /** Downloads agencies, routes, drivers and vehicles from the options menu, one after the other. */
    void catalogos() throws InterruptedException {
        for (int id : new int[]{R.id.action_Agency, R.id.mnu_Routes, R.id.mnu_Drivers, R.id.mnu_Vehicle}) {
            menu(id);
            for (int i = 0; i < 400 && p.alertDialog.isShowing(); i++) {
                Thread.sleep(50);
                idle();
            }
        }
    }

    void abrirTurno() {
        cajon(R.id.nav_share);
        abrir(addturno.class, p).findViewById(R.id.bAceptar).performClick();
    }

    /** Taps the first vehicle of the drop-down. */
    static void vehiculo(AutoCompleteTextView a) {
        a.showDropDown();
        ListView l = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        l.performItemClick(l.getAdapter().getView(0, null, l), 0, 0);
        idle();
    }

    /** The driver search by id. */
    static void buscar(View boton, String cedula) {
        boton.performClick();
        idle();
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(d).getView()).setText(cedula);
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** The create-dispatch screen with route and vehicle B101 chosen. */
    crearDespacho nuevo() {
        cajon(R.id.nav_camera);
        crearDespacho c = abrir(crearDespacho.class, p);
        vehiculo(c.spinnerint);
        return c;
    }

    /** A NORMAL ticket to CALI on dispatch 1, as ventatiquet stores it. */
    void tiquete() {
        ContentValues t = new ContentValues();
        String[] v = {"ticodtiq", "1", "tivaltiq", "25000", "tinumpue", "1", "tiesttiq", "A", "tinompas", "ANA RUIZ", "ticedpas", "1094111111",
                "ticodciu", "002", "titottiq", "25000", "ticodope", "CAJERO1", "ticodage", "01", "tifectiq", "2024-01-01", "ticodtti", "001",
                "tinumtur", "1", "tiestexp", "N", "ticoddep", "1", "tiagedep", "01", "tiopedep", "CAJERO1", "ticiuori", "001", "tifacele", "S"};
        for (int i = 0; i < v.length; i += 2) t.put(v[i], v[i + 1]);
        new AdminSQLiteOpenHelper(p, "administracion", null, 1).getWritableDatabase().insert("tatiquet", null, t);
    }

    /** A shift and dispatch 1 with one ticket. */
    void despacho() throws InterruptedException {
        catalogos();
        abrirTurno();
        nuevo().findViewById(R.id.bRegistrar).performClick();
        tiquete();
    }

    /** The close-dispatch screen on dispatch 1. */
    cerrardespa cierre() {
        cajon(R.id.nav_slideshow);
        cerrdeslista l = abrir(cerrdeslista.class, p);
        ListView lv = l.findViewById(R.id.listView);
        lv.performItemClick(lv.getAdapter().getView(0, null, lv), 0, 0);
        return abrir(cerrardespa.class, l);
    }

    static void ok() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    void cerrar() {
        cierre().findViewById(R.id.bRegistrar).performClick();
        idle();
        ok();
    }

    @Test
    public void abreTurno() {
        SQLiteDatabase bd = new AdminSQLiteOpenHelper(p, "administracion", null, 1).getWritableDatabase();
        bd.execSQL("insert into taturnos(tucodage,tucodtur,tuesttur,tucodope) values('01',7,'I','CAJERO1')");
        cajon(R.id.nav_share);
        addturno a = abrir(addturno.class, p);
        assertEquals("8", ((EditText) a.findViewById(R.id.Idturno)).getText().toString());
        a.findViewById(R.id.bAceptar).performClick();
        assertEquals("A CAJERO1 01 01", local("select tuesttur||' '||tucodope||' '||tucodage||' '||tucodcaj from taturnos where tucodtur=8"));
        assertEquals("8", mGlobales.sNumTurno);
        cajon(R.id.nav_share);
        assertNull(shadowOf(p).getNextStartedActivity());
        assertEquals("Existe turno registrado en el sistema para el usuario  CAJERO1", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void creaDespacho() throws Exception {
        catalogos();
        abrirTurno();
        nuevo().findViewById(R.id.bRegistrar).performClick();
        crearDespacho c = nuevo();
        assertEquals("2", c.tDespacho.getText().toString());
        assertEquals("ARMENIA - CALI", c.spinner.getSelectedItem());
        assertEquals("PEDRO PEREZ", c.spinnerCon.getSelectedItem());
        buscar(c.tMas, "71000002");
        assertEquals("JUAN GOMEZ", c.spinnerCon.getSelectedItem());
        c.findViewById(R.id.bRegistrar).performClick();
        assertTrue(c.isFinishing());
        assertEquals("B101 ABC123 R01 71000002 A N 1 01",
                local("select dpcodveh||' '||dpplaveh||' '||dpcodrut||' '||dpcodcon||' '||dpestdep||' '||dpestexp||' '||dpnumtur||' '||dpcodcaj from tadespac where dpcoddep=2"));
        // The screen's number is taken before the save: the insert fails and the screen says so.
        c = nuevo();
        new AdminSQLiteOpenHelper(p, "administracion", null, 1).getWritableDatabase().execSQL("update tadespac set dpcoddep=3 where dpcoddep=2");
        c.findViewById(R.id.bRegistrar).performClick();
        assertTrue(dialogo().startsWith("Error."));
        assertFalse(c.isFinishing());
    }

    @Test
    public void rechazaDespachoIncompletoOTurnoDeOtroDia() throws Exception {
        abrirTurno();
        cajon(R.id.nav_camera);
        abrir(crearDespacho.class, p).findViewById(R.id.bRegistrar).performClick();
        assertEquals("No se ha Seleccionado la Ruta", dialogo());
        catalogos();
        cajon(R.id.nav_camera);
        crearDespacho c = abrir(crearDespacho.class, p);
        c.findViewById(R.id.bRegistrar).performClick();
        assertEquals("No se ha Seleccionado el Conductor", dialogo());
        buscar(c.tMas, "71000002");
        c.spinnerint.setText("B101-XYZ999");
        c.findViewById(R.id.bRegistrar).performClick();
        assertEquals("No se ha Seleccionado el Vehículo", dialogo());
        assertEquals("0", local("select count(*) from tadespac"));
        new AdminSQLiteOpenHelper(p, "administracion", null, 1).getWritableDatabase().execSQL("update taturnos set tufectur='2000-01-01'");
        cajon(R.id.nav_camera);
        c = abrir(crearDespacho.class, p);
        assertEquals("La fecha del turno es diferente a la fecha del sistema, cierre turno para continuar", dialogo());
        assertFalse(c.btnGuardar.isEnabled());
    }

    @Test
    public void editaDespacho() throws Exception {
        catalogos();
        abrirTurno();
        crearDespacho c = nuevo();
        buscar(c.tMas, "71000002");
        c.findViewById(R.id.bRegistrar).performClick();
        menu(R.id.action_editar);
        feditadespac l = abrir(feditadespac.class, p);
        ListView lv = l.findViewById(R.id.listView);
        View item = lv.getAdapter().getView(0, null, lv);
        assertEquals("ARMENIA - CALI-JUAN GOMEZ", ((TextView) item.findViewById(R.id.LblInterno)).getText().toString());
        lv.performItemClick(item, 0, 0);
        feditadespaDat e = abrir(feditadespaDat.class, l);
        assertEquals("1", e.tDespacho.getText().toString());
        assertEquals("ARMENIA - CALI", e.spinner.getSelectedItem());
        assertEquals("B101-ABC123", e.spinnerint.getText().toString());
        assertEquals("JUAN GOMEZ", e.spinnerCon.getSelectedItem());
        e.spinnerint.setText("B101");
        e.findViewById(R.id.bRegistrar).performClick();
        assertEquals("No se ha Seleccionado el Vehículo", dialogo());
        e.spinnerint.setText("B101-ABC123");
        e.tDescrip.setText("SALE A LAS 8");
        e.findViewById(R.id.bRegistrar).performClick();
        assertEquals("Despacho Modificado con éxito", ShadowToast.getTextOfLatestToast());
        assertEquals("71000002 SALE A LAS 8 A", local("select dpcodcon||' '||dpdesdep||' '||dpestdep from tadespac where dpcoddep=1"));
    }

    @Test
    public void cierraDespachoEImprimePlanilla() throws Exception {
        despacho();
        cerrardespa d = cierre();
        assertEquals("|03|VENTA TIQUETES|25000|", fila(d, 1));
        assertEquals("|01|TASA DE USO|2000|", fila(d, 2));
        assertEquals("|02|APORTE AFILIADO|2300|", fila(d, 3));
        assertEquals("25,000 4,300", d.tingreso.getText() + " " + d.tegreso.getText());
        impresora.bytes.reset();
        d.findViewById(R.id.bRegistrar).performClick();
        assertEquals("03=25000,01=2000,02=2300", local("select group_concat(ddcodcpt||'='||printf('%.0f',ddvaldde)) from tadetdes where ddcoddes=1 and ddnumtur=1"));
        assertEquals("I", local("select dpestdep from tadespac where dpcoddep=1"));
        String t = impresora.texto();
        for (String linea : new String[]{"PLANILLA DE VIAJE\n", "Despacho. 1\nInterno.  B101\nPlaca.    ABC123\n", "Destino.  CALI\n",
                "VENTA TIQUETES          25,000\nTASA DE USO              2,000\nAPORTE AFILIADO          2,300\n", "SALDO                   20,700\n",
                "1        CALI        1   25,000\n", "LICENCIA             2020-12-31\nSOAT                 2020-12-31\n", "Turno. 1\n"})
            assertTrue(t, t.contains(linea));
        assertEquals("Presione OK para  continuar", dialogo());
        ok();
        assertTrue(d.isFinishing());
        assertEquals(3, impresora.texto().split("PLANILLA DE VIAJE").length);
    }

    /** A cleared value box counts as nothing, as in the totals: the close stores the other rows once. */
    @Test
    public void cierraDespachoConUnValorBorrado() throws Exception {
        despacho();
        new AdminSQLiteOpenHelper(p, "administracion", null, 1).getWritableDatabase().execSQL("update tacptdoc set ctedicpt='S' where ctcodcpt='01'");
        cerrardespa d = cierre();
        ((EditText) ((TableRow) ((TableLayout) d.findViewById(R.id.tableLayout)).getChildAt(2)).getChildAt(3)).setText("");
        d.findViewById(R.id.bRegistrar).performClick();
        assertEquals("I 03=25000,02=2500", local("select dpestdep||' '||(select group_concat(ddcodcpt||'='||printf('%.0f',ddvaldde)) from tadetdes) from tadespac"));
    }

    @Test
    public void cierraDespachoYTurnoEnInnerPrinter() throws Exception {
        impresora = Escenario.impresora("AA:BB:CC:DD:EE:01", "InnerPrinter");
        p = Escenario.ingresar("InnerPrinter");
        despacho();
        cerrar();
        assertEquals("I", local("select dpestdep from tadespac where dpcoddep=1"));
        String t = new String(impresora.bytes.toByteArray(), "UTF-8");
        assertTrue(t, t.contains("\u001Ba\u0001\u001BE\u0001PLANILLA DE VIAJE\n\u001BE\u0000\u001Ba\u0000"));
        assertTrue(t, t.contains("Despacho. 1\nInterno.  B101\n"));
        cajon(R.id.nav_send);
        abrir(cerrarTurno.class, p).findViewById(R.id.bRegistrar).performClick();
        assertEquals("I", local("select tuesttur from taturnos"));
        assertTrue(impresora.texto().contains("CIERRE DE TURNO\n"));
    }

    @Test
    public void rechazaCierreConDocumentosVencidos() throws Exception {
        despacho();
        cerrardespa d = cierre();
        mGlobales.sVDC = "S";
        d.findViewById(R.id.bRegistrar).performClick();
        assertEquals("Dcto Cond. Vencido.LICENCIA", dialogo());
        mGlobales.sVDC = "N";
        mGlobales.sVDV = "S";
        d.findViewById(R.id.bRegistrar).performClick();
        assertEquals("Dcto Veh. Vencido.SOAT", dialogo());
        mGlobales.sVDV = "N";
        assertEquals("A 0", local("select dpestdep||' '||(select count(*) from tadetdes) from tadespac"));
    }

    @Test
    public void cierraTurnoEImprimeSuInforme() throws Exception {
        despacho();
        cajon(R.id.nav_send);
        abrir(cerrarTurno.class, p).findViewById(R.id.bRegistrar).performClick();
        assertEquals("Existen Despachos Abiertos, no se puede cerrar turno", dialogo());
        cerrar();
        cajon(R.id.nav_send);
        cerrarTurno c = abrir(cerrarTurno.class, p);
        String s = fila(c, 1) + fila(c, 2);
        assertTrue(s, s.contains("01|TASA DE USO|2000|") && s.contains("02|APORTE AFILIADO|2300|"));
        assertEquals("03|VENTA TIQUETES|25000|", fila(c, 3));
        assertEquals("|INGRESOS|25000|", fila(c, 4));
        assertEquals("|EGRESO|4300|", fila(c, 5));
        impresora.bytes.reset();
        c.findViewById(R.id.bImprimir).performClick();
        String t = impresora.texto();
        for (String linea : new String[]{"CIERRE DE TURNO\n", "Turno:   1\n", "TASA DE USO              2,000\n", "APORTE AFILIADO          2,300\n", "VENTA TIQUETES          25,000\n",
                "SALDO                   20,700\n", "1       B101    25,000    4,300\n", "TOTAL DESPACHOS             1\n"})
            assertTrue(t, t.contains(linea));
        assertEquals("A", local("select tuesttur from taturnos"));
        impresora.bytes.reset();
        c.findViewById(R.id.bRegistrar).performClick();
        assertEquals("Turno cerrado con éxito", ShadowToast.getTextOfLatestToast());
        assertEquals("I", local("select tuesttur from taturnos"));
        assertTrue(impresora.texto().contains("CIERRE DE TURNO\n"));
        assertEquals("Presione OK para  continuar", dialogo());
        ok();
        assertTrue(c.isFinishing());
        assertEquals(3, impresora.texto().split("CIERRE DE TURNO").length);
    }

    /** The trip sheets of vehicle B101, looked up from the options menu. */
    imprimirplanilla planillas() {
        menu(R.id.action_reimprimir);
        parareimprimir r = abrir(parareimprimir.class, p);
        ((EditText) r.findViewById(R.id.tNumInterno)).setText("B101");
        r.findViewById(R.id.bRegistrar).performClick();
        return abrir(imprimirplanilla.class, r);
    }

    @Test
    public void reimprimePlanilla() throws Exception {
        despacho();
        cerrar();
        impresora.bytes.reset();
        imprimirplanilla i = planillas();
        assertTrue(fila(i, 1).endsWith("|B101|0|ARMENIA - CALI|1|"));
        i.btnDespa.performClick();
        String t = impresora.texto();
        assertTrue(t, t.contains("PLANILLA DE VIAJE\n") && t.contains("Despacho. 1\n") && t.contains("SALDO                   20,700\n"));
        SQLiteDatabase bd = new AdminSQLiteOpenHelper(p, "administracion", null, 1).getWritableDatabase();
        // A route named without a dash, a ticket total with cents, then a driver gone from the catalog.
        bd.execSQL("update taruta set runomrut='CIRCULAR'");
        bd.execSQL("update tatiquet set titottiq=25000.5");
        impresora.bytes.reset();
        i.btnDespa.performClick();
        t = impresora.texto();
        assertTrue(t, t.contains("Destino. CIRCULAR\n") && t.contains("1        CALI        1  25,000.5\n")
                && t.contains("TOTAL VENTA   :         25,000.5\n") && t.contains("Turno. 1\n"));
        bd.execSQL("delete from taconduc");
        impresora.bytes.reset();
        i.btnDespa.performClick();
        t = impresora.texto();
        assertTrue(t, t.contains("1        CALI        1  25,000.5\n") && t.contains("Turno. 1\n"));
    }

    @Test
    public void listaPendientesPorExportar() throws Exception {
        catalogos();
        abrirTurno();
        nuevo().findViewById(R.id.bRegistrar).performClick();
        menu(R.id.action_pendientes);
        pendientesporexp e = abrir(pendientesporexp.class, p);
        assertEquals(local("select dpfecdep||'-'||dphordep from tadespac") + "|B101|A|ARMENIA - CALI|1|", fila(e, 1));
    }

    /** At a phone's width, with a long route and concept name, every column and each row's button of the list screens stay on screen. */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void listasCabenEnUnTelefono() throws Exception {
        despacho();
        SQLiteDatabase bd = new AdminSQLiteOpenHelper(p, "administracion", null, 1).getWritableDatabase();
        bd.execSQL("update taruta set runomrut='ARMENIA - SANTIAGO DE CALI POR LA PANAMERICANA'");
        bd.execSQL("update taconcep set cpnomcpt='APORTE AFILIADO AL FONDO DE REPOSICION' where cpcodcpt='02'");
        cerrardespa d = cierre();
        Escenario.enPantalla(d);
        d.findViewById(R.id.bRegistrar).performClick();
        idle();
        ok();
        nuevo().findViewById(R.id.bRegistrar).performClick();
        cajon(R.id.nav_send);
        Escenario.enPantalla(abrir(cerrarTurno.class, p));
        menu(R.id.action_pendientes);
        pendientesporexp e = abrir(pendientesporexp.class, p);
        assertEquals(3, ((TableLayout) e.findViewById(R.id.tableLayout)).getChildCount());
        Escenario.enPantalla(e);
        Escenario.enPantalla(planillas());
    }

    @Test
    public void abreCheckIn() {
        menu(R.id.action_chechkin);
        fchechin f = abrir(fchechin.class, p);
        assertFalse(f.isFinishing());
        assertEquals(0, ((ViewGroup) f.findViewById(android.R.id.content)).getChildCount());
    }
}
