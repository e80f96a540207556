package cu.geomix.mwtranstur.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Base64;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Realiza peticiones HTTP en segundo plano mediante un {@link AsyncTask}, de
 * forma que no bloquee el Thread de UI.
 */

public class PostRequest {
    /**
     * Built once per PostRequest, and an AsyncTask can execute only once, so start may be called a
     * single time per instance.
     */
    private final DownloadTask downloadTask;
    private final ProgressDialog mProgressDialog;
    private Action act;
    /**
     * Read in onPreExecute, so changing it after construction but before start still decides
     * whether the dialog appears.
     */
    public boolean showDialog = false;
    /**
     * Static, so every PostRequest writes the same value; it is set to 404 before each request and
     * on cancel.
     */
    public static int responseCode = 404;

    private class DownloadTask extends AsyncTask<Void, Integer, String> {
        RequestParams bean;

        private URLConnection init() {
            URLConnection urlConnection;

            if (bean.getUrl().startsWith("http://")) {
                try {
                    URL url = new URL(bean.getUrl());
                    urlConnection = url.openConnection();
                } catch (Exception e) {
                    return null;
                }
            } else {
                urlConnection = PostRequest.setSSLFactoryForClient(bean.getUrl());
            }

            if (urlConnection == null)
                return null;

            // Both branches produce HttpURLConnection subclasses, so the cast holds; a rejected
            // method name is ignored and the connection keeps its default of GET.
            try {
                ((HttpURLConnection) urlConnection).setRequestMethod(bean.getMetodo());
            } catch (Exception e) {
            }

            // Precondition: the headers map is non-null.
            for (java.util.Map.Entry<String, String> h : bean.getHeaders().entrySet())
                urlConnection.setRequestProperty(h.getKey(), h.getValue());
            // Example: usuario "u" and claveToken "p" give "u:p", encoded as "dTpw", so the header
            // is "Basic dTpw"; NO_WRAP keeps a newline out of the header value. Any other
            // authorization type, including null, sends no Authorization header.
            if (RequestParams.AUTH_BASIC.equals(bean.getAuthorizationType()))
                urlConnection.setRequestProperty("Authorization", "Basic " + Base64.encodeToString((bean.getUsuario() + ":" + bean.getClaveToken()).getBytes(), Base64.NO_WRAP));
            else if (RequestParams.AUTH_BEARER.equals(bean.getAuthorizationType()))
                urlConnection.setRequestProperty("Authorization", "Bearer " + bean.getClaveToken());

            urlConnection.setDoInput(bean.isSetinput());
            urlConnection.setDoOutput(bean.isSetouput());

            // Timeout of 30000 ms applies to connecting only; no read timeout is set here.
            urlConnection.setConnectTimeout(30000);

            // getOutputStream connects, so the method and headers must already be set above; the
            // body uses the platform default charset, and a write failure is dropped while the
            // connection is still returned.
            if (urlConnection.getDoOutput())
                try {
                    OutputStream wr = urlConnection.getOutputStream();
                    wr.write(bean.getBody().getBytes());
                    wr.flush();
                    wr.close();
                } catch (Exception e) {
                }

            return urlConnection;
        }

        public DownloadTask(RequestParams bean) {
            this.bean = bean;
        }

        @Override
        protected String doInBackground(Void... sUrl) {
            StringBuilder st = new StringBuilder();

            URLConnection con = init();

            if (con == null)
                return null;

            try {
                con.connect();


                // Read before getInputStream so the status is kept even when an error status makes
                // the stream read throw.
                responseCode = ((HttpURLConnection) con).getResponseCode();

                BufferedReader in = new BufferedReader(new InputStreamReader(con.getInputStream()));
                String line;
                while ((line = in.readLine()) != null)
                    st.append(line);

            } catch (Exception e) {
                return null;
            } finally {
                // Runs on both success and failure, releasing the connection.
                if (con != null)
                    ((HttpURLConnection) con).disconnect();
            }

            return st.toString();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            responseCode = 404;
            if (showDialog)
                mProgressDialog.show();

        }

