package com.example.edwingaleano.taquilla;

import android.content.ContentValues;
import android.content.Context;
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

public class frmeliminatiq extends AppCompatActivity {
    // id de los controles en la activity.
    Button btnDespa;

    // Contexto
    Context context = this;

    // Se indica la base de datos a utilizar. ( Formato del Nombre de la Base de Datos )
    AdminSQLiteOpenHelper admin = new AdminSQLiteOpenHelper(context, "administracion", null, 1);


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_frmeliminatiq);

        SQLiteDatabase bdpara = admin.getWritableDatabase();
        // Passenger and city names are cut to their first 8 characters by substr to fit the row;
        // column 1 (titottiq) fills the quantity cell.
        String Sql="select ticodtiq,titottiq,tinumpue,substr(tinompas,1, 8),ticedpas,substr(cinomciu,1, 8),titottiq,tifectiq,ticoddep,ticodage from tatiquet,taciudad where ticodciu = cicodciu and tiesttiq ='A' and ticoddep = ? ";
        Cursor fTique = bdpara.rawQuery(Sql, new String[]{String.valueOf(mGlobales.sNumeroDespa)});

        TableLayout table = (TableLayout) findViewById(R.id.tableLayout);
        if (fTique.moveToFirst()) {
            do {
                //Inflar la plantilla de fila de datos en el contenedor que está en la actividad principal
                TableRow row = (TableRow) LayoutInflater.from(this).inflate(R.layout.activity_filatiq, null);
                ((TextView) row.findViewById(R.id.tcantidad)).setText(fTique.getString(1));
                ((TextView) row.findViewById(R.id.tpasajero)).setText(fTique.getString(3));
                ((TextView) row.findViewById(R.id.tdestino)).setText(fTique.getString(5));
                ((Button) row.findViewById(R.id.BtnDespa)).setText(fTique.getString(0));
                ((Button) row.findViewById(R.id.BtnDespa)).setTag(fTique.getString(9));
                // btnDespa is reassigned for every row, so the listener reads code and agency from
                // the clicked view v rather than from the field, and each button acts on its own
                // ticket.
                btnDespa = (Button) row.findViewById(R.id.BtnDespa);
                btnDespa.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SQLiteDatabase bd = admin.getWritableDatabase();
                        // Valores para escribir en la bd.
                        ContentValues registrop = new ContentValues();
                        registrop.put("tiesttiq", "I");
                        registrop.put("tiestexp", "N");
                        // Marks the ticket of the row's agency "I" and sets the export flag to "N";
                        // the code is joined unquoted, so it must be numeric.
                        int cant = bd.update("tatiquet", registrop, "ticodtiq=" + ((Button) v).getText() + " and ticodage=?", new String[]{(String) v.getTag()});
                        // Linked tickets are changed only after the main ticket matched exactly
                        // one row; this second update may touch any number of rows in the same
                        // agency, none included.
                        if (cant == 1) {
                            ContentValues registrop2 = new ContentValues();
                            registrop2.put("tiesttiq", "I");
                            registrop2.put("tiestexp", "N");
                            bd.update("tatiquet", registrop2, "titiqori=" + ((Button) v).getText() + " and ticodage=?", new String[]{(String) v.getTag()});
                            if (cant == 1) {
                                Toast.makeText(context, "Tiquete eliminado con éxito", Toast.LENGTH_SHORT).show();
                                finish();
                            }
                        }else {
                            Toast.makeText(context, "No existe Tiquete", Toast.LENGTH_SHORT).show();
                        }
                        // Reached on both branches, so the connection is closed whether or not the
                        // ticket was found.
                        bd.close();
                    }
                });
                table.addView(row);
            } while (fTique.moveToNext());
        }
        fTique.close();
        bdpara.close();
        // Asks for a new layout pass once all ticket rows are in the table.
        table.requestLayout();

    }
}
