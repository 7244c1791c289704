/*
 * Plain holder for one dispatch's codigo, interno, placa, Fecha, Agencia, Operario and Ruta, all
 * kept as strings, each with a getter and a setter.
 */
package com.example.edwingaleano.taquilla;

public class despacho {
    private String codigo;
    private String interno;
    private String placa;
    private  String Fecha;
    private String Agencia;
    private String Operario;
    private String Ruta;
     /**
      * Leaves every field null until its setter is called.
      */
     public despacho(){

    }
    /**
     * Passes each argument to its setter in order; values are stored as given, null included.
     */
    public despacho(String codigo, String interno, String placa,  String Fecha,String Agencia ,String Operario,String Ruta) {
        super();
         setCodigo(codigo);
        setInterno(interno);
        setPlaca(placa);
        setFecha(Fecha);
        setAgencia(Agencia);
        setOperario(Operario);
        setRuta(Ruta);
    }

    public String getCodigo() {
        return codigo;
    }

    public void setCodigo(String codigo) {
        this.codigo = codigo;
    }

    public String getInterno() {
        return interno;
    }

    public void setInterno(String interno) {
        this.interno = interno;
    }

    public String getPlaca() {
        return placa;
    }

    public void setPlaca(String placa) {
        this.placa = placa;
    }


    public String getFecha() {
        return Fecha;
    }

    public void setFecha(String fecha) {
        Fecha = fecha;
    }

    public String getAgencia() {
        return Agencia;
    }

    public void setAgencia(String agencia) {
        Agencia = agencia;
    }

    public String getOperario() {
        return Operario;
    }

    public void setOperario(String operario) {
        Operario = operario;
    }

    public String getRuta() {
        return Ruta;
    }

    public void setRuta(String ruta) {
        Ruta = ruta;
    }
}
