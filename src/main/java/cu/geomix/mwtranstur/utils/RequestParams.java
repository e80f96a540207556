package cu.geomix.mwtranstur.utils;

import java.util.HashMap;

@SuppressWarnings("ALL")
public class RequestParams {
    public static final String CONTENT_JSON = "application/json";
    public static final String CONTENT_X_WWW_FORM = "application/x-www-form-urlencoded";
    public static final String AUTH_BASIC = "Basic";
    public static final String AUTH_BEARER = "Bearer";

    public static final String METH_GET = "GET";
    public static final String METH_POST = "POST";
    public static final String METH_PUT = "PUT";
    public static final String METH_DEL = "DELETE";

    private String usuario, claveToken, metodo;
    private HashMap<String, String> headers;
    private boolean setinput, setouput;
    private String url, authorizationType, body;


    public RequestParams() {
        usuario = "admin";
        claveToken = "YOUR_PASSWORD";
        metodo = METH_GET;
        setinput = true;
        setouput = false;
        url = "";
        body = "";
        headers = new HashMap<>();
    }

    public RequestParams(String usuario, String claveToken, String metodo,
                         HashMap<String, String> headers, boolean setinput, boolean setouput, String url,
                         String authorizationType, String body) {
        super();
        this.usuario = usuario;
        this.claveToken = claveToken;
        this.metodo = metodo;
        this.setinput = setinput;
        this.setouput = setouput;
        this.url = url;
        this.authorizationType = authorizationType;
        this.body = body;
        this.headers = (headers != null) ? headers : new HashMap<>();
    }


    /**
     * @return the usuario
     */
    public String getUsuario() {
        return usuario;
    }

    /**
     * @return the claveToken
     */
    public String getClaveToken() {
        return claveToken;
    }

    /**
     * @return the metodo
     */
    public String getMetodo() {
        return metodo;
    }

    /**
     * @return the headers
     */
    public HashMap<String, String> getHeaders() {
        return headers;
    }

    /**
     * @return the setinput
     */
    public boolean isSetinput() {
        return setinput;
    }

    /**
     * @return the setouput
     */
    public boolean isSetouput() {
        return setouput;
    }

    /**
     * @return the url
     */
    public String getUrl() {
        return url;
    }

    /**
     * @return the authorizationType
     */
    public String getAuthorizationType() {
        return authorizationType;
    }

    /**
     * @return the body
     */
    public String getBody() {
        return body;
    }

    public String getContent_Type() {
        return headers.get("Content-Type");
    }

    /**
     * @param usuario the usuario to set
     * @return this
     */
    public RequestParams setUsuario(String usuario) {
        this.usuario = usuario;
        return this;
    }

    /**
     * @param clave the claveToken to set
     * @return this
     */
    public RequestParams setClaveToken(String clave) {
        this.claveToken = clave;
        return this;
    }

    /**
     * @param metodo the metodo to set
     * @return this
     */
    public RequestParams setMetodo(String metodo) {
        this.metodo = metodo;
        return this;
    }

    /**
     * @param headers the headers to set
     * @return this
     */
    public RequestParams setHeaders(HashMap<String, String> headers) {
        this.headers = headers;
        return this;
    }

    /**
     * @param setinput the setinput to set
     * @return this
     */
    public RequestParams setInput(boolean setinput) {
        this.setinput = setinput;
        return this;
    }

    /**
     * @param setouput the setouput to set
     * @return this
     */
    public RequestParams setOuput(boolean setouput) {
        this.setouput = setouput;
        return this;
    }

    /**
     * @param url the url to set
     * @return this
     */
    public RequestParams setUrl(String url) {
        this.url = url;
        return this;
    }

    /**
     * @param body the body to set
     * @return this
     */
    public RequestParams setBody(String body) {
        this.body = body;
        return this.setOuput(true);
    }

    /**
     * @param key, value : Los encabezados a añadir
     * @return this
     */
    public RequestParams AddHeaders(String key, String value){
        this.headers.put(key, value);
        return this;
    }

    /**
     * @param Content_Type the Content_Type to set
     * @return this
     */
    public RequestParams setContent_Type(String Content_Type) {
        headers.put("Content-Type", Content_Type);
        return this;
    }

    /**
     * @param authorizationType the authorizationType to set
     * @return this
     */
    public RequestParams setAuthorizationType(String authorizationType) {
        this.authorizationType = authorizationType;
        return this;
    }

    @Override
    public String toString() {
        return "RequestParams [usuario=" + usuario + ", claveToken="
                + claveToken + ", metodo=" + metodo + ", headers=" + headers
                + ", setinput=" + setinput + ", setouput=" + setouput
                + ", url=" + url + ", authorizationType=" + authorizationType
                + ", body=" + body + "]";
    }
}
