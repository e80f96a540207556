/*
 * Wraps one JSON object parsed from server text and reads fields out of it into strings and bean
 * lists. The constructor parses the text and throws JSONException if it isn't an object; every
 * other method reads that stored object. Readers tolerate missing keys and return a default, an
 * empty array or list, or a partly filled bean, with getLista the one method that can still throw
 * while reading elements.
 */
package cu.geomix.mwtranstur.utils;

import cu.geomix.mwtranstur.beans.PosicionBusBean;
import cu.geomix.mwtranstur.beans.SalidasBean;
import cu.geomix.mwtranstur.beans.TerminalBean;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Json {public Json(String texto) throws JSONException {jsn= new JSONObject(texto);}


    /**
     * Finds the first results entry holding a last_release object and returns its version_code; if
     * results, the release or the code is missing, "4" is returned, since a null from DecodeUpdata
     * makes has throw and the catch keeps the default.
     */
    public String decodeUpdateApklis(){
        String ver="4";
        JSONArray arrJson = new JSONArray();
        try {if (jsn.has("results")) {arrJson = jsn.getJSONArray("results");}
            JSONObject jsonObject=DecodeUpdata(arrJson);
            if (jsonObject.has("version_code")){ver=jsonObject.getString("version_code");}
        } catch (Exception e) {e.printStackTrace();}
        return ver;
    }

    /**
     * Returns the first last_release object found scanning arrJson in order, or null when none
     * exists or an element isn't an object.
     */
    private JSONObject DecodeUpdata(JSONArray arrJson){
        try{
            for (int i = 0; i < arrJson.length(); i++) {
            JSONObject jsonObject = arrJson.getJSONObject(i);
            if (jsonObject.has("last_release")) {return jsonObject.getJSONObject("last_release");}
        }} catch (Exception e) {e.printStackTrace();}
        return null;
    }


    /**
     * Returns the strings under key nodo, or an empty array when the key is absent or not an
     * array; reading an element that can't be a string throws.
     */
    public String[] getLista(String nodo) throws JSONException {
        JSONArray arrJson = new JSONArray();
        try {if (jsn.has(nodo)) {arrJson = jsn.getJSONArray(nodo);}} catch (Exception e) {}
        String uba[]=new String[arrJson.length()];
        for (int i = 0; i < arrJson.length(); i++) {uba[i]=arrJson.getString(i);}return uba;
    }


    public ArrayList<PosicionBusBean> getListBus() {
        final ArrayList<PosicionBusBean> list = new ArrayList<>();
        JSONArray arrJson = new JSONArray();
        try {if (jsn.has("lista")) {arrJson = jsn.getJSONArray("lista");}} catch (Exception e) {return list;}
        // A list element that isn't an object is skipped; a bad field inside an object still
        // yields a bean, since getBusxRuta catches its own errors.
        for (int i = 0; i < arrJson.length(); i++) {try {list.add(getBusxRuta(arrJson.getJSONObject(i)));}catch (Exception e){}}
        return list;
    }

    public ArrayList<SalidasBean> getListSalidasxRuta() {
        final ArrayList<SalidasBean> list = new ArrayList<>();
        JSONArray arrJson = new JSONArray();
        try {if (jsn.has("lista")) {arrJson = jsn.getJSONArray("lista");}} catch (Exception e) {return list;}
        for (int i = 0; i < arrJson.length(); i++) {try {list.add(getSalidasxRuta(arrJson.getJSONObject(i)));}catch (Exception ignored){ignored.printStackTrace();}}
        return list;
    }

    public ArrayList<TerminalBean> getListTerminales() {
        final ArrayList<TerminalBean> list = new ArrayList<>();
        JSONArray arrJson = new JSONArray();
        try {if (jsn.has("lista")) {arrJson = jsn.getJSONArray("lista");}} catch (Exception e) {return list;}
        for (int i = 0; i < arrJson.length(); i++) {try {list.add(getTerminales(arrJson.getJSONObject(i)));}catch (Exception ignored){ignored.printStackTrace(); }}
        return list;
    }

    private TerminalBean getTerminales(JSONObject js) {
        // A null argument falls back to the whole document, so a single top-level object can be
        // read as one terminal.
        if(js==null){js=jsn;}
        TerminalBean pb= new TerminalBean();
        try {
            if(js.has("id")){pb.setId(js.getInt("id"));}
            if(js.has("nombre")){pb.setNombre(js.getString("nombre"));}
            if(js.has("active")){pb.setActive(js.getBoolean("active")?1:0);}
        }catch (Exception e){}
        return pb;
    }

    private String getStrTwoDecimals(String x){
        // Cuts the decimal part to two digits unless the text contains "0.0": "23.45678" becomes
        // "23.45".
        if(!x.contains("0.0")) {
            String[] ubo = x.split("\\.");
            String realpart = ubo[0];
            String decpart = ubo[1];
            String y = decpart.substring(0, 2);
            realpart = realpart.concat(".");
            realpart = realpart.concat(y);
            return realpart;
        }
        return x;
    }

    private PosicionBusBean getBusxRuta(JSONObject js) {
        if(js==null){js=jsn;}
        PosicionBusBean pb= new PosicionBusBean();
        // All reads share one try, so the first field that fails to convert stops the copy: fields
        // set before it stay, and the rest keep the bean's defaults.
        try {
            if(js.has("movil")){pb.setNumero(js.getString("movil"));}
            if(js.has("chapa")){pb.setChapa(js.getString("chapa"));}

            if(js.has("chofer")){pb.setChofer(js.getString("chofer"));}
            if(js.has("ruta")){pb.setRuta(js.getString("ruta"));}
            if(js.has("id_ruta")){pb.setId_ruta(js.getString("id_ruta"));}
            if(js.has("lon")){pb.setLon(js.getString("lon"));}
            if(js.has("lat")){pb.setLat(js.getString("lat"));}
            if(js.has("velocidad")){pb.setVelocidad(js.getString("velocidad"));}
            if(js.has("ubicacion")){pb.setUbicacion(js.getString("ubicacion"));}
            // Several keys land in setters of other names: ignicion goes to estado, fecha to
            // eta_ult_parada, segundos_parada to minutos_parada, fecha_actualizacion to
            // fecha_reporte, and angulo, read as an int, to rumbo.
            if(js.has("ignicion")){pb.setEstado(js.getString("ignicion"));}
            if(js.has("estado_ruta")){pb.setEstado_ruta(js.getString("estado_ruta"));}
            if(js.has("minutos")){pb.setMinutos(js.getString("minutos"));}
            if(js.has("hora_salida")){pb.setHora_salida(js.getString("hora_salida"));}
            if(js.has("fecha")){pb.setEta_ult_parada(js.getString("fecha"));}

            if(js.has("proxima_parada")){pb.setProxima_parada(js.getString("proxima_parada"));}
            if(js.has("eta_proxima_parada")){pb.setEta_proxima_parada(js.getString("eta_proxima_parada"));}

            if(js.has("eta_parada")){pb.setEta_parada(js.getString("eta_parada"));}
            if(js.has("segundos_parada")){pb.setMinutos_parada(js.getString("segundos_parada"));}
            if(js.has("fecha_actualizacion")){pb.setFecha_reporte(js.getString("fecha_actualizacion"));}
            if(js.has("angulo")){pb.setRumbo(js.getInt("angulo"));}
        }catch (Exception e){}
        return pb;
    }

    private SalidasBean getSalidasxRuta(JSONObject js) {
        if(js==null){js=jsn;}
        SalidasBean pb= new SalidasBean();
        try {
            if(js.has("numero")){pb.setNumero(js.getString("numero"));}
            if(js.has("chapa")){pb.setChapa(js.getString("chapa"));}
            if(js.has("hora")){pb.setHora(js.getString("hora"));}
            if(js.has("minutos")){pb.setMinutos(js.getString("minutos"));}
        }catch (Exception e){}
        return pb;
    }


    public String decodeToken(){
        String token="";
        try {
            if(jsn.has("access_token")){token=jsn.getString("access_token");}
        } catch (Exception e) {}
        return token;
    }
    /**
     * Scans the Resources array for the first entry whose wso2Extension object holds mobileId and
     * returns that id, or an empty string when none is found or the structure can't be read.
     */
    public String decodeFilter(){
        String mobileid="";
        JSONArray ja=new JSONArray();
        JSONObject t;
        try {if(jsn.has("Resources")){ja=jsn.getJSONArray("Resources");}
            for(int i=0; i<ja.length(); i++){
                t= ja.getJSONObject(i);
                if(t.has("wso2Extension")) {
                    JSONObject tmp= t.getJSONObject("wso2Extension");
                    if(tmp.has("mobileId")){
                        return tmp.getString("mobileId");
                    }
                }

            }
        } catch (Exception e) { }
        return mobileid;
    }


    /**
     * Parsed document, set once by the constructor and read by every method.
     */
    JSONObject jsn;

}
