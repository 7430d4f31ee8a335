/*
 * Runs a timed quiz for a mission. After the activity is created it requests a quiz for
 * getMissionId(), then shows one question at a time with a row of page dots and a countdown for
 * each question. Each list tap records an answer and moves on, and the last tap sends all answers
 * to API.verifyQuiz. If the countdown reaches zero or verification fails, EndMissionDialog opens
 * with false; if verification passes, this dialog is dismissed. One Handler drives the countdown
 * and is cleared when the view is destroyed.
 */
package com.sylario.dialogs;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.collection.ArrayMap;

import com.sylario.R;
import com.sylario.adapters.QuizMissionAdapter;
import com.sylario.objects.AchievementElement;
import com.sylario.objects.QuizElement;
import com.sylario.utils.API;
import com.brirenex.cavagrande.utils.NetUtils;
import com.brirenex.cavagrande.utils.Utils;

public class QuizMissionDialog extends MissionDialog implements AdapterView.OnItemClickListener {

    TextView question, timerText;
    /**
     * Each removeCallbacksAndMessages(null) call on this Handler drops the pending tick, so only
     * one countdown is queued at a time.
     */
    Handler timer = new Handler();
    /**
     * Holds -1 before any quiz loads, the seconds left while counting, and 0 once time has run
     * out; onResume checks for 0.
     */
    int timeSec = -1;
    QuizElement quizElement;
    ListView listView;
    View titleBar;
    View loading;
    ViewGroup pager;
    /**
     * Index into quizElement.questionElements of the question on screen.
     */
    int actualPage = 0;
    QuizMissionAdapter adapter;

    /**
     * Created in onQuiz, so it exists only after a quiz has arrived.
     */
    ArrayMap<String, String> myAnswers;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.quiz_mission_dialog, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        question = view.findViewById(R.id.question);
        timerText = view.findViewById(R.id.timerText);
        listView = view.findViewById(R.id.listView);
        titleBar = view.findViewById(R.id.titleBar);
        pager = view.findViewById(R.id.pager);
        loading = view.findViewById(R.id.loading);


        listView.setOnItemClickListener(this);

        adapter = new QuizMissionAdapter();

        listView.setAdapter(adapter);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        API.makeQuiz(getMissionId()).vai(NetUtils.Origin.WEB_NO_CACHE, new NetUtils.RequestListener<QuizElement>() {
            @Override
            public void onComplete(QuizElement response) {
                onQuiz(response);
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops any pending tick so onTimerUpdate and onTimerEnd do not run after the view is
        // gone.
        timer.removeCallbacksAndMessages(null);

    }

    private void onQuiz(QuizElement res) {
        // Ignores a failed request, and a reply that arrives after the fragment has been detached.
        if (res == null || !isAdded())
            return;
        loading.setVisibility(View.GONE);
        quizElement = res;
        myAnswers = new ArrayMap<>();
        final int dotSize = Utils.convertDpToPixel(6);
        final int marg = Utils.convertDpToPixel(3);
        // Adds one 6dp dot per question, with 3dp on each side; setSelectedPage sets their
        // backgrounds.
        for (int q = 0; q < res.questionElements.size(); q++) {
            View d = new View(getContext());
            LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(dotSize, dotSize);
            p.setMargins(marg, 0, marg, 0);
            pager.addView(d, p);
        }

        setSelectedPage(0);
    }

    void startTimer() {
        // One second is added because the first tick runs at once and decrements before
        // displaying. For a time of 10, timeSec becomes 11 and the first tick shows 10. Each later
        // tick, one second apart, lowers it by one. The tick after 1 shows 0 and ends the
        // countdown, ten seconds after the start.
        timeSec = quizElement.questionElements.get(actualPage).time.intValue() + 1;
        // Clears the previous question's pending tick before the new countdown is posted.
        timer.removeCallbacksAndMessages(null);

        timer.post(new Runnable() {
            @Override
            public void run() {
                if (timeSec > 1) {
                    timeSec--;
                    onTimerUpdate(timeSec);
                    timer.postDelayed(this, 1000);
                } else {
                    timeSec = 0;
                    timer.removeCallbacksAndMessages(null);
                    onTimerUpdate(0);
                    onTimerEnd();
                }
            }
        });
    }

    void onTimerUpdate(int i) {
        timerText.setText(i + "");
    }

    @Override
    public void onResume() {
        super.onResume();
        // If time ran out while the fragment was not resumed, onTimerEnd skipped the dialog, so it
        // is shown here instead.
        if (timeSec == 0) {
            EndMissionDialog.newInstance(false).show(getFragmentManager(), this, false);
        }
    }

    void onTimerEnd() {
        // Showing a dialog fragment after the state is saved can fail, so when the fragment is not
        // resumed this waits for onResume.
        if (this.isResumed())
            EndMissionDialog.newInstance(false).show(getFragmentManager(), this, false);

    }

    private void setSelectedPage(int page) {
        this.actualPage = page;
        for (int q = 0; q < pager.getChildCount(); q++) {
            View d = pager.getChildAt(q);
            d.setBackgroundResource(q == page ? R.drawable.selected_page : R.drawable.unselected_page);
        }

        QuizElement.QuestionElement question_element = quizElement.questionElements.get(actualPage);

        question.setText(question_element.question);


        adapter.setQuestionElement(question_element);
        adapter.notifyDataSetChanged();
        startTimer();

    }

    @Override
    protected void onElement(AchievementElement element) {
        super.onElement(element);
        titleBar.setBackgroundColor(element.getColor());
    }

    @Override
    protected boolean addToBackStack() {
        return false;
    }

    @Override
    public void onItemClick(final AdapterView<?> parent, final View view, int position, long id) {
        // Stores the tapped option under the current question's id_2; a second answer to the same
        // question overwrites the first.
        myAnswers.put(quizElement.questionElements.get(actualPage).id_2, (String) parent.getItemAtPosition(position));


        // Checks whether more questions remain. For example, with 3 questions, taps on pages 0 and
        // 1 advance and a tap on page 2 submits.
        if (quizElement.questionElements.size() - 1 > actualPage) {
            setSelectedPage(actualPage + 1);
        } else {
            // Marks the tapped row as selected, then stops the countdown so time cannot run out
            // while the answers are being checked.
            QuizMissionAdapter.ViewHolder v = (QuizMissionAdapter.ViewHolder) view.getTag();
            v.radio.setSelected(true);
            loading.setVisibility(View.VISIBLE);
            timer.removeCallbacksAndMessages(null);
            API.verifyQuiz(myAnswers).vai(NetUtils.Origin.WEB_NO_CACHE, new NetUtils.RequestListener<Boolean>() {
                @Override
                public void onComplete(Boolean result) {
                    // A null result or a detached fragment changes nothing except hiding the
                    // loading view.
                    if (result != null && isAdded()) {
                        if (!result) {
                            EndMissionDialog.newInstance(result).show(getFragmentManager(), QuizMissionDialog.this, false);
                        } else
                            dismiss();
                    }

                    loading.setVisibility(View.GONE);
                }
            });
        }
    }
}
