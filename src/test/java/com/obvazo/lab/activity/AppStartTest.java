/*
 * Robolectric tests of the app's start. On a first launch, SplashActivity shows the consent
 * dialog, and accepting it leads to MainActivity, whose bottom tabs and home page load
 * asynchronously from the server; waitUntil polls for them instead of asserting at once. The
 * second test recreates MainActivity and checks that the fragment manager then holds exactly one
 * page per tab, with only the selected one visible.
 */
package com.obvazo.lab.activity;

import static com.obvazo.lab.AppTestSupport.follow;
import static com.obvazo.lab.AppTestSupport.freshServer;
import static com.obvazo.lab.AppTestSupport.tabPage;
import static com.obvazo.lab.AppTestSupport.viewWithText;
import static com.obvazo.lab.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.Menu;

import androidx.fragment.app.Fragment;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.obvazo.lab.R;
import com.obvazo.lab.fragment.HomePageFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Before
    public void setUp() {
        // Runs before every test, so each starts from the server that freshServer() sets up.
        freshServer();
    }

    @Test
    public void firstLaunchAsksConsentThenShowsTheServersTabs() {
        // setup() drives the activity through create, start and resume, so the consent dialog is
        // already showing when the latest dialog is read.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Dialog consent = ShadowDialog.getLatestDialog();
        assertTrue(consent.isShowing());
        viewWithText(consent.getWindow().getDecorView(), "同意并继续").performClick();

        MainActivity main = follow(splash, MainActivity.class);
        BottomNavigationView nav = main.findViewById(R.id.bottom_navigation);
        // The tabs come from the server after the activity is up; asserting without waiting would
        // read an empty menu.
        waitUntil("the bottom tabs", () -> nav.getMenu().size() > 0);
        Menu menu = nav.getMenu();
        // Logged out, only 首页 and 我的 of the server's tabs are kept, in the server's order reversed.
        assertEquals(2, menu.size());
        assertEquals("首页", menu.getItem(0).getTitle().toString());
        assertEquals("我的", menu.getItem(1).getTitle().toString());
        waitUntil("the home page", () -> main.getSupportFragmentManager().getFragments().stream()
                .anyMatch(f -> f instanceof HomePageFragment));
    }

    @Test
    public void recreatingTheMainScreenKeepsOnePagePerTab() {
        // Built straight from MainActivity, so no consent step runs here.
        ActivityController<MainActivity> shown = Robolectric.buildActivity(MainActivity.class).setup();
        // Opening 我的 first makes two page fragments exist before the recreation.
        tabPage(shown.get(), "我的");
        shown.recreate(); // as on rotation: the fragment manager brings back both pages
        tabPage(shown.get(), "首页");
        List<String> pages = new ArrayList<>();
        for (Fragment page : shown.get().getSupportFragmentManager().getFragments()) {
            // Tag plus a visibility marker in one string, so a duplicated or wrongly shown page
            // changes the list.
            pages.add(page.getTag() + (page.isVisible() ? "" : " (hidden)"));
        }
        // A page added again on recreation would make the list longer than two.
        assertEquals(Arrays.asList("首页", "我的 (hidden)"), pages);
    }
}
