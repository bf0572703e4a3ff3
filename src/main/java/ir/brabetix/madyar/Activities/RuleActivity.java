/*
 * Reuses AboutAppActivity's load-and-cache flow, changing only the title and choosing the Rules
 * text of the primary info.
 */
package ir.brabetix.madyar.Activities;

import ir.brabetix.madyar.Entities.PrimaryInfo;
import ir.brabetix.madyar.R;

/**
 * The app's rules: the Rules text of the primary info MainActivity loads, shown as AboutAppActivity
 * shows its text.
 */
public class RuleActivity extends AboutAppActivity {

    @Override
    protected int title() {
        return R.string.sc_rules;
    }

    @Override
    protected String text(PrimaryInfo info) {
        return info.getRules();
    }
}
