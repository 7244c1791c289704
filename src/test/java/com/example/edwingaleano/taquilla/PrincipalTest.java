/*
 * Robolectric tests of principal, the screen reached after login. They cover its drawer and
 * options menus, the shift and permission gates, catalog resync, reconfiguration that survives a
 * restart, the exit option, and subirPendientes, which uploads local records to the company
 * database. The helpers share the local database: guardar runs statements on it, turnoAbierto adds
 * an open shift for CAJERO1, opciones builds the options menu in a RoboMenu, and abierta takes the
 * next started activity. abierta consumes what it returns, so each call reports only what started
 * since the previous one. Each test begins with the company data and mGlobales.estadohilo set to
 * true.
 */
package com.example.edwingaleano.taquilla;

import static com.example.edwingaleano.taquilla.Escenario.idle;
import static com.example.edwingaleano.taquilla.Escenario.local;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.view.Menu;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

/** Menus and their gates, resync, reconfiguration, upload cycle (the exit menu calls System.exit: not testable in this JVM). */
@RunWith(RobolectricTestRunner.class)
public class PrincipalTest {
    /**
     * The exact toast text, including the two trailing spaces, because assertEquals compares the
     * whole string.
     */
    static final String SIN_PERMISO = "El usuario no posee permisos para esta opción  ";

    @Before
    public void datos() throws Exception {
        Escenario.empresa();
        mGlobales.estadohilo = true; // the minute thread is not started here: the test runs its cycle itself
    }

    static void guardar(String... sql) {
        // Runs each statement in order on the local database "administracion" at version 1, the
        // same one that local reads.
        SQLiteDatabase bd = new AdminSQLiteOpenHelper(RuntimeEnvironment.getApplication(), "administracion", null, 1).getWritableDatabase();
        for (String s : sql) bd.execSQL(s);
    }

    static void turnoAbierto() {
        // One shift row for CAJERO1 in state 'A', which is what the shift-gated menu items look
        // for.
        guardar("insert into taturnos values('01','01','CAJERO1','2024-05-10','0','A',1,'N','06:00:00',null)");
    }

    static Menu opciones(principal p) {
        // RoboMenu lets onCreateOptionsMenu fill items without a real toolbar, so items can be
        // found by id and passed to onOptionsItemSelected.
        Menu m = new RoboMenu(p);
        p.onCreateOptionsMenu(m);
        return m;
    }

    static String abierta(principal p) {
        // getNextStartedActivity removes the intent it returns; null means nothing new was
        // started.
        Intent in = shadowOf(p).getNextStartedActivity();
        return in == null ? null : in.getComponent().getClassName();
    }

    @Test
    public void menusAbrenSusPantallas() throws Exception {
        principal p = Escenario.ingresar(Escenario.IMPRESORA);
        Menu cajon = ((NavigationView) p.findViewById(R.id.nav_view)).getMenu();
        // With no open shift, the gallery item starts nothing, while nav_share opens the screen
        // for adding a shift.
        p.onNavigationItemSelected(cajon.findItem(R.id.nav_gallery));
        assertNull(abierta(p)); // sin turno abierto
        p.onNavigationItemSelected(cajon.findItem(R.id.nav_share));
        assertEquals(addturno.class.getName(), abierta(p));
        turnoAbierto();
        // ids and pantallas are parallel: item i must open pantallas.get(i). With a shift open,
        // every drawer item reaches its screen.
        int[] ids = {R.id.nav_camera, R.id.nav_gallery, R.id.nav_slideshow, R.id.nav_venaant, R.id.nav_redimir, R.id.nav_manage,
                R.id.nav_comtercer, R.id.nav_comafiliado, R.id.nav_encomienda, R.id.nav_asigEncom, R.id.nav_contraentrega, R.id.nav_send};
        List<Class<?>> pantallas = Arrays.asList(crearDespacho.class, tiquetes.class, cerrdeslista.class, ventaanticipada.class, redimir.class,
                paradespaext.class, comprotercero.class, comproAfiliado.class, fEncomi.class, asigEncom.class, Recaudo_contraentregas.class, cerrarTurno.class);
        for (int i = 0; i < ids.length; i++) {
            p.onNavigationItemSelected(cajon.findItem(ids[i]));
            assertEquals(pantallas.get(i).getName(), abierta(p));
        }
        // Once a shift exists, nav_share refuses with a toast naming the user, including its
        // double space, and starts nothing.
        p.onNavigationItemSelected(cajon.findItem(R.id.nav_share));
        assertEquals("Existe turno registrado en el sistema para el usuario  CAJERO1", ShadowToast.getTextOfLatestToast());
        assertNull(abierta(p));
        Menu m = opciones(p);
        // The options menu items are checked the same parallel way.
        ids = new int[]{R.id.action_editar, R.id.action_delete, R.id.action_reimprimir, R.id.action_pendientes, R.id.action_chechkin};
        pantallas = Arrays.asList(feditadespac.class, eliminartiq.class, parareimprimir.class, pendientesporexp.class, fchechin.class);
        for (int i = 0; i < ids.length; i++) {
            p.onOptionsItemSelected(m.findItem(ids[i]));
            assertEquals(pantallas.get(i).getName(), abierta(p));
        }
    }

