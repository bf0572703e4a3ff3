/*
 * Supplies a grid or list of main menu tiles, one MainMenuItem view for each shown MainItemType.
 * The enum gives each tile its icon and title resources. Three pieces of adapter state decide what
 * is drawn: the shown types in enum order, a list of disabled types, and a map of badge counts.
 * enableItem, setBadge, showItem and setItemsColor change this state and call
 * notifyDataSetChanged, so the host view redraws. Each tile reports its type to the single
 * OnItemClickListener that is set when the tap happens.
 */
package ir.brabetix.madyar.Adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import ir.brabetix.madyar.CustomViews.MainItem.MainMenuItem;
import ir.brabetix.madyar.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

public class MainMenuAdapter extends BaseAdapter {
    /**
     * Declaration order is the default menu order and also the order showItem reinserts by.
     */
    public enum MainItemType {
        GRADE, DISCIPLINE, MESSAGE, GALLERY,
        ABSENCE, NEWS, SURVEY, FINANCIAL,
        QUESTION_BANK, ONLINE_EXAM, ONLINE_CLASS, CALENDARS,
        BUFFET, TESTIMONIAL, CURRICULUM, COMPETITION,
        SCHEDULE, REPORT;

        /**
         * Maps each type to its drawable id through the switch. Every constant has a case, so the
         * starting value 0 is never returned.
         */
        public int getImageId() {
            int imageId = 0;

            switch (this) {
                case GRADE:
                    imageId = R.drawable.ic_grade;
                    break;
                case DISCIPLINE:
                    imageId = R.drawable.ic_discipline;
                    break;
                case MESSAGE:
                    imageId = R.drawable.ic_messages;
                    break;
                case GALLERY:
                    imageId = R.drawable.ic_gallery;
                    break;
                case ABSENCE:
                    imageId = R.drawable.ic_abcense;
                    break;
                case NEWS:
                    imageId = R.drawable.ic_news;
                    break;
                case SURVEY:
                    imageId = R.drawable.ic_survey;
                    break;
                case FINANCIAL:
                    imageId = R.drawable.ic_financial;
                    break;
                case QUESTION_BANK:
                    imageId = R.drawable.ic_question_bank;
                    break;
                case ONLINE_EXAM:
                    imageId = R.drawable.ic_online_exam;
                    break;
                case ONLINE_CLASS:
                    imageId = R.drawable.ic_online_class;
                    break;
                case CALENDARS:
                    imageId = R.drawable.ic_calendars;
                    break;
                case BUFFET:
                    imageId = R.drawable.ic_elec_buffet;
                    break;
                case TESTIMONIAL:
                    imageId = R.drawable.ic_testimonial;
                    break;
                case CURRICULUM:
                    imageId = R.drawable.ic_curriculum;
                    break;
                case COMPETITION:
                    imageId = R.drawable.ic_competition;
                    break;
                case SCHEDULE:
                    imageId = R.drawable.ic_schedules;
                    break;
                case REPORT:
                    imageId = R.drawable.ic_reports;
                    break;
            }

            return imageId;
        }

        /**
         * Maps each type to its title string id the same way. All eighteen constants are covered,
         * so 0 is never returned.
         */
        public int getTextId() {
            int textId = 0;

            switch (this) {
                case GRADE:
                    textId = R.string.marks;
                    break;
                case DISCIPLINE:
                    textId = R.string.absenceOrPresence;
                    break;
                case MESSAGE:
                    textId = R.string.messages;
                    break;
                case GALLERY:
                    textId = R.string.gallery;
                    break;
                case ABSENCE:
                    textId = R.string.absence;
                    break;
                case NEWS:
                    textId = R.string.news;
                    break;
                case SURVEY:
                    textId = R.string.poll;
                    break;
                case FINANCIAL:
                    textId = R.string.financial;
                    break;
                case QUESTION_BANK:
                    textId = R.string.questionBank;
                    break;
                case ONLINE_EXAM:
                    textId = R.string.OnlineTest;
                    break;
                case ONLINE_CLASS:
                    textId = R.string.OnlineClass;
                    break;
                case CALENDARS:
                    textId = R.string.executiveSchedule;
                    break;
                case BUFFET:
                    textId = R.string.buffet;
                    break;
                case TESTIMONIAL:
                    textId = R.string.testimonial;
                    break;
                case CURRICULUM:
                    textId = R.string.curriculum;
                    break;
                case COMPETITION:
                    textId = R.string.onlineCompettion;
                    break;
                case SCHEDULE:
                    textId = R.string.weeklySche;
                    break;
                case REPORT:
                    textId = R.string.Reports;
                    break;
            }

            return textId;
        }
    }

