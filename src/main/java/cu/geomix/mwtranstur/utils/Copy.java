package cu.geomix.mwtranstur.utils;

import android.app.Activity;
import android.os.AsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies the bundled map (assets/cuba.map) to C.getDir("cuba.map") in the background, then runs
 * the callback on the UI thread. The callback runs only when the copy succeeded, so a caller that
 * starts Copy again when the file is missing does not loop.
 */
public class Copy extends AsyncTask<String, Void, Boolean> {
    private static final String MAPA = "cuba.map";
    private final Activity activity;
    private final Runnable callback;

    public Copy(Activity activity, Runnable callback) {
        this.activity = activity;
        this.callback = callback;
    }

    @Override
    protected Boolean doInBackground(String... strings) {
        File f = C.getDir(MAPA);
        try {
            InputStream in = activity.getAssets().open(MAPA);
            OutputStream out = new FileOutputStream(f);
            byte[] buff = new byte[8192];
            int length;
            while ((length = in.read(buff)) > 0) {
                out.write(buff, 0, length);
            }
            out.flush();
            out.close();
            in.close();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            // A partial file would be taken for the map on the next open.
            f.delete();
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean ok) {
        if (ok && callback != null)
            callback.run();
    }
}
