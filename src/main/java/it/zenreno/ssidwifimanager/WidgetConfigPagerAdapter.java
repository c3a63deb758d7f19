package it.zenreno.ssidwifimanager;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

/**
 * Pages of the widget configuration screen: tab 0 the SSID lists, tab 1 the style preferences.
 */
@SuppressWarnings("deprecation")
public class WidgetConfigPagerAdapter extends FragmentPagerAdapter {

    public final int mNumOfTabs;

    // The legacy behaviour keeps setUserVisibleHint calls, which both fragments override.
    public WidgetConfigPagerAdapter(FragmentManager fm, int numOfTabs) {
        super(fm);
        mNumOfTabs = numOfTabs;
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        if (position == 1) {
            return new WidgetConfigFragmentSecond();
        }
        return new WidgetConfigFragmentFirst();
    }

    @Override
    public int getCount() {
        return mNumOfTabs;
    }
}
