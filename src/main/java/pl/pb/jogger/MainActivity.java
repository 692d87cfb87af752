/*
 * Runs the main screen: a two-page pager, with the chart at position 0 and the workout list at
 * position 1, kept in step with an action-bar dropdown. onCreate only sets the layout and starts a
 * background task. That task opens the database, reads preferences and builds both adapters, and
 * its onPostExecute wires the pager, dropdown and title strip on the UI thread. Until then db,
 * shp, mViewPager and the adapters are null. Calls coming from the pages through JoggerCallback
 * are passed on to the fragments registered in the pager adapter, and the billing helper is set up
 * on each resume and released on destroy.
 */
package pl.pb.jogger;

import android.app.ActionBar;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerTitleStrip;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

import pl.pb.jogger.database.DataBase;
import pl.pb.jogger.fragments.MainFragment;
import pl.pb.jogger.fragments.WorkoutListFragment;
import pl.pb.jogger.hintactivities.HintMainActivity;
import pl.pb.jogger.hintactivities.PremiumEnablerActivity;
import pl.pb.jogger.interfaces.JoggerCallback;
import pl.pb.jogger.utils.AdHandler;
import pl.pb.jogger.utils.Backup;
import pl.pb.jogger.utils.Util;
import pl.pb.jogger.utils.adapters.DropdownMenuAdapter;
import pl.pb.jogger.utils.billing.InAppProductsHelper;
import pl.pb.jogger.widgets.Pair;

