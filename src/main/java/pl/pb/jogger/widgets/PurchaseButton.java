/*
 * Compound view that inflates the purchase_button layout and shows one in-app product as either
 * ready to buy or already bought. The product comes in through setProductAndSetup, which fills the
 * texts and then picks the state from InAppProductsHelper's ownership check. setPrice and purchase
 * read the same product, so that call must come first. Clicks are turned off once the product is
 * owned.
 */
package pl.pb.jogger.widgets;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import pl.pb.jogger.R;
import pl.pb.jogger.utils.L;
import pl.pb.jogger.utils.billing.InAppProductsHelper;

public class PurchaseButton extends LinearLayout {

    private InAppProductsHelper.Product product;
    private TextView header;
    private Context context;
    private TextView info;
    private TextView price;
    private ImageView icon;

    public PurchaseButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    public PurchaseButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        init();
    }

    private void init() {
        inflate(getContext(), R.layout.purchase_button, this);
        setClickable(true);
        header = (TextView) findViewById(R.id.header);
        info = (TextView) findViewById(R.id.info);
        price = (TextView) findViewById(R.id.price);
        icon = (ImageView) findViewById(R.id.icon);

        // No setter has run yet during construction, so product is still null here and the first
        // setup happens in setProductAndSetup.
        if (product != null) {
            setup();
        }
    }

    /**
     * Texts are set first, then the state overrides colours, icon and clickability; a null product
     * throws NullPointerException at the equals call.
     */
    public void setup() {
        if (product.equals(InAppProductsHelper.Product.NO_ADS)) {
            setDisableAdsValues();
        } else if (product.equals(InAppProductsHelper.Product.PREMIUM)) {
            setEnablePremiumValues();
        }
        if (InAppProductsHelper.getInstance(context).hasProduct(product)) {
            setPurchasedState();
        } else {
            setReadyToBuyState();
        }
    }

    private void setEnablePremiumValues() {
        L.e("IMPLEMENT ME!");
    }

    private void setDisableAdsValues() {
        header.setText(R.string.disable_ads_header);
        info.setText(R.string.disable_ads_info);
    }

    private void setPurchasedState() {
        setClickable(false);
        header.setTextColor(getResources().getColor(R.color.money_inactive));
        info.setTextColor(getResources().getColor(R.color.money_inactive));
        price.setTextColor(getResources().getColor(R.color.money_inactive));
        icon.setImageResource(R.drawable.ic_money_inactive);
        price.setText(R.string.bought);
    }

    /**
     * Leaves the price text alone, since setPrice supplies it.
     */
    private void setReadyToBuyState() {
        setClickable(true);
        header.setTextColor(getResources().getColor(R.color.holo_red_dark));
        info.setTextColor(getResources().getColor(R.color.holo_blue_dark));
        price.setTextColor(getResources().getColor(R.color.money_color));
        icon.setImageResource(R.drawable.ic_money);
    }

    public void setProductAndSetup(InAppProductsHelper.Product product) {
        this.product = product;
        setup();
    }

    public void setPrice(String price) {
        // An owned product keeps the bought label even if a price string arrives later.
        if (InAppProductsHelper.getInstance(context).hasProduct(product)) {
            this.price.setText(R.string.bought);
        } else {
            this.price.setText(price);
        }
    }

    /**
     * Hands this button's product and the given listener to the shared helper instance.
     */
    public void purchase(Activity activity, InAppProductsHelper.PremiumResponseListener uiUpdate) {
        InAppProductsHelper.getInstance(context).purchase(activity, product, uiUpdate);
    }
}
