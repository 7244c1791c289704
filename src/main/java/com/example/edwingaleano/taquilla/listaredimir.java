/*
 * Redeems a previously sold ticket onto one of the active dispatches. onCreate loads every
 * dispatch with state 'A', joined to its route and driver, into datosLista and shows it through
 * AdaptadorDespachos. Tapping a dispatch stores its code and route in mGlobales and checks that
 * the ticket named by sTiqueteRedimir and sAgenciaRedimir is active and that the route has a fare
 * for it. It then checks the printer when one is configured, rewrites the ticket row onto the
 * dispatch, prints it and closes the screen. The private imprimir lays out a ticket either through
 * the SDK printer or line by line through impresion.
 */
package com.example.edwingaleano.taquilla;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.evretec.smartposapi.printer.Printer2;
import com.evretec.smartposapi.printer.TextEntity;

import java.io.IOException;
import java.text.NumberFormat;

public class listaredimir extends AppCompatActivity {
    Context context = this;
    mSincronizar msincro=new mSincronizar();
    impresion imp=new impresion();

    AdminSQLiteOpenHelper admin=new AdminSQLiteOpenHelper(context,"administracion" ,null, 1);



    /**
     * Holds one despacho per active dispatch row, in cursor order. Both the adapter and getView
     * index it by list position. It stays null when the query returns no rows, and in that case no
     * adapter or click listener is set.
     */
    private despacho[] datosLista;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_listaredimir);

        SQLiteDatabase bdnomCaj = admin.getWritableDatabase();
        // The inner joins drop a dispatch that has no matching route or driver row. Columns are 0
        // dispatch code, 1 vehicle, 2 plate, 3 route name, 4 and 5 driver name and surname, and 6
        // route code.
        Cursor filaNomAge = bdnomCaj.rawQuery( "select dpcoddep,dpcodveh,dpplaveh,runomrut,conomcon,coapecon,dpcodrut from tadespac,taruta,taconduc where dpcodrut = rucodrut and dpcodcon = cocodcon and dpestdep ='A'  ", null);



        final ListView lvItems = (ListView) findViewById(R.id.listView);


        if (filaNomAge.moveToFirst()) {
            // Sizing the array with getCount is enough because the do/while visits each row
            // exactly once, so i runs from 0 to count-1.
            datosLista = new despacho[filaNomAge.getCount()];

            int i = 0;
            do {
                datosLista[i]=new despacho();
                datosLista[i].setCodigo(filaNomAge.getString(0));
                // The "interno" label gets route name, a dash, then driver name and surname, so
                // route "R1" with driver "A" "B" shows "R1-A B".
                datosLista[i].setInterno(filaNomAge.getString(3)+"-"+filaNomAge.getString(4)+" "+filaNomAge.getString(5));
                // The "placa" label joins vehicle code and plate, so vehicle "12" with plate "XYZ"
                // shows "12-XYZ".
                datosLista[i].setPlaca(filaNomAge.getString(1)+"-"+filaNomAge.getString(2));
                // The "ruta" label holds the route code, not its name. The click handler reads
                // that code back from LblRuta and uses it as tacodrut in the fare lookup.
                datosLista[i].setRuta(filaNomAge.getString(6));
                i++;
            } while (filaNomAge.moveToNext());

            AdaptadorDespachos adaptador = new listaredimir.AdaptadorDespachos(this);
            lvItems.setAdapter(adaptador);


            //click tiquetes

            lvItems.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> adapter, View view,
                                        int position, long arg) {

                    Boolean sValido = false;
                    TextView v = (TextView) view.findViewById(R.id.LblCodigo);
                    // Dispatch code and route are read from the tapped row's labels, which getView
                    // filled from datosLista[position]. They are stored in mGlobales before
                    // validation, so they stay overwritten even when the redemption is refused.
                    mGlobales.sNumeroDespa = v.getText().toString();

                    TextView sRuta = (TextView) view.findViewById(R.id.LblRuta);
                    mGlobales.sRutaDespac = sRuta.getText().toString();


                    //Buscar el tiquete para saber los destinos


                    SQLiteDatabase bTiquete = admin.getWritableDatabase();
                    // The ticket must match both code and agency and have tiesttiq 'A'. If any of
                    // these fails there is no row, and the same "no fare" alert as a missing
                    // tariff is shown.
                    String SqlTiq = "select ticodciu,ticiuori from tatiquet where tiesttiq='A' and ticodtiq =? and ticodage =? ";
                    Cursor fDespa = bTiquete.rawQuery(SqlTiq, new String[]{String.valueOf(mGlobales.sTiqueteRedimir), String.valueOf(mGlobales.sAgenciaRedimir)});

                    System.out.println(SqlTiq);
                    if (fDespa.moveToFirst()) {
                           // The fare matches if the dispatch route has a tariff for the ticket's
                           // destination city (ticodciu, column 0) or for its origin city
                           // (ticiuori, column 1). Only the existence of a row is checked, and
                           // tavaltar itself is never read.
                           String Sql = "select tavaltar from tatarifa where tacodrut =?  and (tacodciu=?  or tacodciu=?)";

                            SQLiteDatabase bDespa = admin.getWritableDatabase();
                            System.out.println(Sql);
                            Cursor fTiqueant = bDespa.rawQuery(Sql, new String[]{String.valueOf(mGlobales.sRutaDespac), String.valueOf(fDespa.getString(0)), String.valueOf(fDespa.getString(1))});

                            if (fTiqueant.moveToFirst()) {

                                sValido = true;
                            }  else {
                                sValido = false;
                            }
                            fTiqueant.close();



                    } else {

                        sValido = false;
                    }
                    fDespa.close();


                        // Both failure paths, ticket not found and fare not found, end here with
                        // one message and return before any database write.
                        if (sValido==false) {
                            AlertDialog.Builder dlgAlert = new AlertDialog.Builder(context);
                            dlgAlert.setMessage("No existe tarifa para redimir este Tiquete");
                            dlgAlert.setTitle("Nortrans. Modulo de Taquillas");
                            dlgAlert.setPositiveButton("OK", null);
                            dlgAlert.setCancelable(true);
                            dlgAlert.create().show();

                            return;




                        } else  {

                            // An empty sImpresora means no printer is configured, so both the
                            // connection check and the printing are skipped while the ticket is
                            // still redeemed.
                            if (mGlobales.sImpresora.length() > 0) {
                                // When the socket is down, a connect attempt is made, but the
                                // method then shows the alert and returns whatever the outcome.
                                // The ticket is not updated on this pass, so the clerk has to tap
                                // the dispatch again.
                                if (!mGlobales.bluetoothPrinter.isSocketConnected()) {
                                    mGlobales.bluetoothPrinter.connectPrinter(mGlobales.sImpresora);

                                    AlertDialog.Builder dlgAlert = new AlertDialog.Builder(context);
                                    dlgAlert.setMessage("Impresora no Disponible");
                                    dlgAlert.setTitle("Nortrans. Modulo de Taquillas");
                                    dlgAlert.setPositiveButton("OK", null);
                                    dlgAlert.setCancelable(true);
                                    dlgAlert.create().show();

                                    return;
                                }
                            }


                            // This local admin shadows the field and opens the same database name
                            // and version.
                            AdminSQLiteOpenHelper admin=new AdminSQLiteOpenHelper(context,"administracion" ,null, 1);
                            SQLiteDatabase bdnomCaj=admin.getWritableDatabase();
                            ContentValues registrop=new ContentValues();

                            // The ticket is moved to the tapped dispatch code. ticodtti is set to
                            // "003", tiestexp to "N", and titurred to the current shift in
                            // mGlobales.sNumTurno.
                            registrop.put("ticoddep",v.getText().toString());
                            registrop.put("ticodtti","003");
                            registrop.put("tiestexp","N");
                            registrop.put("titurred",mGlobales.sNumTurno);

                            // The where clause binds the same ticket code and agency used in the
                            // lookup, so only the validated row is rewritten. The returned row
                            // count is not checked.
                            bdnomCaj.update("tatiquet",registrop,"ticodtiq=? and ticodage =?",new String[]{String.valueOf(mGlobales.sTiqueteRedimir), String.valueOf(mGlobales.sAgenciaRedimir)});

                            if (mGlobales.sImpresora.length()>0) {
                                //Imprimir Documento
                                clsImprimirReportes ClsImprimir = new clsImprimirReportes();
                                // The ticket is printed from the row just updated, so the printout
                                // reflects the new dispatch. The last argument is passed as an
                                // empty string.
                                ClsImprimir.imprimirTiquete(mGlobales.sTiqueteRedimir, mGlobales.sAgenciaRedimir, context, "");

                            }



                            // finish runs right after the update and print call, closing this
                            // screen and returning to the one that opened it.
                            finish();



                        }


                }
            });



        }
    }


    /**
     * Adapts datosLista to the listitem_usuario layout. Each row shows the dispatch code, the
     * route-and-driver text, the vehicle-and-plate text and the route code.
     */
    class AdaptadorDespachos extends ArrayAdapter {

        Activity context;

        AdaptadorDespachos(Activity context) {
            // Passing datosLista to super sets the item count, while getView reads the same array
            // directly by position.
            super(context, R.layout.listitem_usuario, datosLista);
            this.context = context;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            View item = convertView;
            tiquetes.ViewHolder holder;

            // With no recycled view, a row is inflated and its four labels are looked up once and
            // cached in a holder stored as the view's tag. Recycled rows reuse that holder and
            // skip findViewById.
            if (item == null) {
                LayoutInflater inflater = context.getLayoutInflater();
                item = inflater.inflate(R.layout.listitem_usuario, null);

                holder = new tiquetes.ViewHolder();
                holder.codigo = (TextView) item.findViewById(R.id.LblCodigo);
                holder.interno = (TextView) item.findViewById(R.id.LblInterno);
                holder.placa = (TextView) item.findViewById(R.id.LblPlaca);
                holder.Ruta = (TextView) item.findViewById(R.id.LblRuta);

                item.setTag(holder);
            } else {
                // The cast holds because every row this adapter inflates gets a
                // tiquetes.ViewHolder as its tag in the branch above.
                holder = (tiquetes.ViewHolder) item.getTag();
            }

            holder.codigo.setText(datosLista[position].getCodigo());
            holder.interno.setText(datosLista[position].getInterno());
            holder.placa.setText(datosLista[position].getPlaca());
            holder.Ruta.setText(datosLista[position].getRuta());

            return (item);
        }
    }

    static class ViewHolder {
        TextView codigo;
        TextView  interno;
        TextView placa;
        TextView Ruta;
          }

    /**
     * Prints the ticket identified by code and agency. When sImpresora is "sdk", text entities are
     * queued on the Printer2 singleton and printed together by startPrint. Otherwise each line is
     * sent immediately through impresion.sendData and the link is closed with closeBT. Only
     * IOException is caught, and it is just printed.
     */
    private void imprimir(String sTiquete,String sAgencia) {
        try
        {

            if (mGlobales.sImpresora.equals("sdk")) {
                //personaliza impresion imprime encabezado

                Printer2 print = Printer2.getInstance();

                SQLiteDatabase bDespa = admin.getWritableDatabase();

                // The header comes from the taempresa row flagged emdefemp='S'. If there is none,
                // the output starts at the separator line.
                String Sql="select emcodemp,emnomemp from taempresa where  emdefemp='S' ";
                Cursor fEmpre=bDespa.rawQuery(Sql,null);
                if (fEmpre.moveToFirst()) {

                    print.appendTextEntity2(new TextEntity(fEmpre.getString(1), null, true, null));
                    print.appendTextEntity2(new TextEntity("Nit. "+fEmpre.getString(0), null, false, null));
                    print.appendTextEntity2(new TextEntity("----------------------------------------------", null, false, null));
                    print.appendTextEntity2(new TextEntity(mGlobales.sNomAge, null, false, null));
                }

                print.appendTextEntity2(new TextEntity("----------------------------------------------", null, false, null));


                // Columns are 0 code, 1 unit value, 2 seats, 3 passenger name, 4 id number, 5
                // destination city, 6 total, 7 date-time and 8 dispatch code. Column 8 drives the
                // vehicle and route lookup below.
                String Sql1="select ticodtiq,tivaltiq,tinumpue,tinompas,ticedpas,cinomciu,titottiq,tifectiq,ticoddep from tatiquet,taciudad where ticodciu = cicodciu and  ticodtiq =? and ticodage =? ";
                Cursor fTique=bDespa.rawQuery(Sql1,new String[]{String.valueOf(sTiquete), String.valueOf(sAgencia)});
                if (fTique.moveToFirst()) {
                    print.appendTextEntity2(new TextEntity("Tiquete No.     "+fTique.getString(0)+" Despacho."+fTique.getString(8), null, false, null));
                    print.appendTextEntity2(new TextEntity("Fecha - Hora    " +fTique.getString(7), null, false, null));


                    String Sql2="select dpplaveh,dpcodveh,runomrut from tadespac,taruta where dpcodrut = rucodrut and dpcoddep =? ";
                    Cursor fDespa=bDespa.rawQuery(Sql2,new String[]{String.valueOf(fTique.getString(8))});
                    if (fDespa.moveToFirst()) {
                        print.appendTextEntity2(new TextEntity("Interno.        " +fDespa.getString(1), null, true, null));
                        print.appendTextEntity2(new TextEntity("Placa.          " +fDespa.getString(0), null, false, null));
                        print.appendTextEntity2(new TextEntity("Ruta.           " +fDespa.getString(2), null, false, null));
                    }


                    print.appendTextEntity2(new TextEntity("----------------------------------------------", null, false, null));

                    print.appendTextEntity2(new TextEntity("Cédula.         " +fTique.getString(4), null, false, null));
                    print.appendTextEntity2(new TextEntity("Nombre.         " , null, false, null));
                    print.appendTextEntity2(new TextEntity(fTique.getString(3) , null, false, null));

                    print.appendTextEntity2(new TextEntity("----------------------------------------------", null, false, null));
                    print.appendTextEntity2(new TextEntity("Destino.        " + fTique.getString(5), null, true, null));

                    print.appendTextEntity2(new TextEntity("----------------------------------------------", null, false, null));

                    print.appendTextEntity2(new TextEntity("Cantidad.       " +fTique.getString(2), null, false, null));

                    //Format the number
                    int valor = Integer.parseInt(fTique.getString(1));
                    // NumberFormat.getInstance uses the device's default locale, so 25000 prints
                    // as "25,000" or "25.000" depending on that locale.
                    String sValor = NumberFormat.getInstance().format(valor);

                    print.appendTextEntity2(new TextEntity("Valor Unitario. " + sValor, null, false, null));

                    int total = Integer.parseInt(fTique.getString(6));
                    String sTotal = NumberFormat.getInstance().format(total);

                    print.appendTextEntity2(new TextEntity("Total.                " +sTotal, null, true, null));
                    print.appendTextEntity2(new TextEntity("----------------------------------------------", null, false, null));

                    print.appendTextEntity2(new TextEntity("   ", null, true, null));

                    print.appendTextEntity2(new TextEntity(mGlobales.sMensaje, null, true, null));

                    print.appendTextEntity2(new TextEntity("----------------------------------------------", null, false, null));
                    print.appendTextEntity2(new TextEntity("   ", null, true, null));
                    print.appendTextEntity2(new TextEntity("Elaborado. ", null, true, null));


                    print.appendTextEntity2(new TextEntity(mGlobales.sNombreSys, null, true, null));

                    print.appendTextEntity2(new TextEntity("   ", null, true, null));
                    print.appendTextEntity2(new TextEntity("   ", null, true, null));

                    print.appendTextEntity2(new TextEntity("   ", null, true, null));

                }

                // startPrint runs even when the ticket query finds no row, in which case only the
                // company header and separators are printed.
                print.startPrint();

            } else {

                String Sql1;
                SQLiteDatabase bDespa = admin.getWritableDatabase();

                String Sql="select emcodemp,emnomemp from taempresa where  emdefemp='S' ";
                Cursor fEmpre=bDespa.rawQuery(Sql,null);
                if (fEmpre.moveToFirst()) {
                    // In this branch every line goes straight to the printer through sendData with
                    // the activity context, so output starts before the whole ticket is built.
                    imp.sendData(context, fEmpre.getString(1));
                    imp.sendData(context, "Nit. "+fEmpre.getString(0));
                    imp.sendData(context, "Agencia." + mGlobales.sNomAge);
                }

                imp.sendData(context, "-------------------------------");


                  // printf('%.0f') renders tivaltiq and titottiq without decimals, so 1500.0
                  // becomes "1500", which lets the Integer.parseInt calls below read them.
                  Sql1="select ticodtiq,printf('%.0f',tivaltiq) as tivaltiq,tinumpue,tinompas,ticedpas,cinomciu,printf('%.0f',titottiq) as titottiq,tifectiq,ticoddep from tatiquet,taciudad where ticodciu = cicodciu and  ticodtiq =?  and ticodage = ? ";


                Cursor fTique=bDespa.rawQuery(Sql1,new String[]{String.valueOf(sTiquete), String.valueOf(sAgencia)});
                if (fTique.moveToFirst()) {
                    imp.sendData(context, "Tiquete No. "+fTique.getString(0)+" Despacho."+fTique.getString(8));
                    imp.sendData(context, "Fecha - Hora." +fTique.getString(7));


                    String Sql2="select dpplaveh,dpcodveh,runomrut from tadespac,taruta where dpcodrut = rucodrut and dpcoddep =? ";
                    Cursor fDespa=bDespa.rawQuery(Sql2,new String[]{String.valueOf(fTique.getString(8))});
                    if (fDespa.moveToFirst()) {
                        imp.sendData(context, "Vehiculo." +fDespa.getString(1)+"-"+fDespa.getString(0));
                        imp.sendData(context, "-------------------------------");
                        imp.sendData(context, "Ruta.   " +fDespa.getString(2));
                        // The origin city is taken from the global sNomCiuOri rather than from the
                        // ticket row.
                        imp.sendData(context, "Origen.  " +mGlobales.sNomCiuOri);
                        imp.sendData(context, "Destino. " + fTique.getString(5));
                        imp.sendData(context, "-------------------------------");
                    }

                    imp.sendData(context, "Cedula. " +fTique.getString(4));
                    imp.sendData(context, "Nombre. " +fTique.getString(3));

                    imp.sendData(context, "-------------------------------");

                    imp.sendData(context, "Cantidad.       " +fTique.getString(2));

                    //Format the number
                    int valor = Integer.parseInt(fTique.getString(1));
                    String sValor = NumberFormat.getInstance().format(valor);

                    imp.sendData(context, "Valor Unitario. " + sValor);

                    int total = Integer.parseInt(fTique.getString(6));
                    String sTotal = NumberFormat.getInstance().format(total);

                    imp.sendData(context, "Total.          " +sTotal);
                    imp.sendData(context, "-------------------------------");
                    imp.sendData(context, mGlobales.sMensaje);
                    imp.sendData(context, "-------------------------------");

                    imp.sendData(context, "Elaborado. ");


                    imp.sendData(context, mGlobales.sNombreSys);

                    imp.sendData(context, "   ");
                    imp.sendData(context, "   ");

                    imp.sendData(context, "   ");

                }
                // closeBT runs after the ticket lines whether or not the ticket was found. An
                // IOException from any earlier sendData skips it and goes to the catch.
                imp.closeBT(context);

            }

        }catch (IOException ex) {
            ex.printStackTrace();
        }
    }
}
