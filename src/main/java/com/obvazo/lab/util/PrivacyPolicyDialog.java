/*
 * Shows a modal consent prompt built entirely in code. onCreate stacks a bold title, a ScrollView
 * holding the caller-supplied text and a column of two buttons, then sizes the window to a share
 * of the display. The body text is scanned for two bracketed agreement titles, and each becomes a
 * colored, tappable span. The user agreement link fetches its address from ConfigRepository at tap
 * time, while the privacy link uses a fixed constant; both open WebActivity through openWebPage.
 * Agree and Disagree report through the listener and then dismiss, and back press and outside taps
 * are disabled, so a choice has to be made through the buttons.
 */
package com.obvazo.lab.util;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.obvazo.lab.R;
import com.obvazo.lab.activity.WebActivity;
import com.obvazo.lab.repository.config.ConfigRepository;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Custom Privacy Policy Dialog sized to 90% of screen width and 80% of screen height
 * Features a scrollable TextView with agreement links and two buttons: Agree and Disagree
 */
public class PrivacyPolicyDialog extends Dialog {
    /**
     * Body text supplied at construction. It must be non-null, because createSpannableContent
     * wraps and searches it directly. Links appear only if it contains the exact bracketed titles.
     */
    private String contentText;
    /**
     * Fixed target for the privacy link. The user agreement link, by contrast, gets its address
     * from the server on each tap.
     */
    private static final String PRIVACY_POLICY_URL = "https://www.vendor.example/privacy/index.html";
    
    /**
     * May be null; both button handlers check for that and dismiss the dialog either way.
     */
    private OnDialogButtonClickListener listener;
    /**
     * Assigned in onCreate, so it exists only once the dialog has been created; the user agreement
     * span's click handler depends on that order.
     */
    private ConfigRepository configRepository;

    /**
     * One of these callbacks runs per button press, just before the dialog dismisses itself.
     */
    public interface OnDialogButtonClickListener {
        void onAgree();
        void onDisagree();
    }