        @Override
        protected void onCancelled() {
            // When cancelled, onPostExecute is not called, so the callback is not invoked.
            super.onCancelled();

            showDialog = false;
            responseCode = 404;
        }

        @Override
        protected void onPostExecute(String result) {
            mProgressDialog.dismiss();
            if (act != null)
                act.doSomething(result);
        }
    }

    /**
     * Replaces the default dialog message set by the three-argument constructor.
     */
    public PostRequest(Context ctx, boolean showDialog, String dialogMessage, RequestParams bean) {
        this(ctx, showDialog, bean);
        mProgressDialog.setMessage(dialogMessage);

    }

    /**
     * Takes the RequestParams defaults: GET, input on, output off and no authorization type.
     */
    public PostRequest(Context ctx, boolean showDialog, String url) {
        this(ctx, showDialog, new RequestParams().setUrl(url));
    }

    public PostRequest(Context ctx, boolean showDialog, RequestParams bean) {
        downloadTask = new DownloadTask(bean);
        this.showDialog = showDialog;

        mProgressDialog = new ProgressDialog(ctx);
        mProgressDialog.setMessage("Realizando solicitud:");
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mProgressDialog.setCancelable(true);
    }

    /**
     * The callback is stored before execute so onPostExecute sees it; a second call makes
     * AsyncTask throw IllegalStateException.
     */
    public void start(Action PostRequestAction) {
        act = PostRequestAction;
        downloadTask.execute();
    }

    public interface Action {
        /**
         * @param result El resultado de la consulta en forma de String
         */
        void doSomething(String result);
    }

    /**
     * A malformed URL, or any exception escaping the URL overload, gives null.
     */
    public static HttpsURLConnection setSSLFactoryForClient(String url) {
        try {
            return setSSLFactoryForClient(new URL(url));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Sets the socket factory and hostname verifier on this connection only, leaving the global
     * defaults unchanged; an IOException while opening returns null and TLS setup failures are
     * rethrown as RuntimeException.
     */
    public static HttpsURLConnection setSSLFactoryForClient(URL url) {
        HttpsURLConnection urlConnection;
        try {
            urlConnection = (HttpsURLConnection) url.openConnection();
            final TrustManager[] trustManagers;
            try {
                // The platform's trust store checks the server's chain.
                TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                tmf.init((KeyStore) null);
                // Uses the first trust manager of the default factory, initialised with the
                // platform key store, as the X.509 checker.
                final X509TrustManager platform = (X509TrustManager) tmf.getTrustManagers()[0];
                trustManagers = new TrustManager[]{
                        new X509TrustManager() {
                            @Override
                            public void checkClientTrusted(
                                    X509Certificate[] chain,
                                    String authType) {
                            }

                            @Override
                            public void checkServerTrusted(
                                    X509Certificate[] chain,
                                    String authType) throws CertificateException {
                                platform.checkServerTrusted(chain, authType);
                            }

                            @Override
                            public X509Certificate[] getAcceptedIssuers() {
                                return platform.getAcceptedIssuers();
                            }
                        }
                };
                final SSLContext sslContext = SSLContext.getInstance("SSL");
                sslContext.init(null, trustManagers, new java.security.SecureRandom());
                final SSLSocketFactory sslSocketFactory = sslContext.getSocketFactory();
                urlConnection.setSSLSocketFactory(sslSocketFactory);
                // A host passes only if it equals one of two fixed names, ignoring case, and the
                // platform default verifier also accepts it for the session; any other host fails
                // the handshake.
                urlConnection.setHostnameVerifier((hostname, session) -> (hostname.equalsIgnoreCase("mobile.transitapp.example") || hostname.equalsIgnoreCase("api.apklis.cu"))
                        && HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session));

            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return urlConnection;
    }
}
