/*
 * Robolectric tests for the team screens reached from MainActivity: the performance figures on
 * PerformanceActivity and the list of juniors on MyJuniorActivity. The stub server from
 * freshServer is kept in a field for one purpose. A test can change an account's level inside the
 * server's private state by reflection, start a refresh through SwipeRefreshLayout's private
 * listener, and check that the rebound rows no longer show level icons. A second account with no
 * juniors is then checked for the empty text.
 */
package com.obvazo.lab.activity;

import static com.obvazo.lab.AppTestSupport.clickRow;
import static com.obvazo.lab.AppTestSupport.follow;
import static com.obvazo.lab.AppTestSupport.freshServer;
import static com.obvazo.lab.AppTestSupport.logIn;
import static com.obvazo.lab.AppTestSupport.tabPage;
import static com.obvazo.lab.AppTestSupport.viewWithText;
import static com.obvazo.lab.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.obvazo.lab.AppTestSupport;
import com.obvazo.lab.R;
import com.obvazo.lab.stubserver.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;

/** The user's team: my performance (J43) and my juniors (J44). */
@RunWith(RobolectricTestRunner.class)
public class TeamJobsTest {

    private StubServer server;

    @Before
    public void setUp() {
        // The server is kept so dropLevel can reach into this instance's state.
        server = freshServer();
    }

    @Test
    public void myPerformanceByNode() {
        logIn("100001");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View mine = tabPage(main, "我的");
        // The 我的 page fills its grid asynchronously, so the entry is awaited before it is clicked.
        waitUntil("the service grid", () -> viewWithText(mine, "我的业绩") != null);
        clickRow(viewWithText(mine, "我的业绩"));
        PerformanceActivity performance = follow(main, PerformanceActivity.class);
        // The summary text stays empty until the answer arrives, so a non-empty text signals that
        // the figures are shown.
        waitUntil("the performance", () -> text(performance, R.id.performance_text).length() > 0);
        assertEquals("199.00", text(performance, R.id.performance1));
        assertEquals("0.00", text(performance, R.id.performance2));
        // For 100001 the first figure and the summary are both 199.00, and the second figure is
        // 0.00.
        assertEquals("199.00", text(performance, R.id.performance_text));
    }

    @Test
    public void myJuniorsFromTheHomeMenu() throws ReflectiveOperationException {
        logIn("100001");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View root = main.getWindow().getDecorView();
        // 我的下级 is found under the decor view on the home tab, without switching tabs.
        waitUntil("the home menu", () -> viewWithText(root, "我的下级") != null);
        clickRow(viewWithText(root, "我的下级"));
        MyJuniorActivity juniors = follow(main, MyJuniorActivity.class);
        RecyclerView rows = juniors.findViewById(R.id.recycle);
        // Account 100001 has two juniors: 王五 first, then account 100002.
        waitUntil("the juniors", () -> rows.getChildCount() == 2);
        assertEquals("王五", text(rows.getChildAt(0), R.id.tv_name));
        assertEquals("100002", text(rows.getChildAt(1), R.id.tv_id));
        assertEquals(View.GONE, juniors.findViewById(R.id.empty_text).getVisibility());
        // 李四 loses the level its icon shows; pulled down, no row keeps an icon from before.
        assertNotNull(icon(rows, 1).getDrawable());
        // Before the change, row 1 (100002) shows an icon.
        dropLevel("100002");
        SwipeRefreshLayout refresh = juniors.findViewById(R.id.swipeRefreshLayout);
        // The refresh is started by calling the layout's private mListener directly, as a
        // pull-down would, which ties the test to that library field's name.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(refresh)).onRefresh();
        // After the network goes idle, a second of looper time lets the answers and the rebinds
        // they post run.
        waitUntil("the juniors again", AppTestSupport::networkIdle);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Both rows are checked, so neither row may keep an icon from an earlier binding.
        assertNull(icon(rows, 0).getDrawable());
        assertNull(icon(rows, 1).getDrawable());

        // Logging in as 100003 and building a new MyJuniorActivity checks the empty text for an
        // account without juniors.
        logIn("100003");
        MyJuniorActivity none = Robolectric.buildActivity(MyJuniorActivity.class).setup().get();
        waitUntil("the empty list", () -> none.findViewById(R.id.empty_text).getVisibility() == View.VISIBLE);
    }

    private static ImageView icon(RecyclerView rows, int position) {
        // findViewHolderForAdapterPosition returns null for a position that is not laid out; both
        // positions used here are on screen.
        return rows.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.pic1);
    }

    /** Sets the account back to no level on the stub server. */
    private void dropLevel(String account) throws ReflectiveOperationException {
        // Reflection reads the server's private state field, calls its private userByAccount
        // lookup, and writes 0 into that user's capaId; if any of these names is renamed, the test
        // fails with a ReflectiveOperationException.
        Field state = StubServer.class.getDeclaredField("state");
        state.setAccessible(true);
        Object data = state.get(server);
        Method find = data.getClass().getDeclaredMethod("userByAccount", String.class);
        find.setAccessible(true);
        Object user = find.invoke(data, account);
        Field level = user.getClass().getDeclaredField("capaId");
        level.setAccessible(true);
        level.setInt(user, 0);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
