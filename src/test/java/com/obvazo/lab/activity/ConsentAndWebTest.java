/*
 * Tests the consent dialog of SplashActivity and the in-app browser. Declining shows a toast and
 * finishes the splash without starting anything; accepting once means later launches skip the
 * dialog and go straight to MainActivity. The 《用户协议》 link inside the dialog's text opens
 * WebActivity on the server's agreement page, and a WebActivity started with a payload extra
 * renders that markup instead of loading a URL. The textWith helper finds the dialog's text view
 * by searching the view tree.
 */
package com.obvazo.lab.activity;

import static com.obvazo.lab.AppTestSupport.follow;
import static com.obvazo.lab.AppTestSupport.freshServer;
import static com.obvazo.lab.AppTestSupport.latestToast;
import static com.obvazo.lab.AppTestSupport.viewWithText;
import static com.obvazo.lab.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.obvazo.lab.R;
import com.obvazo.lab.stubserver.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

/** J1 privacy consent (declining, asked once, the 《用户协议》 link) and J12 the in-app browser. */
@RunWith(RobolectricTestRunner.class)
public class ConsentAndWebTest {

    /**
     * Used to build the expected agreement URL from the server's base URL.
     */
    private StubServer server;

    @Before
    public void setUp() {
        server = freshServer();
    }

    @Test
    public void decliningConsentLeavesTheApp() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Dialog consent = ShadowDialog.getLatestDialog();
        // viewWithText finds the button in the dialog's window by its label.
        viewWithText(consent.getWindow().getDecorView(), "不同意").performClick();

        assertEquals("需要同意隐私协议才能使用应用", latestToast());
        assertTrue(splash.isFinishing());
        assertFalse(consent.isShowing());
        // Null means the splash started no activity after the refusal.
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void consentIsAskedOnlyUntilAccepted() {
        Robolectric.buildActivity(SplashActivity.class).setup();
        Dialog consent = ShadowDialog.getLatestDialog();
        viewWithText(consent.getWindow().getDecorView(), "同意并继续").performClick();

        // A second launch after acceptance; the earlier answer must still hold for it.
        SplashActivity again = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The latest dialog is still the first one, so no new consent dialog was shown.
        assertEquals(consent, ShadowDialog.getLatestDialog());
        assertEquals(MainActivity.class.getName(),
                shadowOf(again).getNextStartedActivity().getComponent().getClassName());
        assertTrue(again.isFinishing());
    }

    @Test
    public void userAgreementLinkOpensTheServersAgreementPage() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        TextView content = textWith(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "《用户协议》");
        Spanned text = (Spanned) content.getText();
        // The link's start offset; a span covering its first character is the link's span.
        int at = text.toString().indexOf("《用户协议》");
        // Calls the span's onClick as a tap on the link would; with no ClickableSpan there the
        // index throws and the test fails.
        text.getSpans(at, at + 1, ClickableSpan.class)[0].onClick(content);
        // The agreement page starts asynchronously, so it is peeked for until it appears, leaving
        // the intent queued for follow.
        waitUntil("the agreement page", () -> shadowOf(splash).peekNextStartedActivity() != null);

        WebActivity web = follow(splash, WebActivity.class);
        assertEquals("用户协议", ((TextView) web.findViewById(R.id.title)).getText().toString());
        assertEquals(server.getBaseUrl() + "html/agreement.html",
                shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl());
    }

    @Test
    public void webPageShowsAnHtmlPayloadAsMarkup() {
        String form = "<form action=\"pay\"><input type=\"submit\"/></form>";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebActivity.class)
                .putExtra("payload", form).putExtra("name", "收银台");
        // The payload extra carries raw markup and the name extra carries the title.
        WebActivity web = Robolectric.buildActivity(WebActivity.class, intent).setup().get();

        ShadowWebView page = shadowOf((WebView) web.findViewById(R.id.webView));
        // loadDataWithBaseURL got the markup exactly as passed, unchanged.
        assertEquals(form, page.getLastLoadDataWithBaseURL().data);
        // No URL load happened, so the payload path replaced the normal one.
        assertNull(page.getLastLoadedUrl());
        assertEquals("收银台", ((TextView) web.findViewById(R.id.title)).getText().toString());
    }

    /**
     * Depth-first and in child order: returns the first TextView whose text contains part, or null
     * if none does; views that are neither are skipped.
     */
    private static TextView textWith(View root, String part) {
        if (root instanceof TextView && ((TextView) root).getText().toString().contains(part)) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = textWith(((ViewGroup) root).getChildAt(i), part);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
