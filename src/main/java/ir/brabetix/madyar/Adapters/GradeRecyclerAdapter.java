/*
 * Binds a list of Grade entities to RecyclerView rows, one row per list element, each inflated
 * from item_grade. ViewHolderExam caches the row container and its four text views.
 * onBindViewHolder then fills them from the grade at that position, showing the score in numeric
 * or word form depending on the grade's kind. A null list is shown as empty.
 */
package ir.brabetix.madyar.Adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import ir.brabetix.madyar.Entities.Grade;
import ir.brabetix.madyar.R;

import java.util.List;

public class GradeRecyclerAdapter extends RecyclerView.Adapter<GradeRecyclerAdapter.ViewHolderExam> {
    private List<Grade> grades;
    Context ctx;

    public GradeRecyclerAdapter(List<Grade> grades, Context context) {
        this.grades = grades;
        ctx = context;
    }

    @Override
    public GradeRecyclerAdapter.ViewHolderExam onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_grade,parent,false);
        return new GradeRecyclerAdapter.ViewHolderExam(view);
    }

    @Override
    public void onBindViewHolder(ViewHolderExam Holder, int position) {
        final Grade mGrade = grades.get(position);
        if (position % 2 == 1) { // alternate row background colors
            // Odd positions get the lighter grey and even ones the darker, so row 0 is #EEEEEE and
            // row 1 is #F5F5F5.
            Holder.grade_lay.setBackgroundColor(Color.parseColor("#F5F5F5"));
        }

        else {
            Holder.grade_lay.setBackgroundColor(Color.parseColor("#EEEEEE"));
        }
        // Kind 1 shows the score over its maximum, so score 18 with maximum 20 gives "18/20". Kind
        // 0 treats the score as a code from "1" to "3", each mapped to a descriptive string
        // resource.
        if (mGrade.getKind() == 1) {
            Holder.grade_tv.setText(mGrade.getScore() + "/" + mGrade.getMaximum());
        } else if (mGrade.getKind() == 0) {
            if (mGrade.getScore().equals("1")) {
                Holder.grade_tv.setText(R.string.notSatisfactory);
            } else if (mGrade.getScore().equals("2")) {
                Holder.grade_tv.setText(R.string.good);
            } else if (mGrade.getScore().equals("3")) {
                Holder.grade_tv.setText(R.string.excellent);
            }
        }

        // Title, date and exam fields are set on every bind, so a recycled row never keeps the
        // previous grade's text for them.
        Holder.title.setText(mGrade.getTitle());
        Holder.date_tv.setText(mGrade.getDate());
        Holder.kind_tv.setText(mGrade.getExam());

    }

    @Override
    public int getItemCount() {
        // A null list makes size() throw NullPointerException, which is caught so the list shows
        // no rows.
        try{
            return grades.size();
        }
        catch (NullPointerException ex){
            return 0;
        }
    }

    public class ViewHolderExam extends RecyclerView.ViewHolder
    {
        public TextView title , date_tv , grade_tv , kind_tv;
        public LinearLayout grade_lay;

        public ViewHolderExam(View view) {
            super(view);
            this.grade_lay = (LinearLayout) view.findViewById(R.id.item_grade_lay_id);
            this.title = (TextView) view.findViewById(R.id.titleExam_item_id);
            this.date_tv = (TextView) view.findViewById(R.id.dateExam_item_id);
            this.grade_tv = (TextView) view.findViewById(R.id.gradeExam_item_id);
            this.kind_tv = (TextView) view.findViewById(R.id.kindExam_item_id);

        }
    }
}
