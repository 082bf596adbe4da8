/*
 * Shows three service tabs: engine, other and custom. The tabs come from a ViewPager filled by a
 * nested pager adapter. The pager is linked to the TabLayout that the host MainActivity owns, so
 * the tab strip lives outside this fragment's own layout.
 */
package com.galrovel.carmaintenance;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

public class FragmentServices extends Fragment {

    TabLayout tabsLayout;
    ViewPager mViewPager;

    public FragmentServices() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.navigation_fragment_services_main, container, false);

        // The child fragment manager keeps the page fragments nested under this fragment rather
        // than under the activity.
        SectionsPagerAdapter mSectionsPagerAdapter = new SectionsPagerAdapter(getChildFragmentManager());

        mViewPager = rootView.findViewById(R.id.services_viewpager);
        mViewPager.setAdapter(mSectionsPagerAdapter);

        if (getActivity() != null) {
            // The cast requires the host activity to be MainActivity; a null tab layout leaves the
            // pager without tabs.
            tabsLayout = ((MainActivity) getActivity()).getTabLayout();
            if (tabsLayout != null) {
                tabsLayout.setupWithViewPager(mViewPager);
            }
        }

        return rootView;
    }

    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @NonNull
        @Override
        public Fragment getItem(int position) {
            // With getCount fixed at 3, only position 2 reaches the final branch and gets the
            // custom fragment.
            if (position == 0) {
                return new FragmentServicesFirst();
            } else if (position == 1) {
                return new FragmentServicesSecond();
            } else {
                return new FragmentServicesCustom();
            }
        }

        @Override
        public int getCount() {
            return 3;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Titles follow the same order as getItem; any position beyond 2 has no title and
            // returns null.
            switch (position) {
                case 0:
                    return getResources().getString(R.string.engine);
                case 1:
                    return getResources().getString(R.string.other);
                case 2:
                    return getResources().getString(R.string.custom_tab_title);
            }
            return null;
        }
    }

}
