/*
 * Closes a cashier shift stored in the local SQLite database "administracion". On creation it sums
 * the shift's amounts per concept from four sources: tadetdes, tacomegrt, tacomegra and the active
 * taencom parcels. Each positive total becomes a read-only table row and goes into an income total
 * when the concept type is "E", or an expense total otherwise; both totals are appended as the
 * last two rows. The save button refuses to act while the shift has an open dispatch or the
 * configured Bluetooth printer is disconnected, and asks for confirmation when unassigned parcels
 * exist. It then writes the closing state to taturnos and prints the shift report. The shift
 * number always comes from mGlobales.sNumTurno.
 */
package com.example.edwingaleano.taquilla;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.text.SimpleDateFormat;
import java.util.Date;

public class cerrarTurno extends AppCompatActivity {
    EditText valfondo;
    /**
     * Set to the activity itself during construction, so the dialogs, toasts and helper created
     * below all use this activity as their context.
     */
    Context context = this;
    int Confirmar=0;
    Button btnGuardar;
    Button btnImprimir;
    TextView texant;
    TextView valant;
    TextView valtiq;
    TextView valingreso;
    TextView valegreso;
    TextView valsaldo;
    impresion imp = new impresion();
    mSincronizar msincro = new mSincronizar();
    /**
     * Created during field initialization, before onCreate runs; the database is only opened by
     * the later getWritableDatabase calls.
     */
    AdminSQLiteOpenHelper admin = new AdminSQLiteOpenHelper(context, "administracion", null, 1);
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cerrar_turno);
        // Running totals, in whole units, for the INGRESOS and EGRESO summary rows. All four
        // queries add to them.
        int Ingreso=0;
        int Egreso=0;

        SQLiteDatabase bdpara = admin.getWritableDatabase();
        // Sums ddvaldde per concept for the current shift. printf('%.0f') rounds each sum to a
        // digits-only string (1234.6 becomes "1235"), and ifnull turns a missing sum into 0, so
        // the value passes isNumeric and Integer.parseInt.
        Cursor fTique = bdpara.rawQuery("select cpcodcpt,cpnomcpt,ifnull(printf('%.0f',sum(ddvaldde)),0) as total,cptipcpt from tadetdes,taconcep  where ddcodcpt = cpcodcpt and ddnumtur ='"+mGlobales.sNumTurno+"' GROUP BY  cpcodcpt ORDER BY cptipcpt DESC ", null);
        TableLayout table = (TableLayout) findViewById(R.id.tableLayout);
        if (fTique.moveToFirst()) {
            do {

               // A total that is not numeric is skipped without a row or any effect on the totals.
               if ( isNumeric(fTique.getString(2))) {
                   int numEntero = Integer.parseInt(fTique.getString(2));
                   // Zero and negative totals get no row and leave both Ingreso and Egreso
                   // unchanged.
                   if ((numEntero > 0)) {
                       // Type "E" adds to Ingreso; every other type adds to Egreso.
                       if (fTique.getString(3).equals("E")) {
                           Ingreso = Ingreso + numEntero;
                       } else {
                           Egreso = Egreso + numEntero;
                       }

                       TableRow row = (TableRow) LayoutInflater.from(this).inflate(R.layout.content_filacerrarturo, null, false);

                       ((TextView) row.findViewById(R.id.tcodigo)).setText(fTique.getString(0));
                       ((TextView) row.findViewById(R.id.tconcepto)).setText(fTique.getString(1));
                       ((EditText) row.findViewById(R.id.tvalor)).setText(fTique.getString(2));
                       // The value cell is an EditText in the shared row layout. These calls make
                       // it display-only, so it can't take focus, clicks or typing.
                       EditText tValorLocal = (EditText) row.findViewById(R.id.tvalor);
                       tValorLocal.setFocusable(false);
                       tValorLocal.setClickable(false);
                       tValorLocal.setFocusableInTouchMode(false);
                       tValorLocal.setEnabled(false);
                       tValorLocal.setKeyListener(null);
                       table.addView(row);
                   }
               }

            } while (fTique.moveToNext());
        }
        // Consulta tacomegrt
        Cursor fTique2 = bdpara.rawQuery("select cpcodcpt,cpnomcpt,ifnull(printf('%.0f',sum(dcveldce)),0) as total,cptipcpt from tacomegrt,taconcep  where dccodcpt = cpcodcpt and cecodtur ='"+mGlobales.sNumTurno+"' GROUP BY  cpcodcpt ORDER BY cptipcpt DESC ", null);

        // Same per-concept pass over tacomegrt, whose amounts sit in dcveldce and are tied to the
        // shift through cecodtur. Its totals feed the same Ingreso and Egreso.
        if (fTique2.moveToFirst()) {
            do {
                if ( isNumeric(fTique2.getString(2))) {
                    int numEntero = Integer.parseInt(fTique2.getString(2));
                    if ((numEntero > 0)) {
                        if (fTique2.getString(3).equals("E")) {
                            Ingreso = Ingreso + numEntero;
                        } else {
                            Egreso = Egreso + numEntero;
                        }

                        TableRow row = (TableRow) LayoutInflater.from(this).inflate(R.layout.content_filacerrarturo, null, false);

                        ((TextView) row.findViewById(R.id.tcodigo)).setText(fTique2.getString(0));
                        ((TextView) row.findViewById(R.id.tconcepto)).setText(fTique2.getString(1));
                        ((EditText) row.findViewById(R.id.tvalor)).setText(fTique2.getString(2));
                        EditText tValorLocal = (EditText) row.findViewById(R.id.tvalor);
                        tValorLocal.setFocusable(false);
                        tValorLocal.setClickable(false);
                        tValorLocal.setFocusableInTouchMode(false);
                        tValorLocal.setEnabled(false);
                        tValorLocal.setKeyListener(null);
                        table.addView(row);
                    }
                }

            } while (fTique2.moveToNext());
        }

        table.requestLayout();


        // Consulta tacomegra
        Cursor fTique4 = bdpara.rawQuery("select cpcodcpt,cpnomcpt,ifnull(printf('%.0f',sum(dcveldce)),0) as total,cptipcpt from tacomegra,taconcep  where dccodcpt = cpcodcpt and cecodtur ='"+mGlobales.sNumTurno+"' GROUP BY  cpcodcpt ORDER BY cptipcpt DESC ", null);

        // Same pass again over tacomegra, using the same column names as tacomegrt.
        if (fTique4.moveToFirst()) {
            do {
                if ( isNumeric(fTique4.getString(2))) {
                    int numEntero = Integer.parseInt(fTique4.getString(2));
                    if ((numEntero > 0)) {
                        if (fTique4.getString(3).equals("E")) {
                            Ingreso = Ingreso + numEntero;
                        } else {
                            Egreso = Egreso + numEntero;
                        }

                        TableRow row = (TableRow) LayoutInflater.from(this).inflate(R.layout.content_filacerrarturo, null, false);

                        ((TextView) row.findViewById(R.id.tcodigo)).setText(fTique4.getString(0));
                        ((TextView) row.findViewById(R.id.tconcepto)).setText(fTique4.getString(1));
                        ((EditText) row.findViewById(R.id.tvalor)).setText(fTique4.getString(2));
                        EditText tValorLocal = (EditText) row.findViewById(R.id.tvalor);
                        tValorLocal.setFocusable(false);
                        tValorLocal.setClickable(false);
                        tValorLocal.setFocusableInTouchMode(false);
                        tValorLocal.setEnabled(false);
                        tValorLocal.setKeyListener(null);
                        table.addView(row);
                    }
                }

            } while (fTique4.moveToNext());
        }
        table.requestLayout();


        // Consulta Encomiendas


        Cursor fTique3 = bdpara.rawQuery("select 'ENC' as  cpcodcpt,'ENCOMIENDAS' as cpnomcpt," +
                "ifnull(printf('%.0f',sum(entotenc)),0) as total,'E' AS cptipcpt from taencom,tapago  " +
                "where enestenc ='A' AND encodpag  = tacodpag and encodtur ='"+mGlobales.sNumTurno+"' ", null);

        // The parcel query aggregates without GROUP BY, so it returns one row: code "ENC", the
        // summed entotenc of active ("A") parcels of this shift that have a matching tapago row,
        // and the fixed type "E". That sum therefore always counts as income. When there are no
        // such parcels the sum is 0 and the row is skipped.
        if (fTique3.moveToFirst()) {
            do {
                if ( isNumeric(fTique3.getString(2))) {
                    int numEntero = Integer.parseInt(fTique3.getString(2));
                    if ((numEntero > 0)) {
                        if (fTique3.getString(3).equals("E")) {
                            Ingreso = Ingreso + numEntero;
                        } else {
                            Egreso = Egreso + numEntero;
                        }

                        TableRow row = (TableRow) LayoutInflater.from(this).inflate(R.layout.content_filacerrarturo, null, false);

                        ((TextView) row.findViewById(R.id.tcodigo)).setText(fTique3.getString(0));
                        ((TextView) row.findViewById(R.id.tconcepto)).setText(fTique3.getString(1));
                        ((EditText) row.findViewById(R.id.tvalor)).setText(fTique3.getString(2));
                        EditText tValorLocal = (EditText) row.findViewById(R.id.tvalor);
                        tValorLocal.setFocusable(false);
                        tValorLocal.setClickable(false);
                        tValorLocal.setFocusableInTouchMode(false);
                        tValorLocal.setEnabled(false);
                        tValorLocal.setKeyListener(null);
                        table.addView(row);
                    }
                }

            } while (fTique3.moveToNext());
        }


        // Summary rows reuse the detail layout with an empty code. Only setEnabled(false) is
        // applied to their value cell, unlike the detail rows.
        TableRow row2 = (TableRow) LayoutInflater.from(this).inflate(R.layout.content_filacerrarturo, null, false);

        ((TextView) row2.findViewById(R.id.tcodigo)).setText("");
        ((TextView) row2.findViewById(R.id.tconcepto)).setText("INGRESOS");
        ((TextView) row2.findViewById(R.id.tvalor)).setText(""+Ingreso);
        ((TextView) row2.findViewById(R.id.tvalor)).setEnabled(false);
        table.addView(row2);

        TableRow row3 = (TableRow) LayoutInflater.from(this).inflate(R.layout.content_filacerrarturo, null, false);

        ((TextView) row3.findViewById(R.id.tcodigo)).setText("");
        ((TextView) row3.findViewById(R.id.tconcepto)).setText("EGRESO");
        ((TextView) row3.findViewById(R.id.tvalor)).setText(""+Egreso);
        ((TextView) row3.findViewById(R.id.tvalor)).setEnabled(false);
        table.addView(row3);
        table.requestLayout();
        // Cursors are closed only after every detail and total row has been added to the table.
        fTique.close();
        fTique2.close();
        fTique4.close();
        fTique3.close();


        btnGuardar = (Button) findViewById(R.id.bRegistrar);
        btnImprimir = (Button) findViewById(R.id.bImprimir);



        // Reprints the shift report without closing the shift. If the printer socket is not
        // connected, it starts a connection attempt and reports the printer as unavailable instead
        // of waiting, so the user has to press again. An empty sImpresora makes the button do
        // nothing, and exceptions are swallowed.
        btnImprimir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if ((mGlobales.sImpresora.length() > 0)) {
                        if (mGlobales.bluetoothPrinter.isSocketConnected() == false) {
                            mGlobales.bluetoothPrinter.connectPrinter(mGlobales.sImpresora);
                            AlertDialog.Builder dlgAlert  = new AlertDialog.Builder(context);
                            dlgAlert.setMessage("Impresora no Disponible");
                            dlgAlert.setTitle("Softvia. Modulo de Taquillas");
                            dlgAlert.setPositiveButton("OK", null);
                            dlgAlert.setCancelable(true);
                            dlgAlert.create().show();
                            btnGuardar.setEnabled(true);
                            return;
                        }

                        clsImprimirReportes ClsImprimir = new clsImprimirReportes();
                        ClsImprimir.imprimirTurno(mGlobales.sNumTurno, context);
                    }
                }
                catch (Exception e){
                }
            }
        });

        // Checks run in a fixed order: open dispatches, then printer, then unassigned parcels. A
        // failing check shows a dialog and returns before taturnos is touched.
        btnGuardar.setOnClickListener(new View.OnClickListener() {
           @Override
            public void onClick(View v) {
               Confirmar = 0;

               try {

                   SQLiteDatabase bd = admin.getWritableDatabase();
                   ContentValues registrop = new ContentValues();
                   // Any active ("A") tadespac row for this shift blocks the close.
                   Cursor filaNomCaj = bd.rawQuery("select dpcoddep from tadespac where dpestdep ='A' and dpnumtur ='" + mGlobales.sNumTurno + "' ", null);
                   if (filaNomCaj.moveToFirst()) {
                       AlertDialog.Builder dlgAlert  = new AlertDialog.Builder(context);
                       dlgAlert.setMessage("Existen Despachos Abiertos, no se puede cerrar turno");
                       dlgAlert.setTitle("Softvia. Modulo de Taquillas");
                       dlgAlert.setPositiveButton("OK", null);
                       dlgAlert.setCancelable(true);
                       dlgAlert.create().show();
                       btnGuardar.setEnabled(true);
                       return;
                   }
                   filaNomCaj.close();
                   // When a printer is configured it must already be connected, because the report
                   // is printed right after the update.
                   if ((mGlobales.sImpresora.length() > 0)) {
                       if (mGlobales.bluetoothPrinter.isSocketConnected() == false) {
                           mGlobales.bluetoothPrinter.connectPrinter(mGlobales.sImpresora);
                           AlertDialog.Builder dlgAlert  = new AlertDialog.Builder(context);
                           dlgAlert.setMessage("Impresora no Disponible");
                           dlgAlert.setTitle("Softvia. Modulo de Taquillas");
                           dlgAlert.setPositiveButton("OK", null);
                           dlgAlert.setCancelable(true);
                           dlgAlert.create().show();
                           btnGuardar.setEnabled(true);
                           return;
                       }
                   }
                   SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
                   SimpleDateFormat dateFormath = new SimpleDateFormat("HH:mm:ss");
                   Date date = new Date();
                   // Only the time of day is stored in tuhorfin, as in 18:05:30. It is final so
                   // the dialog listener can use it.
                   final String hora = dateFormath.format(date);
                   // Looks for active parcels with encoddep '0'. The query is not limited to the
                   // current shift, so such parcels from any shift trigger the question.
                   Cursor fDespa = bd.rawQuery("select * from taencom where encoddep ='0' and enestenc ='A' ", null);
                   if (fDespa.moveToFirst()) {
                       AlertDialog.Builder builder = new AlertDialog.Builder(context);
                       builder.setMessage("¿Existen Encomiendas sin Asignar, Quieres realizar esta acción?")
                               .setPositiveButton("Sí", new DialogInterface.OnClickListener() {
                                   // "Sí" closes the shift exactly as the branch without pending
                                   // parcels does; "No" changes nothing.
                                   public void onClick(DialogInterface dialog, int id) {

                                       // The closing state written to the shift row: end time,
                                       // tuestexp "N" and tuesttur "I".
                                       registrop.put("tuhorfin",  hora);
                                       registrop.put("tuestexp", "N");
                                       registrop.put("tuesttur", "I");

                                       // tucodtur is compared with the shift number inserted
                                       // unquoted. cant counts the updated rows: 1 gives the
                                       // success toast and 0 gives "No existe Turno". Printing and
                                       // finishing go ahead either way.
                                       int cant = bd.update("taturnos", registrop, "tucodtur=" + mGlobales.sNumTurno, null);



                                       if (cant == 1) {
                                           Toast.makeText(context, "Turno cerrado con éxito", Toast.LENGTH_SHORT)
                                                   .show();
                                       } else {
                                           Toast.makeText(context, "No existe Turno", Toast.LENGTH_SHORT)
                                                   .show();
                                       }

                                       // The database handle is closed before any printing and
                                       // before the activity finishes.
                                       bd.close();
                                       // With a printer, the report prints once now and again when
                                       // OK is pressed, giving two copies before the activity
                                       // finishes. Without a printer the activity finishes at
                                       // once.
                                       if ((mGlobales.sImpresora.length() > 0)) {
                                           clsImprimirReportes ClsImprimir = new clsImprimirReportes();
                                           ClsImprimir.imprimirTurno(mGlobales.sNumTurno, context);
                                           AlertDialog.Builder dlgAlert  = new AlertDialog.Builder(context);
                                           dlgAlert.setMessage("Presione OK para  continuar");
                                           dlgAlert.setTitle("Softvia. Modulo de Taquillas");
                                           dlgAlert.setCancelable(true);
                                           dlgAlert.setPositiveButton("OK",
                                                   new DialogInterface.OnClickListener() {
                                                       public void onClick(DialogInterface dialog,
                                                                           int which) {
                                                           clsImprimirReportes ClsImprimir = new clsImprimirReportes();
                                                           ClsImprimir.imprimirTurno(mGlobales.sNumTurno, context);
                                                           finish();
                                                       }
                                                   });
                                           AlertDialog dialogo = dlgAlert.create();
                                           dialogo.show();

                                       } else {
                                           finish();
                                       }
                                   }
                               })

                               .setNegativeButton("No", new DialogInterface.OnClickListener() {
                                   public void onClick(DialogInterface dialog, int id) {

                                       return;


                                   }
                               });
                       //Creating dialog box
                       AlertDialog alert = builder.create();
                       alert.show();
                   } else {

                       // Same update as in the confirmed branch, reached when there are no
                       // unassigned active parcels.
                       registrop.put("tuhorfin",  hora);
                       registrop.put("tuestexp", "N");
                       registrop.put("tuesttur", "I");

                       int cant = bd.update("taturnos", registrop, "tucodtur=" + mGlobales.sNumTurno, null);



                       if (cant == 1) {
                           Toast.makeText(context, "Turno cerrado con éxito", Toast.LENGTH_SHORT)
                                   .show();
                       } else {
                           Toast.makeText(context, "No existe Turno", Toast.LENGTH_SHORT)
                                   .show();
                       }

                       bd.close();
                       // Same two-copy printing as the confirmed branch: one copy now and one on
                       // OK, then finish.
                       if ((mGlobales.sImpresora.length() > 0)) {
                           clsImprimirReportes ClsImprimir = new clsImprimirReportes();
                           ClsImprimir.imprimirTurno(mGlobales.sNumTurno, context);

                           AlertDialog.Builder dlgAlert  = new AlertDialog.Builder(context);
                           dlgAlert.setMessage("Presione OK para  continuar");
                           dlgAlert.setTitle("Softvia. Modulo de Taquillas");
                           dlgAlert.setCancelable(true);
                           dlgAlert.setPositiveButton("OK",
                                   new DialogInterface.OnClickListener() {
                                       public void onClick(DialogInterface dialog,
                                                           int which) {
                                           clsImprimirReportes ClsImprimir = new clsImprimirReportes();
                                           ClsImprimir.imprimirTurno(mGlobales.sNumTurno, context);
                                           finish();
                                       }
                                   });
                           AlertDialog dialogo = dlgAlert.create();
                           dialogo.show();

                       } else {
                           finish();
                       }
                   }
               }
               catch (Exception ex) {
                   // Any exception in the save flow, SQLite errors included, is shown to the user
                   // with its message.
                   AlertDialog.Builder dlgAlert  = new AlertDialog.Builder(context);
                   dlgAlert.setMessage("Error." + ex.getMessage());
                   dlgAlert.setTitle("Reporte el error al administrador");
                   dlgAlert.setPositiveButton("OK", null);
                   dlgAlert.setCancelable(true);
                   dlgAlert.create().show();
                   btnGuardar.setEnabled(true);
               }


           }
        });
    }

    /**
     * Accepts an optional minus sign, digits and an optional fraction with at least one digit
     * after the dot: "-12" and "3.50" match, while "", ".5" and "1e3" do not. A null str throws
     * NullPointerException.
     */
    public static boolean isNumeric(String str)
    {
        return str.matches("-?\\d+(\\.\\d+)?");  //match a number with optional '-' and decimal.
    }




}