    @Test
    public void sinUsuarioVuelveAlIngreso() {
        // With no user set, principal finishes at once and sends the user back to MainActivity.
        mGlobales.sUsuarioSys = "";
        principal p = Robolectric.buildActivity(principal.class).setup().get();
        assertTrue(p.isFinishing());
        assertEquals(MainActivity.class.getName(), abierta(p));
    }

    @Test
    public void sinPermisoNoCreaDespachoNiAnulaTiquete() throws Exception {
        Escenario.equipo();
        Escenario.configuracion(Escenario.IMPRESORA);
        MainActivity ma = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Logs in as CAJERO2, who is refused below, and then builds principal with the Escenario
        // helpers.
        MainActivityTest.login(ma, "CAJERO2", "secreta");
        principal p = Escenario.abrir(principal.class, Escenario.siguiente(ma)).get();
        turnoAbierto();
        p.onNavigationItemSelected(((NavigationView) p.findViewById(R.id.nav_view)).getMenu().findItem(R.id.nav_camera));
        // Creating a dispatch is refused even though a shift is open.
        assertEquals(SIN_PERMISO, ShadowToast.getTextOfLatestToast());
        // Clearing the toast means the next assertion passes only if the delete option shows the
        // message again.
        ShadowToast.reset();
        guardar("delete from sepermis"); // sin fila de permiso también se niega
        p.onOptionsItemSelected(opciones(p).findItem(R.id.action_delete));
        assertEquals(SIN_PERMISO, ShadowToast.getTextOfLatestToast());
        // Neither refused option started an activity.
        assertNull(abierta(p));
    }

    @Test
    public void resincronizaCatalogos() throws Exception {
        principal p = Escenario.ingresar(Escenario.IMPRESORA);
        // Server-side changes: a new agency, a renamed route, a new driver and a new vehicle. Each
        // of the four resync options must bring one of them into the local tables.
        Escenario.sql(Escenario.EMPRESA, "INSERT INTO taagenci VALUES ('03','AGENCIA PEREIRA','Hola','001','equipo-3','S','A')",
                "UPDATE taruta SET runomrut='ARMENIA - CALI DIRECTO'",
                "INSERT INTO taconduc VALUES ('71000003','LUIS','DIAZ','CALLE 3','3000000003','01','A')",
                "INSERT INTO tavehicu VALUES ('XYZ789','B','202',30,'900000000','01','001','A','D1','01','S','A')");
        Menu m = opciones(p);
        // Each option shows a "Sincronizando Información" dialog that closes when it is done. The
        // loop idles and sleeps 50 ms up to 400 times, about 20 s, and the test fails if the
        // dialog is still showing.
        for (int id : new int[]{R.id.action_Agency, R.id.mnu_Routes, R.id.mnu_Drivers, R.id.mnu_Vehicle}) {
            p.onOptionsItemSelected(m.findItem(id));
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("Sincronizando Información", shadowOf(d).getTitle().toString());
            for (int i = 0; i < 400 && d.isShowing(); i++) {
                idle();
                Thread.sleep(50);
            }
            assertFalse(d.isShowing());
        }
        assertEquals("AGENCIA PEREIRA", local("select agnomage from taagenci where agcodage='03'"));
        assertEquals("ARMENIA - CALI DIRECTO", local("select runomrut from taruta where rucodrut='R01'"));
        assertEquals("LUIS", local("select conomcon from taconduc where cocodcon='71000003'"));
        // The local vehicle code joins the server row's second and third columns: 'B' + '202'
        // gives 'B202'.
        assertEquals("B202", local("select vecodveh from tavehicu where veplaveh='XYZ789'"));
    }

