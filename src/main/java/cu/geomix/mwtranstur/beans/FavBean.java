package cu.geomix.mwtranstur.beans;

import java.io.Serializable;

/**
 * Saved favourite: a route, or a stop of a route, in one direction. idparada -1 marks a
 * route-level favourite. Serializable because it travels in a Bundle under "FAVBEAN".
 */
public class FavBean implements Serializable
{
    private int id;
    private int idruta;
    private int idparada;
    private String name;
    private int isida;

    /**
     * isida 0 is IDA and any other value REGRESO.
     */
    public FavBean(int id, int idruta, int idparada, String name, int isida) {
        this.id = id;
        this.idruta = idruta;
        this.idparada = idparada;
        this.name = name;
        this.isida = isida;
    }

    public int getId() {
        return id;
    }

    public int getIdruta() {
        return idruta;
    }

    public int getIdparada() {
        return idparada;
    }

    public int getIsida() {
        return isida;
    }
}
