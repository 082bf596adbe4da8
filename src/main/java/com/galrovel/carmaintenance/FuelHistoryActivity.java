/*
 * Hosts two swipeable tabs for a car's fuel history, refuels and consumption, in a ViewPager bound
 * to a TabLayout. AppUtilities.setThemeApp is called before the layout is set, and its boolean
 * result decides the tab colours. The inner adapter creates the page fragments and their titles on
 * demand.
 */
package com.galrovel.carmaintenance;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

public class FuelHistoryActivity extends AppCompatActivity {

    boolean whiteTheme = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AppUtilities appUtilities = new AppUtilities();
        // The returned flag picks the white or dark tab styling below.
        whiteTheme = appUtilities.setThemeApp(this, true);

        setContentView(R.layout.activity_fuel_history);

        TabLayout tabLayout = findViewById(R.id.tabLayoutFuelHistory);
        if (whiteTheme) {
            tabLayout.setTabTextColors(ContextCompat.getColorStateList(this, R.color.colorComboOne));
        } else {
            tabLayout.setSelectedTabIndicatorColor(getResources().getColor(R.color.colorTextDefault));
            tabLayout.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
            // The first colour is for unselected tabs and the second for the selected tab.
            tabLayout.setTabTextColors(getResources().getColor(R.color.colorDarkGray), getResources().getColor(R.color.colorVeryLightGray));
        }

        SectionsPagerAdapter mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());

        // Set up the ViewPager with the sections adapter.
        ViewPager mViewPager = findViewById(R.id.fuel_history_viewpager);
        mViewPager.setAdapter(mSectionsPagerAdapter);

        tabLayout.setupWithViewPager(mViewPager);
    }

    private class SectionsPagerAdapter extends FragmentPagerAdapter {

        SectionsPagerAdapter(FragmentManager fm) {
            // With this behaviour only the visible page reaches RESUMED; off-screen pages stay at
            // STARTED.
            super(fm, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        }

        @Override
        public Fragment getItem(int position) {

            // Any position other than 0 yields the consumption page; getCount returns 2, so only
            // positions 0 and 1 are asked for.
            if(position == 0){
                return new FragmentRefuels();
            } else {
                return new FragmentConsumption();
            }
        }

        @Override
        public CharSequence getPageTitle(int position) {

            switch (position){
                case 0:
                    return getResources().getString(R.string.tab_refuels);
                case 1:
                    return getResources().getString(R.string.tab_consumption);
                default:
                    // Positions outside the two tabs get no title.
                    return null;
            }
        }

        @Override
        public int getCount() {
            return 2;
        }
    }
}