    @Test
    public void reconfiguraYSobreviveAlReinicio() throws Exception {
        principal p = Escenario.ingresar(Escenario.IMPRESORA);
        // The settings option opens the same configuration dialog as the first run and is driven
        // through the same steps.
        p.onOptionsItemSelected(opciones(p).findItem(R.id.action_settings));
        idle();
        Dialog d = ShadowDialog.getLatestDialog();
        Spinner proyectos = d.findViewById(R.id.sCliente);
        for (int i = 0; i < proyectos.getCount(); i++) if (proyectos.getItemAtPosition(i).equals("TRANSPORTES " + Escenario.EMPRESA)) proyectos.setSelection(i);
        ((EditText) d.findViewById(R.id.tUsuario)).setText("admin");
        ((EditText) d.findViewById(R.id.tClave)).setText("clave1");
        d.findViewById(R.id.btn_cargar).performClick();
        idle();
        ((Spinner) d.findViewById(R.id.sAgencia)).setSelection(1);
        idle();
        ((EditText) d.findViewById(R.id.tImpresora)).setText("00:11:22:33:44:77");
        ((Switch) d.findViewById(R.id.SwitchVehi)).setChecked(true);
        d.findViewById(R.id.btn_fire).performClick();
        assertFalse(d.isShowing());
        assertEquals("00:11:22:33:44:77", local("select pavalpar from separame where pacodpar='CIA'"));
        assertEquals("S", local("select pavalpar from separame where pacodpar='VDV'"));
        // Clearing the agency and starting MainActivity again shows that the agency, the printer
        // and the NID and UUS parameters come back from stored configuration.
        mGlobales.sAgencia = "";
        MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("AGENCIA CENTRAL", ((TextView) m.findViewById(R.id.lAgencia)).getText().toString());
        assertEquals("00:11:22:33:44:77", mGlobales.sImpresora);
        assertEquals("1", local("select pavalpar from separame where pacodpar='NID'"));
        assertEquals("CAJERO1", local("select pavalpar from separame where pacodpar='UUS'"));
    }

