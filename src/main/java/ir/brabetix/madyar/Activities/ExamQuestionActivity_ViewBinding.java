/*
 * For an ExamQuestionActivity, this ButterKnife binding finds the descriptive-answer EditText in
 * the given view, or in the window's decor view by default, and assigns it to the activity field.
 * The lookup throws if the view is missing. unbind sets the field to null and throws if called a
 * second time.
 */
package ir.brabetix.madyar.Activities;

import android.view.View;
import android.widget.EditText;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import ir.brabetix.madyar.R;

public class ExamQuestionActivity_ViewBinding implements Unbinder {
  private ExamQuestionActivity target;

  @UiThread
  public ExamQuestionActivity_ViewBinding(ExamQuestionActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ExamQuestionActivity_ViewBinding(ExamQuestionActivity target, View source) {
    this.target = target;

    target.descriptiveAnswerET = Utils.findRequiredViewAsType(source, R.id.examQuestions_descriptiveAnswer_et, "field 'descriptiveAnswerET'", EditText.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ExamQuestionActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.descriptiveAnswerET = null;
  }
}
