/*
 * Records in a public flag that onDestroy has run and reports that flag through hasDestroyed.
 */
package ir.brabetix.madyar.Base;

import androidx.appcompat.app.AppCompatActivity;

public class BaseActivity extends AppCompatActivity implements Destroyable {

    public boolean isDestroyed;

    @Override
    protected void onDestroy() {
        // The flag is set before super.onDestroy, so it already reads true during teardown.
        isDestroyed = true;
        super.onDestroy();
    }

    @Override
    public boolean hasDestroyed() {
        return isDestroyed;
    }

}
