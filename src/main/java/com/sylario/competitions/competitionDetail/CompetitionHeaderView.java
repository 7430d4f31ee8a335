/*
 * Fills the header once from its view model. Texts are set directly, Picasso loads the background
 * and logo from their URLs asynchronously, and the back button forwards taps to the view model.
 */
package com.sylario.competitions.competitionDetail;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.sylario.R;
import com.sylario.utils.v2.BaseView;
import com.squareup.picasso.Picasso;

public class CompetitionHeaderView extends BaseView<CompetitionHeaderVM> {

    @BindView(R.id.typeTextView)
    TextView typeTextView;

    @BindView(R.id.prizeTextView)
    TextView prizeTextView;

    @BindView(R.id.quoteTextView)
    TextView quoteTextView;

    @BindView(R.id.timeTextView)
    TextView timeTextView;

    @BindView(R.id.backgroundView)
    ImageView backgroundView;

    @BindView(R.id.logoImageVIew)
    ImageView logoImageView;

    @BindView(R.id.backButton)
    ImageButton back;

    public CompetitionHeaderView(Context context, AttributeSet attrs) {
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
        return R.layout.competition_header_view_layout;
    }

    @Override
    public void setViewModel(CompetitionHeaderVM viewModel) {
        typeTextView.setText(viewModel.type());
        prizeTextView.setText(viewModel.prize());
        // append keeps the text already in the layout and adds the quote after it, so a second
        // setViewModel call would show the quote twice.
        quoteTextView.append(viewModel.quote());
        timeTextView.setText(viewModel.time());
        // The listener captures this view model, so a later setViewModel call replaces the target
        // of back taps.
        back.setOnClickListener(v -> viewModel.onBack());
        // Picasso downloads off the main thread and sets the image on the view once loaded.
        Picasso.with(getContext()).load(viewModel.background()).into(backgroundView);
        Picasso.with(getContext()).load(viewModel.logo()).into(logoImageView);
    }

}
