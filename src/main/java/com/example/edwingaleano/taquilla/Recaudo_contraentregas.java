/*
 * Lists the shipments from the remote MySQL table taencom that are in state 'A' and addressed to
 * the current agency (mGlobales.sAgencia), with one table row per shipment. The query runs once in
 * onCreate through DbConsulta, and its rows are read from the shared mGlobales.resultSet. Tapping
 * a row's code button when taefepag is "N" records a receipt. The handler first checks the local
 * SQLite table tacomegrt for an existing receipt. It then computes the next receipt number, marks
 * the shipment paid in MySQL through DbIntertar, and only after that succeeds inserts the local
 * row, prints it and closes the screen.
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
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Builds the shipment table and the per-row receipt handlers. All database work here runs on the
 * calling thread, because each remote task is awaited with get().
 */
public class Recaudo_contraentregas extends AppCompatActivity {
    Context context = this;
    /**
     * The context field is declared first, so it already holds this when the helper is built; the
     * helper opens the local "administracion" database, version 1, which every click handler
     * reuses.
     */
    AdminSQLiteOpenHelper admin = new AdminSQLiteOpenHelper(context, "administracion", null, 1);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recaudo_contraentregas);
        TableLayout table = (TableLayout)findViewById(R.id.tableLayout);
        TableRow tableRow;
        TextView tFecha,tRemitente,tDestinatario,tVehiculo,tValor;


        Button lTasa;
        String user = mGlobales.login;
        String password = mGlobales.password;
        // Only the port is fixed; host, database name and credentials come from mGlobales and are
        // repeated in the receipt handler's own request array.
        String puerto = "3306";
        String ip = mGlobales.Ip;
        String baseDatos = mGlobales.bd;
        // Counts the rows read so that an empty result can be reported after the loop.
        int Contador=0;

        // Removes any rows the table already holds before rows are added, so only the query's rows
        // are shown.
        int childCount = table.getChildCount();
        if (childCount > 0) {
            table.removeViews(0, childCount);
        }
