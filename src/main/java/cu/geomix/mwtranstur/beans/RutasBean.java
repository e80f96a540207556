/*
 * Describes one route: its terminal, its origen and destino ends, an int direction flag ida, a
 * geom string, and a favourite flag that no constructor sets. getDireccion and getOrigneDestino
 * turn the two ends into display text. isEmpty passes this route's id and ida to C.db.isRutaEmpty,
 * so its answer depends on C.db at the time of the call.
 */
package cu.geomix.mwtranstur.beans;

import cu.geomix.mwtranstur.utils.C;

import java.io.Serializable;

public class RutasBean implements Serializable
{
    /**
     * Starts false; neither constructor takes it, so callers must set it with setFavorite.
     */
    private boolean isFavorite = false;
    private int id;
    private String ruta;
    private String nombre;
    private String terminal;
    private String origen;
    private String destino;
    private int id_terminal;
    private int ida;
    private String geom;

    /**
     * Short form: ida defaults to 1 and geom to an empty string.
     */
    public RutasBean(int id, String ruta, String nombre, String terminal, String origen, String destino, int id_terminal) {
        this.id = id;
        this.ruta = ruta;
        this.nombre = nombre;
        this.terminal = terminal;
        this.origen = origen;
        this.destino = destino;
        this.id_terminal = id_terminal;
        ida = 1;
        geom = "";
    }

    public RutasBean(int id, String ruta, String nombre, String terminal, String origen, String destino, int id_terminal, int ida, String geom) {
        this.id = id;
        this.ruta = ruta;
        this.nombre = nombre;
        this.terminal = terminal;
        this.origen = origen;
        this.destino = destino;
        this.id_terminal = id_terminal;
        this.ida = ida;
        this.geom = geom;
    }

    public int getId() {
        return id;
    }

    public RutasBean setId(int id) {
        this.id = id;
        return this;
    }

    public String getRuta() {
        return ruta;
    }

    public RutasBean setRuta(String ruta) {
        this.ruta = ruta;
        return this;
    }

    public String getNombre() {
        return nombre;
    }

    public RutasBean setNombre(String nombre) {
        this.nombre = nombre;
        return this;
    }

    public String getTerminal() {
        return terminal;
    }

    public RutasBean setTerminal(String terminal) {
        this.terminal = terminal;
        return this;
    }

    public String getOrigen() {
        return origen;
    }

    public RutasBean setOrigen(String origen) {
        this.origen = origen;
        return this;
    }

    public String getDestino() {
        return destino;
    }

    public RutasBean setDestino(String destino) {
        this.destino = destino;
        return this;
    }

    public int getId_terminal() {
        return id_terminal;
    }

    public RutasBean setId_terminal(int id_terminal) {
        this.id_terminal = id_terminal;
        return this;
    }

    /**
     * Returns the raw int flag despite the is- prefix; getDireccion gives meaning only to 0 and 1.
     */
    public int isIda() {
        return ida;
    }

    public RutasBean setIda(int ida) {
        this.ida = ida;
        return this;
    }

    public String getGeom() {
        return geom;
    }

    public RutasBean setGeom(String geom) {
        this.geom = geom;
        return this;
    }

    /**
     * Gives the same text as getDireccion(0), with origen first.
     */
    public String getOrigneDestino() {
        return String.format("%s - %s", origen, destino);
    }

    public boolean isEmpty() {
       return C.db.isRutaEmpty(id, ida);
    }

    /**
     * Uses the argument, not the ida field. 0 gives "origen - destino", 1 gives the reversed pair,
     * and any other value returns the fixed text "Ida"; for example, origen A, destino B and
     * argument 1 yield "B - A".
     */
    public String getDireccion(int ida) {
        if(ida == 0)
            return String.format("%s - %s", getOrigen(), getDestino());
        else if(ida == 1)
            return String.format("%s - %s", getDestino(), getOrigen());

        return "Ida";
    }

    public boolean isFavorite() {
        return isFavorite;
    }

    public RutasBean setFavorite(boolean favorite) {
        isFavorite = favorite;
        return this;
    }

    @Override
    public String toString() {
        return String.format("id=%s, ruta=%s, ida=%s, terminal=%s", id, ruta, ida, terminal);
    }
}
