/*
 * Shows a compact subscription offer dialog. Its two plan buttons send a monthly or yearly choice
 * to the listener given at construction, then close the dialog. The constructor inflates the
 * layout, sizes the window and only then binds views, so the lookups find inflated views. Which
 * plans are offered and which headline appears depend on static subscription state in
 * MainActivity. That state is read once at construction, so later changes do not refresh an open
 * dialog.
 */
package ransomware.defender.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import ransomware.defender.MainActivity;
import ransomware.defender.R;

public class BuyNowDialog extends Dialog {
    /**
     * Receives the chosen plan. It must be non-null, because both plan buttons call it before
     * dismissing.
     */
    private final BuyNowDialogListener listener;
    private TextView monthPrice;
    private TextView yearPrice;
    private TextView title;
    private ImageView closeButton;
    private TextView yearSubscriptionButton;
    private TextView monthSubscriptionButton;
    private FrameLayout clickableFrame;
    private final Context context;

    public BuyNowDialog(Context context, BuyNowDialogListener listenerArg) {
        super(context);
        listener = listenerArg;
        this.context = context;
        // The no-title feature must be requested before setContentView, because the framework
        // rejects feature requests once content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_buy_now);

        initWindow();
        initViews();
    }

    private void initViews() {
        clickableFrame = findViewById(R.id.clickable_frame);
        title = findViewById(R.id.title);
        yearPrice = findViewById(R.id.year_price);
        monthPrice = findViewById(R.id.month_price);
        closeButton = findViewById(R.id.close_button);
        yearSubscriptionButton = findViewById(R.id.year);
        monthSubscriptionButton = findViewById(R.id.month);

        // Tapping the frame dismisses without notifying the listener, so it acts as a cancel.
        clickableFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        yearSubscriptionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.yearlySubscription();

                dismiss();
            }
        });

        monthSubscriptionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.monthlySubscription();

                dismiss();
            }
        });

        // Hides the plan the user already holds. A monthly subscriber sees only the yearly offer
        // and a yearly subscriber only the monthly one. Any other SKU shows both. The SKU must be
        // non-null, since equals is called on it.
        if(MainActivity.mSubscriptionSku.equals("monthly_subscription")) {
            monthSubscriptionButton.setVisibility(View.GONE);
            monthPrice.setVisibility(View.GONE);
        }
        else if(MainActivity.mSubscriptionSku.equals("yearly_subscription_new")) {
            yearSubscriptionButton.setVisibility(View.GONE);
            yearPrice.setVisibility(View.GONE);
        }
        else {
            monthSubscriptionButton.setVisibility(View.VISIBLE);
            yearSubscriptionButton.setVisibility(View.VISIBLE);
            monthPrice.setVisibility(View.VISIBLE);
            yearPrice.setVisibility(View.VISIBLE);
        }

        // Headline priority: not subscribed gives the period prompt. Subscribed without auto-renew
        // gives the re-signup prompt. Otherwise the update prompt is shown.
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
        // Copies the current attributes into a fresh params object so only width and height
        // change. Wrap-content keeps the dialog sized to its layout, and the transparent
        // background lets the layout's own shape show instead of the default frame.
        WindowManager.LayoutParams wlp = new WindowManager.LayoutParams();
        Window window = getWindow();
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        wlp.copyFrom(window.getAttributes());
        wlp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        wlp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setAttributes(wlp);
    }

    /**
     * Implemented by the caller. Each method runs once per tap on the matching button, right
     * before the dialog closes.
     */
    public interface BuyNowDialogListener {
        void monthlySubscription();
        void yearlySubscription();
    }
}