    @Test
    public void salirTerminaLaAplicacion() throws Exception {
        principal p = Escenario.ingresar(Escenario.IMPRESORA);
        // Kept so the finally block puts the previous manager back.
        SecurityManager antes = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() { // System.exit is answered here instead of ending the test JVM
            // Allowing every other permission lets setSecurityManager in finally succeed; only
            // exit is intercepted.
            @Override public void checkPermission(java.security.Permission permiso) { }
            @Override public void checkExit(int estado) { throw new SecurityException("exit " + estado); }
        });
        try {
            p.onOptionsItemSelected(opciones(p).findItem(R.id.action_salir));
            fail();
        } catch (SecurityException e) {
            // The exit option calls System.exit with status 0, and the activity has already
            // finished by then.
            assertEquals("exit 0", e.getMessage());
        } finally {
            System.setSecurityManager(antes);
        }
        assertTrue(p.isFinishing());
    }

    @Test
    public void subePendientesAlServidor() throws Exception {
        Escenario.sql(Escenario.EMPRESA, // un comprobante ya enviado cuya marca local no quedó: se reenvía
                "INSERT INTO tacomegrt VALUES ('01',2,'2024-05-10','CAJERO1','1094333333','TERCERO','PAGO','A','N',1,'01')");
        principal p = Escenario.ingresar(Escenario.IMPRESORA);
        turnoAbierto();
        // Local data: dispatch 1 closed ('I') and dispatch 2 open ('A'), ticket 1 on dispatch 1
        // and ticket 2 on none (ticoddep 0), two receipts, one expense voucher and one parcel, all
        // marked 'N' for not sent.
        guardar("insert into tadespac values(1,'2024-05-10','07:30:00','B101','R01','01','','01','I','CAJERO1','71000001','N','ABC123',1,'N')",
                "insert into tadespac values(2,'2024-05-10','09:00:00','B101','R01','01','','01','A','CAJERO1','71000001','N','ABC123',1,'N')",
                "insert into tadetdes values(1,'01',2000,'01','2024-05-10','CAJERO1',1)",
                "insert into tapasaje values('1094111111','ANA RUIZ','CC','001','','ana@example.com'),('1094222222','LUZ MORA','CC','001','','')," +
                        "('1094444444','REMITE','',null,null,null),('1094555555','RECIBE','',null,null,null)",
                "insert into tatiquet(ticodtiq,tivaltiq,tinumpue,tiesttiq,tinompas,ticedpas,ticodciu,titottiq,ticodope,ticodage,tifectiq,ticodtti,tinumtur,tiestexp,ticoddep,tifecdep,tiagedep,tiopedep,ticiuori,tifacele)"
                        + " values(1,25000,1,'A','ANA RUIZ','1094111111','002',25000,'CAJERO1','01','2024-05-10','001',1,'N',1,'2024-05-10','01','CAJERO1','001','S'),"
                        + "(2,25000,1,'A','LUZ MORA','1094222222','002',25000,'CAJERO1','01','2024-05-10','001',1,'N',0,null,null,null,'001','S')",
                "insert into tacomegrt(cecodceg,cefecceg,cecodope,cecodage,cecodter,cenomter,cedesceg,ceestceg,ceestexp,cecodtur,dccodcpt,dcveldce)"
                        + " values(1,'2024-05-10','CAJERO1','01','1094333333','TERCERO','PAGO','A','N',1,'01',5000),(2,'2024-05-10','CAJERO1','01','1094333333','TERCERO','PAGO','A','N',1,'01',6000)",
                "insert into tacomegra values(1,'2024-05-10','CAJERO1','01','71000001','PEDRO PEREZ','ABC123','B101','APORTE','A','N',1,'02',7000)",
                "insert into taencom(encodenc,encodage,enfecenc,enhorenc,encodope,encodvol,encodpag,encodser,encodciu,enpasori,enpasdes,encanenc,enpesenc,envaldec,enfonpio,envaldom,envalenc,entotenc,endesenc,enestenc,encodtur,enestexp,ensegenc,endomrec,endoment,enreexpe,enestpag,encoddep,enagedes)"
                        + " values(1,'01','2024-05-10','08:00:00','CAJERO1','01','01','01','002','1094444444','1094555555',1,3,50000,8000,0,8000,9000,'CAJA','A',1,'N',1000,0,0,0,'S',1,'02')");
        // The assertions right after the call show that the upload is finished when it returns.
        p.subirPendientes();
        String e = Escenario.EMPRESA;
        assertEquals(Arrays.asList(Arrays.asList("1", "I", "ABC123")), Escenario.filas(e, "select dpcoddep,dpestdep,dpplaveh from tadespac"));
        // Money columns come back from the server with two decimals, so 2000 reads "2000.00".
        assertEquals("2000.00", Escenario.filas(e, "select ddvaldde from tadetdes where ddcoddes=1 and ddagereg='01'").get(0).get(0));
        // Ticket 1 goes up as type N with its dispatch time and a tadestiq link to dispatch 1.
        // Ticket 2, with no dispatch, goes up as type R with no link.
        assertEquals(Arrays.asList(Arrays.asList("1", "N", "07:30:00", "1"), Arrays.asList("2", "R", null, null)),
                Escenario.filas(e, "select ticodtiq,titiptiq,if(ticodtiq=1,tihortiq,null),(select dtcoddep from tadestiq where dtcodtiq=ticodtiq) from tatiquet order by 1"));
        assertEquals("ana@example.com", Escenario.filas(e, "select paemapas from tapasaje where pacodpas='1094111111'").get(0).get(0));
        // Receipt 2 already exists on the server yet is resent, and the result is still exactly
        // two receipts, both in state 'A'.
        assertEquals(Arrays.asList(Arrays.asList("1", "A"), Arrays.asList("2", "A")), Escenario.filas(e, "select cecodceg,ceestceg from tacomegrt order by 1"));
        // The expense voucher becomes an EGR movement, number 1, worth 7000.
        assertEquals("7000.00", Escenario.filas(e, "select dmvaldmo from tamovimi,tadetamo where dmcodmov=macodmov and macoddoc='EGR' and manumdoc=1").get(0).get(0));
        assertEquals("1", Escenario.filas(e, "select decoddep from taencom,tadesenc where decodenc=encodenc and deageenc=encodage").get(0).get(0));
        assertEquals("A", Escenario.filas(e, "select tuesttur from taturnos where tucodtur=1").get(0).get(0));
        assertEquals("01", Escenario.filas(e, "select apcodage from taagepar where apcodpar='UFZ'").get(0).get(0));
        assertEquals("S|N", local("select group_concat(dpestexp,'|') from (select dpestexp from tadespac order by dpcoddep)"));
        // Adds the rows still marked 'N' across five local tables; 0 means every uploaded record
        // was marked as sent.
        assertEquals("0", local("select (select count(*) from tatiquet where tiestexp='N')+(select count(*) from tacomegrt where ceestexp='N')"
                + "+(select count(*) from tacomegra where ceestexp='N')+(select count(*) from taencom where enestexp='N')+(select count(*) from taturnos where tuestexp='N')"));
    }

    @Test
    public void subeNombresConApostrofoSinPasajeroCero() throws Exception {
        principal p = Escenario.ingresar(Escenario.IMPRESORA);
        // Ticket 2 uses passenger id '0', which has no tapasaje row. Only the real passenger is
        // uploaded, and her name keeps a single apostrophe on the server.
        guardar("insert into tadespac values(1,'2024-05-10','07:30:00','B101','R01','01','','01','I','CAJERO1','71000001','N','ABC123',1,'N')",
                "insert into tapasaje values('1094111111','ANA D''ANGELO','CC','001','','')",
                "insert into tatiquet(ticodtiq,tivaltiq,tinumpue,tiesttiq,tinompas,ticedpas,ticodciu,titottiq,ticodope,ticodage,tifectiq,ticodtti,tinumtur,tiestexp,ticoddep,ticiuori,tifacele)"
                        + " values(1,25000,1,'A','ANA D''ANGELO','1094111111','002',25000,'CAJERO1','01','2024-05-10','001',1,'N',1,'001','S'),"
                        + "(2,25000,2,'A','VIAJERO','0','002',25000,'CAJERO1','01','2024-05-10','001',1,'N',1,'001','S')");
        p.subirPendientes();
        assertEquals(Arrays.asList(Arrays.asList("1094111111", "ANA D'ANGELO")), Escenario.filas(Escenario.EMPRESA, "select pacodpas,panompas from tapasaje"));
        assertEquals(Arrays.asList(Arrays.asList("1", "ANA D'ANGELO"), Arrays.asList("2", "VIAJERO")),
                Escenario.filas(Escenario.EMPRESA, "select ticodtiq,tinompas from tatiquet order by 1"));
    }
}