// consulta sql utilizada
        String[] datos = new String[6];
        // Each subquery returns 'PENDIENTE' through ifnull when no tadesenc link exists, so
        // despacho, interno and placa are never null. entotenc is selected twice: formatted with
        // no decimals for display, and raw as valortotal for the receipt amount. Newest shipments
        // come first.
        String Sql= "select encodenc,encodage,enfecenc,enhorenc,cinomciu,agnomage,mid(endesnom,1,20) as destinatario,mid(enremnom,1,20) as" +
                " remitente,encodage,ifnull((select decoddep from tadesenc where deageenc =encodage and decodenc = encodenc limit 1),'PENDIENTE') as despacho," +
                " ifnull((select dpcodveh from tadesenc,tadespac where decoddep = dpcoddep and defecdep = dpfecdep and decodage = dpcodage and decodope = dpcodope" +
                " and deageenc =encodage and decodenc = encodenc limit 1),'PENDIENTE') as interno,format(entotenc,0) as entotenc,entotenc as valortotal,encodope," +
                "tanampag, ifnull((select dpplaveh from tadesenc,tadespac where decoddep = dpcoddep and defecdep = dpfecdep and decodage = dpcodage and decodope = dpcodope" +
                " and deageenc =encodage and decodenc = encodenc limit 1),'PENDIENTE') as placa, taefepag FROM taencom,taciudad,tapago,taagenci" +
                " where  encodage = agcodage and enestenc='A'  and encodciu = cicodciu  and tacodpag = encodpag and enagedes ='"+mGlobales.sAgencia+"'" +
                " order by enfecenc desc";
        // The positional layout ip, port, database, user, password, SQL is the one DbConsulta and
        // DbIntertar read from their argument array.
        datos[0] = ip;
        datos[1] = puerto;
        datos[2] = baseDatos;
        datos[3] = user;
        datos[4] = password;
        datos[5] = Sql;
        boolean Respuesta;
        try {
            // get() waits for the boolean result; on false the table stays empty and the method
            // returns before touching mGlobales.resultSet.
            Respuesta = new DbConsulta().execute(datos).get();
            if (Respuesta == false) {
                Toast.makeText(this,"Error en Consulta o Conexión", Toast.LENGTH_LONG).show();
                return;
            }


            // Each next() moves the shared result set one row, and every getObject call below
            // reads from the current row.
            while(mGlobales.resultSet.next()){
                Contador++;
                // se infla la fila desde su layout
                tableRow = (TableRow)LayoutInflater.from(context).inflate(R.layout.activity_filas_contraentrega, null);

                // Creacion de boton al evento OnClick
                lTasa = (Button) tableRow.findViewById(R.id.lTasa);
                // getObject(...).toString() throws on a NULL column; the outer catch then stops
                // the loop, keeping the rows already added.
                lTasa.setText(mGlobales.resultSet.getObject("encodenc").toString());// inserción del cod encomienda
                // These values are copied into finals now because the click runs later, after the
                // result set has moved past this row.
                final String sEncomienda = mGlobales.resultSet.getObject("encodenc").toString();
                final String sAgenciaEncomienda = mGlobales.resultSet.getObject("encodage").toString();
                final String sValorEncomienda = mGlobales.resultSet.getObject("valortotal").toString();
                final String sNatEfectivo = mGlobales.resultSet.getObject("taefepag").toString();
                lTasa.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Only rows whose taefepag is "N" do anything on a tap; any other value
                        // ignores it.
                        if (sNatEfectivo.equals("N"))
                        {
                            SQLiteDatabase bd = admin.getWritableDatabase();
                            // Looks for an active 'RCE' receipt of type 'E' already tied to this
                            // shipment code and agency, so the same shipment cannot get two
                            // receipts.
                            String Sql = "select cecodceg from tacomegrt where dccodcpt ='RCE'  and cenumtiq = ?" +
                                    "  and ceagetiq = ?  and cetiptiq ='E' and  ceestceg='A' ";
                            Cursor filaNomCaj = bd.rawQuery(Sql, new String[]{sEncomienda, sAgenciaEncomienda});
                            if (filaNomCaj.moveToFirst()) {
                                Toast.makeText(context, "Ya se ha registrado un CE para este encomienda, verifique por favor", Toast.LENGTH_SHORT).show();
                            }
                            else {
                                SQLiteDatabase bdpara = admin.getWritableDatabase();
                                String sComprobante;
                                // The new number is the agency's highest cecodceg plus one, for
                                // example 1500 giving 1501; with no receipts yet it starts at
                                // mGlobales.sNumIniEgr. Long.parseLong needs the stored code to be
                                // numeric.
                                Cursor fParam = bdpara.rawQuery("select cecodceg from tacomegrt where cecodage ='" + mGlobales.sAgencia + "' order by cecodceg desc ", null);
                                if (fParam.moveToFirst()) {
                                    Long myNum = Long.parseLong(fParam.getString(0));
                                    sComprobante = Long.toString(++myNum);
                                } else {
                                    sComprobante = mGlobales.sNumIniEgr;
                                }
                                fParam.close();

                                //Fecha del sistema
                                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
                                Date date = new Date();
                                String fecha = dateFormat.format(date);

                                // The row links the receipt to the shipment through cenumtiq,
                                // ceagetiq and cetiptiq, the same columns the duplicate check
                                // above filters on. It is built now but only inserted after the
                                // remote update succeeds.
                                ContentValues registro = new ContentValues();
                                registro.put("cecodceg", sComprobante);
                                registro.put("cefecceg", fecha);
                                registro.put("cecodope", mGlobales.sUsuarioSys);
                                registro.put("cecodage", mGlobales.sAgencia);
                                registro.put("cecodter", mGlobales.sCedulaSys);
                                registro.put("cenomter", mGlobales.sNombreSys);
                                registro.put("cedesceg", "AF." + sEncomienda);
                                registro.put("ceestceg", "A");
                                registro.put("ceestexp", "N");
                                registro.put("cecodtur", mGlobales.sNumTurno);
                                registro.put("dccodcpt", "RCE");
                                // Uses the raw valortotal, not the formatted entotenc shown in the
                                // table.
                                registro.put("dcveldce", sValorEncomienda);
                                registro.put("cenumtiq", sEncomienda);
                                registro.put("ceagetiq", sAgenciaEncomienda);
                                registro.put("cetiptiq", "E");
                                // Sincronizar comprobante en mysql
                                String[] datos = new String[6];
                                // Sets enestpag to 'S' and stores the new receipt number in
                                // ennumceg for the shipment whose code and agency match.
                                String Sql1 = "update taencom set enestpag='S',ennumceg ='" + sComprobante + "' where encodenc ='" + sEncomienda + "' and encodage ='" + sAgenciaEncomienda + "' ";
                                System.out.println(Sql1);
                                try {
                                    datos[0] = ip;
                                    datos[1] = puerto;
                                    datos[2] = baseDatos;
                                    datos[3] = user;
                                    datos[4] = password;
                                    datos[5] = Sql1;

                                    // Waits for the remote update; its boolean decides whether
                                    // anything is written locally.
                                    boolean Respuesta = new DbIntertar().execute(datos).get();


                                    // Because the local insert happens only after the remote
                                    // update succeeds, a failed update leaves no local receipt,
                                    // and the duplicate check still allows another try.
                                    if (Respuesta == true) {
                                        bd.insert("tacomegrt", null, registro);
                                        bd.close();
                                        final clsImprimirReportes ClsImprimir = new clsImprimirReportes();
                                        // The receipt prints here once, and again when OK is
                                        // pressed in the dialog.
                                        ClsImprimir.imprimirComprobanteTercero(sComprobante, context);
                                        AlertDialog.Builder dlgAlert = new AlertDialog.Builder(context);
                                        dlgAlert.setMessage("Presione OK para  continuar");
                                        dlgAlert.setTitle("ArcosTec. Modulo de Taquillas");
                                        dlgAlert.setCancelable(true);
                                        // A final copy is needed because sComprobante is assigned
                                        // in two branches and cannot be captured by the inner
                                        // listener directly.
                                        final String finalSComprobante = sComprobante;
                                        dlgAlert.setPositiveButton("OK",
                                                new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        ClsImprimir.imprimirComprobanteTercero(finalSComprobante,context);
                                                        // Closes the screen, so the list is rebuilt from the
                                                        // server the next time it opens.
                                                        finish();
                                                    }
                                                });

                                        AlertDialog dialog = dlgAlert.create();
                                        dialog.show();


                                    } else
                                        Toast.makeText(context, "Error Registrando Multa", Toast.LENGTH_LONG).show();


                                } //fin del try
                                catch (Exception ex) {
                                    // Catches failures from the remote task, the insert or
                                    // printing, and shows the exception message.
                                    Toast.makeText(context, "Error al comprobar las credenciales: " + ex.getMessage(), Toast.LENGTH_LONG).show();
                                }


                            }
                            filaNomCaj.close();
                            bd.close();
                        }

                            }
            });

                tFecha = (TextView) tableRow.findViewById(R.id.lFecha);
                // inserción del contenido
                tFecha.setText(mGlobales.resultSet.getObject("enfecenc").toString()+" "+mGlobales.resultSet.getObject("enhorenc").toString());


                // The remitente value goes into the view with id lEmpresa, and the next two
                // columns likewise use ids lPlaca and lRuta.
                tRemitente = (TextView) tableRow.findViewById(R.id.lEmpresa);
               // inserción del contenido remitente
                tRemitente.setText(mGlobales.resultSet.getObject("remitente").toString());

                tDestinatario = (TextView) tableRow.findViewById(R.id.lPlaca);
                // inserción del contenido destinatario
                tDestinatario.setText(mGlobales.resultSet.getObject("destinatario").toString());

                tVehiculo = (TextView) tableRow.findViewById(R.id.lRuta);
                // inserción del contenido interno y placa
                tVehiculo.setText(mGlobales.resultSet.getObject("interno").toString()+" - "+mGlobales.resultSet.getObject("placa").toString());


                tValor = (TextView) tableRow.findViewById(R.id.LValor);
                // inserción del contenido valor y forma de pago
                tValor.setText(mGlobales.resultSet.getObject("entotenc").toString()+"("+mGlobales.resultSet.getObject("tanampag").toString()+")");

                //inserción de la fila
                table.addView(tableRow);

                }

            // Reached only when the query succeeded but returned no rows.
            if (Contador ==0){
                Toast.makeText(this,"Consulta sin Resultados", Toast.LENGTH_LONG).show();
                return;
            };

        } //fin del try
        catch(Exception ex){
            // Any exception while reading rows ends the listing here, and only a toast is shown.
            Toast.makeText(this,"Error al comprobar las credenciales: "+ex.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

}
