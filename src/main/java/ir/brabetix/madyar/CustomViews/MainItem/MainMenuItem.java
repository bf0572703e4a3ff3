/*
 * Builds a menu tile from an inflated layout holding an icon, a title and a badge count inside a
 * frame. Each setter stores its value in a field and then reapplies the derived view state.
 * updateColors redraws the icon tinted with iconColor and sets the title color. updateVisibility
 * shows the badge only when the item is enabled and its count is above zero. init inflates the
 * layout and binds the views before any setter can run, then leaves the item disabled, so callers
 * must call setEnabled(true) to get full opacity and a visible badge.
 */
package ir.brabetix.madyar.CustomViews.MainItem;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;

import ir.brabetix.madyar.R;

public class MainMenuItem extends FrameLayout {

    //region fields
    private ImageView imageIV;
    private TextView titleTV;
    private TextView badgeTV;
    private FrameLayout badgeFL;

    /**
     * Mirrors the enabled state passed to setEnabled so updateVisibility can read it; init turns
     * it false right away.
     */
    private boolean enabled = true;

    /**
     * White is the default for both icon and text, and it leaves the icon untinted.
     */
    private int iconColor = Color.WHITE;
    private int textColor = Color.WHITE;

    private int imageId;
    /**
     * The badge count; zero or below keeps the badge frame hidden.
     */
    private int badge;
    //endregion fields

    //region init
    public MainMenuItem(Context context) {
        super(context);
        init();
    }

    public MainMenuItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }
    //endregion init

    //region settrer
    public void setTitle(@StringRes int title) {
        titleTV.setText(title);
    }

    public void setImage(@DrawableRes int imageId) {
        imageIV.setImageDrawable(getResources().getDrawable(imageId));
        this.imageId = imageId;
        updateColors();
    }

    /**
     * Any count is printed as given, but only counts above 0 show the frame. For example,
     * setBadge(3) on an enabled item shows "3", while setBadge(0) hides it.
     */
    public void setBadge(int badge) {
        this.badge = badge;
        badgeTV.setText(String.valueOf(badge));
        updateVisibility();
    }

    public void setIconColor(@ColorInt int iconColor) {
        this.iconColor = iconColor;
        updateColors();
    }

    public void setTextColor(@ColorInt int textColor) {
        this.textColor = textColor;
        updateColors();
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        this.enabled = enabled;
        updateVisibility();
        // Disabled items are drawn at 70% opacity and enabled ones at full opacity.
        setAlpha((enabled)? 1: 0.7f);
    }
    //endregion settrer

    //region private methods
    private void updateVisibility() {
        badgeFL.setVisibility((enabled && badge > 0)? View.VISIBLE: View.GONE);
    }

    private void updateColors() {
        // White gets the plain drawable because MULTIPLY by white leaves every channel as it
        // was. mutate keeps the filter off other items with the same icon. An imageId of 0 means
        // no image has been set yet.
        if (imageId != 0) {
            Drawable drawable = getResources().getDrawable(imageId).mutate();
            if (iconColor != Color.WHITE)
                drawable.setColorFilter(iconColor, PorterDuff.Mode.MULTIPLY);
            imageIV.setImageDrawable(drawable);
        }
        titleTV.setTextColor(textColor);
    }

    private void init() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.layout_main_menu_item, null);
        addView(view);

        imageIV = view.findViewById(R.id.mainItem_image_iv);
        titleTV = view.findViewById(R.id.mainItem_title_tv);
        badgeTV = view.findViewById(R.id.mainItem_badge_tv);
        badgeFL = view.findViewById(R.id.mainItem_badge_fl);

        // Runs through the overridden setEnabled, so a new item starts at 0.7 alpha with its badge
        // hidden.
        setEnabled(false);
    }
    //endregion private methods
}
