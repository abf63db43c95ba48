package com.obvazo.lab.activity;

import static com.obvazo.lab.AppTestSupport.follow;
import static com.obvazo.lab.AppTestSupport.freshServer;
import static com.obvazo.lab.AppTestSupport.viewWithText;
import static com.obvazo.lab.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.Menu;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.obvazo.lab.R;
import com.obvazo.lab.fragment.HomePageFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Before
    public void setUp() {
        freshServer();
    }

    @Test
    public void firstLaunchAsksConsentThenShowsTheServersTabs() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Dialog consent = ShadowDialog.getLatestDialog();
        assertTrue(consent.isShowing());
        viewWithText(consent.getWindow().getDecorView(), "同意并继续").performClick();

        MainActivity main = follow(splash, MainActivity.class);
        BottomNavigationView nav = main.findViewById(R.id.bottom_navigation);
        waitUntil("the bottom tabs", () -> nav.getMenu().size() > 0);
        Menu menu = nav.getMenu();
        // Logged out, only 首页 and 我的 of the server's tabs are kept, in the server's order reversed.
        assertEquals(2, menu.size());
        assertEquals("首页", menu.getItem(0).getTitle().toString());
        assertEquals("我的", menu.getItem(1).getTitle().toString());
        waitUntil("the home page", () -> main.getSupportFragmentManager().getFragments().stream()
                .anyMatch(f -> f instanceof HomePageFragment));
    }
}
