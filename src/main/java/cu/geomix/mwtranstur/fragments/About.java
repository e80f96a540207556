/*
 * Shows the about screen. onCreateView inflates ly_about, and init writes the app's version name,
 * as returned by C.getVersionName for the hosting activity, into tv_ab_version.
 */
package cu.geomix.mwtranstur.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import cu.geomix.mwtranstur.R;
import cu.geomix.mwtranstur.utils.C;

public class About extends Fragment {


    public About() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v= inflater.inflate(R.layout.ly_about, container, false);
        init(v);
        return v;
    }

    public static About newInstance() {
        return new About();
    }
    private void init(View v){
        TextView tv = v.findViewById(R.id.tv_ab_version);
        // String.format puts the version name where %s stands, so a version name of 2.1 is shown
        // as "Versión 2.1".
        tv.setText(String.format("Versión %s",C.getVersionName(getActivity())));
    }
}