public class MainActivity extends FragmentActivity implements JoggerCallback,
        ActionBar.OnNavigationListener, ViewPager.OnPageChangeListener,
        InAppProductsHelper.PremiumResponseListener {
    /**
     * Key in the default preferences under which onStop saves the dropdown index and onPostExecute
     * reads it back, falling back to 0.
     */
    private static final String STATE_SELECTED_NAVIGATION_ITEM = "selected_navigation_item";
    private DropdownMenuAdapter myAdapter;
    private SharedPreferences shp;
    private DataBase db;
    private SectionsPagerAdapter mSectionsPagerAdapter;
    private ViewPager mViewPager;
    /**
     * Reset in onCreate, so the interstitial is set up at most once per activity instance.
     */
    private boolean fullscreenAdShown;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        fullscreenAdShown = false;
        // The heavy setup runs off the UI thread; nothing that needs db, shp or the pager may run
        // before its onPostExecute.
        new OnCreateBackgroundWorker().execute();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on the first resume too, passing this activity, which implements
        // InAppProductsHelper.PremiumResponseListener.
        InAppProductsHelper.getInstance(this).initInAppBilling(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        InAppProductsHelper.getInstance(this).disposeHelper();
    }

    @Override
    public void disableAds() {
        AdHandler.hideAds(this);
    }

    @Override
    public void enableAds() {
        // Only the first enableAds of this instance prepares the interstitial; showAds runs on
        // every call.
        if (!fullscreenAdShown) {
            AdHandler.initInterstitialAd(PreferenceManager.getDefaultSharedPreferences(this), this);
            fullscreenAdShown = true;
        }
        AdHandler.showAds(this);
    }

    @Override
    protected void onStop() {
        // Until the background worker has run, shp is null and this throws; the exception is
        // swallowed and no index is saved for that stop.
        try {
            shp.edit().putInt(STATE_SELECTED_NAVIGATION_ITEM,
                    getActionBar().getSelectedNavigationIndex()).commit();
        } catch (NullPointerException e) {}
        super.onStop();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem mi) {
        Intent intent;
        // Zoom, import and clear need db and the pages, which only the background start sets up.
        if (mViewPager == null && mi.getItemId() != R.id.menu_settings && mi.getItemId() != R.id.menu_about
                && mi.getItemId() != R.id.menu_add_workout && mi.getItemId() != R.id.menu_backup_export)
            return false;
        switch (mi.getItemId()) {
            case R.id.menu_settings:
                intent = new Intent(this, SettingsActivity.class);
                startActivity(intent);
                break;
            case R.id.menu_add_workout:
                intent = new Intent(this, AddWorkoutActivity.class);
                startActivity(intent);
                break;
            // Viewport sizes are counts of workouts, not days. Zooms 1 to 4 count the workouts in
            // about the last 14, 31, 62 or 92 days, zooms 5 to 8 use fixed counts and zoom 9 uses
            // every workout. Each zoom resets GRAPH_INITIAL to 0 and redraws only the chart page.
            case R.id.menu_zoom_1:
                Util.GRAPH_VIEWPORT_SIZE = db.getAmountForLast(14);
                Util.GRAPH_INITIAL = 0;
                changeViewPort();
                break;
            case R.id.menu_zoom_2:
                Util.GRAPH_VIEWPORT_SIZE = db.getAmountForLast(31);
                Util.GRAPH_INITIAL = 0;
                changeViewPort();
                break;
            case R.id.menu_zoom_3:
                Util.GRAPH_VIEWPORT_SIZE = db.getAmountForLast(62);
                Util.GRAPH_INITIAL = 0;
                changeViewPort();
                break;
            case R.id.menu_zoom_4:
                Util.GRAPH_VIEWPORT_SIZE = db.getAmountForLast(92);
                Util.GRAPH_INITIAL = 0;
                changeViewPort();
                break;
            case R.id.menu_zoom_5:
                Util.GRAPH_VIEWPORT_SIZE = 10;
                Util.GRAPH_INITIAL = 0;
                changeViewPort();
                break;
            case R.id.menu_zoom_6:
                Util.GRAPH_VIEWPORT_SIZE = 15;
                Util.GRAPH_INITIAL = 0;
                changeViewPort();
                break;
            case R.id.menu_zoom_7:
                Util.GRAPH_VIEWPORT_SIZE = 20;
                Util.GRAPH_INITIAL = 0;
                changeViewPort();
                break;
            case R.id.menu_zoom_8:
                Util.GRAPH_VIEWPORT_SIZE = 25;
                Util.GRAPH_INITIAL = 0;
                changeViewPort();
                break;
            case R.id.menu_zoom_9:
                Util.GRAPH_VIEWPORT_SIZE = db.list.size();
                Util.GRAPH_INITIAL = 0;
                changeViewPort();
                break;
            // A restore or clear changes the whole table, so MainFragment.DATA_CHANGED is raised
            // and both pages are refreshed.
            case R.id.menu_backup_import:
                Backup.restore(this);
                MainFragment.DATA_CHANGED = true;
                onDataChange();
                break;
            case R.id.menu_backup_export:
                // Export needs neither db nor the pages here, which is why the guard above lets it
                // through before setup ends.
                Backup.backup(this, true);
                break;
            case R.id.menu_backup_clear_db:
                Backup.clearDB(this, this);
                MainFragment.DATA_CHANGED = true;
                onDataChange();
                break;
            case R.id.menu_about:
                intent = new Intent(this, AboutActivity.class);
                startActivity(intent);
                break;
        }
        return false;
    }

    @Override
    public boolean onNavigationItemSelected(int select, long id) {
        mViewPager.setCurrentItem(select, true);
        // Only a different item is selected: a spinner may call back on every selection.
        if (getActionBar().getSelectedNavigationIndex() != select)
            getActionBar().setSelectedNavigationItem(select);
        return true;
    }

    @Override
    public void onPageSelected(int pos) {
        // Pager and dropdown mirror each other: a swipe selects the dropdown item, and a dropdown
        // choice moves the pager.
        getActionBar().setSelectedNavigationItem(pos);
    }

    /**
     * Both pages must be registered: a missing one yields null from getRegisteredFragment and this
     * throws. Each registered fragment must implement JoggerCallback for the casts.
     */
    @Override
    public void onDataChange() {
        ((JoggerCallback) mSectionsPagerAdapter.getRegisteredFragment(0)).onDataChange();
        ((JoggerCallback) mSectionsPagerAdapter.getRegisteredFragment(1)).onDataChange();
    }

    /**
     * Only the chart page reads the viewport globals, so only it is redrawn.
     */
    private void changeViewPort() {
        ((JoggerCallback) mSectionsPagerAdapter.getRegisteredFragment(0)).onDataChange();
    }

    /**
     * The activity ignores its own scroll state; onPageScrollStateChanged passes it to the current
     * page instead.
     */
    @Override
    public void setScrollState(boolean isScrolling) {}

    @Override
    public void onPageScrollStateChanged(int state) {
        // The current fragment gets true once the pager has settled and false while it is dragged
        // or settling.
        if (state == ViewPager.SCROLL_STATE_IDLE) {
            ((JoggerCallback) mSectionsPagerAdapter.getRegisteredFragment(
                    getActionBar().getSelectedNavigationIndex())).setScrollState(true);
        } else {
            ((JoggerCallback) mSectionsPagerAdapter.getRegisteredFragment(
                    getActionBar().getSelectedNavigationIndex())).setScrollState(false);
        }
    }

    /**
     * Viewport changes always go to the chart page at position 0, whichever page reports them.
     */
    @Override
    public void onViewPortChange(int first, int last) {
        ((JoggerCallback) mSectionsPagerAdapter.getRegisteredFragment(0)).onViewPortChange(first,
                last);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

    /**
     * Looks the pager up on each call instead of returning mViewPager, so it works even before
     * onPostExecute has set the field.
     */
    public ViewPager getViewPager() {
        return (ViewPager) findViewById(R.id.pager);
    }

    /**
     * Splits startup in two: doInBackground builds objects that need no views, and onPostExecute
     * touches the views on the UI thread.
     */
    private class OnCreateBackgroundWorker extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... voids) {
            // The first getInstance loads every workout and the statistics groups, which is the
            // slow part of startup.
            db = DataBase.getInstance(MainActivity.this);
            shp = PreferenceManager.getDefaultSharedPreferences(MainActivity.this);
            // Dropdown entries are in the same order as the pager pages, so a dropdown index is
            // also a page position.
            ArrayList<Pair> lp = new ArrayList<Pair>();
            lp.add(new Pair(getString(R.string.title_fragment_chart),
                    R.drawable.ic_statistics));
            lp.add(new Pair(getString(R.string.title_fragment_list),
                    R.drawable.ic_list));
            myAdapter = new DropdownMenuAdapter(MainActivity.this,
                    android.R.layout.simple_spinner_item, lp, getResources()
                            .getString(R.string.app_name));
            mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());
            Util.initDefaults(shp, MainActivity.this);
            return null;
        }

        @Override
        protected void onPostExecute(Void params) {
            // Hides the splash view once the data is ready.
            findViewById(R.id.splash_timer).setVisibility(View.GONE);
            Util.initActions(shp, MainActivity.this);
            // The pager is ready before the dropdown, whose selection may call back at once.
            mViewPager = (ViewPager) findViewById(R.id.pager);
            mViewPager.setAdapter(mSectionsPagerAdapter);
            mViewPager.setOnPageChangeListener(MainActivity.this);
            final ActionBar actionBar = getActionBar();
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
            actionBar.setListNavigationCallbacks(myAdapter, MainActivity.this);
            // Restores the page saved in onStop; this also fires onNavigationItemSelected, which
            // moves the pager.
            actionBar.setSelectedNavigationItem(shp.getInt(STATE_SELECTED_NAVIGATION_ITEM, 0));
            // Shrinks the title text to 11 dip in each child of the strip.
            PagerTitleStrip strip = (PagerTitleStrip) findViewById(R.id.pager_title_strip);
            // support-v4 r7's strip has no setTextSize: its three children are the title TextViews.
            for (int i = 0; i < strip.getChildCount(); i++)
                ((TextView) strip.getChildAt(i)).setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11.0f);
            // With two pages, a limit of 1 keeps both fragments alive, so both stay registered for
            // onDataChange.
            mViewPager.setOffscreenPageLimit(1);
            // At most one hint screen is started: the main hint wins, and the premium screen shows
            // only when the main hint is off.
            if (Util.HINT_MAIN) {
                startActivity(new Intent(MainActivity.this, HintMainActivity.class));
            } else {
                if (Util.HINT_ADS) {
                    startActivity(new Intent(MainActivity.this, PremiumEnablerActivity.class));
                }
            }
        }
    }

    /**
     * Supplies the two pages and records which fragment is live at each position, so the activity
     * can call into them.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {
        /**
         * Filled in instantiateItem and emptied in destroyItem, so it holds only fragments
         * currently attached to the pager.
         */
        SparseArray<Fragment> registeredFragments = new SparseArray<Fragment>();

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Called only when the fragment manager has no fragment for the position yet;
            // positions other than 0 and 1 give null, and getCount keeps them out of range.
            Fragment fragment = null;
            switch (position) {
                case 0:
                    fragment = new MainFragment();
                    break;
                case 1:
                    fragment = new WorkoutListFragment();
                    break;
            }
            return fragment;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // super may return a fragment the fragment manager kept, for example after a
            // configuration change, rather than a new one from getItem; registering here covers
            // both cases.
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            registeredFragments.put(position, fragment);
            return fragment;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removed before super detaches the fragment, so a stale fragment is never returned.
            registeredFragments.remove(position);
            super.destroyItem(container, position, object);
        }

        /**
         * Returns null for a position with no live fragment.
         */
        public Fragment getRegisteredFragment(int position) {
            return registeredFragments.get(position);
        }

        @Override
        public int getCount() {
            return 2;
        }

        /**
         * Titles match the dropdown entries built in the background worker.
         */
        @Override
        public CharSequence getPageTitle(int position) {
            String title = "";
            switch (position) {
                case 0:
                    title = getResources().getString(R.string.title_fragment_chart);
                    break;
                case 1:
                    title = getResources().getString(R.string.title_fragment_list);
                    break;
            }
            return title;
        }
    }
}
