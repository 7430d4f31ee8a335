/*
 * Composite view for the detail screen, made of a header, a users list and a footer. setViewModel
 * loads the competition and builds one view model per child from the reply. It wires the
 * children's event streams into the parent view model and only then binds each child view. The
 * overridden hooks give BaseView this view as root and bind target, plus the layout id.
 */
package com.sylario.competitions.competitionDetail;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

import butterknife.BindView;

import com.sylario.R;
import com.sylario.competitions.competitionDetail.list.UsersListView;
import com.sylario.competitions.competitionDetail.list.UsersListViewModel;
import com.sylario.competitions.model.Competition;
import com.sylario.utils.v2.BaseView;

public class CompetitionDetailView extends BaseView<CompetitionDetailVM> {

    @BindView(R.id.competition_header)
    CompetitionHeaderView headerView;

    @BindView(R.id.users_list)
    UsersListView userList;

    @BindView(R.id.competition_footer)
    CompetitionFooterView footerView;

    public CompetitionDetailView(Context context) {
        super(context);
    }

    public CompetitionDetailView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CompetitionDetailView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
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
        return R.layout.competition_detail_view_layout;
    }

    @Override
    public void setViewModel(CompetitionDetailVM viewModel) {
        viewModel.fetchCompetion().subscribe(competitionServerResponse -> {
            // Takes the first competition in the reply; an empty list throws here, RxJava hands
            // that exception to the error handler below, and the children stay unbound.
            Competition competition = competitionServerResponse.getCompetitions().get(0);
            CompetitionHeaderVM headerVM = new CompetitionHeaderVM(competition);
            UsersListViewModel userListVM = new UsersListViewModel(competitionServerResponse.getUsers());
            CompetitionFooterVM footerVM = new CompetitionFooterVM(competition);
            // Streams are registered before the child views get their view models, so the footer's
            // tap stream is already subscribed when its click listener is set.
            viewModel.registerButtonClickObservable(footerVM.observeButtonClick());
            viewModel.registerOnBackObservable(headerVM.observeOnBack());
            viewModel.registerUserClickObservable(userListVM.observeItemClick());
            headerView.setViewModel(headerVM);
            userList.setViewModel(userListVM);
            footerView.setViewModel(footerVM);
        }, e -> e.printStackTrace(), () -> {});
    }
}
