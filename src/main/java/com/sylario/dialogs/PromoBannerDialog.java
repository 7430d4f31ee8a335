/*
 * Shows a promotional banner image chosen by discount. Tapping the image opens the promotional
 * purchase screen through Nav and cancels the dialog, and a tap outside or the back key also
 * cancels it.
 */
package com.sylario.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.sylario.R;
import com.sylario.utils.Nav;

public class PromoBannerDialog extends Dialog {

    int mDiscount;

    public PromoBannerDialog(Context context, int discount) {
        super(context, R.style.PromoDialogTheme);
        mDiscount = discount;
        init();
    }

    private void init() {
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        // requestWindowFeature has to come before setContentView, or Android throws when it is
        // called.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.alert_promo_banner);

        ImageView image = findViewById(R.id.image);
        // Only 25, 35 and 50 have banners; any other discount leaves the image as the layout
        // defines it.
        switch (mDiscount) {
            case 25:
                image.setImageResource(R.drawable.promo_banner_25);
                break;
            case 35:
                image.setImageResource(R.drawable.promo_banner_35);
                break;
            case 50:
                image.setImageResource(R.drawable.promo_banner_50);
                break;
        }
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Nav.promotionalBuyFragment();
                cancel();
            }
        });
    }
}