    /**
     * Receives the tapped tile's type rather than its position, so callers need not know which
     * items are hidden.
     */
    public interface OnItemClickListener {
        public void onItemClick(MainItemType mainItemType);
    }

    private OnItemClickListener onItemClickListener;

    private Context context;
    /**
     * Starts with every type in declaration order. Removal keeps that order, and showItem's
     * insertion search relies on the list staying sorted by ordinal.
     */
    private ArrayList<MainItemType> items = new ArrayList<>(Arrays.asList(MainItemType.values()));
    /**
     * Types in this list are still shown, but their tiles are set disabled.
     */
    private ArrayList<MainItemType> disabledItems = new ArrayList<>();
    /**
     * Badge count per type; a type with no entry is drawn with 0.
     */
    private HashMap<MainItemType, Integer> badges = new HashMap<>();
    /**
     * Title text colour applied to every tile; white until setItemsColor changes it.
     */
    private int itemsColor = Color.WHITE;

    public MainMenuAdapter(Context _context) {
        context = _context;
    }

    public void setItemsColor(int color) {
        this.itemsColor = color;
        notifyDataSetChanged();
    }

    public int getItemsColor() {
        return itemsColor;
    }

    /**
     * Changes the list and redraws only when the state really changes, so repeated calls with the
     * same value add no duplicates and cause no extra redraw.
     */
    public void enableItem(final MainItemType mainItemType, boolean enabled) {
        if (!disabledItems.contains(mainItemType) && !enabled) {
            disabledItems.add(mainItemType);
            notifyDataSetChanged();
        } else if (disabledItems.contains(mainItemType) && enabled) {
            disabledItems.remove(mainItemType);
            notifyDataSetChanged();
        }
    }


    /**
     * Replaces any earlier count for the type and redraws at once, even if the count is unchanged.
     */
    public void setBadge(final MainItemType mainItemType, int badgeCount) {
        badges.put(mainItemType, badgeCount);
        notifyDataSetChanged();
    }

    public void showItem(final MainItemType mainItemType, boolean show) {
        if (show) {
            if (!items.contains(mainItemType)) {
                // Inserted before the first shown type that comes after it in the enum, so the
                // item returns to its enum position.
                int index = 0;
                while (index < items.size() && items.get(index).ordinal() < mainItemType.ordinal())
                    index++;
                // For example, with items [GRADE, MESSAGE, GALLERY], showing DISCIPLINE (ordinal
                // 1) passes GRADE (0), stops at MESSAGE (2) and inserts at index 1. An empty list
                // inserts at 0.
                items.add(index, mainItemType);
                notifyDataSetChanged();
            }
        } else {
            // Hiding only removes the type from the shown list. Its disabled flag and badge remain
            // and apply again if it is shown later.
            if (items.contains(mainItemType)) {
                items.remove(mainItemType);
                notifyDataSetChanged();
            }
        }
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns null for every position, so item lookup through the adapter yields nothing;
        // clicks identify tiles by type instead.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Reuses a recycled MainMenuItem when one is given and reads its ViewHolder from the tag.
     * Every holder field is rewritten on each call, so nothing from the view's earlier position
     * carries over.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        if (convertView == null) {
            convertView = new MainMenuItem(context);
            holder = new ViewHolder();
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final MainItemType mainItemType = items.get(position);

        holder.imageId = mainItemType.getImageId();
        holder.titleId = mainItemType.getTextId();
        holder.badge = badges.containsKey(mainItemType) ? badges.get(mainItemType) : 0;
        holder.isEnabled = !disabledItems.contains(mainItemType);
        holder.color = itemsColor;
        // The listener reads onItemClickListener when tapped, not when built, so a listener set
        // after the tiles are drawn still receives clicks. With none set, taps are ignored.
        holder.listener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(mainItemType);
                }
            }
        };

        // The cast holds because this method creates every convertView as a MainMenuItem.
        MainMenuItem mainMenuItem = (MainMenuItem) convertView;
        mainMenuItem.setImage(holder.imageId);
        mainMenuItem.setTitle(holder.titleId);
        mainMenuItem.setBadge(holder.badge);
        mainMenuItem.setTextColor(holder.color);
        mainMenuItem.setEnabled(holder.isEnabled);
        mainMenuItem.setOnClickListener(holder.listener);

        return convertView;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * Holds one tile's values while they are gathered, before they are pushed into the
     * MainMenuItem.
     */
    private class ViewHolder {
        public int titleId;
        public int imageId;
        public int badge;
        public boolean isEnabled;
        public int color;
        public View.OnClickListener listener;
    }
}
