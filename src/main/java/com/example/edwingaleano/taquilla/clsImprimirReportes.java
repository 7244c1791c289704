/*
 * Prints counter documents on a receipt printer: a dispatch trip sheet, a parcel guide, a
 * passenger ticket, a third-party voucher and a shift close. Each method opens the local
 * "administracion" SQLite database, reads rows with rawQuery, pads and formats the values into
 * lines of about 32 characters, and sends each line to the printer as soon as it is built.
 * Settings such as the client code, agency, operator, shift and footer message come from
 * mGlobales. Most methods write to the shared mGlobales.bluetoothPrinter and never connect or
 * disconnect it. Only imprimirEncomiendas chooses and opens its own printer.
 */
package com.example.edwingaleano.taquilla;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.example.edwingaleano.taquilla.utils.BluetoothUtil;

import java.io.IOException;
import java.text.NumberFormat;

/**
 * Holds no fields. Each method builds its own database helper and cursors on every call. Calls
 * share state only through mGlobales, BluetoothUtil and the printer, so output from two
 * overlapping calls would mix on the same printer.
 */
public class clsImprimirReportes {

    /**
     * Prints the trip sheet for dispatch sDespacho in this order: company header, dispatch data,
     * liquidation, parcels, sold and voided tickets, expiring documents and the signature footer.
     * Numero matters only for client "TOR". Client "CPT" gets no liquidation or parcel list, sees
     * sold tickets grouped by type and city, and gets no document section. Every amount is read as
     * a string and parsed, so a NULL or non-numeric value throws out of the method partway through
     * and leaves a partial printout.
     */
    public void imprimirDespacho(String sDespacho, int Numero, Context context) {

        // Every method here builds the helper with the same name "administracion" and version 1.
        // Because the name is the database file name, changing it in one method alone would make
        // that method read a different file.
        AdminSQLiteOpenHelper admin = new AdminSQLiteOpenHelper(context, "administracion", null, 1);

        SQLiteDatabase bDespa = admin.getWritableDatabase();

        // emdefemp='S' selects the company flagged as default. When several rows match, only the
        // first is used. When none matches, the whole header is skipped, including the
        // "PLANILLA"/"VENTA GENERAL" title, but the rest of the sheet still prints.
        String Sql = "select emcodemp,emnomemp from taempresa where  emdefemp='S' ";
        Cursor fEmpre = bDespa.rawQuery(Sql,null);
        if (fEmpre.moveToFirst()){
            // The header prints only while BluetoothUtil.isBlueToothPrinter is false. When the
            // flag is true this block prints nothing, but the separator below and the unguarded
            // sections later in the method still go to mGlobales.bluetoothPrinter.
            if (!BluetoothUtil.isBlueToothPrinter){
                mGlobales.bluetoothPrinter.printText(fEmpre.getString(1) + "\n",true,true);
                mGlobales.bluetoothPrinter.printText("Nit. " + fEmpre.getString(0) + "\n",true,true);
                mGlobales.bluetoothPrinter.printText("Agencia." + mGlobales.sNomAge + "\n",true,true);
                mGlobales.bluetoothPrinter.printText("--------------------------------\n");

                // Title choice: client "TOR" with Numero 0 prints "VENTA GENERAL". "TOR" with any
                // other number, such as 5, prints "PLANILLA DE VIAJE", and so does every other
                // client. scodCli must be non-null because equals is called on it.
                if (mGlobales.scodCli.equals("TOR")){
                    if (Numero == 0) {
                        mGlobales.bluetoothPrinter.printText("VENTA GENERAL\n",true,true);
                    }else {

                        mGlobales.bluetoothPrinter.printText("PLANILLA DE VIAJE\n",true,true);
                    }

                }else{
                    mGlobales.bluetoothPrinter.printText("PLANILLA DE VIAJE\n",true,true);
                }
            }
        }

        mGlobales.bluetoothPrinter.printText("--------------------------------\n");
        // This is an inner join of dispatch, route and driver. If the route or driver code has no
        // matching row, no row comes back. The dispatch data, liquidation, parcels and expiring
        // documents are then all skipped. Column order used below: 0 plate, 1 internal number, 2
        // route name, 3 date, 4 time, 5 remarks, 6 driver code, 7 and 8 driver names.
        Sql = "select dpplaveh,dpcodveh,runomrut,dpfecdep,dphordep,dpdesdep,dpcodcon,conomcon,coapecon,dpcodrut from tadespac,taruta,taconduc where dpcodcon = cocodcon and  dpcodrut = rucodrut and dpcoddep =? ";
        // Binding a null sDespacho through String.valueOf gives the text "null", which matches no
        // dispatch. Every later query in this method binds the same value.
        Cursor fDespa = bDespa.rawQuery(Sql,new String[]{String.valueOf(sDespacho)});
        if (fDespa.moveToFirst()){

            if (!BluetoothUtil.isBlueToothPrinter) {
                mGlobales.bluetoothPrinter.printText("Fecha.    " + fDespa.getString(3) + "\n");
                mGlobales.bluetoothPrinter.printText("Hora.     " + fDespa.getString(4) + "\n");
                // The dispatch number printed is the sDespacho argument, not a column. The origin
                // line below comes from the global sNomCiuOri rather than from the dispatch row.
                mGlobales.bluetoothPrinter.printText("Despacho. " + sDespacho + "\n");
                mGlobales.bluetoothPrinter.printText("Interno.  " + fDespa.getString(1) + "\n");
                mGlobales.bluetoothPrinter.printText("Placa.    " + fDespa.getString(0) + "\n");
                mGlobales.bluetoothPrinter.printText("Conductor." + fDespa.getString(6) + "\n");
                mGlobales.bluetoothPrinter.printText(fDespa.getString(7) + " " + fDespa.getString(8) + "\n");
                mGlobales.bluetoothPrinter.printText("Ruta. " + fDespa.getString(2) + "\n");
                mGlobales.bluetoothPrinter.printText("Origen. " + mGlobales.sNomCiuOri + "\n");
                // The route name is split on "-" and the second piece is printed as the
                // destination. For a route named "A-B", the destination is "B"; a route named
                // without a dash is its own destination.
                String[] Partes = fDespa.getString(2).split("-");
                String sDestino= Partes.length > 1 ? Partes[1] : Partes[0];
                mGlobales.bluetoothPrinter.printText("Destino. " + sDestino + "\n");
                mGlobales.bluetoothPrinter.printText("OBSERVACIONES:\n");
                mGlobales.bluetoothPrinter.printText(fDespa.getString(5) + "\n");
            }

            // Client "CPT" skips both the liquidation and the parcel list. Every other client gets
            // both.
            if (!mGlobales.scodCli.equals("CPT")) {
                String Sql1 = "select cpnomcpt,ddvaldde,cptipcpt from tadetdes,taconcep  where ddcodcpt = cpcodcpt and ddcoddes =? ";
                Cursor fDeta = bDespa.rawQuery(Sql1, new String[]{String.valueOf(sDespacho)});

                // These totals belong to this dispatch only. They are separate from the shift
                // totals kept in imprimirTurno.
                double Ingreso = 0, Egreso = 0;
                if (!BluetoothUtil.isBlueToothPrinter) {
                    mGlobales.bluetoothPrinter.printText("--------------------------------\n");
                    mGlobales.bluetoothPrinter.printText("LIQUIDACION\n", true, true);
                    mGlobales.bluetoothPrinter.printText("CONCEPTO                  VALOR\n", true, false);
                    mGlobales.bluetoothPrinter.printText("--------------------------------\n");
                }
                // The concept rows and the SALDO line sit under the same flag as the headings.
                // When isBlueToothPrinter is true, none of the liquidation prints, but the query
                // has still run.
                if (!BluetoothUtil.isBlueToothPrinter) {
                    if (fDeta.moveToFirst()) {
                        do {
                            // A cptipcpt of "E" adds the amount to Ingreso. Any other value,
                            // including "S", adds to Egreso. A NULL type throws
                            // NullPointerException at equals.
                            if (fDeta.getString(2).equals("E")) {
                                double valor = Double.parseDouble(fDeta.getString(1));
                                Ingreso += valor;
                            } else {
                                double valor = Double.parseDouble(fDeta.getString(1));
                                Egreso += valor;
                            }
                            // "%-20s" pads the concept name to 20 characters but never cuts it. A
                            // longer name pushes the value past the 32-column line. For example,
                            // "PEAJE" with 12000 prints "PEAJE", then 15 spaces, then "    12,000"
                            // in an English locale.
                            String Concepto = String.format("%-20s", fDeta.getString(0));
                            double xtotal = Double.parseDouble(fDeta.getString(1));
                            // NumberFormat.getInstance() follows the device's default locale, so
                            // the grouping and decimal separators change with phone settings. By
                            // default it shows at most three fraction digits.
                            String sTotal = NumberFormat.getInstance().format(xtotal);
                            String Valor = String.format("%10s", sTotal);
                            mGlobales.bluetoothPrinter.printText(Concepto + Valor + "\n");
                        } while (fDeta.moveToNext());
                    }

                    // Worked example: concepts E 80,000, S 30,000 and S 5,000 give Saldo 45,000,
                    // right-aligned in 10 columns. A negative balance prints with a leading minus
                    // sign.
                    double Saldo = Ingreso - Egreso;
                    mGlobales.bluetoothPrinter.printText("--------------------------------\n");
                    String mTotal = NumberFormat.getInstance().format(Saldo);
                    mTotal = String.format("%10s", mTotal);
                    mGlobales.bluetoothPrinter.printText("SALDO               " + mTotal + "\n",true,false);
                }

                // Only parcels in state 'A' attached to this dispatch are listed. The city is cut
                // to 9 characters in SQL so it fits the 9-wide DESTINO column. Unlike the
                // liquidation, this section prints regardless of isBlueToothPrinter.
                String Sql2 = "select encodenc,substr(cinomciu,1,9) as cinomciu,ensegenc,entotenc from taencom,taciudad  where encodciu = cicodciu and encoddep =? and enestenc='A' ";
                Cursor fDetaEnc = bDespa.rawQuery(Sql2, new String[]{String.valueOf(sDespacho)});
                // The ENCOMIENDAS heading and its separators appear only when at least one parcel
                // row exists.
                if (fDetaEnc.moveToFirst()) {
                    mGlobales.bluetoothPrinter.printText("--------------------------------\n");
                    mGlobales.bluetoothPrinter.printText("ENCOMIENDAS\n", true, true);
                    mGlobales.bluetoothPrinter.printText("GUIA  DESTINO    SEGURO   VALOR\n", true, false);
                    mGlobales.bluetoothPrinter.printText("--------------------------------\n");
                    do {
                        double valor = Double.parseDouble(fDetaEnc.getString(3));
                        Ingreso += valor;

                        // Widths 6, 9, 8 and 8 give 31 columns under the "GUIA  DESTINO    SEGURO
                        // VALOR" heading. A guide code longer than 6 characters, or a value wider
                        // than 8 once grouped, widens the row.
                        String Guia = String.format("%-6s", fDetaEnc.getString(0));
                        String Ciudad = String.format("%-9s", fDetaEnc.getString(1));
                        double xSeguro = Double.parseDouble(fDetaEnc.getString(2));
                        String sSeguro = NumberFormat.getInstance().format(xSeguro);
                        String vSeguro = String.format("%8s", sSeguro);
                        double xtotal = Double.parseDouble(fDetaEnc.getString(3));
                        String sTotal = NumberFormat.getInstance().format(xtotal);
                        String vTotal = String.format("%8s", sTotal);
                        mGlobales.bluetoothPrinter.printText(Guia + Ciudad + vSeguro + vTotal + "\n");
                    } while (fDetaEnc.moveToNext());
                }
            }
        }
            // Puestos counts seats and Ventas sums ticket totals for the "TOTAL VENDIDOS" and
            // "TOTAL VENTA" lines. Ticket totals are stored as decimal numbers, so Ventas is a
            // double.
            int Puestos=0;
            double Ventas=0;

            // Both branches fill Puestos and Ventas the same way, from seat counts and ticket
            // totals. The "CPT" branch prints one row per ticket type and city. The other branch
            // prints one row per sold ticket.
            if (mGlobales.scodCli.equals("CPT")){
                // GROUP BY ttcodtti, cicodciu returns one row per type and city pair. Column 4 is
                // the summed seats and column 5 the summed totals. Integer.parseInt on column 4
                // needs the seat sum to come back as whole-number text.
                String Sql1 = "select  ttcodtti,cicodciu,ttpretti,substr(cinomciu,1,18),sum(tinumpue) as tinumpue,sum(titottiq) as titottiq from tatiquet,taciudad,tatiptiq where ticodciu = cicodciu and ticodtti = ttcodtti and tiesttiq ='A' and  ticoddep =? group by ttcodtti,cicodciu ";
                Cursor fTique = bDespa.rawQuery(Sql1, new String[]{String.valueOf(sDespacho)});
                mGlobales.bluetoothPrinter.printText("--------------------------------\n");
                mGlobales.bluetoothPrinter.printText("VENDIDOS\n",true,true);
                mGlobales.bluetoothPrinter.printText("DESTINO              CNT  VALOR\n",true,false);
                mGlobales.bluetoothPrinter.printText("--------------------------------\n");
                if (fTique.moveToFirst()) {
                    do {
                        int xpuesto = Integer.parseInt(fTique.getString(4));
                        Puestos += xpuesto;
                        double xvalor = Double.parseDouble(fTique.getString(5));
                        Ventas += xvalor;

                        // The DESTINO cell joins the city name (cut to 18 characters) and the
                        // ticket type price, padded to 21. For example, a city "CALI" with price
                        // 25000 gives "CALI 25000" followed by 11 spaces.
                        String Destino = String.format("%-21s", fTique.getString(3) + " " + fTique.getString(2));
                        // The count is left-aligned in 3 columns and the total right-aligned in 7,
                        // for 31 columns in all. A total of a million or more, formatted with two
                        // group separators, is 9 characters and widens the line.
                        String Cantidad = String.format("%-3s", fTique.getString(4));
                        double total = Double.parseDouble(fTique.getString(5));
                        String sTotal = NumberFormat.getInstance().format(total);
                        String Total = String.format("%7s", sTotal);

                        mGlobales.bluetoothPrinter.printText(Destino + Cantidad + Total + "\n");

                    } while (fTique.moveToNext());
                }

            }else {

                // Only tickets in state 'A' of this dispatch are read, one row per ticket. The row
                // holds the seats in column 2, the city cut to 10 characters in column 5, and the
                // ticket total in column 6.
                String Sql1 = "select ticodtiq,tivaltiq,tinumpue,tinompas,ticedpas,substr(cinomciu,1,10),titottiq,tifectiq,ticoddep from tatiquet,taciudad where ticodciu = cicodciu and tiesttiq ='A' and  ticoddep =? ";
                Cursor fTique = bDespa.rawQuery(Sql1, new String[]{String.valueOf(sDespacho)});

                mGlobales.bluetoothPrinter.printText("--------------------------------\n");
                mGlobales.bluetoothPrinter.printText("VENDIDOS\n",true,true);
                mGlobales.bluetoothPrinter.printText("TIQUETE  DESTINO     CNT  VALOR\n",true,false);
                mGlobales.bluetoothPrinter.printText("--------------------------------\n");

                if (fTique.moveToFirst()) {
                    do {
                        int xpuesto = Integer.parseInt(fTique.getString(2));
                        Puestos += xpuesto;
                        double xvalor = Double.parseDouble(fTique.getString(6));
                        Ventas += xvalor;

                        // Widths 9, 12, 3 and 7 add up to 31 and line up under the "TIQUETE
                        // DESTINO     CNT  VALOR" heading.
                        String Tiquete = String.format("%-9s", fTique.getString(0));
                        String Destino = String.format("%-12s", fTique.getString(5));
                        String Cantidad = String.format("%-3s", fTique.getString(2));
                        double total = Double.parseDouble(fTique.getString(6));
                        String sTotal = NumberFormat.getInstance().format(total);
                        String Total = String.format("%7s", sTotal);

                        mGlobales.bluetoothPrinter.printText(Tiquete + Destino + Cantidad + Total + "\n");

                    } while (fTique.moveToNext());
                }
            }

            mGlobales.bluetoothPrinter.printText("--------------------------------\n");
        // Worked example: two sold tickets of 2 and 1 seats at 40,000 and 20,000 print "TOTAL
        // VENDIDOS" 3 and "TOTAL VENTA" 60,000. With no sold tickets, both lines still print,
        // showing 0.
        mGlobales.bluetoothPrinter.printText("TOTAL VENDIDOS:       "+Puestos+"\n",true,false);
        String sVentas = NumberFormat.getInstance().format(Ventas);
        sVentas = String.format("%10s", sVentas);
        mGlobales.bluetoothPrinter.printText("TOTAL VENTA   :       "+sVentas+"\n",true,false);

        // Tickets of this dispatch in state 'I' are listed as ANULADOS. Their seats and totals are
        // not added to the sold totals printed above.
        String Sql1 = "select ticodtiq,tivaltiq,tinumpue,tinompas,ticedpas,substr(cinomciu,1,10),titottiq,tifectiq,ticoddep from tatiquet,taciudad where ticodciu = cicodciu and tiesttiq ='I' and  ticoddep =? ";
        Cursor fTiqueA = bDespa.rawQuery(Sql1, new String[]{String.valueOf(sDespacho)});

        int PuestosA=0;
        if (fTiqueA.moveToFirst()) {
            // The whole ANULADOS block, heading included, prints only when at least one voided
            // ticket exists.
            mGlobales.bluetoothPrinter.printText("--------------------------------\n");
            mGlobales.bluetoothPrinter.printText("ANULADOS\n",true,true);
            mGlobales.bluetoothPrinter.printText("TIQUETE  DESTINO     CNT  VALOR\n",true,false);
            mGlobales.bluetoothPrinter.printText("--------------------------------\n");
            do {
                int xpuesto = Integer.parseInt(fTiqueA.getString(2));
                PuestosA += xpuesto;

                String Tiquete = String.format("%-9s", fTiqueA.getString(0));
                String Destino = String.format("%-12s", fTiqueA.getString(5));
                String Cantidad = String.format("%-3s", fTiqueA.getString(2));
                double total = Double.parseDouble(fTiqueA.getString(6));
                String sTotal = NumberFormat.getInstance().format(total);
                String Total = String.format("%7s", sTotal);

                mGlobales.bluetoothPrinter.printText(Tiquete + Destino + Cantidad + Total + "\n");
            } while (fTiqueA.moveToNext());
            mGlobales.bluetoothPrinter.printText(  "\n");
            }

            if (!mGlobales.scodCli.equals("CPT") && fDespa.moveToFirst()) {
                // The expiring-document section covers rows whose expiry date is before today plus
                // 14 days. Documents that have already expired are therefore listed too. It uses
                // the driver code in column 6 and the plate in column 0 of the dispatch row, so it
                // is skipped when the dispatch join returned no row.
                mGlobales.bluetoothPrinter.printText("DOCUMENTOS PROXIMOS A VENCER\n",true,true);
                mGlobales.bluetoothPrinter.printText("--------------------------------\n");
                // SQLite's date() reads ISO text such as YYYY-MM-DD. An expiry stored in another
                // format makes date() return NULL, and that document is left out. 'now' is taken
                // in UTC. Because the comparison is strict, an expiry 13 days ahead is listed and
                // one exactly 14 days ahead is not.
                Cursor filaCondoc = bDespa.rawQuery("select cdvaldoc,cdfecven from tacondoc where cdcodcon =? and date(cdfecven) < date('now','+14 day') ", new String[]{String.valueOf(fDespa.getString(6))});
                if (filaCondoc.moveToFirst()) {
                    do {
                        String Documento = String.format("%-21s", filaCondoc.getString(0));
                        String Fecha = String.format("%-10s", filaCondoc.getString(1));
                        mGlobales.bluetoothPrinter.printText(Documento + Fecha + "\n");
                    } while (filaCondoc.moveToNext());
                }

                filaCondoc.close();

                // Vehicle documents use the same 14-day rule, matched by the plate from column 0
                // of the dispatch row instead of the driver code.
                Cursor filaVehdoc = bDespa.rawQuery("select vdvaldve,vdfecven from tavehdoc where vdplaveh =? and date(vdfecven) < date('now','+14 day') ", new String[]{String.valueOf(fDespa.getString(0))});
                if (filaVehdoc.moveToFirst()) {
                    do {
                        String Documento = String.format("%-21s", filaVehdoc.getString(0));
                        String Fecha = String.format("%-10s", filaVehdoc.getString(1));
                        mGlobales.bluetoothPrinter.printText(Documento + Fecha + "\n");
                    } while (filaVehdoc.moveToNext());
                }
                filaVehdoc.close();
            }

            // The footer names the operator from sNombreSys and the shift from the global
            // sNumTurno, not a shift read from the dispatch. The three empty lines that follow
            // feed paper out after the last text line.
            mGlobales.bluetoothPrinter.printText("--------------------------------\n");
            mGlobales.bluetoothPrinter.printText("Elaboro. \n");
            mGlobales.bluetoothPrinter.printText(mGlobales.sNombreSys + "\n");
            mGlobales.bluetoothPrinter.printText("Turno. " + mGlobales.sNumTurno + "\n");

            mGlobales.bluetoothPrinter.printText("" + "\n");
            mGlobales.bluetoothPrinter.printText("" + "\n");
            mGlobales.bluetoothPrinter.printText("" + "\n");

    }

