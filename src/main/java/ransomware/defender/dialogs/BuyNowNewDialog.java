/*
 * Presents a full-screen subscription picker. The user first marks a monthly or yearly plan, then
 * confirms with a separate subscribe button that reports the marked plan to the listener. The two
 * plan tiles write the selection into a string field, and the subscribe button reads it on
 * confirm, so nothing is sent until a tile has been tapped. Prices come from the billing
 * singleton's product list when MainActivity hosts the dialog, and updatePrices can be called
 * again later with a fresh list. Offered plans and the headline follow the static subscription
 * state in MainActivity.
 */
package ransomware.defender.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.billingclient.api.ProductDetails;

import java.util.List;

import ransomware.defender.MainActivity;
import ransomware.defender.R;
import ransomware.defender.inappbilling.newbilling.BillingImplementation;

public class BuyNowNewDialog extends Dialog {
    private final BuyNowNewDialogListener listener;
    private TextView title;
    private ImageView closeButton;
    private LinearLayout yearSubscriptionButton;
    private LinearLayout monthSubscriptionButton;
    private final Context context;
    private TextView eulaLink;
    private TextView privacyPolicyLink;
    private TextView subscriptionInfo;
    private LinearLayout subscribeBtn;
    /**
     * Holds null when nothing is chosen, otherwise "Monthly" or "Yearly". Only these exact strings
     * trigger a listener call on confirm.
     */
    private String subscriptionOption;

    public BuyNowNewDialog(Context context, BuyNowNewDialogListener listenerArg) {
        super(context);
        listener = listenerArg;
        this.context = context;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_buy_now_new);

        initWindow();
        initViews();
    }

    private String getSubscriptionOption() {
        return subscriptionOption;
    }

    private void initViews() {
        title = findViewById(R.id.title);
        closeButton = findViewById(R.id.close_button);
        eulaLink = findViewById(R.id.eulaLink);
        privacyPolicyLink = findViewById(R.id.privacyPolicyLink);
        subscriptionInfo = findViewById(R.id.subscriptionInfo);

        yearSubscriptionButton = findViewById(R.id.year_subscription_layout);
        monthSubscriptionButton = findViewById(R.id.month_subscription_layout);

        subscribeBtn = findViewById(R.id.subscribeBtn);

        // Prices are filled only when the context is MainActivity. With any other host, the price
        // views keep their layout defaults until updatePrices is called.
        if(context instanceof MainActivity) {
            updatePrices(BillingImplementation.getInstance().productDetailsList);
        }

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        // Stores the yearly choice and swaps the backgrounds so that only the tapped tile shows
        // the marked drawable.
        yearSubscriptionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BuyNowNewDialog.this.setSubscribeOption("Yearly");
                yearSubscriptionButton.setBackgroundResource(R.drawable.subscription_marked_option);
                monthSubscriptionButton.setBackgroundResource(R.drawable.subscription_border);
            }
        });

        monthSubscriptionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BuyNowNewDialog.this.setSubscribeOption("Monthly");
                yearSubscriptionButton.setBackgroundResource(R.drawable.subscription_border);
                monthSubscriptionButton.setBackgroundResource(R.drawable.subscription_marked_option);
            }
        });

        subscribeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // If no tile was tapped, the option is null and the tap does nothing, leaving the
                // dialog open. A non-null value other than the two known strings still dismisses,
                // but no listener method runs.
                String subscriptionOption = BuyNowNewDialog.this.getSubscriptionOption();
                if(subscriptionOption != null){
                    if(subscriptionOption.equals("Monthly")){
                        listener.monthlySubscription();
                    } else if (subscriptionOption.equals("Yearly")) {
                        listener.yearlySubscription();
                    }
                    dismiss();
                }
            }
        });

        // LinkMovementMethod makes the link spans in these texts respond to taps. Without it the
        // links render but cannot be followed.
        privacyPolicyLink.setMovementMethod(LinkMovementMethod.getInstance());
        eulaLink.setMovementMethod(LinkMovementMethod.getInstance());
        subscriptionInfo.setMovementMethod(LinkMovementMethod.getInstance());

        // Hides the tile for the plan the user already holds; other SKUs show both. No tile is
        // preselected, so hiding one leaves the option null.
        if(MainActivity.mSubscriptionSku.equals("monthly_subscription")) {
            monthSubscriptionButton.setVisibility(View.GONE);
        }
        else if(MainActivity.mSubscriptionSku.equals("yearly_subscription_new")) {
            yearSubscriptionButton.setVisibility(View.GONE);
        }
        else {
            monthSubscriptionButton.setVisibility(View.VISIBLE);
            yearSubscriptionButton.setVisibility(View.VISIBLE);
        }

        if(!MainActivity.mSubscribed) {
            title.setText(R.string.subscription_period_prompt);
        }
        else if(!MainActivity.mAutoRenewEnabled) {
            title.setText(R.string.subscription_resignup_prompt);
        }
        else {
            title.setText(R.string.subscription_update_prompt);
        }
    }

    private void initWindow() {
        WindowManager.LayoutParams wlp = new WindowManager.LayoutParams();
        Window window = getWindow();
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        wlp.copyFrom(window.getAttributes());
        // Match-parent makes the dialog fill the window, and the transparent background lets the
        // layout draw its own backdrop.
        wlp.width = WindowManager.LayoutParams.MATCH_PARENT;
        wlp.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setAttributes(wlp);
    }

    public interface BuyNowNewDialogListener {
        void monthlySubscription();
        void yearlySubscription();
    }

    private void updateYearlyPriceUI(String price) {
        TextView yearPriceTextView = findViewById(R.id.yearPriceTxt);
        yearPriceTextView.setText(price);
    }

    /**
     * Only stores the value. Tile highlighting is done by the tile click handlers, not here.
     */
    public void setSubscribeOption(String option) {
        subscriptionOption = option;
    }

    public void updateMonthlyPriceUI(String price) {
        TextView monthPriceTextView = findViewById(R.id.monthPriceTxt);
        monthPriceTextView.setText(price);
    }

    /**
     * Walks the product list and sends each of the two known product IDs to its price view,
     * skipping any other ID. A null list leaves the prices as they were.
     */
    public void updatePrices(List<ProductDetails> productDetailsList){
        if(productDetailsList == null) {
            return;
        }
        for(ProductDetails productDetails: productDetailsList) {
            if(productDetails.getProductId().equals("monthly_subscription")) {
                // Uses the formatted price of the first pricing phase of the first offer. The
                // product needs at least one offer with one phase, otherwise the list lookup
                // throws.
                String formattedPrice = productDetails.getSubscriptionOfferDetails().get(0).getPricingPhases().getPricingPhaseList().get(0).getFormattedPrice();
                updateMonthlyPriceUI(formattedPrice);
            }
            else if(productDetails.getProductId().equals("yearly_subscription_new")) {
                String formattedPrice = productDetails.getSubscriptionOfferDetails().get(0).getPricingPhases().getPricingPhaseList().get(0).getFormattedPrice();
                updateYearlyPriceUI(formattedPrice);
            }
        }
    }
}
