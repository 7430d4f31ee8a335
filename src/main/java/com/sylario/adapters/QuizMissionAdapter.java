/*
 * Lists the answer strings of one quiz question, one row each, reusing rows through a holder
 * stored in the view's tag. The question is set from outside with setQuestionElement, and until
 * then the list is empty.
 */
package com.sylario.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sylario.R;
import com.sylario.objects.QuizElement;

public class QuizMissionAdapter extends BaseAdapter {
    QuizElement.QuestionElement qe;

    public void setQuestionElement(QuizElement.QuestionElement qe) {
        this.qe = qe;
    }

    @Override
    public int getCount() {
        return qe == null ? 0 : qe.answers.size();
    }

    @Override
    public Object getItem(int position) {
        return qe.answers.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so items can be told apart only by position.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new row is inflated only when there is no recycled view to reuse; the holder travels
        // with it in the tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_quiz,parent,false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder)convertView.getTag();
        }

        String e = (String)getItem(position);

        holder.answer.setText(e);

        return convertView;
    }

    public class ViewHolder {
        public View radio;
        public TextView answer;

        public ViewHolder(View contentView) {
            radio = contentView.findViewById(R.id.radio);
            answer = contentView.findViewById(R.id.answer);
        }
    }
}
