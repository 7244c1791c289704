/*
 * Robolectric tests of MainActivity: first-run configuration, start with a stored configuration,
 * the login and its refusals, the local database upgrade, reconnecting after a failed insert, the
 * printer list and the test ticket. Data comes from Escenario: empresa before every test, and
 * equipo and configuracion in the tests that need them. Each test builds the activity, idles the
 * main looper and then checks toasts, dialogs, widget state, started intents or rows read back
 * with local. login is also used by PrincipalTest.
 */
package com.example.edwingaleano.taquilla;

import static com.example.edwingaleano.taquilla.Escenario.idle;
import static com.example.edwingaleano.taquilla.Escenario.local;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.provider.Settings;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Start, first-run configuration, login and its refusals, test print. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Runs before each test, so every test starts from the same company data.
     */
    @Before
    public void datos() throws Exception {
        Escenario.empresa();
    }

    /**
     * Types the user and password, clicks sign-in and idles, so work posted by the click has run
     * before the caller reads toasts or started activities.
     */
    static void login(MainActivity m, String usuario, String clave) {
        ((EditText) m.findViewById(R.id.etUserName)).setText(usuario);
        ((EditText) m.findViewById(R.id.etPass)).setText(clave);
        m.findViewById(R.id.btnSingIn).performClick();
        idle();
    }

    @Test
    public void sinServidorPideLaConfiguracionInicial() {
        // Keeps the support server address so the finally block restores it for later tests even
        // when an assertion fails.
        String antes = mGlobales.sServidorSoporte;
        // An address this test expects to fail to connect. Start-up must then show the
        // configuration dialog with its load button enabled, plus the "Error de conexión." toast.
        mGlobales.sServidorSoporte = "127.0.0.2";
        try {
            Robolectric.buildActivity(MainActivity.class).setup();
            idle();
            Dialog d = ShadowDialog.getLatestDialog();
            assertTrue(d.isShowing());
            assertTrue(d.findViewById(R.id.btn_cargar).isEnabled());
            assertEquals("Error de conexión.", ShadowToast.getTextOfLatestToast());
        } finally {
            mGlobales.sServidorSoporte = antes;
        }
    }

    @Test
    public void arrancaConLaConfiguracionGuardada() {
        // With a stored configuration, start-up shows the agency, enables sign-in and copies the
        // user names into the local seusuario table.
        Escenario.equipo();
        Escenario.configuracion(Escenario.IMPRESORA);
        MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("AGENCIA CENTRAL", ((TextView) m.findViewById(R.id.lAgencia)).getText().toString());
        assertTrue(m.findViewById(R.id.btnSingIn).isEnabled());
        assertEquals("CAJERO UNO", local("select usnomusu from seusuario where uscodusu='CAJERO1'"));
    }

    @Test
    public void cargaUsuariosConApostrofo() throws Exception {
        // The doubled quote is the SQL escape for one apostrophe. The name must reach the local
        // table with a single apostrophe, and both users must load, so the count is 2.
        Escenario.sql(Escenario.EMPRESA, "UPDATE seusuario SET usnomusu='JOSE D''ALEMAN' WHERE uscodusu='CAJERO2'");
        Escenario.equipo();
        Escenario.configuracion(Escenario.IMPRESORA);
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals("JOSE D'ALEMAN", local("select usnomusu from seusuario where uscodusu='CAJERO2'"));
        assertEquals("2", local("select count(*) from seusuario"));
    }

    @Test
    public void actualizaUnaBaseAnteriorConTodasSusTablas() {
        String[] tablas = {"tapago", "tavolumen", "taservicios", "taentrega", "tatarifaenc"};
        // Version 1 of the helper creates the full schema; dropping these five tables gives a
        // database like an install made before they existed.
        SQLiteDatabase bd = new AdminSQLiteOpenHelper(RuntimeEnvironment.getApplication(), "anterior", null, 1).getWritableDatabase();
        for (String t : tablas) bd.execSQL("drop table " + t); // una instalación anterior a estas tablas
        bd.close();
        // Reopening the same file at version 2 runs the upgrade. The loop below passes only if
        // each table exists again, because rawQuery on a missing table throws.
        bd = new AdminSQLiteOpenHelper(RuntimeEnvironment.getApplication(), "anterior", null, 2).getWritableDatabase();
        for (String t : tablas) bd.rawQuery("select * from " + t, null).close();
        bd.close();
    }

    @Test
    public void configuracionInicialCompleta() throws Exception {
        Escenario.equipo();
        Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        Dialog d = ShadowDialog.getLatestDialog();
        Spinner proyectos = d.findViewById(R.id.sCliente);
        // Picks the project by its label. If no item matches, the selection does not change and
        // the next assertion fails.
        for (int i = 0; i < proyectos.getCount(); i++) if (proyectos.getItemAtPosition(i).equals("TRANSPORTES " + Escenario.EMPRESA)) proyectos.setSelection(i);
        assertEquals("TRANSPORTES " + Escenario.EMPRESA, proyectos.getSelectedItem());
        ((EditText) d.findViewById(R.id.tUsuario)).setText("admin");
        ((EditText) d.findViewById(R.id.tClave)).setText("otra");
        // A wrong password is refused with a toast, and no company data is loaded.
        d.findViewById(R.id.btn_cargar).performClick();
        assertEquals("Usuario o Contraseña incorrecta", ShadowToast.getTextOfLatestToast());
        ((EditText) d.findViewById(R.id.tClave)).setText("clave1");
        d.findViewById(R.id.btn_cargar).performClick();
        // Lets the accepted login fill the dialog, such as the database name and the agency list.
        idle();
        assertEquals(Escenario.EMPRESA, ((EditText) d.findViewById(R.id.tDbsdbs)).getText().toString());
        Spinner agencias = d.findViewById(R.id.sAgencia);
        // Choosing an agency and idling lets the selection fill the next number, email, cash box
        // and tariff fields checked below.
        agencias.setSelection(1);
        idle();
        assertEquals("AGENCIA CENTRAL", agencias.getSelectedItem());
        assertEquals("1", ((EditText) d.findViewById(R.id.tNumIniDesp)).getText().toString());
        assertEquals("taquilla@example.com", ((EditText) d.findViewById(R.id.tCorreo)).getText().toString());
        assertEquals("01", ((Spinner) d.findViewById(R.id.sCaja)).getSelectedItem());
        assertEquals("IDA Y REGRESO", ((Spinner) d.findViewById(R.id.sTarifa)).getSelectedItem());
        ((EditText) d.findViewById(R.id.tImpresora)).setText(Escenario.IMPRESORA);
        // Saving writes parameters such as CAA and TPF at once; the catalog tables are checked
        // with polling below.
        d.findViewById(R.id.btn_fire).performClick();
        assertEquals("01", local("select pavalpar from separame where pacodpar='CAA'"));
        assertEquals("S", local("select pavalpar from separame where pacodpar='TPF'"));
        // Polls up to 400 times at 50 ms, about 20 s, until tacladoc has rows, because the
        // catalogs are not yet there when the click returns.
        for (int i = 0; i < 400 && local("select count(*) from tacladoc").equals("0"); i++) Thread.sleep(50);
        assertEquals("2", local("select count(*) from tacladoc"));
        assertEquals("ARMENIA - CALI", local("select runomrut from taruta"));
        assertEquals("B101", local("select vecodveh from tavehicu"));
        // printf('%.0f') prints the tariff value without decimals, so it compares equal to
        // "25000".
        assertEquals("25000", local("select printf('%.0f',tavaltar) from tatarifa where tacodtti='001'"));
    }

    @Test
    public void ingresaYMuestraUsuarioYAgencia() throws Exception {
        // After login, the main screen shows the user's name and agency, and parameter UUS holds
        // the user code.
        principal p = Escenario.ingresar("sdk");
        assertEquals("CAJERO UNO", ((TextView) p.findViewById(R.id.usuario)).getText().toString());
        assertEquals("AGENCIA CENTRAL", ((TextView) p.findViewById(R.id.Version)).getText().toString());
        assertEquals("CAJERO1", local("select pavalpar from separame where pacodpar='UUS'"));
    }

    @Test
    public void rechazaClaveYUsuarioDesconocidos() {
        Escenario.equipo();
        Escenario.configuracion("InnerPrinter");
        MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A wrong password for a known user and an unknown user give different toasts. Neither
        // starts another activity.
        login(m, "CAJERO1", "mala");
        assertEquals("Clave o usuario incorrecto", ShadowToast.getTextOfLatestToast());
        login(m, "NADIE", "secreta");
        assertEquals("No existe ningún usuario con ese codigo", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(m).getNextStartedActivity());
    }

    @Test
    public void rechazaEquipoNoRegistrado() {
        // A device id this test expects to be refused. Sign-in stays disabled and the toast begins
        // with the UUID message.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "otro-equipo");
        Escenario.configuracion(Escenario.IMPRESORA);
        MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertFalse(m.findViewById(R.id.btnSingIn).isEnabled());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Codigo de UUID no Autorizado"));
    }

    @Test
    public void pideDescargarUnaVersionNueva() throws Exception {
        // Setting VT2 to 99 on the support database makes start-up ask for a download: it shows a
        // toast, opens an ACTION_VIEW intent and finishes the activity.
        Escenario.sql("support_db", "UPDATE separame SET pavalpar='99' WHERE pacodpar='VT2'");
        Escenario.equipo();
        Escenario.configuracion(Escenario.IMPRESORA);
        MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("Descargue la nueva versíon del Sistema", ShadowToast.getTextOfLatestToast());
        assertEquals(Intent.ACTION_VIEW, shadowOf(m).getNextStartedActivity().getAction());
        assertTrue(m.isFinishing());
    }

    @Test
    public void insertarSinConexionOfreceReconectar() throws Exception {
        MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Clearing the shared static connection sends insertSQL down its failure path: it returns
        // false and shows the "Error de Conexión" dialog.
        cDatos.Conexion = null;
        String sql = "INSERT INTO taagepar(apcodpar,apcodage,apvalapa,apestexp) VALUES('TST','01','x','S')";
        assertFalse(new cDatos().insertSQL(sql, "127.0.0.1", "db_user", "YOUR_DB_PASSWORD", Escenario.EMPRESA, m));
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Error de Conexión", shadowOf(d).getTitle().toString());
        // The positive button reconnects. After idle, the same insert succeeds, and exactly one
        // matching row is found in the company database.
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(new cDatos().insertSQL(sql, "127.0.0.1", "db_user", "YOUR_DB_PASSWORD", Escenario.EMPRESA, m));
        assertEquals(1, Escenario.filas(Escenario.EMPRESA, "select 1 from taagepar where apcodpar='TST'").size());
    }

    @Test
    public void alConcederElPermisoListaLasImpresoras() throws Exception {
        MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get(); // sin el permiso: lo pide
        Escenario.impresora(Escenario.IMPRESORA, "IMPRESORA");
        // Reports the BLUETOOTH_CONNECT grant for request code 1, so the activity fills the
        // printer spinner. It holds two entries, with the added printer at position 1.
        m.onRequestPermissionsResult(1, new String[]{Manifest.permission.BLUETOOTH_CONNECT}, new int[]{PackageManager.PERMISSION_GRANTED});
        Spinner impresoras = ShadowDialog.getLatestDialog().findViewById(R.id.sImpresorasActivas);
        assertEquals(2, impresoras.getCount());
        assertEquals(Escenario.IMPRESORA, impresoras.getItemAtPosition(1));
    }

    @Test
    public void imprimeElTiqueteDePrueba() throws Exception {
        // Captura collects what is sent to the printer at this address. The print button must send
        // a ticket containing these lines; the value uses a dot as thousands separator.
        Escenario.Captura impresora = Escenario.impresora("00:11:22:33:44:55", "IMPRESORA");
        MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
        m.findViewById(R.id.btnPrint).performClick();
        String t = impresora.texto();
        assertTrue(t, t.contains("TIQUETE DE VIAJE\nORIGEN: TRUJILLO\nDESTINO: CALI\nVALOR: 23.500\n"));
    }
}
