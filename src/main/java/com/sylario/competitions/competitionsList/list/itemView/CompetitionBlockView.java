/*
 * Shows one competition as a block: prize and due-time texts, plus a background image and a logo
 * loaded from URLs. Layout and field binding go through the BaseView hooks below, and setViewModel
 * then copies the view model's values into the bound views.
 */
package com.sylario.competitions.competitionsList.list.itemView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.sylario.R;
import com.sylario.utils.v2.BaseView;
import com.squareup.picasso.Picasso;

public class CompetitionBlockView extends BaseView<CompetitionViewModel> {

    @BindView(R.id.backgroundView)
    ImageView background;
    @BindView(R.id.prizeTextView)
    TextView prizeTextView;
    @BindView(R.id.timeTextView)
    TextView timeTextView;
    @BindView(R.id.logoView)
    ImageView logoView;

    public CompetitionBlockView(Context context) {
        super(context);
    }

    public CompetitionBlockView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CompetitionBlockView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The binding target is this view, so the four annotated fields above are filled on this
     * instance.
     */
    @Override
    protected Object getButterKnifeBindTarget() {
        return this;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.competitions_block_view;
    }

    @Override
    protected ViewGroup getViewRoot() {
        return this;
    }

    /**
     * Texts are set at once, but Picasso fetches both images from the view model's URLs
     * asynchronously, so the image views may change after this method returns.
     */
    @Override
    public void setViewModel(CompetitionViewModel viewModel) {
        prizeTextView.setText(viewModel.prize());
        timeTextView.setText(viewModel.dueTime());


        Picasso.with(getContext())
                .load(viewModel.background())
                .into(background);


        Picasso.with(getContext())
                .load(viewModel.logo())
                .into(logoView);
    }
}
