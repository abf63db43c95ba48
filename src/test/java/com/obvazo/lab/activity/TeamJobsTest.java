package com.obvazo.lab.activity;

import static com.obvazo.lab.AppTestSupport.clickRow;
import static com.obvazo.lab.AppTestSupport.follow;
import static com.obvazo.lab.AppTestSupport.freshServer;
import static com.obvazo.lab.AppTestSupport.logIn;
import static com.obvazo.lab.AppTestSupport.tabPage;
import static com.obvazo.lab.AppTestSupport.viewWithText;
import static com.obvazo.lab.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obvazo.lab.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The user's team: my performance (J43) and my juniors (J44). */
@RunWith(RobolectricTestRunner.class)
public class TeamJobsTest {

    @Before
    public void setUp() {
        freshServer();
    }

    @Test
    public void myPerformanceByNode() {
        logIn("100001");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View mine = tabPage(main, "我的");
        waitUntil("the service grid", () -> viewWithText(mine, "我的业绩") != null);
        clickRow(viewWithText(mine, "我的业绩"));
        PerformanceActivity performance = follow(main, PerformanceActivity.class);
        waitUntil("the performance", () -> text(performance, R.id.performance_text).length() > 0);
        assertEquals("199.00", text(performance, R.id.performance1));
        assertEquals("0.00", text(performance, R.id.performance2));
        assertEquals("199.00", text(performance, R.id.performance_text));
    }

    @Test
    public void myJuniorsFromTheHomeMenu() {
        logIn("100001");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View root = main.getWindow().getDecorView();
        waitUntil("the home menu", () -> viewWithText(root, "我的下级") != null);
        clickRow(viewWithText(root, "我的下级"));
        MyJuniorActivity juniors = follow(main, MyJuniorActivity.class);
        RecyclerView rows = juniors.findViewById(R.id.recycle);
        waitUntil("the juniors", () -> rows.getChildCount() == 2);
        assertEquals("王五", text(rows.getChildAt(0), R.id.tv_name));
        assertEquals("100002", text(rows.getChildAt(1), R.id.tv_id));
        assertEquals(View.GONE, juniors.findViewById(R.id.empty_text).getVisibility());

        logIn("100003");
        MyJuniorActivity none = Robolectric.buildActivity(MyJuniorActivity.class).setup().get();
        waitUntil("the empty list", () -> none.findViewById(R.id.empty_text).getVisibility() == View.VISIBLE);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
