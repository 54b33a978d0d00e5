/*
 * Main screen: a swipeable pager of four tabs, each served by its own fragment, with a tab strip
 * bound to the pager and an options menu that opens the profile, booking history and car-type
 * screens. TAB_TITLES sets both the page count and the tab labels, so the adapter's positions and
 * the switch in getItem must stay in step with it.
 */
package com.dalverex.andriod.bubble;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;

public class MainActivity extends AppCompatActivity {

    /**
     * Order matters: entry i is the label of the fragment getItem returns for position i; a new
     * entry adds a page served by the default branch.
     */
    static final String[] TAB_TITLES = {"Weather", "News", "Contact", "Booking"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        ViewPager pager = (ViewPager) findViewById(R.id.main_pager);
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // Position 3, and any position past it, falls to the default case, so a fifth
                // title would get a second DFragment.
                switch (position) {
                    case 0: return new AFragment();
                    case 1: return new BFragment();
                    case 2: return new CFragment();
                    default: return new DFragment();
                }
            }

            @Override
            public int getCount() {
                return TAB_TITLES.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return TAB_TITLES[position];
            }
        });
        ((TabLayout) findViewById(R.id.main_tabs)).setupWithViewPager(pager);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each handled item returns true to mark the selection consumed, and unknown ids go to the
        // superclass; note that menu_booking opens HistoryActivity.
        switch (item.getItemId()) {
            case R.id.menu_profile:
                startActivity(new Intent(this, ProfileActivity.class));
                return true;
            case R.id.menu_booking:
                startActivity(new Intent(this, HistoryActivity.class));
                return true;
            case R.id.menu_cars:
                startActivity(new Intent(this, CarTypeActivity.class));
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