    /**
     * Prints the guide for parcel sGuia. When mGlobales.sImpresora is "InnerPrinter", lines go
     * through impresion.sendData without a newline, and closeBT ends the job. Any other value is
     * used as a printer address: a new BluetoothPrinter is connected here, lines are sent with
     * explicit "\n", and disconnectPrinter ends the job. Both branches print the same content in
     * the same order.
     */
    public void imprimirEncomiendas(String sGuia, Context context)  {

        AdminSQLiteOpenHelper admin = new AdminSQLiteOpenHelper(context, "administracion", null, 1);

        // An IOException raised anywhere inside this try stops the printout and is only logged
        // through printStackTrace. When that happens, closeBT or disconnectPrinter is not reached,
        // and the caller is not told that printing failed.
        try {
            // equals is called on sImpresora, so a null setting throws NullPointerException, which
            // this catch does not handle.
            if (mGlobales.sImpresora.equals("InnerPrinter")) {

                impresion imp = new impresion();

                SQLiteDatabase bDespa = admin.getWritableDatabase();

                String Sql = "select emcodemp,emnomemp from taempresa where  emdefemp='S' ";
                Cursor fEmpre = bDespa.rawQuery(Sql, null);
                if (fEmpre.moveToFirst()) {

                    imp.sendData(context, fEmpre.getString(1));
                    imp.sendData(context, "Nit. " + fEmpre.getString(0));
                    imp.sendData(context, "Agencia." + mGlobales.sNomAge);

                }
                // The guide joins payment type, destination city, and two copies of tapasaje for
                // the sender (origen) and the receiver (destino). If any of these is missing, the
                // query returns no row and only the company header prints. Column order: 0 guide,
                // 1 date, 2 time, 3 payment name, 4 city, 5 and 6 sender, 7 and 8 receiver, 9 to
                // 13 quantity, weight, declared value, insurance and total, 14 remarks.
                String Sql1 = "select encodenc,enfecenc,enhorenc,tanampag,cinomciu,enpasori as cedori,origen.panompas as nomori,enpasdes as ceddes,destino.panompas as nomdes,encanenc,enpesenc,envaldec,ensegenc,entotenc,endesenc from taencom,tapago,taciudad,tapasaje as origen,tapasaje as destino where encodpag = tacodpag  and encodciu = cicodciu  and enpasori = origen.pacodpas  and enpasdes = destino.pacodpas  and  encodenc=? ";
                Cursor fEncom = bDespa.rawQuery(Sql1, new String[]{String.valueOf(sGuia)});
                if (fEncom.moveToFirst()) {
                    imp.sendData(context, "-------------------------------");
                    imp.sendData(context, "Guia No. " + fEncom.getString(0));
                    imp.sendData(context, "Fecha - Hora." + fEncom.getString(1) + "-" + fEncom.getString(2));
                    imp.sendData(context, "F. Pago. " + fEncom.getString(3));
                    imp.sendData(context, "-------------------------------");
                    imp.sendData(context, "Origen.   " + mGlobales.sNomCiuOri);
                    imp.sendData(context, "Destino.  " + fEncom.getString(4));
                    imp.sendData(context, "-------------------------------");
                    imp.sendData(context, "REMITENTE");
                    imp.sendData(context, "Cedula. " + fEncom.getString(5));
                    imp.sendData(context, "Nombre. " + fEncom.getString(6));
                    imp.sendData(context, "-------------------------------");
                    imp.sendData(context, "DESTINATARIO");
                    imp.sendData(context, "Cedula. " + fEncom.getString(7));
                    imp.sendData(context, "Nombre. " + fEncom.getString(8));
                    imp.sendData(context, "-------------------------------");
                    imp.sendData(context, "Cantidad.     " + fEncom.getString(9));
                    imp.sendData(context, "Peso.         " + fEncom.getString(10));
                    imp.sendData(context, "Vr. Decla.    " + fEncom.getString(11));
                    imp.sendData(context, "Vr. Seguro.   " + fEncom.getString(12));
                    imp.sendData(context, "Total.        " + fEncom.getString(13));
                    imp.sendData(context, "Observaciones");
                    imp.sendData(context, "" + fEncom.getString(14));
                    imp.sendData(context, "-------------------------------");
                    imp.sendData(context, mGlobales.sMensaje);
                    imp.sendData(context, "-------------------------------");
                    imp.sendData(context, "Elaborado. ");
                    imp.sendData(context, mGlobales.sNombreSys);
                    imp.sendData(context, "   ");
                    imp.sendData(context, "   ");
                    imp.sendData(context, "   ");

                }


                // closeBT runs whether or not the guide was found, so the inner printer is
                // released after a header-only printout as well.
                imp.closeBT(context);


            }else{

                BluetoothPrinter imp = new BluetoothPrinter();

                String address = mGlobales.sImpresora;
                // The connection is opened before any query. It is therefore also opened and then
                // closed when the guide does not exist and only the header prints.
                imp.connectPrinter(address);

                SQLiteDatabase bDespa = admin.getWritableDatabase();

                String Sql = "select emcodemp,emnomemp from taempresa where  emdefemp='S' ";
                Cursor fEmpre = bDespa.rawQuery(Sql, null);
                if (fEmpre.moveToFirst()) {

                    imp.printText(fEmpre.getString(1) + "\n");
                    imp.printText("Nit. " + fEmpre.getString(0) + "\n");
                    imp.printText("--------------------------------\n");
                    imp.printText("Agencia." + mGlobales.sNomAge + "\n");
                }
                String Sql1 = "select encodenc,enfecenc,enhorenc,tanampag,cinomciu,enpasori as cedori,origen.panompas as nomori,enpasdes as ceddes,destino.panompas as nomdes,encanenc,enpesenc,envaldec,ensegenc,entotenc,endesenc from taencom,tapago,taciudad,tapasaje as origen,tapasaje as destino where encodpag = tacodpag  and encodciu = cicodciu  and enpasori = origen.pacodpas  and enpasdes = destino.pacodpas  and  encodenc=? ";
                Cursor fEncom = bDespa.rawQuery(Sql1, new String[]{String.valueOf(sGuia)});
                if (fEncom.moveToFirst()) {
                    imp.printText("-------------------------------\n");
                    imp.printText("Guia No. " + fEncom.getString(0)+ "\n");
                    imp.printText("Fecha - Hora." + fEncom.getString(1) + "-" + fEncom.getString(2)+ "\n");
                    imp.printText("F. Pago. " + fEncom.getString(3)+ "\n");
                    imp.printText("-------------------------------\n");
                    imp.printText("Origen.   " + mGlobales.sNomCiuOri+ "\n");
                    imp.printText("Destino.  " + fEncom.getString(4)+ "\n");
                    imp.printText("-------------------------------\n");
                    imp.printText("REMITENTE\n");
                    imp.printText("Cedula. " + fEncom.getString(5)+ "\n");
                    imp.printText("Nombre. " + fEncom.getString(6)+ "\n");
                    imp.printText("-------------------------------\n");
                    imp.printText("DESTINATARIO\n");
                    imp.printText("Cedula. " + fEncom.getString(7)+ "\n");
                    imp.printText("Nombre. " + fEncom.getString(8)+ "\n");
                    imp.printText("-------------------------------\n");
                    imp.printText("Cantidad.     " + fEncom.getString(9)+ "\n");
                    imp.printText("Peso.         " + fEncom.getString(10)+ "\n");
                    imp.printText("Vr. Decla.    " + fEncom.getString(11)+ "\n");
                    imp.printText("Vr. Seguro.   " + fEncom.getString(12)+ "\n");
                    imp.printText("Total.        " + fEncom.getString(13)+ "\n");
                    imp.printText("Observaciones\n");
                    imp.printText("" + fEncom.getString(14)+ "\n");
                    imp.printText("-------------------------------\n");
                    imp.printText(mGlobales.sMensaje + "\n");
                    imp.printText("-------------------------------\n");
                    imp.printText("Elaborado. \n");
                    imp.printText(mGlobales.sNombreSys + "\n");
                    imp.printText("   " + "\n");
                    imp.printText("   " + "\n");
                    imp.printText("   " + "\n");

                }
                imp.disconnectPrinter();
            }

        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }


    /**
     * Prints one passenger ticket. The lookup uses both sTiquete and sAgencia, so the same ticket
     * code can exist at several agencies. The global mGlobales.sMensaje prints between separators
     * when it is not empty. The sMensaje argument, when not empty, prints followed by a barcode of
     * the ticket code.
     */
    public void imprimirTiquete(String sTiquete, String sAgencia, Context context,String sMensaje)  {

        AdminSQLiteOpenHelper admin = new AdminSQLiteOpenHelper(context, "administracion", null, 1);

        SQLiteDatabase bDespa = admin.getWritableDatabase();

        String Sql = "select emcodemp,emnomemp from taempresa where  emdefemp='S' ";
        Cursor fEmpre = bDespa.rawQuery(Sql,null);
        if (fEmpre.moveToFirst()){
            if (!BluetoothUtil.isBlueToothPrinter) {
                mGlobales.bluetoothPrinter.printText(fEmpre.getString(1) + "\n", true, true);
                mGlobales.bluetoothPrinter.printText("Nit. " + fEmpre.getString(0) + "\n", true, true);
                mGlobales.bluetoothPrinter.printText("Agencia." + mGlobales.sNomAge + "\n", true, true);
                mGlobales.bluetoothPrinter.printText("--------------------------------\n");
            }
        }

        // Informacion del tiquete
        Sql = "select     ticodtiq," +
                "printf('%.0f',tivaltiq) as tivaltiq," +
                "tinumpue," +
                "tinompas," +
                "ticedpas," +
                "substr(origen.cinomciu,1,23) as origen," +
                "printf('%.0f',titottiq) as titottiq," +
                "tifectiq," +
                "ticoddep," +
                "substr(destino.cinomciu,1,23) as destino " +
                "from tatiquet " +
                "left join taciudad as origen on ticodciu = origen.cicodciu " +
                "left join taciudad as destino on ticiuori = destino.cicodciu " +
                "where  ticodtiq =?   " +
                "and ticodage =? ";
        // The left joins keep the ticket even when a city code has no match; the missing city name
        // then prints as "null" through string concatenation. printf('%.0f') returns the amounts
        // as whole-number text so Integer.parseInt can read them, for example 25000.0 becomes
        // "25000".
        Cursor fTique = bDespa.rawQuery(Sql,new String[]{String.valueOf(sTiquete), String.valueOf(sAgencia)});
        if (fTique.moveToFirst()){

            if (!BluetoothUtil.isBlueToothPrinter) {
                // The ticket and dispatch codes are each padded to 16 characters so the pair sits
                // under the "Tiquete         Despacho" heading.
                String ForTiquete = String.format("%-16s", fTique.getString(0));
                String ForDespacho = String.format("%-16s", fTique.getString(8));
                mGlobales.bluetoothPrinter.printText("Tiquete         Despacho   \n");
                mGlobales.bluetoothPrinter.printText(ForTiquete + ForDespacho + "\n", true, false);
                mGlobales.bluetoothPrinter.printText("--------------------------------\n");
            }

            Sql = "select dpplaveh,dpcodveh,substr(runomrut,1,26) as runomrut,dphordep from tadespac,taruta where dpcodrut = rucodrut and dpcoddep =? ";
            // The dispatch is found by the ticket's dispatch code in column 8. When no dispatch
            // row matches, the date, time, plate and route lines are skipped and printing
            // continues at Origen.
            Cursor fDespa = bDespa.rawQuery(Sql,new String[]{String.valueOf(fTique.getString(8))});
            if (fDespa.moveToFirst()){


                if (!BluetoothUtil.isBlueToothPrinter) {
                    String ForFecha = String.format("%-16s", fTique.getString(7));
                    // The date column comes from the ticket and the time column from the dispatch.
                    String ForHora = String.format("%-16s", fDespa.getString(3));
                    mGlobales.bluetoothPrinter.printText("Fecha           Hora: \n");
                    mGlobales.bluetoothPrinter.printText(ForFecha + ForHora + "\n", true, false);
                    mGlobales.bluetoothPrinter.printText("--------------------------------\n");
                    mGlobales.bluetoothPrinter.printText("PLACA        INTERNO     \n");
                    mGlobales.bluetoothPrinter.printText(fDespa.getString(0) + "       " + fDespa.getString(1) + "\n", true, false);
                    mGlobales.bluetoothPrinter.printText("--------------------------------\n");
                    mGlobales.bluetoothPrinter.printText("Ruta: ");
                    mGlobales.bluetoothPrinter.printText( fDespa.getString(2) + "\n" , true, false);
                }
            }

            // The Origen line prints column 9, the city joined through ticiuori. The Destino line
            // prints column 5, the city joined through ticodciu. The SQL aliases carry the
            // opposite names, so these indexes decide what each line shows. These lines print
            // regardless of isBlueToothPrinter.
            mGlobales.bluetoothPrinter.printText("Origen:  ");
            mGlobales.bluetoothPrinter.printText(fTique.getString(9) + "\n", true, false);
            mGlobales.bluetoothPrinter.printText("Destino: ");
            mGlobales.bluetoothPrinter.printText(fTique.getString(5) + "\n", true, false);

            mGlobales.bluetoothPrinter.printText("--------------------------------\n");
                // Both amounts are parsed before the flag check, so non-integer text or a value
                // above Integer.MAX_VALUE throws even when nothing below would print.
                int valor   = Integer.parseInt(fTique.getString(1));
                String sValor = NumberFormat.getInstance().format(valor);
                int total   = Integer.parseInt(fTique.getString(6));
                String sTotal = NumberFormat.getInstance().format(total);

                if (!BluetoothUtil.isBlueToothPrinter) {
                mGlobales.bluetoothPrinter.printText("Cedula. ");
                mGlobales.bluetoothPrinter.printText(fTique.getString(4) + "\n", true, false);
                mGlobales.bluetoothPrinter.printText("Nombre. ");
                mGlobales.bluetoothPrinter.printText(fTique.getString(3) + "\n", true, false);
                mGlobales.bluetoothPrinter.printText("--------------------------------\n");
                mGlobales.bluetoothPrinter.printText("Cant   Vr. Unit     Vr. Total\n");
                // Widths 7, 13 and 12 add up to 32 and line up under "Cant   Vr. Unit     Vr.
                // Total". For example, 2 seats at 25,000 print "2" padded to 7, "25,000" padded to
                // 13, and "50,000".
                mGlobales.bluetoothPrinter.printText(String.format("%-7s", fTique.getString(2)) + String.format("%-13s", sValor) + String.format("%-12s", sTotal) + "\n", true, false);

                // length() is called on mGlobales.sMensaje, so it must not be null. An empty
                // message skips both separators.
                if (mGlobales.sMensaje.length() > 0) {
                    mGlobales.bluetoothPrinter.printText("--------------------------------\n");
                    mGlobales.bluetoothPrinter.printText(mGlobales.sMensaje + "\n", true, false);
                    mGlobales.bluetoothPrinter.printText("--------------------------------\n");
                }
                // The barcode is printed only together with a non-empty sMensaje argument. Its
                // data is the ticket code with a trailing newline.
                if (sMensaje.length() > 0) {
                    mGlobales.bluetoothPrinter.printText(sMensaje + "\n", true, false);
                    mGlobales.bluetoothPrinter.printText("--------------------------------\n");
                    mGlobales.bluetoothPrinter.printBarcode(fTique.getString(0) + "\n", true);
                }

                mGlobales.bluetoothPrinter.printText("Elaborado. \n");
                mGlobales.bluetoothPrinter.printText(mGlobales.sNombreSys + "\n");
                mGlobales.bluetoothPrinter.printText("" + "\n");
                mGlobales.bluetoothPrinter.printText("" + "\n");
                mGlobales.bluetoothPrinter.printText("" + "\n");
            }
        }
    }


    /**
     * Prints the voucher sComprobante with no isBlueToothPrinter checks, so every line here goes
     * to the printer regardless of the flag. The voucher is joined to its concept. Only the first
     * returned row is printed, so a voucher that yields several concept rows shows just one
     * concept and value.
     */
    public void imprimirComprobanteTercero(String sComprobante, Context context) {

        AdminSQLiteOpenHelper admin = new AdminSQLiteOpenHelper(context, "administracion", null, 1);

        SQLiteDatabase bDespa = admin.getWritableDatabase();

        String Sql = "select emcodemp,emnomemp from taempresa where  emdefemp='S' ";
        Cursor fEmpre = bDespa.rawQuery(Sql, null);
        if (fEmpre.moveToFirst()) {

            mGlobales.bluetoothPrinter.printText(fEmpre.getString(1) + "\n",true,true);
            mGlobales.bluetoothPrinter.printText("Nit. " + fEmpre.getString(0) + "\n",true,true);
            mGlobales.bluetoothPrinter.printText("Agencia." + mGlobales.sNomAge + "\n",true,true);

            mGlobales.bluetoothPrinter.printText("--------------------------------\n");

        }

        mGlobales.bluetoothPrinter.printText("COMPROBANTE\n",true,true);
        mGlobales.bluetoothPrinter.printText("--------------------------------\n");
        // Informacion del comprobante
        Sql = "select   cecodceg,cefecceg,cecodope,cecodage,cecodter,cenomter,cedesceg,ceestceg,ceestexp,cecodtur,dccodcpt,printf('%.0f',dcveldce) as dcveldce,cpnomcpt from tacomegrt,taconcep where dccodcpt = cpcodcpt and  cecodceg =? ";
        // The value in column 11 is whole-number text from printf('%.0f'). It is printed as is,
        // without the locale grouping that NumberFormat adds in the other methods. If the voucher
        // is not found, only the header and the "COMPROBANTE" title print.
        Cursor fTique = bDespa.rawQuery(Sql, new String[]{String.valueOf(sComprobante)});
        if (fTique.moveToFirst()) {

            mGlobales.bluetoothPrinter.printText("Comprobante No. " +fTique.getString(0)+ "\n");
            mGlobales.bluetoothPrinter.printText("Fecha." + fTique.getString(1)+ "\n");

            mGlobales.bluetoothPrinter.printText("--------------------------------\n");

            mGlobales.bluetoothPrinter.printText("Cedula. " + fTique.getString(4)+ "\n");
            mGlobales.bluetoothPrinter.printText("Nombre. " + fTique.getString(5)+ "\n");

            mGlobales.bluetoothPrinter.printText("--------------------------------\n");

            mGlobales.bluetoothPrinter.printText("Concepto." + fTique.getString(12)+ "\n");
            mGlobales.bluetoothPrinter.printText("Valor.       " + fTique.getString(11)+ "\n");

            mGlobales.bluetoothPrinter.printText("--------------------------------\n");

            mGlobales.bluetoothPrinter.printText("Observaciones.\n");
            mGlobales.bluetoothPrinter.printText( fTique.getString(6)+ "\n");

            mGlobales.bluetoothPrinter.printText("--------------------------------\n");
            mGlobales.bluetoothPrinter.printText(mGlobales.sMensaje+ "\n");
            mGlobales.bluetoothPrinter.printText("--------------------------------\n");

            mGlobales.bluetoothPrinter.printText("Elaborado. \n");
            mGlobales.bluetoothPrinter.printText(mGlobales.sNombreSys+ "\n");
            mGlobales.bluetoothPrinter.printText("   "+ "\n");
            mGlobales.bluetoothPrinter.printText("   "+ "\n");
            mGlobales.bluetoothPrinter.printText("   "+ "\n");
        }

    }

    /**
     * Prints the shift close for the shift code passed in sTurno. The sections are the general
     * concept summary, the cash summary, the per-dispatch or ticket detail and, when sCPE is "S",
     * one repeated close per company.
     */
    public void imprimirTurno(String sTurno, Context context) {

        // Besides sTurno, this method reads mGlobales.sNumTurno for the advance-sale line and sCPE
        // for the per-company part. The Ingreso and Egreso totals declared below are reused later
        // by that per-company part.
        AdminSQLiteOpenHelper admin = new AdminSQLiteOpenHelper(context, "administracion", null, 1);

        SQLiteDatabase bDespa = admin.getWritableDatabase();

        String Sql = "select emcodemp,emnomemp from taempresa where  emdefemp='S' ";
        Cursor fEmpre = bDespa.rawQuery(Sql,null);
        if (fEmpre.moveToFirst()){
            mGlobales.bluetoothPrinter.printText(fEmpre.getString(1) + "\n",true,true);
            mGlobales.bluetoothPrinter.printText("Nit. " + fEmpre.getString(0) + "\n",true,true);
            mGlobales.bluetoothPrinter.printText("--------------------------------\n");
            mGlobales.bluetoothPrinter.printText("CIERRE DE TURNO\n",true,true);

        }

        mGlobales.bluetoothPrinter.printText("--------------------------------\n");
        mGlobales.bluetoothPrinter.printText("Agencia: " + mGlobales.sNomAge + "\n");
        mGlobales.bluetoothPrinter.printText("Caja:    " + mGlobales.sNomCaj + "\n");
        mGlobales.bluetoothPrinter.printText("Operario:" + mGlobales.sNombreSys + "\n");
        mGlobales.bluetoothPrinter.printText("Turno:   " + sTurno + "\n");

        // A shift code missing from taturnos only omits the date line.
        Sql ="select tufectur from taturnos where  tucodtur =?  ";
        Cursor fTurno = bDespa.rawQuery(Sql,new String[]{String.valueOf(sTurno)});
        if (fTurno.moveToFirst()){
            mGlobales.bluetoothPrinter.printText("Fecha:   " + fTurno.getString(0) + "\n");
        }

        mGlobales.bluetoothPrinter.printText("--------------------------------\n");
        // Ingreso and Egreso collect the totals from all four general queries. For client "CPT`
        // they stay at 0 because the whole general summary is skipped.
        double Ingreso=0,Egreso=0;

        if (!mGlobales.scodCli.equals("CPT")){
            // One row per concept for the shift's dispatch details. ifnull turns a NULL sum into
            // 0. ORDER BY cptipcpt DESC places 'S' rows before 'E' rows. The name is cut to 20
            // characters so each line fits 30 columns with the 10-wide value.
            String Sql1 = "select cpcodcpt,substr(cpnomcpt,1,20),ifnull(sum(ddvaldde),0) as total,cptipcpt from tadetdes,taconcep  where ddcodcpt = cpcodcpt and ddnumtur =? GROUP BY  cpcodcpt ORDER BY cptipcpt DESC ";
            Cursor fDeta = bDespa.rawQuery(Sql1, new String[]{String.valueOf(sTurno)});

            mGlobales.bluetoothPrinter.printText("CONCEPTO                 VALOR\n",true,false );
            mGlobales.bluetoothPrinter.printText("--------------------------------\n");

            if (fDeta.moveToFirst()) {
                do {
                    String TipoValor = fDeta.getString(3);
                    if(TipoValor.equals("E")) {
                        double valor = Double.parseDouble(fDeta.getString(2));
                        Ingreso += valor;
                    }else{
                        double valor = Double.parseDouble(fDeta.getString(2));
                        Egreso += valor;
                    }
                    String Concepto = String.format("%-20s", fDeta.getString(1));
                    double xtotal = Double.parseDouble(fDeta.getString(2));
                    String sTotal = NumberFormat.getInstance().format(xtotal);
                    String Valor = String.format("%10s", sTotal);
                    mGlobales.bluetoothPrinter.printText(Concepto + Valor + "\n");
                } while (fDeta.moveToNext());
            }

            // Voucher concepts from tacomegrt for the same shift, matched through cecodtur, are
            // added with the same E/S rule and line layout as the dispatch concepts.
            String Sql2 = "select cpcodcpt,substr(cpnomcpt,1,20),ifnull(sum(dcveldce),0) as total,cptipcpt from tacomegrt,taconcep  where dccodcpt = cpcodcpt and cecodtur =? GROUP BY  cpcodcpt  ORDER BY cptipcpt DESC ";
            Cursor fDeta2 = bDespa.rawQuery(Sql2, new String[]{String.valueOf(sTurno)});
            if (fDeta2.moveToFirst()) {
                do {
                    String TipoValor = fDeta2.getString(3);
                    if(TipoValor.equals("E")) {
                        double valor = Double.parseDouble(fDeta2.getString(2));
                        Ingreso += valor;
                    }else{
                        double valor = Double.parseDouble(fDeta2.getString(2));
                        Egreso += valor;
                    }
                    String Concepto = String.format("%-20s", fDeta2.getString(1));
                    double xtotal = Double.parseDouble(fDeta2.getString(2));
                    String sTotal = NumberFormat.getInstance().format(xtotal);
                    String Valor = String.format("%10s", sTotal);
                    mGlobales.bluetoothPrinter.printText(Concepto + Valor + "\n");
                } while (fDeta2.moveToNext());
            }

            // Concepts from tacomegra are handled the same way and go into the same totals.
            String Sql3 = "select cpcodcpt,substr(cpnomcpt,1,20),ifnull(sum(dcveldce),0) as total,cptipcpt from tacomegra,taconcep  where dccodcpt = cpcodcpt and cecodtur =? GROUP BY  cpcodcpt  ORDER BY cptipcpt DESC ";
            Cursor fDeta4 = bDespa.rawQuery(Sql3, new String[]{String.valueOf(sTurno)});
            if (fDeta4.moveToFirst()) {
                do {
                    String TipoValor = fDeta4.getString(3);
                    if(TipoValor.equals("E")) {
                        double valor = Double.parseDouble(fDeta4.getString(2));
                        Ingreso += valor;
                    }else{
                        double valor = Double.parseDouble(fDeta4.getString(2));
                        Egreso += valor;
                    }
                    String Concepto = String.format("%-20s", fDeta4.getString(1));
                    double xtotal = Double.parseDouble(fDeta4.getString(2));
                    String sTotal = NumberFormat.getInstance().format(xtotal);
                    String Valor = String.format("%10s", sTotal);
                    mGlobales.bluetoothPrinter.printText(Concepto + Valor + "\n");
                } while (fDeta4.moveToNext());
            }

            // With no GROUP BY, this aggregate returns exactly one row even when the shift has no
            // active parcels, so the ENCOMIENDAS line always prints, if need be with 0. Its type
            // is fixed as 'E', so the parcel total always goes to Ingreso.
            String Sql4 = "select 'ENC' as  cpcodcpt,'ENCOMIENDAS' as cpnomcpt,ifnull(printf('%.0f',sum(entotenc)),0) as total,'E' AS cptipcpt from taencom,tapago  where enestenc ='A' AND encodpag  = tacodpag and encodtur =? " ;

            Cursor fDeta3 = bDespa.rawQuery(Sql4, new String[]{String.valueOf(sTurno)});
            if (fDeta3.moveToFirst()) {
             do {
                 String TipoValor = fDeta3.getString(3);
                 if(TipoValor.equals("E")) {
                     double valor = Double.parseDouble(fDeta3.getString(2));
                     Ingreso += valor;
                 }else{
                     double valor = Double.parseDouble(fDeta3.getString(2));
                     Egreso += valor;
                 }
                 String Concepto = String.format("%-20s", fDeta3.getString(1));
                 double xtotal = Double.parseDouble(fDeta3.getString(2));
                 String sTotal = NumberFormat.getInstance().format(xtotal);
                 String Valor = String.format("%10s", sTotal);
                 mGlobales.bluetoothPrinter.printText(Concepto + Valor+"\n");
           } while (fDeta3.moveToNext());
        }

            mGlobales.bluetoothPrinter.printText("-------------------------------\n");
            // Worked example: dispatch concepts E 120,000 and S 40,000, a voucher S 10,000 and
            // parcels 15,000 give Ingreso 135,000, Egreso 50,000 and SALDO 85,000.
            double Saldo = Ingreso - Egreso;
            String mTotal = NumberFormat.getInstance().format(Saldo);
            mTotal = String.format("%10s", mTotal);
            mGlobales.bluetoothPrinter.printText("SALDO               "+mTotal +"\n",true,false);

        }
        mGlobales.bluetoothPrinter.printText(" \n");
        // ---- EFECTIVO
        if (!mGlobales.scodCli.equals("CPT")){

            // The cash section takes only concepts with cpefecpt='S'. It reads the nature from
            // cpnatefe instead of cptipcpt, and that letter is what the NAT column shows. A
            // concept whose two columns differ counts as income in one section and as expense in
            // the other.
            String Sql1 = "select cpcodcpt,substr(cpnomcpt,1,17),ifnull(sum(ddvaldde),0) as total,cpnatefe from tadetdes,taconcep  where cpefecpt='S' and ddcodcpt = cpcodcpt and ddnumtur =? GROUP BY  cpcodcpt ORDER BY cptipcpt DESC ";
            Cursor fDetaE = bDespa.rawQuery(Sql1, new String[]{String.valueOf(sTurno)});
            // Separate accumulators, so the cash balance does not depend on the general SALDO
            // above.
            double IngresoE =0,EgresoE = 0;
            mGlobales.bluetoothPrinter.printText("-------------------------------\n");
            mGlobales.bluetoothPrinter.printText("EFECTIVO\n",true,true);
            mGlobales.bluetoothPrinter.printText("-------------------------------\n");
            mGlobales.bluetoothPrinter.printText("CONCEPTO         NAT     VALOR\n",true,false);
            mGlobales.bluetoothPrinter.printText("-------------------------------\n");

            if (fDetaE.moveToFirst()) {
                do {
                    String TipoValor = fDetaE.getString(3);
                    if(TipoValor.equals("E")) {
                        double valor = Double.parseDouble(fDetaE.getString(2));
                        IngresoE += valor;
                    }else{
                        double valor = Double.parseDouble(fDetaE.getString(2));
                        EgresoE += valor;
                    }
                    String Concepto = String.format("%-17s", fDetaE.getString(1));
                    double xtotal = Double.parseDouble(fDetaE.getString(2));
                    String sTotal = NumberFormat.getInstance().format(xtotal);
                    // "%3s" right-aligns the one-letter nature. Widths 17, 3 and 10 give 30
                    // columns under "CONCEPTO         NAT     VALOR".
                    String Nat = String.format("%3s", fDetaE.getString(3));
                    String Valor = String.format("%10s", sTotal);
                    mGlobales.bluetoothPrinter.printText(Concepto + Nat + Valor + "\n");
                } while (fDetaE.moveToNext());
            }
            String Sql2 = "select cpcodcpt,substr(cpnomcpt,1,17),ifnull(sum(dcveldce),0) as total,cpnatefe from tacomegrt,taconcep  where cpefecpt='S' and dccodcpt = cpcodcpt and cecodtur =? GROUP BY  cpcodcpt  ORDER BY cptipcpt DESC ";
            Cursor fDeta2E = bDespa.rawQuery(Sql2, new String[]{String.valueOf(sTurno)});
            if (fDeta2E.moveToFirst()) {
                do {
                    String TipoValor = fDeta2E.getString(3);
                    if(TipoValor.equals("E")) {
                        double valor = Double.parseDouble(fDeta2E.getString(2));
                        IngresoE += valor;
                    }else{
                        double valor = Double.parseDouble(fDeta2E.getString(2));
                        EgresoE += valor;
                    }
                    String Concepto = String.format("%-17s", fDeta2E.getString(1));
                    double xtotal = Double.parseDouble(fDeta2E.getString(2));
                    String sTotal = NumberFormat.getInstance().format(xtotal);
                    String Nat = String.format("%3s", fDeta2E.getString(3));
                    String Valor = String.format("%10s", sTotal);
                    mGlobales.bluetoothPrinter.printText(Concepto + Nat + Valor + "\n");
                } while (fDeta2E.moveToNext());
            }
            String Sql3 = "select cpcodcpt,substr(cpnomcpt,1,17),ifnull(sum(dcveldce),0) as total,cpnatefe from tacomegra,taconcep  where cpefecpt='S' and dccodcpt = cpcodcpt and cecodtur =? GROUP BY  cpcodcpt  ORDER BY cptipcpt DESC ";
            Cursor fDeta4E = bDespa.rawQuery(Sql3, new String[]{String.valueOf(sTurno)});
            if (fDeta4E.moveToFirst()) {
                do {
                    String TipoValor = fDeta4E.getString(3);
                    if(TipoValor.equals("E")) {
                        double valor = Double.parseDouble(fDeta4E.getString(2));
                        IngresoE += valor;
                    }else{
                        double valor = Double.parseDouble(fDeta4E.getString(2));
                        EgresoE += valor;
                    }
                    String Concepto = String.format("%-17s", fDeta4E.getString(1));
                    double xtotal = Double.parseDouble(fDeta4E.getString(2));
                    String sTotal = NumberFormat.getInstance().format(xtotal);
                    String Nat = String.format("%3s", fDeta4E.getString(3));
                    String Valor = String.format("%10s", sTotal);
                    mGlobales.bluetoothPrinter.printText(Concepto + Nat + Valor + "\n");
                } while (fDeta4E.moveToNext());
            }

            // Parcels with payment code '99' are excluded here; the next query reports them
            // separately. The query still returns one row, so a zero total is added to the cash
            // income without changing it.
            String Sql4 = "select 'ENC' as  cpcodcpt,'ENCOMIENDAS' as cpnomcpt,ifnull(printf('%.0f',sum(entotenc)),0) as total,'E' AS cptipcpt from taencom,tapago  where enestenc ='A' AND encodpag  = tacodpag and encodtur =? and encodpag <>'99'";
            Cursor fDeta3E = bDespa.rawQuery(Sql4, new String[]{String.valueOf(sTurno)});
            if (fDeta3E.moveToFirst()) {
                do {
                    String TipoValor = fDeta3E.getString(3);
                    if(TipoValor.equals("E")) {
                        double valor = Double.parseDouble(fDeta3E.getString(2));
                        IngresoE += valor;
                    }else{
                        double valor = Double.parseDouble(fDeta3E.getString(2));
                        EgresoE += valor;
                    }
                    String Concepto = String.format("%-17s", fDeta3E.getString(1));
                    double xtotal = Double.parseDouble(fDeta3E.getString(2));
                    String sTotal = NumberFormat.getInstance().format(xtotal);
                    String Nat = String.format("%3s", fDeta3E.getString(3));
                    String Valor = String.format("%10s", sTotal);

                    // Only the printing of a zero line is suppressed. The zero was already added
                    // above, which leaves the sums unchanged.
                    if (xtotal !=0) {
                        mGlobales.bluetoothPrinter.printText(Concepto + Nat + Valor + "\n");
                    }
                } while (fDeta3E.moveToNext());
            }

            // Encomiendas contra entrega: se imprimen pero no suman al saldo en efectivo
            String Sql5 = "select 'ECE' as  cpcodcpt,'ENC.CONTRAENTREGA' as cpnomcpt,ifnull(printf('%.0f',sum(entotenc)),0) as total,'E' AS cptipcpt from taencom,tapago  where enestenc ='A' AND encodpag  = tacodpag and encodtur =? and encodpag ='99'";
            Cursor fDetaContra = bDespa.rawQuery(Sql5, new String[]{String.valueOf(sTurno)});
            if (fDetaContra.moveToFirst()) {
                do {
                    String TipoValor = fDetaContra.getString(3);
                    if(TipoValor.equals("E")) {
                        double valor = Double.parseDouble(fDetaContra.getString(2));
                    }else{
                        double valor = Double.parseDouble(fDetaContra.getString(2));
                    }
                    String Concepto = String.format("%-17s", fDetaContra.getString(1));
                    double xtotal = Double.parseDouble(fDetaContra.getString(2));
                    String sTotal = NumberFormat.getInstance().format(xtotal);
                    String Nat = String.format("%3s", fDetaContra.getString(3));
                    String Valor = String.format("%10s", sTotal);

                    if (xtotal !=0) {
                        mGlobales.bluetoothPrinter.printText(Concepto + Nat + Valor + "\n");
                    }
                } while (fDeta3E.moveToNext());
            }



            // Tickets with dispatch '0' are counted as advance sales. The filter uses the global
            // mGlobales.sNumTurno, not the sTurno argument used by every other query in this
            // method.
            Cursor fTiqueant = bDespa.rawQuery("select 'ANT' as cpcodcpt,'VENTA ANTICIPADA' AS cpnomcpt,ifnull(printf('%.0f',sum(titottiq)),0) as total,'E' AS cptipcpt from tatiquet  where tinumtur =? and ticoddep ='0' GROUP BY  tinumtur ", new String[]{String.valueOf(mGlobales.sNumTurno)});
            // Because of GROUP BY tinumtur, no advance sales means no row, and this block prints
            // nothing.
            if (fTiqueant.moveToFirst()) {
                String TipoValor = fTiqueant.getString(3);
                // For client "CTR", the advance-sale total is printed but not added to the cash
                // totals. For every other client, the fixed type 'E' adds it to IngresoE.
                if(mGlobales.scodCli.equals("CTR") ){
                    if (TipoValor.equals("E")) {
                        double valor = Double.parseDouble(fTiqueant.getString(2));
                    }else{
                        double valor = Double.parseDouble(fTiqueant.getString(2));
                    }
                }else{
                    if(TipoValor.equals("E")) {
                        double valor = Double.parseDouble(fTiqueant.getString(2));
                        IngresoE += valor;
                    }else{
                        double valor = Double.parseDouble(fTiqueant.getString(2));
                        EgresoE += valor;
                    }
                }
                String Concepto = String.format("%-17s", fTiqueant.getString(1));
                double xtotal = Double.parseDouble(fTiqueant.getString(2));
                String sTotal = NumberFormat.getInstance().format(xtotal);
                String Nat = String.format("%3s", fTiqueant.getString(3));
                String Valor = String.format("%10s", sTotal);
                if (xtotal !=0) {
                    mGlobales.bluetoothPrinter.printText(Concepto + Nat + Valor + "\n");
                }
            }



            mGlobales.bluetoothPrinter.printText("-------------------------------\n");
            // Worked example: cash income 90,000, cash expense 25,000 and advance sales 10,000 for
            // a client other than "CTR" give SALDO EFECTIVO 75,000.
            double SaldoE = IngresoE - EgresoE;
            String mTotalE = NumberFormat.getInstance().format(SaldoE);
            mTotalE = String.format("%10s", mTotalE);
            mGlobales.bluetoothPrinter.printText("SALDO EFECTIVO      "+mTotalE +"\n",true,false);
            mGlobales.bluetoothPrinter.printText("-------------------------------\n");

        }

        // Traer los Despachos para el detalle

        String Sql1,cabecera,sOrden=" order by dpcoddep ",tipoIngreso="E";

        // The detail section depends on the client. "CPT" gets sold tickets grouped by type and
        // city, plus redeemed tickets. Every other client gets one line per dispatch. Both
        // branches set cabecera, which the per-company part reuses.
        if (mGlobales.scodCli.equals("CPT")){

            // Sold tickets in state 'A' of this shift are matched through tinumtur and grouped by
            // type and city. The city is cut to 15 characters so the city and price fit in 18.
            Sql1 = "select  ttcodtti,cicodciu,ttpretti,substr(cinomciu,1,15),sum(tinumpue) as tinumpue,sum(titottiq) as titottiq from tatiquet,taciudad,tatiptiq where ticodciu = cicodciu and ticodtti = ttcodtti and tiesttiq ='A' and  tinumtur =? group by ttcodtti,cicodciu ";
            Cursor fplani = bDespa.rawQuery(Sql1, new String[]{String.valueOf(sTurno)});

            mGlobales.bluetoothPrinter.printText("-------------------------------\n");
            mGlobales.bluetoothPrinter.printText("TIQUETERIA VENDIDA\n",true,true);
            mGlobales.bluetoothPrinter.printText("-------------------------------\n");
            mGlobales.bluetoothPrinter.printText("TIQUETES         CANT      VALOR\n",true,false);

            double totaldesp=0 , totalDinero=0;
            if (fplani.moveToFirst()) {
                do {
                    // Widths 18, 4 and 10 give 32 columns. For example, a group of 12 seats worth
                    // 300,000 prints the city and price, then "12" padded to 4, then the value
                    // right-aligned in 10.
                    String Despacho = String.format("%-18s", fplani.getString(3)+" "+fplani.getString(2));
                    String Interno = String.format("%-4s", fplani.getString(4));

                    double xingreso = Double.parseDouble(fplani.getString(5));
                    String singreso = NumberFormat.getInstance().format(xingreso);
                    String ingreso = String.format("%10s", singreso);

                    double xTiquetes = Double.parseDouble(fplani.getString(4));

                    // In this branch totaldesp sums seats, not dispatches. It is a double, so
                    // NumberFormat prints 12.0 as "12".
                    totaldesp+=xTiquetes;
                    totalDinero+=xingreso;
                    mGlobales.bluetoothPrinter.printText(Despacho + Interno + ingreso + "\n");
                } while (fplani.moveToNext());
            }

            mGlobales.bluetoothPrinter.printText("-------------------------------\n");
            String stotaldesp = NumberFormat.getInstance().format(totaldesp);
            String stotalDinero = NumberFormat.getInstance().format(totalDinero);

            String sCan = String.format("%4s", stotaldesp);
            String sVal = String.format("%10s", stotalDinero);

            mGlobales.bluetoothPrinter.printText("TOTAL             " +sCan+ sVal + "\n",true,false);
            mGlobales.bluetoothPrinter.printText(" \n");

            // Redeemed tickets are the active tickets whose titurred is this shift, even if they
            // were sold in another shift. Each prints as code and agency joined by "-" in 10
            // columns, then the city cut to 22.
            String Sql2 = "select  ticodtiq,ticodage,substr(cinomciu,1,22) from tatiquet,taciudad where ticodciu = cicodciu  and tiesttiq ='A' and  titurred =?";
            Cursor fplaniRed = bDespa.rawQuery(Sql2, new String[]{String.valueOf(sTurno)});

            mGlobales.bluetoothPrinter.printText("-------------------------------\n");
            mGlobales.bluetoothPrinter.printText("TIQUETERIA REDIMIDA\n",true,true);
            mGlobales.bluetoothPrinter.printText("-------------------------------\n");
            mGlobales.bluetoothPrinter.printText("CODIGO    DESTINO\n",true,false);
            if (fplaniRed.moveToFirst()) {
                do {
                    String Despacho = String.format("%-10s", fplaniRed.getString(0)+"-"+fplaniRed.getString(1));
                    String Interno = String.format("%-22s", fplaniRed.getString(2));
                    mGlobales.bluetoothPrinter.printText(Despacho + Interno  + "\n");
                } while (fplaniRed.moveToNext());
            }
            mGlobales.bluetoothPrinter.printText(" \n");

            cabecera = "DESPACH INTE   INGRESO   EGRESO\n";


        }else{

            cabecera = "DESPACH INTE   INGRESO   EGRESO\n";
            // Two correlated subqueries total each dispatch's 'E' and 'S' concept values, matching
            // dispatch, agency and operator. ifnull makes a dispatch with no details show 0 and 0.
            // Concepts of any other type fall in neither column. sOrden sorts by dispatch code.
            Sql1 = "select dpcoddep,dpcodveh,(select ifnull(sum(ddvaldde),0) from tadetdes,taconcep where ddcodcpt = cpcodcpt and dpcoddep = ddcoddes and dpcodage = ddcodage and dpcodope = ddcodope and cptipcpt ='E') as ingreso, (select ifnull(sum(ddvaldde),0) from tadetdes,taconcep where ddcodcpt = cpcodcpt and dpcoddep = ddcoddes and dpcodage = ddcodage and dpcodope = ddcodope and cptipcpt ='S') as egreso from tadespac  where dpnumtur =?" + sOrden;
            Cursor fplani = bDespa.rawQuery(Sql1, new String[]{String.valueOf(sTurno)});

            mGlobales.bluetoothPrinter.printText("DESPACH INTE   INGRESO   EGRESO\n",true,false);
            int totaldesp=0;
            if (fplani.moveToFirst()) {
                do {
                    // Numero del Despacho
                    String Despacho = String.format("%-8s", fplani.getString(0));
                    // Numero del Interno
                    String Interno = String.format("%-5s", fplani.getString(1));

                    double xingreso = Double.parseDouble(fplani.getString(2));
                    String singreso = NumberFormat.getInstance().format(xingreso);
                    String ingreso = String.format("%9s", singreso);

                    double xegreso = Double.parseDouble(fplani.getString(3));
                    String segreso = NumberFormat.getInstance().format(xegreso);
                    String egreso = String.format("%9s", segreso);
                    // Here totaldesp counts rows, so it is the number of dispatches in the shift,
                    // not a number of seats.
                    totaldesp++;
                    mGlobales.bluetoothPrinter.printText(Despacho + Interno + ingreso + egreso + "\n");
                } while (fplani.moveToNext());
            }

            mGlobales.bluetoothPrinter.printText("-------------------------------\n");
            mGlobales.bluetoothPrinter.printText("TOTAL DESPACHOS             " +totaldesp+ "\n",true,false);
            mGlobales.bluetoothPrinter.printText(" \n");
        }

        mGlobales.bluetoothPrinter.printText("-------------------------------\n");

        mGlobales.bluetoothPrinter.printText(" \n");
        mGlobales.bluetoothPrinter.printText("Elaborado por..\n");
        mGlobales.bluetoothPrinter.printText(mGlobales.sNombreSys+"\n");
        mGlobales.bluetoothPrinter.printText(" \n");
        mGlobales.bluetoothPrinter.printText(" \n");
        mGlobales.bluetoothPrinter.printText(" \n");

        // ---------------- Cuando la impresion es x empresa
            if (mGlobales.sCPE.equals("S")){
                // The per-company close repeats a concept summary and dispatch list for each
                // company that owns a vehicle dispatched in this shift. Rows are read in company
                // order. A new company block starts whenever the company code changes between
                // consecutive rows.
                String Interno;

        // Dispatch details are joined to their dispatch by code, date, agency and operator. Each
        // plate is joined to its vehicle and each vehicle to its company. Ordering by emcodemp
        // keeps each company's rows together, which the change detection below relies on. Within a
        // company, 'S' concepts come before 'E'.
        String Sql1C = "select emcodemp,emnomemp,cpcodcpt,cpnomcpt,ifnull(sum(ddvaldde),0) as total,cptipcpt from tadespac,tadetdes,taconcep,tavehicu,taempresa  where dpcoddep = ddcoddes and dpfecdep = ddfecdes and dpcodage = ddcodage and dpcodope = ddcodope  and dpplaveh = veplaveh and vecodemp = emcodemp  and ddcodcpt = cpcodcpt and ddnumtur =? GROUP BY  emcodemp,emnomemp,cpcodcpt ORDER BY emcodemp,emnomemp,cptipcpt DESC ";
                // Writes the query text to standard output, which shows in logcat on Android.
                System.out.println(Sql1C);
                Cursor fDeta = bDespa.rawQuery(Sql1C, new String[]{String.valueOf(sTurno)});
        // vCodigo holds the company code of the block being printed. An empty string means no
        // block has started yet.
        String vCodigo="";

        if (fDeta.moveToFirst()) {
            do {

                // On a company change, the previous company's dispatch list is printed first when
                // one exists. Then its SALDO and signature print, followed by the header of the
                // new company.
                if (!vCodigo.equals(fDeta.getString(0))){

                    if (!vCodigo.equals("")){
                        // Traer los Despachos para el detalle
                        String Sql2 = "select dpcoddep,dpcodveh,(select ifnull(sum(ddvaldde),0) from tadetdes,taconcep where ddcodcpt = cpcodcpt and dpcoddep = ddcoddes and dpcodage = ddcodage and dpcodope = ddcodope and cptipcpt ='E') as ingreso, (select ifnull(sum(ddvaldde),0) from tadetdes,taconcep where ddcodcpt = cpcodcpt and dpcoddep = ddcoddes and dpcodage = ddcodage and dpcodope = ddcodope and cptipcpt ='S') as egreso from tadespac,tavehicu  where dpplaveh = veplaveh and dpnumtur =? and vecodemp =?"+sOrden;

                        Cursor fplani = bDespa.rawQuery(Sql2, new String[]{String.valueOf(sTurno), vCodigo});
                        mGlobales.bluetoothPrinter.printText(cabecera,true,false);
                        int totaldesp=0;
                        if (fplani.moveToFirst()) {
                            do {
                                // Numero del Despacho
                                String Despacho = String.format("%-8s", fplani.getString(0));
                                // Numero del Interno
                                Interno = String.format("%-5s", fplani.getString(1));

                                double xingreso = Double.parseDouble(fplani.getString(2));
                                String singreso = NumberFormat.getInstance().format(xingreso);
                                String ingreso = String.format("%9s", singreso);

                                double xegreso = Double.parseDouble(fplani.getString(3));
                                String segreso = NumberFormat.getInstance().format(xegreso);
                                String egreso = String.format("%9s", segreso);
                            totaldesp++;
                                mGlobales.bluetoothPrinter.printText(Despacho + Interno + ingreso + egreso + "\n");
                            } while (fplani.moveToNext());
                        }

                        mGlobales.bluetoothPrinter.printText("-------------------------------\n");
                        mGlobales.bluetoothPrinter.printText("TOTAL DESPACHOS             " +totaldesp+ "\n",true,false);
                        mGlobales.bluetoothPrinter.printText(" \n");

                    }

                // On the first company this SALDO line prints before any company header. It uses
                // Ingreso and Egreso as left by the general summary, which are both 0 for client
                // "CPT".
                mGlobales.bluetoothPrinter.printText("-------------------------------\n");

                        double Saldo1 = Ingreso - Egreso;

                        String mTotal1 = NumberFormat.getInstance().format(Saldo1);
                        mTotal1 = String.format("%10s", mTotal1);

                        mGlobales.bluetoothPrinter.printText("SALDO               " + mTotal1 + "\n",true,false);
                        mGlobales.bluetoothPrinter.printText(" \n");
                        mGlobales.bluetoothPrinter.printText("Elaborado por..\n");
                        mGlobales.bluetoothPrinter.printText(mGlobales.sNombreSys + "\n");
                        mGlobales.bluetoothPrinter.printText(" \n");
                        mGlobales.bluetoothPrinter.printText(" \n");
                        mGlobales.bluetoothPrinter.printText(" \n");


                        mGlobales.bluetoothPrinter.printText(fDeta.getString(1) + "\n");
                        mGlobales.bluetoothPrinter.printText("Nit. " + fDeta.getString(0) + "\n");
                        mGlobales.bluetoothPrinter.printText("-------------------------------\n");
                        mGlobales.bluetoothPrinter.printText("       CIERRE DE TURNO\n");
                        mGlobales.bluetoothPrinter.printText("-------------------------------\n");

                        mGlobales.bluetoothPrinter.printText("Agencia.    " + mGlobales.sNomAge + "\n");
                        mGlobales.bluetoothPrinter.printText("Caja        " + mGlobales.sNomCaj + "\n");
                        mGlobales.bluetoothPrinter.printText("Operario    " + mGlobales.sNombreSys + "\n");
                        mGlobales.bluetoothPrinter.printText("Turno       " + sTurno + "\n");

                        String sSql = "select tufectur from taturnos where  tucodtur =?  ";
                        Cursor fTurno1= bDespa.rawQuery(sSql, new String[]{String.valueOf(sTurno)});
                        if (fTurno1.moveToFirst()) {
                            mGlobales.bluetoothPrinter.printText("Fecha. " + fTurno1.getString(0) + "\n");
                        }

                        mGlobales.bluetoothPrinter.printText("-------------------------------\n");
                        // Both totals are reset at each company header, so each later SALDO covers
                        // only that company's concepts.
                        Ingreso=0;
                        Egreso =0;
                        mGlobales.bluetoothPrinter.printText("CONCEPTO                 VALOR\n");
                        mGlobales.bluetoothPrinter.printText("-------------------------------\n");
                        // The code is stored only after the header prints, so the following rows
                        // of the same company skip this block and go straight to the concept line.
                        vCodigo =fDeta.getString(0);
                    }

                    String TipoValor = fDeta.getString(5);
                    // tipoIngreso is "E". Every other type, including "S", counts as an expense
                    // for the company.
                    if(TipoValor.equals(tipoIngreso)) {

                        double valor = Double.parseDouble(fDeta.getString(4));
                        Ingreso += valor;
                    }else{
                        double valor = Double.parseDouble(fDeta.getString(4));
                        Egreso += valor;
                    }
                    String Concepto = String.format("%-20s", fDeta.getString(3));
                    double xtotal = Double.parseDouble(fDeta.getString(4));
                    String sTotal = NumberFormat.getInstance().format(xtotal);
                    String Valor = String.format("%10s", sTotal);
                    mGlobales.bluetoothPrinter.printText(Concepto + Valor + "\n");
                } while (fDeta.moveToNext());
            }

            // Traer los Despachos para el detalle
            String Sql2 = "select dpcoddep,dpcodveh,(select ifnull(sum(ddvaldde),0) from tadetdes,taconcep where ddcodcpt = cpcodcpt and dpcoddep = ddcoddes and dpcodage = ddcodage and dpcodope = ddcodope and cptipcpt ='E') as ingreso, (select ifnull(sum(ddvaldde),0) from tadetdes,taconcep where ddcodcpt = cpcodcpt and dpcoddep = ddcoddes and dpcodage = ddcodage and dpcodope = ddcodope and cptipcpt ='S') as egreso from tadespac,tavehicu  where dpplaveh = veplaveh and dpnumtur =? and vecodemp =?"+sOrden;


                // After the loop, the last company's dispatches are listed. When the company query
                // returned no rows, vCodigo is still empty, so this lists dispatches whose vehicle
                // company code is the empty string. The SALDO below then uses the general-summary
                // totals.
                Cursor fplani = bDespa.rawQuery(Sql2, new String[]{String.valueOf(sTurno), vCodigo});
            mGlobales.bluetoothPrinter.printText(cabecera);
            int totaldesp=0;
            if (fplani.moveToFirst()) {
                do {
                    // Numero del Despacho
                    String Despacho = String.format("%-8s", fplani.getString(0));
                    // Numero del Interno
                    Interno = String.format("%-5s", fplani.getString(1));

                    double xingreso = Double.parseDouble(fplani.getString(2));
                    String singreso = NumberFormat.getInstance().format(xingreso);
                    String ingreso = String.format("%9s", singreso);

                    double xegreso = Double.parseDouble(fplani.getString(3));
                    String segreso = NumberFormat.getInstance().format(xegreso);
                    String egreso = String.format("%9s", segreso);
                    totaldesp++;
                    mGlobales.bluetoothPrinter.printText(Despacho + Interno + ingreso + egreso + "\n");
                } while (fplani.moveToNext());
            }

                mGlobales.bluetoothPrinter.printText("-------------------------------\n");
                mGlobales.bluetoothPrinter.printText("TOTAL DESPACHOS             " +totaldesp+ "\n");
                mGlobales.bluetoothPrinter.printText(" \n");

            mGlobales.bluetoothPrinter.printText("-------------------------------\n");

            // Worked example: a last company with concepts E 60,000 and S 15,000 prints SALDO
            // 45,000, after its dispatch list and before its signature lines.
            double Saldo1 = Ingreso - Egreso;

            String mTotal1 = NumberFormat.getInstance().format(Saldo1);
            mTotal1 = String.format("%10s", mTotal1);

            mGlobales.bluetoothPrinter.printText("SALDO               " + mTotal1 + "\n");
            mGlobales.bluetoothPrinter.printText(" \n");
            mGlobales.bluetoothPrinter.printText("Elaborado por..\n");
            mGlobales.bluetoothPrinter.printText(mGlobales.sNombreSys + "\n");
            mGlobales.bluetoothPrinter.printText(" \n");
            mGlobales.bluetoothPrinter.printText(" \n");
            mGlobales.bluetoothPrinter.printText(" \n");


            }
        }
    }
