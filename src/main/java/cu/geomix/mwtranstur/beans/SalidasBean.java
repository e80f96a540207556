/*
 * Holds one departure: numero, chapa, minutos, and hora cut to five characters, with a one-line
 * summary in toString2.
 */
package cu.geomix.mwtranstur.beans;

import java.io.Serializable;

public class SalidasBean implements Serializable
{
    private String numero;
    private String chapa;
    private String hora;
    private String minutos;


    public SalidasBean() {
        this("", "","","");
    }

    /**
     * hora must be non-null; longer values keep only their first five characters, so "hh:mm:ss"
     * becomes "hh:mm", and shorter ones, including empty, are stored as they are.
     */
    public SalidasBean(String numero, String chapa, String hora, String minutos){
        this.numero = numero;
        this.chapa = chapa;
        if(!hora.isEmpty() && hora.length()>5)
            this.hora = hora.substring(0, 5);
        else
            this.hora = hora;

        this.minutos = minutos;
    }

    public String getNumero() {
        return numero;
    }

    public SalidasBean setNumero(String numero) {
        this.numero = numero;
        return this;
    }

    public SalidasBean setChapa(String chapa) {
        this.chapa = chapa;
        return this;
    }

    /**
     * Applies the same five-character cut as the constructor, so both paths store hora in the same
     * form.
     */
    public SalidasBean setHora(String hora) {
        if(!hora.isEmpty() && hora.length()>5)
            this.hora = hora.substring(0, 5);
        else
            this.hora = hora;
        return this;
    }

    public String getMinutos() {
        return minutos;
    }

    public SalidasBean setMinutos(String minutos) {
        this.minutos = minutos;
        return this;
    }

    /**
     * minutos is not part of this summary.
     */
    public String toString2() {
        return String.format("%s : %s : %s\n", chapa, numero, hora);
    }

}
