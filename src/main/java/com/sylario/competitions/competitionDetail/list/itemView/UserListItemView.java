/*
 * Renders one user's row. BaseView gets the layout id, bind target and root from the three hooks.
 * setViewModel copies the prize, name and place strings into text views and loads the user's
 * picture from its URL with Picasso.
 */
package com.sylario.competitions.competitionDetail.list.itemView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.sylario.R;
import com.sylario.utils.v2.BaseView;
import com.squareup.picasso.Picasso;

public class UserListItemView extends BaseView<UserListItemViewModel> {

    @BindView(R.id.backgroundView)
    ImageView background;

    @BindView(R.id.picture)
    ImageView picture;

    @BindView(R.id.prizeTextView)
    TextView prizeTextView;

    @BindView(R.id.nameTextView)
    TextView nameTextView;

    @BindView(R.id.positionTextView)
    TextView positionText;

    public UserListItemView(Context context) {
        super(context);
    }

    public UserListItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UserListItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected int getLayoutId() {
        // This layout must contain every id bound by the annotated fields, or binding throws.
        return R.layout.competitions_user_view;
    }

    @Override
    protected Object getButterKnifeBindTarget() {
        return this;
    }

    @Override
    protected ViewGroup getViewRoot() {
        return this;
    }

    @Override
    public void setViewModel(UserListItemViewModel viewModel) {
        this.prizeTextView.setText(viewModel.prize());
        this.nameTextView.setText(viewModel.name());
        this.positionText.setText(viewModel.place());

        String imageUrl = viewModel.image();

        // Picasso loads asynchronously and replaces any earlier request for the same ImageView, so
        // a recycled row's newer image wins over one still in flight.
        Picasso.with(getContext())
                .load(imageUrl)
                .into(this.picture);
    }
}
