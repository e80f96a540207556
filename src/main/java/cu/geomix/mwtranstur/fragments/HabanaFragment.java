package cu.geomix.mwtranstur.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import cu.geomix.mwtranstur.R;

/**
 * Routes of La Habana (province 1): one tab per route network, each page a FU.PlaceholderFragment
 * kept by the child fragment manager.
 */
public class HabanaFragment extends Fragment {

    public HabanaFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.ly_habana, container, false);
        ViewPager vp = v.findViewById(R.id.vp_habana);
        vp.setAdapter(new FU.SectionsPagerAdapter(getChildFragmentManager(),
                FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT));
        TabLayout tabs = v.findViewById(R.id.tl_habana);
        tabs.setupWithViewPager(vp);
        return v;
    }
}
