/*
 * Lists departures from tadespac whose dpestexp is 'N', joined with taruta for the route name and
 * ordered by dpcoddep descending. Each row is inflated from activity_filapend and carries a button
 * labeled with its departure code. Pressing that button reads the code back from the button text
 * and looks the departure up again. It then pauses for five seconds when the departure exists, or
 * shows a toast when it does not.
 */
package com.example.edwingaleano.taquilla;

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

public class pendientesporexp extends AppCompatActivity {
    Context context = this;
    impresion imp =new impresion();
    mSincronizar msincro =new mSincronizar();
    AdminSQLiteOpenHelper admin=new AdminSQLiteOpenHelper(context,"administracion",null,1);
    Button btnDespa=null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pendientesporexp);
        SQLiteDatabase bdpara=admin.getWritableDatabase();
        // Column 6 is dpestdep under the alias dpcandep, and it is the value shown in the quantity
        // field.
        String Sql="select dpcoddep,dpfecdep,dphordep,dpplaveh,dpcodveh,runomrut,dpestdep as dpcandep from tadespac,taruta where dpcodrut = rucodrut and dpestexp='N' order by dpcoddep desc ";
        final Cursor fTique = bdpara.rawQuery(Sql, null);
        TableLayout table = (TableLayout)findViewById(R.id.tableLayout);
        if (fTique.moveToFirst()){
            do {
                TableRow row= (TableRow) LayoutInflater.from(this).inflate(R.layout.activity_filapend, null);
                TextView txtFecha= (TextView) row.findViewById(R.id.textView1);
                txtFecha.setText(fTique.getString(1)+"-"+fTique.getString(2));
                TextView txtVehiculo= (TextView) row.findViewById(R.id.tvehicu);
                txtVehiculo.setText(fTique.getString(4));
                TextView txtCantidad= (TextView) row.findViewById(R.id.tcantidad);
                txtCantidad.setText(fTique.getString(6));
                TextView txtRuta= (TextView) row.findViewById(R.id.truta);
                txtRuta.setText(fTique.getString(5));
                // btnDespa is overwritten on every row, so after the loop it holds only the last
                // row's button; the listener therefore reads the clicked view v, not the field.
                btnDespa=(Button)row.findViewById(R.id.BtnDespa);
                btnDespa.setText(fTique.getString(0));
                btnDespa.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SQLiteDatabase bdpara = admin.getWritableDatabase();
                        // The code comes from the clicked button's text, which was set from that
                        // row's dpcoddep.
                        String Sql="select dpcoddep,dpfecdep,dpcodage,dpcodope from tadespac where dpcoddep ='"+((Button)v).getText()+"'";
                        Cursor fTique = bdpara.rawQuery(Sql, null);
                        if (fTique.moveToFirst()) {
                            try {
                                Thread.sleep(5000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        } else {
                            // Shown when no tadespac row has the code on the pressed button.
                            Toast.makeText(context, "No existe Turno "+((Button)v).getText(), Toast.LENGTH_SHORT).show();
                        }

                    }
                });
                table.addView(row);
            }while(fTique.moveToNext());
        }
        table.requestLayout();

    }
}
