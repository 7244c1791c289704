/*
 * Builds the app's local SQLite schema. The helper is given a database name and version, and
 * SQLiteOpenHelper calls onCreate the first time the database has no schema, or onUpgrade when the
 * stored version is lower than the one passed in. onCreate runs one CREATE TABLE per table,
 * thirty-six in all. onUpgrade drops and recreates the same thirty-six tables with identical
 * definitions, so any change to one method's SQL has to be copied to the other. No rows are
 * inserted here, so every table is empty after either method runs.
 */
package com.example.edwingaleano.taquilla;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class AdminSQLiteOpenHelper extends SQLiteOpenHelper {

    /**
     * Passes every argument straight to SQLiteOpenHelper, which opens nothing yet; the file is
     * created or upgraded on the first getWritableDatabase or getReadableDatabase call. A null
     * nombre gives an in-memory database, and a version below 1 makes the superclass throw
     * IllegalArgumentException.
     */
    public AdminSQLiteOpenHelper(Context context, String nombre,
                                 SQLiteDatabase.CursorFactory factory, int version) {
        super(context, nombre, factory, version);

    }

    /**
     * SQLiteOpenHelper runs this inside a transaction. If any execSQL throws, the tables made so
     * far are rolled back and no version is recorded, so the next open calls onCreate again. The
     * declared types int, text and real only set SQLite column affinity; a value of another type
     * is not rejected.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // The text primary key makes pacodpar unique, but it is not an INTEGER PRIMARY KEY, so
        // SQLite still accepts NULL in it unless NOT NULL is declared; the same holds for every
        // single-column text key below.
        db.execSQL("create table separame(pacodpar text primary key, panompar text, pavalpar text)");
        // This table has no key, so the same pecodusu and pecodpan pair can be inserted more than
        // once, and a lookup by them may return several rows.
        db.execSQL("create table sepermis(pecodusu text, pecodpan text, pevizper text, peadiper text, peediper text, peborper text)");
        db.execSQL("create table seusuario(uscodusu text  primary key, usnomusu text, uspasusu text,uscedusu text)");
        db.execSQL("create table taagenci(agcodage text  primary key, agnomage text, agmenage text,agcodciu text,agcodime text,agrecenc text,agnomciu text)");
        db.execSQL("create table taciudad(cicodciu text  primary key, cinomciu text,cigenenc text)");
        db.execSQL("create table tapago(tacodpag text  primary key, tanampag text,tadespag text,taestpag text,taefepag text,tapagenc text,tapagtiq text)");
        db.execSQL("create table tavolumen(tacodvol text  primary key, tanamvol text,tadesvol text,taestvol text)");
        db.execSQL("create table taservicios(tacodser text  primary key, tanamser text)");
        db.execSQL("create table taentrega(tacodent text  primary key, tanament text)");
        // The statement is built by concatenation, so each fragment has to end with its comma; the
        // comma after enagedes separates the last column from the table constraint. The composite
        // key lets one encodenc repeat once per encodage. For example, rows (5, 'A') and (5, 'B')
        // coexist, but a second (5, 'A') fails with a constraint error.
        String Sql = "CREATE TABLE taencom (" +
                "  encodenc int," +
                "  encodage text," +
                "  enfecenc text," +
                "  enhorenc text," +
                "  encodope text," +
                "  encodvol text," +
                "  encodpag text," +
                "  encodser text," +
                "  encodciu text," +
                "  enpasori text," +
                "  enpasdes text," +
                "  encanenc int," +
                "  enpesenc int," +
                "  envaldec int," +
                "  enfonpio int," +
                "  envaldom int," +
                "  envalenc int," +
                "  entotenc int ," +
                "  endesenc text," +
                "  enestenc text," +
                "  encodtur int ," +
                "  enestexp text ," +
                "  enproenc text ," +
                "  ensegenc int," +
                "  endomrec int ," +
                "  endoment int ," +
                "  enreexpe int ," +
                "  enestpag text," +
                "   encoddep int," +
                "  enagedes text," +
                "CONSTRAINT encomienda_pk PRIMARY KEY(encodenc,encodage))";
        db.execSQL(Sql);
        // This table has no key, so several rows may share tacodciu, tacodage and tacodvol.
        // INTEGER affinity on its value columns stores 12.0 as 12 but keeps 12.5 as a real, so
        // declaring int does not round fractional values.
        Sql = "CREATE TABLE tatarifaenc (" +
                "  tacodciu text," +
                "  tacodage text," +
                "  tavaltar int," +
                "  taeditar text," +
                "  tacodvol text," +
                "  tavalseg int," +
                "  tavaldom int," +
                "  tavalkil int," +
                "  tamindec int)";
        db.execSQL(Sql);
        db.execSQL("create table taconcep(cpcodcpt text  primary key, cpnomcpt text, cptipcpt text, cpdescpt text,cpenccpt text, cpcptcea text, cpcptcet text, cpunicpt text, cpconsal text, cpmonsal text, cpurbcpt text,cpefecpt text,cpnatefe text)");
        db.execSQL("create table taconduc(cocodcon text  primary key, conomcon text, codircon text, coapecon text,cocelcon text)");
        // tacajas and taturnos hold their codes as plain text with no keys or foreign keys, so
        // nothing here requires a tucodcaj to exist as a cacodcaj.
        db.execSQL("create table tacajas(cacodcaj text, canomcaj text, cacodage text, caestcaj text)");
        db.execSQL("create table taturnos(tucodage text, tucodcaj text, tucodope text, tufectur text,tubase text,tuesttur text,tucodtur int,tuestexp text,tuhorini text,tuhorfin text)");
        db.execSQL("create table taruta(rucodrut text  primary key, runomrut text, rucorrut text)");
        db.execSQL("create table tatiptiq(ttcodtti text  primary key, ttnomtti text, ttrettti text, ttpretti text)");
        // No uniqueness is declared over tacodrut, tacodciu, tacodage and tacodtti together, so
        // duplicate rate rows are accepted and a query gets every matching row.
        db.execSQL("create table tatarifa(tacodrut text, tacodciu text, tacodage text,tavaltar real,taeditar text,tacodtti text,tamintar real)");
        db.execSQL("create table tavehicu(veplaveh text  primary key, vecodveh text, vecapveh int,vecodemp text,veafiveh text,vecodtti text,veestvin text,vecoddis text,vecodtve text)");
        db.execSQL("create table taempresa(emcodemp text  primary key, emnomemp text, emdefemp text,emestemp text)");
        db.execSQL("create table tadecove(cvplaveh text, cvcodcon text)");
        db.execSQL("create table tacptdoc(ctcodcpt text, ctforctd text,ctcrictd text,ctcodage text,ctedicpt text,ctopccpt text,ctunicpt text,ctcarcpt text,ctfaccpt text,ctreccaj text,ctliqvac text)");
        // Every NOT NULL column must be given on insert, or the insert fails with a constraint
        // error; only dpdesdep, dpnumtur and dptipdep may be left out. The four-column key lets
        // one dpcoddep repeat whenever dpfecdep, dpcodage or dpcodope differ.
        db.execSQL("CREATE TABLE tadespac(dpcoddep int NOT NULL, dpfecdep text NOT NULL,"+
                "dphordep text NOT NULL,dpcodveh int NOT NULL,dpcodrut text NOT NULL,dpcodage text NOT NULL,dpdesdep text,"+
                "dpcodcaj text NOT NULL,dpestdep text NOT NULL,dpcodope text NOT NULL,dpcodcon text NOT NULL,dpestexp text NOT NULL,dpplaveh text NOT NULL,"+
                "dpnumtur int,dptipdep text, CONSTRAINT despacho_pk PRIMARY KEY(dpcoddep,dpfecdep,dpcodage,dpcodope))");
        // The key is (ticodtiq, ticodage), so ticodtiq only has to be unique per ticodage.
        // ticoddep is the one NOT NULL column. The upper-case TEXT type name makes no difference,
        // because SQLite type names are case-insensitive.
        db.execSQL("create table tatiquet(ticodtiq int, tivaltiq real,tinumpue int,tiesttiq text,tinompas text,ticedpas text,ticodciu text,titottiq real,ticodope text,ticodage text,tifectiq text,ticodtti text,tinumtur int,tiestexp text,ticoddep int NOT NULL, tifecdep text,tiagedep text,tiopedep text,ticiuori text,tifacele text,titiqori TEXT, CONSTRAINT tiquete_pk PRIMARY KEY(ticodtiq,ticodage))");
        db.execSQL("create table tadetdes(ddcoddes int, ddcodcpt text,ddvaldde real,ddcodage text,ddfecdes text,ddcodope text,ddnumtur int)");
        db.execSQL("create table tapasaje(pacodpas text   primary key, panompas text,pacoddco text,pacodciu text,padigver text,paemapas text)");
        db.execSQL("create table tacladoc(cdcoddco text   primary key, cdnomdco text,cddigver text)");
        // Has the tadespac columns except dpdesdep, dpcodcaj, dpestdep, dpestexp, dpnumtur and
        // dptipdep, and adds fecha, hora and dpcandep. It has no primary key, so the same dpcoddep
        // can be stored repeatedly.
        db.execSQL("create table taexterno(dpcoddep int NOT NULL,fecha text,hora text, dpfecdep text NOT NULL,dphordep text NOT NULL,dpcodveh int NOT NULL,dpcodrut text NOT NULL,"+
                "dpcodage text NOT NULL,dpcandep text,dpcodope text NOT NULL,dpcodcon text NOT NULL,dpplaveh text NOT NULL)");
        // Has the same columns as tadetdes; neither table has a key, so repeated detail lines are
        // kept as separate rows.
        db.execSQL("create table tadetdesex(ddcoddes int, ddcodcpt text,ddvaldde real,ddcodage text,ddfecdes text,ddcodope text,ddnumtur int)");
        // Holds the first fifteen columns of tatiquet plus tifacele. ticoddep is nullable and
        // there is no primary key, so the (ticodtiq, ticodage) uniqueness of tatiquet does not
        // hold here.
        db.execSQL("create table tatiquetex(ticodtiq int, tivaltiq real,tinumpue int,tiesttiq text,tinompas text,ticedpas text,ticodciu text,titottiq real,ticodope text,ticodage text,tifectiq text,ticodtti text,tinumtur int,tiestexp text,ticoddep int,tifacele text)");
        // tacomegrt and tacomegra share their first six columns and the run from cedesceg to
        // dcveldce. tacomegrt adds cenumtiq, ceagetiq and cetiptiq, and tacomegra adds ceplaveh
        // and cecodveh; neither has a key.
        db.execSQL("create table tacomegrt(cecodceg int,cefecceg text,cecodope text,cecodage text,cecodter text,cenomter text,cedesceg text,ceestceg text,ceestexp text,cecodtur int,dccodcpt text,dcveldce real,cenumtiq text,ceagetiq text,cetiptiq text)");
        db.execSQL("create table tacomegra(cecodceg int,cefecceg text,cecodope text,cecodage text,cecodter text,cenomter text,ceplaveh text,cecodveh text,cedesceg text,ceestceg text,ceestexp text,cecodtur int,dccodcpt text,dcveldce real)");
        // Date columns here and elsewhere are text, so sorting or comparing them uses string
        // order. That matches date order only if every value has the same fixed-width, year-first
        // format.
        db.execSQL("create table tacondoc(cdcodcon text,cdcoddco text,cdvaldoc text,cdfecexp text,cdfecven text)");
        db.execSQL("create table tavehdoc(vdplaveh text,vdcoddve text,vdvaldve text,vdfecexp text,vdfecven text)");
        db.execSQL("create table tadiseno(dicoddis text,dinomdis text,dinumpu text,difotdis text)");
        db.execSQL("create table tadetdis(ddcoddis text,ddnumpue int,ddposx int,ddposy int,ddtipddi text,dddisdis text)");

    }

    /**
     * Ignores oldVersion and newVersion: any rise, such as 3 to 4 or 1 to 4, drops every table and
     * recreates it empty, so all stored rows are lost. It runs in the same transaction wrapper as
     * onCreate, so a failure part-way leaves the old tables and stored version in place. A
     * downgrade never reaches here, because SQLiteOpenHelper's default onDowngrade throws.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        // "if exists" keeps a drop from failing when the stored database lacks that table. Each
        // drop comes just before its create, and no table references another, so the order between
        // tables does not matter.
        db.execSQL("drop table if exists separame");
        db.execSQL("create table separame(pacodpar text primary key, panompar text, pavalpar text)");
        db.execSQL("drop table if exists sepermis");
        db.execSQL("create table sepermis(pecodusu text, pecodpan text, pevizper text, peadiper text, peediper text, peborper text)");
        db.execSQL("drop table if exists seusuario");
        db.execSQL("create table seusuario(uscodusu text  primary key, usnomusu text, uspasusu text,uscedusu text)");
        db.execSQL("drop table if exists taagenci");
        db.execSQL("create table taagenci(agcodage text  primary key, agnomage text, agmenage text,agcodciu text,agcodime text,agrecenc text,agnomciu text)");
        db.execSQL("drop table if exists taciudad");
        db.execSQL("create table taciudad(cicodciu text  primary key, cinomciu text,cigenenc text)");
        db.execSQL("drop table if exists tapago");
        db.execSQL("create table tapago(tacodpag text  primary key, tanampag text,tadespag text,taestpag text,taefepag text,tapagenc text,tapagtiq text)");
        db.execSQL("drop table if exists tavolumen");
        db.execSQL("create table tavolumen(tacodvol text  primary key, tanamvol text,tadesvol text,taestvol text)");
        db.execSQL("drop table if exists taservicios");
        db.execSQL("create table taservicios(tacodser text  primary key, tanamser text)");
        db.execSQL("drop table if exists taentrega");
        db.execSQL("create table taentrega(tacodent text  primary key, tanament text)");
        db.execSQL("drop table if exists taconcep");
        db.execSQL("create table taconcep(cpcodcpt text  primary key, cpnomcpt text, cptipcpt text, cpdescpt text,cpenccpt text, cpcptcea text, cpcptcet text, cpunicpt text, cpconsal text, cpmonsal text, cpurbcpt text,cpefecpt text,cpnatefe text)");
        db.execSQL("drop table if exists taconduc");
        db.execSQL("create table taconduc(cocodcon text  primary key, conomcon text, codircon text, coapecon text,cocelcon text)");
        db.execSQL("drop table if exists tacajas");
        db.execSQL("create table tacajas(cacodcaj text, canomcaj text, cacodage text, caestcaj text)");
        db.execSQL("drop table if exists taturnos");
        db.execSQL("create table taturnos(tucodage text, tucodcaj text, tucodope text, tufectur text,tubase text,tuesttur text,tucodtur int,tuestexp text,tuhorini text,tuhorfin text)");
        db.execSQL("drop table if exists taruta");
        db.execSQL("create table taruta(rucodrut text  primary key, runomrut text, rucorrut text)");
        db.execSQL("drop table if exists tatiptiq");
        db.execSQL("create table tatiptiq(ttcodtti text  primary key, ttnomtti text, ttrettti text, ttpretti text)");
        db.execSQL("drop table if exists tatarifa");
        db.execSQL("create table tatarifa(tacodrut text, tacodciu text, tacodage text,tavaltar real,taeditar text,tacodtti text,tamintar real)");
        db.execSQL("drop table if exists tavehicu");
        db.execSQL("create table tavehicu(veplaveh text  primary key, vecodveh text, vecapveh int,vecodemp text,veafiveh text,vecodtti text,veestvin text,vecoddis text,vecodtve text)");
        db.execSQL("drop table if exists taempresa");
        db.execSQL("create table taempresa(emcodemp text  primary key, emnomemp text, emdefemp text,emestemp text)");

        db.execSQL("drop table if exists tapasaje");
        db.execSQL("create table tapasaje(pacodpas text   primary key, panompas text,pacoddco text,pacodciu text,padigver text,paemapas text)");
        db.execSQL("drop table if exists tacladoc");
        db.execSQL("create table tacladoc(cdcoddco text   primary key, cdnomdco text,cddigver text)");
        db.execSQL("drop table if exists tadecove");
        db.execSQL("create table tadecove(cvplaveh text, cvcodcon text)");
        db.execSQL("drop table if exists tacptdoc");
        db.execSQL("create table tacptdoc(ctcodcpt text, ctforctd text,ctcrictd text,ctcodage text,ctedicpt text,ctopccpt text,ctunicpt text,ctcarcpt text,ctfaccpt text,ctreccaj text,ctliqvac text)");
        db.execSQL("drop table if exists tadespac");
        db.execSQL("CREATE TABLE tadespac(dpcoddep int NOT NULL, dpfecdep text NOT NULL,"+
                "dphordep text NOT NULL,dpcodveh int NOT NULL,dpcodrut text NOT NULL,dpcodage text NOT NULL,dpdesdep text,"+
                "dpcodcaj text NOT NULL,dpestdep text NOT NULL,dpcodope text NOT NULL,dpcodcon text NOT NULL,dpestexp text NOT NULL,dpplaveh text NOT NULL,"+
                "dpnumtur int,dptipdep text, CONSTRAINT despacho_pk PRIMARY KEY(dpcoddep,dpfecdep,dpcodage,dpcodope))");


        db.execSQL("drop table if exists tatiquet");
        db.execSQL("create table tatiquet(ticodtiq int, tivaltiq real,tinumpue int,tiesttiq text,tinompas text,ticedpas text,ticodciu text,titottiq real,ticodope text,ticodage text,tifectiq text,ticodtti text,tinumtur int,tiestexp text,ticoddep int NOT NULL, tifecdep text,tiagedep text,tiopedep text,ticiuori text,tifacele text,titiqori TEXT, CONSTRAINT tiquete_pk PRIMARY KEY(ticodtiq,ticodage))");


        db.execSQL("drop table if exists tadetdes");
        db.execSQL("create table tadetdes(ddcoddes int, ddcodcpt text,ddvaldde real,ddcodage text,ddfecdes text,ddcodope text,ddnumtur int)");


        db.execSQL("drop table if exists taexterno");
        db.execSQL("create table taexterno(dpcoddep int NOT NULL,fecha text,hora text, dpfecdep text NOT NULL,dphordep text NOT NULL,dpcodveh int NOT NULL,dpcodrut text NOT NULL,"+
                "dpcodage text NOT NULL,dpcandep text,dpcodope text NOT NULL,dpcodcon text NOT NULL,dpplaveh text NOT NULL)");


        db.execSQL("drop table if exists tadetdesex");
        db.execSQL("create table tadetdesex(ddcoddes int, ddcodcpt text,ddvaldde real,ddcodage text,ddfecdes text,ddcodope text,ddnumtur int)");

        db.execSQL("drop table if exists tatiquetex");
        db.execSQL("create table tatiquetex(ticodtiq int, tivaltiq real,tinumpue int,tiesttiq text,tinompas text,ticedpas text,ticodciu text,titottiq real,ticodope text,ticodage text,tifectiq text,ticodtti text,tinumtur int,tiestexp text,ticoddep int,tifacele text)");

        db.execSQL("drop table if exists tacomegrt");
        db.execSQL("create table tacomegrt(cecodceg int,cefecceg text,cecodope text,cecodage text,cecodter text,cenomter text,cedesceg text,ceestceg text,ceestexp text,cecodtur int,dccodcpt text,dcveldce real,cenumtiq text,ceagetiq text,cetiptiq text)");
        db.execSQL("drop table if exists tacomegra");
        db.execSQL("create table tacomegra(cecodceg int,cefecceg text,cecodope text,cecodage text,cecodter text,cenomter text,ceplaveh text,cecodveh text,cedesceg text,ceestceg text,ceestexp text,cecodtur int,dccodcpt text,dcveldce real)");




        db.execSQL("drop table if exists tacondoc");
        db.execSQL("create table tacondoc(cdcodcon text,cdcoddco text,cdvaldoc text,cdfecexp text,cdfecven text)");
        db.execSQL("drop table if exists tavehdoc");
        db.execSQL("create table tavehdoc(vdplaveh text,vdcoddve text,vdvaldve text,vdfecexp text,vdfecven text)");
        
        db.execSQL("drop table if exists tadiseno");
        db.execSQL("create table tadiseno(dicoddis text,dinomdis text,dinumpu text,difotdis text)");
        db.execSQL("drop table if exists tadetdis");
        db.execSQL("create table tadetdis(ddcoddis text,ddnumpue int,ddposx int,ddposy int,ddtipddi text,dddisdis text)");

        // The two definitions below must stay the same as those in onCreate, or a fresh install
        // and an upgraded install end up with different schemas.
        String Sql;
        db.execSQL("drop table if exists taencom");
        Sql = "CREATE TABLE taencom (" +
                "  encodenc int," +
                "  encodage text," +
                "  enfecenc text," +
                "  enhorenc text," +
                "  encodope text," +
                "  encodvol text," +
                "  encodpag text," +
                "  encodser text," +
                "  encodciu text," +
                "  enpasori text," +
                "  enpasdes text," +
                "  encanenc int," +
                "  enpesenc int," +
                "  envaldec int," +
                "  enfonpio int," +
                "  envaldom int," +
                "  envalenc int," +
                "  entotenc int ," +
                "  endesenc text," +
                "  enestenc text," +
                "  encodtur int ," +
                "  enestexp text ," +
                "  enproenc text ," +
                "  ensegenc int," +
                "  endomrec int ," +
                "  endoment int ," +
                "  enreexpe int ," +
                "  enestpag text," +
                "   encoddep int," +
                "  enagedes text," +
                "CONSTRAINT encomienda_pk PRIMARY KEY(encodenc,encodage))";
        db.execSQL(Sql);
        db.execSQL("drop table if exists tatarifaenc");
        Sql = "CREATE TABLE tatarifaenc (" +
                "  tacodciu text," +
                "  tacodage text," +
                "  tavaltar int," +
                "  taeditar text," +
                "  tacodvol text," +
                "  tavalseg int," +
                "  tavaldom int," +
                "  tavalkil int," +
                "  tamindec int)";
        db.execSQL(Sql);
    }

}
