/*
 * Binds the footer: label text and background color follow the view model's streams, and a tap on
 * the background calls the view model's clickButton.
 */
package com.sylario.competitions.competitionDetail;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;

import com.sylario.R;
import com.sylario.utils.v2.BaseView;

public class CompetitionFooterView extends BaseView<CompetitionFooterVM> {

    @BindView(R.id.buttonTextView)
    TextView buttonText;

    @BindView(R.id.backgroundView)
    View background;

    public CompetitionFooterView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ViewGroup getViewRoot() {
        return this;
    }

    @Override
    protected Object getButterKnifeBindTarget() {
        return this;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.competition_footer_view_layout;
    }

    @Override
    public void setViewModel(CompetitionFooterVM viewModel) {
        // Each subscription first gets the starting state, then one more value per successful
        // registration.
        viewModel.buttonText().subscribe(s -> {
            buttonText.setText(s);
        }, throwable -> throwable.printStackTrace(), () -> {});

        viewModel.getBackgroundColor().subscribe(color -> {
            // parseColor throws IllegalArgumentException on an unknown format; RxJava routes that
            // from onNext to the error handler, which prints it.
            background.setBackgroundColor(Color.parseColor(color));
        }, throwable -> throwable.printStackTrace(), () -> {});

        // A tap sends a request only if observeButtonClick is subscribed, which
        // CompetitionDetailView does before calling this method.
        background.setOnClickListener(v -> viewModel.clickButton());
    }
}
