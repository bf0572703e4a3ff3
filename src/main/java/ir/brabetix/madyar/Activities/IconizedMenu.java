/*
 * Shows a popup menu with item icons forced visible, anchored to a view, and passes item clicks
 * and dismissal to optional listeners. The constructor builds the MenuBuilder and MenuPopupHelper
 * and registers this object as the callback for both. Callers then inflate a menu resource, set
 * listeners and call show. The menu reports selections through onMenuItemSelected and closing
 * through onCloseMenu. Submenus open as separate popups on the same anchor.
 */
package ir.brabetix.madyar.Activities;

import android.content.Context;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.view.SupportMenuInflater;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.view.menu.MenuPopupHelper;
import androidx.appcompat.view.menu.MenuPresenter;
import androidx.appcompat.view.menu.SubMenuBuilder;

public class IconizedMenu implements MenuBuilder.Callback, MenuPresenter.Callback {
    private Context mContext;

    private MenuPopupHelper mPopup;
    private MenuBuilder mMenu;

    private View mAnchor;

    private OnMenuItemClickListener mMenuItemClickListener;
    private OnDismissListener mDismissListener;

    public IconizedMenu(Context context, View anchor) {
        mContext = context;

        mMenu = new MenuBuilder(context);
        // Registering as the menu callback is what sends item selections to onMenuItemSelected.
        mMenu.setCallback(this);

        mAnchor = anchor;

        mPopup = new MenuPopupHelper(context, mMenu, anchor);
        // Makes item icons show in the popup.
        mPopup.setForceShowIcon(true);
        // Registering as the presenter callback is what routes the popup's close to onCloseMenu.
        mPopup.setPresenterCallback(this);
    }

    public Menu getMenu() {
        return mMenu;
    }

    public MenuInflater getMenuInflater() {
        // Returns a new inflater on each call.
        return new SupportMenuInflater(mContext);
    }

    /**
     * Inflates into the existing menu, so calling it twice adds the items twice.
     */
    public void inflate(int menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(menu, mMenu);
    }

    public void show() {
        mPopup.show();
    }

    public void dismiss() {
        mPopup.dismiss();
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        mMenuItemClickListener = listener;
    }

    public void setOnDismissListener(OnDismissListener listener) {
        mDismissListener = listener;
    }

    @Override
    public boolean onMenuItemSelected(MenuBuilder menu, MenuItem item) {
        // With no listener, false is returned, meaning the selection was not handled.
        if (mMenuItemClickListener != null) {
            return mMenuItemClickListener.onMenuItemClick(item);
        }

        return false;
    }

    @Override
    public void onMenuModeChange(MenuBuilder menu) { }

    @Override
    public void onCloseMenu(MenuBuilder menu, boolean allMenusAreClosing) {
        if (mDismissListener != null) {
            mDismissListener.onDismiss(this);
        }
    }

    @Override
    public boolean onOpenSubMenu(MenuBuilder subMenu) {
        // A null submenu returns false.
        if (subMenu == null) return false;

        // A submenu with no visible items returns true, so no popup opens.
        if (!subMenu.hasVisibleItems()) return true;

        // The submenu opens as a separate popup on the original anchor. That popup has no
        // presenter callback set, so closing it does not reach onCloseMenu.
        MenuPopupHelper helper = new MenuPopupHelper(mContext, subMenu, mAnchor);
        helper.show();

        return true;
    }

    public void onCloseSubMenu(SubMenuBuilder menu) { }

    public interface OnMenuItemClickListener {
        public boolean onMenuItemClick(MenuItem item);
    }

    public interface OnDismissListener {
        public void onDismiss(IconizedMenu menu);
    }
}
