/*
 * Robolectric tests check the help screen, the tutorial and the About screen on the device that
 * AppStart.setUpDevice prepares before each test. The helpers build each activity through setup
 * and visible, then drain the main looper, so work posted during creation has run before any
 * assertion. Help tests reach the WebView as the first child of mainHelpLayout and drive it with
 * synthesized touch events. Tutorial tests find page fragments by their section-number argument.
 * The About test swaps the AsyncTask executor for a list, so the update check is queued but never
 * run.
 */
package it.zenreno.ssidwifimanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;

import com.google.android.material.navigation.NavigationView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.List;

/** Help (page, zoom, drawer), the tutorial (pages, buttons, the intro flag) and About (name, version, update check). */
@RunWith(RobolectricTestRunner.class)
public class HelpTutorialAboutTest {

    /**
     * JUnit creates a new instance for each test method, so this field is read again for every
     * test.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Every test starts with Wi-Fi on, HomeNet connected and location granted, the same as the
        // AppStart run.
        AppStart.setUpDevice(app);
    }

    private static void idle() {
        // Runs only the tasks already due on the main looper and does not advance the clock,
        // unlike AppStart.settle, which idles for a second of device time.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private HelpActivity help() {
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class).setup().visible().get();
        idle();
        return help;
    }

    private static WebView webView(HelpActivity help) {
        // The cast fails with ClassCastException if a layout change puts any other view first in
        // mainHelpLayout.
        return (WebView) ((LinearLayout) help.findViewById(R.id.mainHelpLayout)).getChildAt(0);
    }

    private static void tap(View view, int action, long time) {
        // Down time and event time are the same and the point is fixed at (50, 50), so the times
        // passed in alone decide whether two downs count as a double tap.
        MotionEvent event = MotionEvent.obtain(time, time, action, 50, 50, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void helpShowsItsPageAndOpensLinksOutside() {
        HelpActivity help = help();
        WebView webView = webView(help);

        // The last loadDataWithBaseURL call; with the android_res drawable base URL the page can
        // refer to bundled drawables while network loads stay blocked.
        ShadowWebView.LoadDataWithBaseURL page = shadowOf(webView).getLastLoadDataWithBaseURL();
        assertEquals("file:///android_res/drawable/", page.baseUrl);
        assertTrue(page.data.contains(app.getString(R.string.mywebsite)));
        assertTrue(webView.getSettings().getBlockNetworkLoads());
        assertEquals(app.getString(R.string.ActionBarSubtitle_HelpWindow), help.getSupportActionBar().getSubtitle());

        // A true result means the WebView does not load the link itself; the link goes out as an
        // ACTION_VIEW intent, and NEW_TASK is checked by masking so other flags on the intent do
        // not matter.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "https://example.org/page"));
        Intent link = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("https://example.org/page", link.getDataString());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, link.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    // The buttons step the text zoom by 5, default and a double tap reset it
    @Test
    public void zoomButtonsStepTheTextZoomAndDefaultOrDoubleTapResetIt() {
        HelpActivity help = help();
        WebView webView = webView(help);
        // The steps are measured from the starting zoom rather than a fixed 100, so the test holds
        // whatever default Help sets: from 100, two zoom-ins give 110, one zoom-out 105, and
        // Default gives 100 again.
        int start = webView.getSettings().getTextZoom();

        help.findViewById(R.id.fabZoomIn).performClick();
        help.findViewById(R.id.fabZoomIn).performClick();
        assertEquals(start + 10, webView.getSettings().getTextZoom());
        help.findViewById(R.id.fabZoomOut).performClick();
        assertEquals(start + 5, webView.getSettings().getTextZoom());
        help.findViewById(R.id.fabZoomDefault).performClick();
        assertEquals(start, webView.getSettings().getTextZoom());

        // Zooming out first makes the reset visible: from start minus 5, a down, an up 50 ms later
        // and a second down at 150 ms fall inside the platform double-tap window and bring the
        // zoom back to start.
        help.findViewById(R.id.fabZoomOut).performClick();
        long now = SystemClock.uptimeMillis();
        tap(webView, MotionEvent.ACTION_DOWN, now);
        tap(webView, MotionEvent.ACTION_UP, now + 50);
        tap(webView, MotionEvent.ACTION_DOWN, now + 150);
        assertEquals(start, webView.getSettings().getTextZoom());
    }

    @Test
    public void helpDrawerNavigatesAndUpClosesTheDrawerFirst() {
        HelpActivity help = help();
        NavigationView nav = help.findViewById(R.id.nav_view_help);
        DrawerLayout drawer = help.findViewById(R.id.drawer_layout_help);

        // performIdentifierAction runs the item's handler as a tap would; the Help item starts
        // nothing, which is why the queue is empty after it.
        nav.getMenu().performIdentifierAction(R.id.nav_home, 0);
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        nav.getMenu().performIdentifierAction(R.id.menu_tutorial, 0);
        assertEquals(TutorialActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        nav.getMenu().performIdentifierAction(R.id.menu_help, 0);
        assertNull(shadowOf(app).getNextStartedActivity());

        // Animations are off, so the drawer state changes at once. With the drawer open, Up only
        // closes it and Help stays; once it is closed, Up finishes Help.
        drawer.openDrawer(Gravity.START, false);
        shadowOf(help).clickMenuItem(android.R.id.home);
        assertFalse(help.isFinishing());
        drawer.closeDrawer(Gravity.START, false);
        shadowOf(help).clickMenuItem(android.R.id.home);
        assertTrue(help.isFinishing());
    }

    private static TutorialActivity tutorial() {
        TutorialActivity tutorial = Robolectric.buildActivity(TutorialActivity.class).setup().visible().get();
        idle();
        return tutorial;
    }

    private static View page(TutorialActivity tutorial, int number) {
        // The pager keeps several fragments attached, so pages are matched by their
        // ARG_SECTION_NUMBER argument, not by their place in the list; requireArguments throws for
        // a fragment without arguments.
        for (Fragment fragment : tutorial.getSupportFragmentManager().getFragments()) {
            if (fragment.requireArguments().getInt(TutorialActivity.PlaceholderFragment.ARG_SECTION_NUMBER) == number) return fragment.getView();
        }
        throw new AssertionError("page " + number + " not shown");
    }

    private static String text(TutorialActivity tutorial, int id) {
        return ((TextView) tutorial.findViewById(id)).getText().toString();
    }

    // The pages' text, image, label and colour, and the chevrons that step through them
    @Test
    public void tutorialPagesShowTextImageAndColourAndTheChevronsStepThroughThem() {
        TutorialActivity tutorial = tutorial();
        // Page 1 has its label, welcome text, image resource and the tutorial_bkg_1 pager
        // background, and Prev is disabled on the first page.
        View first = page(tutorial, 1);
        assertEquals("Step 1", ((TextView) first.findViewById(R.id.section_label)).getText().toString());
        assertTrue(((TextView) first.findViewById(R.id.section_maintext)).getText().toString().startsWith("Welcome"));
        assertEquals(R.drawable.intro1_180px, shadowOf(((ImageView) first.findViewById(R.id.section_img)).getDrawable()).getCreatedFromResId());
        assertEquals("1 / 7", text(tutorial, R.id.section_label_bottomline));
        assertEquals(app.getColor(R.color.tutorial_bkg_1), ((ColorDrawable) tutorial.mViewPager.getBackground()).getColor());
        View prev = tutorial.findViewById(R.id.intro_btn_prev);
        View next = tutorial.findViewById(R.id.intro_btn_next);
        assertFalse(prev.isEnabled());

        // each page's background is its colour, named in TutorialActivityUtils by number
        int[] colours = {R.color.tutorial_bkg_2, R.color.tutorial_bkg_3, R.color.tutorial_bkg_4, R.color.tutorial_bkg_5,
                R.color.tutorial_bkg_6, R.color.tutorial_bkg_7};
        // Each click moves on one page: i = 0 expects "2 / 7" and tutorial_bkg_2, and i = 5
        // expects "7 / 7" and tutorial_bkg_7, after which Next is disabled.
        for (int i = 0; i < colours.length; i++) {
            next.performClick();
            idle();
            assertEquals((i + 2) + " / 7", text(tutorial, R.id.section_label_bottomline));
            assertEquals(app.getColor(colours[i]), ((ColorDrawable) tutorial.mViewPager.getBackground()).getColor());
            assertTrue(prev.isEnabled());
        }
        assertFalse(next.isEnabled());
        assertEquals("Step 7", ((TextView) page(tutorial, 7).findViewById(R.id.section_label)).getText().toString());

        // Going back from page 7 enables Next again and restores page 6's background colour.
        prev.performClick();
        idle();
        assertEquals("6 / 7", text(tutorial, R.id.section_label_bottomline));
        assertTrue(next.isEnabled());
        assertEquals(app.getColor(R.color.tutorial_bkg_6), ((ColorDrawable) tutorial.mViewPager.getBackground()).getColor());

        // the images of the other language's set, also named by number
        for (int image : TutorialActivityUtils.bgs_it) assertNotNull(app.getDrawable(image));
    }

    // Skip closes without the intro flag; Finish stores it and the app no longer opens the tutorial
    @Test
    public void skipClosesFinishStoresTheIntroFlagAndTheTutorialDoesNotStartAgain() {
        TutorialActivity tutorial = tutorial();
        // Skip finishes the activity with pref_intro_done still false; a second tutorial then sets
        // the flag through Finish.
        tutorial.findViewById(R.id.intro_btn_skip).performClick();
        assertTrue(tutorial.isFinishing());
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("pref_intro_done", false));

        tutorial = tutorial();
        tutorial.findViewById(R.id.intro_btn_finish).performClick();
        assertTrue(tutorial.isFinishing());
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("pref_intro_done", false));

        // MainActivity runs its whole lifecycle with the flag stored; the empty started queue also
        // shows that neither Skip nor Finish started an activity.
        Robolectric.buildActivity(MainActivity.class).setup().pause().stop().destroy();
        idle();
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    // About shows the name and version, and its button starts the update check on the first mirror
    @Test
    public void aboutShowsNameAndVersionAndItsButtonStartsTheUpdateCheck() {
        List<Runnable> tasks = new ArrayList<>();
        // Tasks handed to the overridden executor are only collected and never run, so the check
        // makes no network request and exactly one queued task can be counted.
        ShadowPausedAsyncTask.overrideExecutor(tasks::add);
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();

        assertEquals(app.getString(R.string.app_name), ((TextView) about.findViewById(R.id.about_appname)).getText().toString());
        assertEquals("Version 1.14", ((TextView) about.findViewById(R.id.about_version)).getText().toString());

        about.findViewById(R.id.about_update_button).performClick();
        assertEquals(1, tasks.size());
        // Starting the check stores mirror index 0; the -1 default tells a stored 0 apart from no
        // value at all.
        assertEquals(0, PreferenceManager.getDefaultSharedPreferences(app).getInt(app.getString(R.string.flag_update_mirror), -1));

        // Up finishes About directly, since this screen has no drawer to close first.
        shadowOf(about).clickMenuItem(android.R.id.home);
        assertTrue(about.isFinishing());
    }
}