    public PrivacyPolicyDialog(@NonNull Context context, String contentText, OnDialogButtonClickListener listener) {
        super(context);
        this.contentText = contentText;
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The no-title feature has to be requested before setContentView further down, because a
        // window feature cannot be requested after content has been added.
        super.onCreate(savedInstanceState);

        // Remove default title bar
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Initialize ConfigRepository
        configRepository = new ConfigRepository();

        // Create main container
        LinearLayout mainContainer = new LinearLayout(getContext());
        mainContainer.setOrientation(LinearLayout.VERTICAL);
        mainContainer.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        ));
        mainContainer.setPadding(0, 0, 0, 0);
        // The container supplies the dialog's visible background; the scroll area and button
        // column draw nothing behind themselves except the transparent button layout.
        mainContainer.setBackgroundResource(R.drawable.white_background);
        
        // Add title
        TextView titleView = createTitleView();
        
        // Create ScrollView to ensure content is scrollable
        ScrollView scrollView = new ScrollView(getContext());
        // A height of 0 with weight 1 makes the scroll area take whatever height is left after the
        // title and buttons, so long text scrolls instead of pushing the buttons out of the
        // fixed-height window.
        LinearLayout.LayoutParams scrollParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, 0
        );
        scrollParams.weight = 1;
        scrollView.setLayoutParams(scrollParams);
        // Padding and margin numbers in this class are raw pixels, not density-independent units,
        // so their on-screen size changes with screen density.
        scrollView.setPadding(48, 0, 48, 0);
        
        // Add content text
        TextView contentView = createContentView();
        scrollView.addView(contentView);
        
        // Add buttons
        LinearLayout buttonLayout = createButtonLayout();
        
        // Assemble UI components
        mainContainer.addView(titleView);
        // The order of addView calls fixes the vertical order: title, scrollable body, then
        // buttons.
        mainContainer.addView(scrollView);
        mainContainer.addView(buttonLayout);

        setContentView(mainContainer);

        // Set Dialog's window size to 90% and 80% of screen
        if (getWindow() != null) {
            // The size is set after setContentView so it applies to the inflated window. Example:
            // a 1080 by 2400 pixel display gives 972 by 1920, and the int cast drops any fraction.
            int width = (int) (getContext().getResources().getDisplayMetrics().widthPixels * 0.9);
            int height = (int) (getContext().getResources().getDisplayMetrics().heightPixels * 0.8);
            getWindow().setLayout(width, height);
        }

        // Set dialog properties: non-cancelable, no touch outside
        setCancelable(false);
        // With both cancel paths off, only the Agree and Disagree buttons close the dialog.
        setCanceledOnTouchOutside(false);
    }

    /**
     * Builds the centered bold heading with 48 pixels above and 24 below. Text size 20 is in
     * scaled pixels, the TextView default unit.
     */
    private TextView createTitleView() {
        TextView titleView = new TextView(getContext());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        params.topMargin = 48;
        params.bottomMargin = 24;
        titleView.setLayoutParams(params);
        titleView.setText("用户协议和隐私协议");
        titleView.setTextSize(20);
        titleView.setTextColor(Color.parseColor("#333333"));
        titleView.setGravity(Gravity.CENTER);
        titleView.setTypeface(Typeface.DEFAULT_BOLD);
        return titleView;
    }

    /**
     * LinkMovementMethod is what routes taps to the ClickableSpans; without it the agreement
     * titles would be colored but would not respond to taps.
     */
    private TextView createContentView() {
        TextView contentView = new TextView(getContext());
        contentView.setLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        ));
        contentView.setTextSize(16);
        contentView.setTextColor(Color.parseColor("#555555"));
        contentView.setLineSpacing(0, 1.4f);
        contentView.setText(createSpannableContent());
        contentView.setMovementMethod(LinkMovementMethod.getInstance());
        return contentView;
    }

    /**
     * indexOf runs once per title, so only the first occurrence of each bracketed title gets
     * spans, and a missing title just skips its block. Example: if the user agreement title starts
     * at index 5, its six characters cover indices 5 to 10 and the spans end at exclusive index
     * 11.
     */
    private SpannableString createSpannableContent() {
        String text = contentText;
        SpannableString spannableString = new SpannableString(text);
        
        // Find "《用户协议》" position
        int userAgreementStart = text.indexOf("《用户协议》");
        if (userAgreementStart != -1) {
            // The end index is exclusive and counts the brackets, so the whole bracketed title is
            // colored and clickable.
            int userAgreementEnd = userAgreementStart + "《用户协议》".length();
            
            // Highlight with primary color
            spannableString.setSpan(
                new ForegroundColorSpan(getContext().getColor(R.color.colorPrimary)),
                userAgreementStart,
                userAgreementEnd,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            );
            
            // Set click listener
            spannableString.setSpan(
                new ClickableSpan() {
                    @Override
                    public void onClick(@NonNull View widget) {
                        // Each tap requests the agreement address again and registers another
                        // observer on the returned result. Only a response code of 200 opens the
                        // page; any other code leaves the dialog unchanged.
                        configRepository.agreementUserInfo().observeForever(response -> {
                            if (response.getCode()==200){
                                JSONObject dataObj = null;
                                try {
                                    // The data payload is turned into a string and parsed again as
                                    // JSON, and its agreement key supplies the URL. Malformed JSON
                                    // or a missing key is rethrown as a RuntimeException.
                                    dataObj = new  JSONObject(response.getData().toString());
                                    String userAgreementUrl = dataObj.getString("agreement");
                                    openWebPage(userAgreementUrl, "用户协议");
                                } catch (JSONException e) {
                                    throw new RuntimeException(e);
                                }
                            }
                        });

                    }
                },
                userAgreementStart,
                userAgreementEnd,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            );
        }
        
        // Find "《隐私协议》" position
        int privacyPolicyStart = text.indexOf("《隐私协议》");
        if (privacyPolicyStart != -1) {
            int privacyPolicyEnd = privacyPolicyStart + "《隐私协议》".length();
            
            // Highlight with primary color
            spannableString.setSpan(
                new ForegroundColorSpan(getContext().getColor(R.color.colorPrimary)),
                privacyPolicyStart,
                privacyPolicyEnd,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            );
            
            // Set click listener
            spannableString.setSpan(
                new ClickableSpan() {
                    @Override
                    public void onClick(@NonNull View widget) {
                        // The privacy link needs no request and opens the constant address
                        // directly.
                        openWebPage(PRIVACY_POLICY_URL, "隐私协议");
                    }
                },
                privacyPolicyStart,
                privacyPolicyEnd,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            );
        }
        
        return spannableString;
    }

    /**
     * Stacks two full-width buttons vertically, Agree above Disagree, with a 16 pixel gap between
     * them and 48 pixels of side and bottom padding.
     */
    private LinearLayout createButtonLayout() {
        LinearLayout buttonLayout = new LinearLayout(getContext());
        buttonLayout.setOrientation(LinearLayout.VERTICAL);
        buttonLayout.setLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        ));
        
        // Add left, right, and bottom padding to the button layout
        buttonLayout.setPadding(48, 16, 48, 48);
        buttonLayout.setBackgroundColor(Color.TRANSPARENT);


        // Create Agree button
        Button agreeButton = new Button(getContext());
        agreeButton.setText("同意并继续");
        agreeButton.setLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        ));
        agreeButton.setBackground(getContext().getResources().getDrawable(R.drawable.blue_background_10));
        agreeButton.setTextColor(Color.WHITE);
        agreeButton.setPadding(0, 24, 0, 24);
        // The listener is notified before dismiss, so the callback runs while the dialog is still
        // showing.
        agreeButton.setOnClickListener(v -> {
            if (listener != null) {
                listener.onAgree();
            }
            dismiss();
        });

        // Create Disagree button
        Button disagreeButton = new Button(getContext());
        disagreeButton.setText("不同意");
        disagreeButton.setLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        ));
        disagreeButton.setBackgroundColor(getContext().getColor(R.color.white));
        disagreeButton.setTextColor(getContext().getColor(R.color.grey));
        disagreeButton.setPadding(0, 24, 0, 24);
        
        // Update button margins
        LinearLayout.LayoutParams params = 
            (LinearLayout.LayoutParams) disagreeButton.getLayoutParams();
        // The params are the LinearLayout.LayoutParams created just above, so the cast holds.
        // Setting them again applies the new top margin.
        params.topMargin = 16;
        disagreeButton.setLayoutParams(params);
        
        disagreeButton.setOnClickListener(v -> {
            if (listener != null) {
                listener.onDisagree();
            }
            dismiss();
        });

        // Add buttons to layout
        buttonLayout.addView(agreeButton);
        buttonLayout.addView(disagreeButton);

        return buttonLayout;
    }
    
    /**
     * Starts WebActivity with the URL under the payload extra and the title under the name extra;
     * these keys must match the ones WebActivity reads. The dialog's own context is used to start
     * it.
     */
    private void openWebPage(String url, String title) {
        Context context = getContext();
        if (context != null) {
            Intent intent = new Intent(context, WebActivity.class);
            intent.putExtra("payload", url);
            intent.putExtra("name", title);
            context.startActivity(intent);
        }
    }
}
