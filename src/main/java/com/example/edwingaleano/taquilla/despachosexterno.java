/*
 * Shows every row of table taexterno in a TableLayout, and can print a trip sheet (PLANILLA DE
 * VIAJE) for one dispatch code. onCreate reads taexterno once and inflates one activity_fila row
 * per record. imprimir builds the printout from taempresa, from taexterno joined with taconduc,
 * from tadetdesex joined with taconcep, and from tatiquetex joined with taciudad, each bound to
 * the same dispatch code. mGlobales.sImpresora chooses the output. With "sdk", lines are queued on
 * Printer2 and printed by startPrint; otherwise findBT and openBT come first, each line goes
 * through impresion, and closeBT ends the session.
 */
package com.example.edwingaleano.taquilla;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.evretec.smartposapi.printer.Printer2;
import com.evretec.smartposapi.printer.TextEntity;

import java.io.IOException;
import java.text.NumberFormat;

public class despachosexterno extends AppCompatActivity {
    Button btnGuardar;
    /**
     * The activity itself; field initializers run in declaration order, so admin below already
     * receives this instance when it is built.
     */
    Context context = this;
    /**
     * Output helper for the non-sdk branch of imprimir, called in the order findBT, openBT,
     * sendData for each line, closeBT.
     */
    impresion imp = new impresion();
    mSincronizar msincro = new mSincronizar();
    /**
     * Helper for database "administracion" at schema version 1; onCreate and imprimir each take a
     * writable handle from it.
     */
    AdminSQLiteOpenHelper admin = new AdminSQLiteOpenHelper(context, "administracion", null, 1);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_despachosexterno);

        SQLiteDatabase bdpara = admin.getWritableDatabase();
        // Column indexes used below: 0 dpcoddep, 1 dpfecdep, 2 dphordep, 3 dpplaveh, 4 dpcodveh, 5
        // dpcodrut, 6 dpcandep.
        String Sql = "select dpcoddep,dpfecdep,dphordep,dpplaveh,dpcodveh,dpcodrut,dpcandep from taexterno ";
        Cursor fTique = bdpara.rawQuery(Sql, null);

        TableLayout table = (TableLayout) findViewById(R.id.tableLayout);
        // moveToFirst returns false on an empty table, so no rows are added, but the cursor and
        // database are still closed below.
        if (fTique.moveToFirst()) {
        do {
            // Inflated with a null parent, so the row takes default layout parameters when addView
            // attaches it.
            TableRow row = (TableRow) LayoutInflater.from(this).inflate(R.layout.activity_fila, null);
            TextView lFecha = (TextView)row.findViewById(R.id.lFecha);
            // Column 1 and column 2 joined by a hyphen, e.g. date text "D" and time text "T" show
            // as "D-T".
            lFecha.setText(fTique.getString(1) + "-" + fTique.getString(2));
            TextView lPlaca= (TextView)row.findViewById(R.id.lPlaca);
            // lPlaca shows column 4, dpcodveh.
            lPlaca.setText(fTique.getString(4));
            TextView LCantidad= (TextView)row.findViewById(R.id.LCantidad);
            LCantidad.setText(fTique.getString(6));
            TextView lRuta= (TextView)row.findViewById(R.id.lRuta);
            lRuta.setText(fTique.getString(5));

            TextView lTasa= (TextView)row.findViewById(R.id.lTasa);
            // lTasa shows column 0, the dispatch code dpcoddep.
            lTasa.setText(fTique.getString(0));

            table.addView(row);
        } while (fTique.moveToNext());
    }
        // The cursor is closed before the database that produced it.
        fTique.close();
        bdpara.close();
    // Asks for a fresh layout pass once all rows have been added.
    table.requestLayout();
    }

    /**
     * Prints the trip sheet for dispatch sDespacho; sections appear in call order: company header,
     * dispatch details, concept lines with SALDO, then active tickets with the seat total, and in
     * the non-sdk branch also voided tickets. Only IOException is caught, and it is just printed;
     * a NumberFormatException from the parse calls below, or a NullPointerException, reaches the
     * caller.
     */
    private void imprimir(String sDespacho) {
        try {
            // equals is called on mGlobales.sImpresora, so it must not be null; any value other
            // than "sdk" takes the else branch.
            if (mGlobales.sImpresora.equals("sdk")) {
                // Lines appended to this Printer2 instance are only queued; nothing comes out
                // until startPrint near the end of this branch.
                Printer2 print = Printer2.getInstance();
                SQLiteDatabase bDespa = admin.getWritableDatabase();
                // The default company is the row with emdefemp='S'; only the first match is used,
                // and with no match the header block is skipped and printing goes on.
                Cursor fEmpre = bDespa.rawQuery("select emcodemp,emnomemp from taempresa where  emdefemp='S' ", null);
                if (fEmpre.moveToFirst()) {
                    // The third TextEntity argument is true for titles such as the company name,
                    // the section headings and the dispatch fields, and false for plain lines.
                    print.appendTextEntity2(new TextEntity(fEmpre.getString(1), null, true, null));
                    print.appendTextEntity2(new TextEntity("Nit. " + fEmpre.getString(0), null, false, null));
                    print.appendTextEntity2(new TextEntity("----------------------------------------------", null, false, null));
                    print.appendTextEntity2(new TextEntity("PLANILLA DE VIAJE", null, true, null));
                    print.appendTextEntity2(new TextEntity("----------------------------------------------", null, false, null));
                    print.appendTextEntity2(new TextEntity(mGlobales.sNomAge, null, false, null));

                }
                print.appendTextEntity2(new TextEntity("----------------------------------------------", null, false, null));

                // dpcodrut is aliased runomrut, so the Ruta line shows the route code. Indexes: 0
                // plate, 1 vehicle code, 2 route code, 3 date, 4 time, 5 dpdesdep, 6 driver code,
                // 7 and 8 driver name parts. The inner join with taconduc returns no row when the
                // driver code has no match, and then the whole details and concept section is
                // skipped.
                String Sql = "select dpplaveh,dpcodveh,dpcodrut as runomrut,dpfecdep,dphordep,dpdesdep,dpcodcon,conomcon,coapecon from taexterno,taconduc where dpcodcon = cocodcon  and dpcoddep = ? ";
                // The dispatch code is bound to the ? placeholder as an argument, not concatenated
                // into the SQL.
                Cursor fDespa = bDespa.rawQuery(Sql, new String[]{sDespacho});

                if (fDespa.moveToFirst()) {
                    print.appendTextEntity2(new TextEntity("Fecha.    " + fDespa.getString(3), null, true, null));
                    print.appendTextEntity2(new TextEntity("Hora.     " + fDespa.getString(4), null, true, null));
                    print.appendTextEntity2(new TextEntity("Despacho. " + sDespacho, null, true, null));
                    print.appendTextEntity2(new TextEntity("Interno.  " + fDespa.getString(1), null, true, null));
                    print.appendTextEntity2(new TextEntity("Placa.    " + fDespa.getString(0), null, false, null));
                    print.appendTextEntity2(new TextEntity("Conductor." + fDespa.getString(6), null, false, null));
                    print.appendTextEntity2(new TextEntity("Nombre.   " + fDespa.getString(7) + " " + fDespa.getString(8), null, false, null));
                    print.appendTextEntity2(new TextEntity("Ruta.     " + fDespa.getString(2), null, false, null));
                    print.appendTextEntity2(new TextEntity("OBSERVACIONES", null, false, null));
                    // The observation text is dpdesdep, column 5.
                    print.appendTextEntity2(new TextEntity(fDespa.getString(5), null, false, null));

                    // Concept lines for this dispatch: 0 concept name, 1 value, 2 concept type.
                    Sql = "select cpnomcpt,ddvaldde,cptipcpt from tadetdesex,taconcep  where ddcodcpt = cpcodcpt and ddcoddes = ? ";
                    Cursor fDeta = bDespa.rawQuery(Sql, new String[]{sDespacho});
                    // xtotal holds only the current row's value for display; the running sums are
                    // Ingreso and Egreso.
                    double xtotal = 0;
                    String Concepto = "";
                    String Valor = "";
                    double Ingreso = 0;
                    double Egreso = 0;
                    print.appendTextEntity2(new TextEntity("----------------------------------------------", null, false, null));
                    print.appendTextEntity2(new TextEntity("Concepto                       Valor     ", null, true, null));
                    print.appendTextEntity2(new TextEntity("----------------------------------------------", null, false, null));
                    if (fDeta.moveToFirst()) {
                        do {
                            String TipoValor = fDeta.getString(2);
                            // Rows of type "E" add to Ingreso and every other type adds to Egreso;
                            // e.g. an "E" row of 50000 and another row of 20000 give Ingreso
                            // 50000, Egreso 20000 and Saldo 30000.
                            if (TipoValor.equals("E")) {
                                double valor = Double.parseDouble(fDeta.getString(1));
                                Ingreso += valor;
                            } else {
                                double valor = Double.parseDouble(fDeta.getString(1));
                                Egreso += valor;
                            }
                            // The name is padded on the right to 20 characters; longer names are
                            // not cut, so they push the value column to the right.
                            Concepto = String.format("%-20s", fDeta.getString(0));
                            xtotal = Double.parseDouble(fDeta.getString(1));
                            // NumberFormat.getInstance uses the default locale's grouping and
                            // keeps at most three fraction digits; in an English locale 15000.0
                            // becomes "15,000", which %10s then pads on the left to "    15,000".
                            String sTotal = NumberFormat.getInstance().format(xtotal);
                            Valor = String.format("%10s", sTotal);
                            print.appendTextEntity2(new TextEntity(Concepto + Valor, null, false, null));
                        } while (fDeta.moveToNext());
                    }
                    // The balance can be negative and is printed as is.
                    double Saldo = Ingreso - Egreso;
                    String mTotal;
                    print.appendTextEntity2(new TextEntity("----------------------------------------------", null, false, null));
                    mTotal = NumberFormat.getInstance().format(Saldo);
                    print.appendTextEntity2(new TextEntity("SALDO                           " + mTotal, null, true, null));
                    fDeta.close();
                }
                // Blank entries put space between the dispatch section and the ticket section.
                print.appendTextEntity2(new TextEntity("   ", null, false, null));
                print.appendTextEntity2(new TextEntity("   ", null, false, null));
                // Only tickets with status tiesttiq 'A'. Indexes used: 0 ticket code, 2 seat
                // count, 5 city name cut to its first 10 characters by substr, 6 ticket total.
                String Sql1 = "select ticodtiq,tivaltiq,tinumpue,tinompas,ticedpas,substr(cinomciu,1,10),titottiq,tifectiq,ticoddep from tatiquetex,taciudad where ticodciu = cicodciu and tiesttiq ='A' and  ticoddep = ? ";
                Cursor fTique = bDespa.rawQuery(Sql1, new String[]{sDespacho});
                // Sums tinumpue over all rows, so the figure is seats rather than tickets: tickets
                // of 2 and 3 seats print 5.
                int Puestos = 0;
                String Tiquete = "";
                String Destino = "";
                String Cantidad = "";
                String Total = "";
                print.appendTextEntity2(new TextEntity("----------------------------------------------", null, false, null));
                print.appendTextEntity2(new TextEntity("Tiquete  Destino  Cant   Valor", null, true, null));
                print.appendTextEntity2(new TextEntity("----------------------------------------------", null, false, null));
                if (fTique.moveToFirst()) {
                    do {
                        // Integer.parseInt needs a plain integer string; text such as "2.0" throws
                        // NumberFormatException.
                        int xpuesto = Integer.parseInt(fTique.getString(2));
                        Puestos += xpuesto;
                        // The sdk row is 8 + 10 + 6 + 10 = 34 characters, e.g. ticket "123",
                        // destination "DEST", 2 seats and 30000 give "123     DEST           2
                        // 30,000".
                        Tiquete = String.format("%-8s", fTique.getString(0));
                        Destino = String.format("%-10s", fTique.getString(5));
                        Cantidad = String.format("%6s", fTique.getString(2));
                        double Xtotal = Double.parseDouble(fTique.getString(6));
                        String sTotal = NumberFormat.getInstance().format(Xtotal);
                        Total = String.format("%10s", sTotal);
                        print.appendTextEntity2(new TextEntity(Tiquete + Destino + Cantidad + Total, null, false, null));
                    } while (fTique.moveToNext());
                }
                print.appendTextEntity2(new TextEntity("----------------------------------------------", null, false, null));
                print.appendTextEntity2(new TextEntity("TIQUETES VENDIDOS       " + Puestos, null, true, null));
                print.appendTextEntity2(new TextEntity("  ", null, false, null));
                print.appendTextEntity2(new TextEntity(" ", null, false, null));
                // Operator name and shift come from mGlobales, not from the dispatch row.
                print.appendTextEntity2(new TextEntity("Elaboro. " + mGlobales.sNombreSys, null, false, null));
                print.appendTextEntity2(new TextEntity("Turno. " + mGlobales.sNumTurno, null, false, null));
                print.appendTextEntity2(new TextEntity(" ", null, false, null));
                print.appendTextEntity2(new TextEntity(" ", null, false, null));
                print.appendTextEntity2(new TextEntity(" ", null, false, null));
                // Sends the queued lines to the printer; the cursors and database are closed only
                // after this call.
                print.startPrint();
                fEmpre.close();
                fDespa.close();
                fTique.close();
                bDespa.close();
            } else {
                // The output session must be found and opened before the first sendData; closeBT
                // at the end of this branch ends it.
                imp.findBT(context);
                imp.openBT(context);
                // Same header as the sdk branch, but each line is sent at once, and the separators
                // are 31 characters wide.
                SQLiteDatabase bDespa = admin.getWritableDatabase();
                Cursor fEmpre = bDespa.rawQuery("select emcodemp,emnomemp from taempresa where  emdefemp='S' ", null);
                // Stays empty when the dispatch row is not found, so the footer then prints
                // "Elaboro. " with nothing after it.
                String sOperario = "";
                if (fEmpre.moveToFirst()) {
                    imp.sendData(context, fEmpre.getString(1));
                    imp.sendData(context, "Nit. " + fEmpre.getString(0));
                    imp.sendData(context, "-------------------------------");
                    imp.sendData(context, "PLANILLA DE VIAJE");
                    imp.sendData(context, "-------------------------------");
                    imp.sendData(context, mGlobales.sNomAge);
                }
                imp.sendData(context, "-------------------------------");

                // This query selects dpcodrut without an alias, dpcandep at index 5 and dpcodope
                // at index 9; index 9 becomes the Elaboro footer.
                String Sql = "select dpplaveh,dpcodveh,dpcodrut,dpfecdep,dphordep,dpcandep,dpcodcon,conomcon,coapecon,dpcodope from taexterno,taconduc where dpcodcon = cocodcon  and dpcoddep = ? ";
                Cursor fDespa = bDespa.rawQuery(Sql, new String[]{sDespacho});

                if (fDespa.moveToFirst()) {
                    imp.sendData(context, "Fecha.    " + fDespa.getString(3));
                    imp.sendData(context, "Hora.     " + fDespa.getString(4));
                    imp.sendData(context, "Despacho. " + sDespacho);
                    imp.sendData(context, "Interno.  " + fDespa.getString(1));
                    imp.sendData(context, "Placa.    " + fDespa.getString(0));
                    imp.sendData(context, "Conductor." + fDespa.getString(6));
                    // The driver's name is sent without a label in this branch.
                    imp.sendData(context, fDespa.getString(7) + " " + fDespa.getString(8));
                    imp.sendData(context, "Ruta.     " + fDespa.getString(2));
                    sOperario = fDespa.getString(9);
                    imp.sendData(context, "OBSERVACIONES");
                    // No observation text is sent here, only a blank line.
                    imp.sendData(context, " ");

                    Sql = "select cpnomcpt,ddvaldde,cptipcpt from tadetdesex,taconcep  where ddcodcpt = cpcodcpt and ddcoddes = ? ";
                    Cursor fDeta = bDespa.rawQuery(Sql, new String[]{sDespacho});
                    double xtotal = 0;
                    String Concepto = "";
                    String Valor = "";
                    double Ingreso = 0;
                    double Egreso = 0;
                    imp.sendData(context, "-------------------------------");
                    imp.sendData(context, "CONCEPTO                  VALOR");
                    if (fDeta.moveToFirst()) {
                        do {
                            String TipoValor = fDeta.getString(2);
                            if (TipoValor.equals("E")) {
                                double valor = Double.parseDouble(fDeta.getString(1));
                                Ingreso += valor;
                            } else {
                                double valor = Double.parseDouble(fDeta.getString(1));
                                Egreso += valor;
                            }
                            // Each concept line is 20 + 10 = 30 characters, as long as the name
                            // and the formatted value fit their widths.
                            Concepto = String.format("%-20s",fDeta.getString(0));
                            xtotal = Double.parseDouble(fDeta.getString(1));
                            String sTotal = NumberFormat.getInstance().format(xtotal);
                            Valor = String.format("%10s",sTotal);
                            imp.sendData(context, Concepto + Valor);
                        } while (fDeta.moveToNext());
                    }
                    // Same Ingreso/Egreso rule as the sdk branch: type "E" adds, any other type
                    // subtracts.
                    double Saldo = Ingreso - Egreso;
                    imp.sendData(context, "-------------------------------");
                    String mTotal;
                    mTotal = NumberFormat.getInstance().format(Saldo);
                    imp.sendData(context, "SALDO                " + mTotal);
                }
                imp.sendData(context, "  ");
                // Same active-ticket query as the sdk branch, printed under the VENDIDOS heading.
                String Sql1 = "select ticodtiq,tivaltiq,tinumpue,tinompas,ticedpas,substr(cinomciu,1,10),titottiq,tifectiq,ticoddep from tatiquetex,taciudad where ticodciu = cicodciu and tiesttiq ='A' and  ticoddep = ? ";
                Cursor fTique = bDespa.rawQuery(Sql1, new String[]{sDespacho});
                int Puestos = 0;
                String Tiquete = "";
                String Destino = "";
                String Cantidad = "";
                String Total = "";
                imp.sendData(context, "-------------------------------");
                imp.sendData(context, "           VENDIDOS");
                imp.sendData(context, "TIQUETE DESTINO     CANT VALOR");
                imp.sendData(context, "-------------------------------");
                if (fTique.moveToFirst()) {
                    do {
                        int xpuesto = Integer.parseInt(fTique.getString(2));
                        Puestos += xpuesto;
                        // Widths 8 + 12 + 4 + 7 = 31 characters, with the seat count left-aligned;
                        // "123", "DEST", 2 and 30000 give "123     DEST        2    " + " 30,000".
                        // A value longer than 7 characters, such as "1,000,000", widens the line.
                        Tiquete = String.format("%-8s", fTique.getString(0));
                        Destino = String.format("%-12s", fTique.getString(5));
                        Cantidad = String.format("%-4s", fTique.getString(2));
                        double Xtotal = Double.parseDouble(fTique.getString(6));
                        String sTotal = NumberFormat.getInstance().format(Xtotal);
                        Total = String.format("%7s", sTotal);
                        imp.sendData(context, Tiquete + Destino + Cantidad + Total);
                    } while (fTique.moveToNext());
                }
                imp.sendData(context, "-------------------------------");
                // Seat total of the 'A' tickets only.
                imp.sendData(context, "TIQUETES VENDIDOS  " + Puestos);
                imp.sendData(context, "  ");

                // Tickets with status tiesttiq 'I', listed under the ANULADOS heading with the
                // same columns and widths.
                String Sql2 = "select ticodtiq,tivaltiq,tinumpue,tinompas,ticedpas,substr(cinomciu,1,10),titottiq,tifectiq,ticoddep from tatiquetex,taciudad where ticodciu = cicodciu and tiesttiq ='I' and  ticoddep = ? ";
                Cursor fTiqueA = bDespa.rawQuery(Sql2, new String[]{sDespacho});
                int PuestosA = 0;
                imp.sendData(context, "-------------------------------");
                imp.sendData(context, "           ANULADOS");
                imp.sendData(context, "TIQUETE DESTINO     CANT VALOR");
                imp.sendData(context, "-------------------------------");
                if (fTiqueA.moveToFirst()) {
                    do {
                        int xpuesto = Integer.parseInt(fTiqueA.getString(2));
                        PuestosA += xpuesto;
                        Tiquete = String.format("%-8s", fTiqueA.getString(0));
                        Destino = String.format("%-12s", fTiqueA.getString(5));
                        Cantidad = String.format("%-4s", fTiqueA.getString(2));
                        double Xtotal = Double.parseDouble(fTiqueA.getString(6));
                        String sTotal = NumberFormat.getInstance().format(Xtotal);
                        Total = String.format("%7s", sTotal);
                        imp.sendData(context, Tiquete + Destino + Cantidad + Total);
                    } while (fTiqueA.moveToNext());
                }

                imp.sendData(context, "  ");
                // The operator here is dpcodope from the dispatch row.
                imp.sendData(context, "Elaboro. " + sOperario);
                imp.sendData(context, "  ");
                imp.sendData(context, "  ");
                imp.sendData(context, "  ");
                // Reached only when no IOException is thrown earlier in the try block; otherwise
                // control goes straight to the catch.
                imp.closeBT(context);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

    }
}
