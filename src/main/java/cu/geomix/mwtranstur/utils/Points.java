/*
 * Turns coordinate text into GeoPoint lists, where each point is written as longitude then
 * latitude separated by whitespace. The constructor fills the list returned by getList through
 * splitLine; decodeRuta and getpolylines work only on their arguments and leave that list alone.
 */
package cu.geomix.mwtranstur.utils;

import java.util.ArrayList;
import java.util.List;

import org.oscim.core.GeoPoint;

public class Points {
    private final ArrayList<GeoPoint> list=new ArrayList<>();

    public ArrayList<GeoPoint> getList() {
        return list;
    }

    public Points(String linestring) {
        splitLine(linestring);
    }

    public void splitLine(String linestring){
        if(linestring.isEmpty()){return;}
        // The first 17 characters are skipped as a prefix, so a non-empty input shorter than that
        // throws; the rest is split on commas.
        String mlines=linestring.substring(17);
        String reg=",";
        String[]t=mlines.split(reg);
        GeoPoint tmp;
        for (String s : t) {
            tmp = cleanString(s);
            if (tmp != null) {
                list.add(tmp);
            }
        }
    }
    
    private GeoPoint getPoint(String point){
        if(point==null ||point.isEmpty()){return null;}
        GeoPoint gp=null;
        try{ gp=cleanString(point); }catch(Exception ignored){return null;}
        return gp;
    }

    public List<GeoPoint> decodeRuta(String polyline) {
        List<GeoPoint> list =new ArrayList<>();
        String[] li= polyline.split("[(,)]");
        GeoPoint n;
        for(String piece:li){
            n=cleanString(piece);
            if(n!=null){list.add(n);}
        }
        return list;
    }

    /**
     * Pieces that don't yield two numbers give null and are dropped by callers; " -82.38 23.13"
     * trims and splits into lon -82.38 and lat 23.13, which GeoPoint receives latitude first.
     */
    public GeoPoint cleanString(String x){
        if(x==null ||x.isEmpty()){return null;}
        double lon,lat;
        String s=x.trim();
        try{
            String[] ll = s.split("\\s");
            lon=Double.parseDouble(ll[0]);
            lat=Double.parseDouble(ll[1]);
            return new GeoPoint(lat,lon);
        }catch(Exception ignore){return null;}
    }

    public String[] getpolylines(String linestring){
        try {
            return linestring.split(";");
        }catch(Exception ex){
            return new String[]{ex.toString()};
        }
    }
}
