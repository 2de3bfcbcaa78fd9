/*
 * Builds the read page's bottom menu in code as one vertical tree. The tree holds a floating group
 * (audio button, jump button, tip), a hidden panel for an item's custom view, and a bar with the
 * skip-author button, the ad line and the item rows. Callers add items, then call layoutItems to
 * build their cells; before that, item changes are only stored. After layout, updateMenuItem or
 * refreshItems rebind cells in place. A tap asks the MenuViewProvider first and puts its view in
 * the panel; otherwise it asks the click listener, and a true result cancels the dialog. show
 * clears the panel each time.
 */
package com.qq.reader.view;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qq.reader.cservice.adv.feed.AdSlot;
import com.xx.reader.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The read page's bottom menu: a row of items (icon, title, optional badge) laid out in a fixed
 * number of columns, the "skip the author's words" button, and above the bar the floating group
 * (audio button, listening jump button and its tip). A click on an item goes to a custom view
 * from the {@link MenuViewProvider} if it gives one, otherwise to the
 * {@link OnMenuItemClickListener}; a handled click closes the menu.
 */
public class PageDialog extends BaseDialog {

    /**
     * Consulted only when no provider view exists for the tapped item.
     */
    public interface OnMenuItemClickListener {
        /** @return true when the click was handled */
        boolean onMenuItemClick(int id);
    }

    /**
     * Asked before the click listener on every item tap; a non-null view replaces whatever the
     * panel held.
     */
    public interface MenuViewProvider {
        /** A custom view for the item, or null to handle the item by its click listener. */
        ReaderMenuView getMenuView(int menuId);
    }

    /**
     * State of one item, kept apart from its cell so values set before layoutItems are not lost;
     * view stays null until layoutItems builds the cell.
     */
    private static final class MenuItem {
        final int id;
        String title;
        int iconRes;
        boolean checked;
        /**
         * Number shown on the cell's badge; 0 or below hides the badge.
         */
        int badge;
        View view;

        MenuItem(int id) {
            this.id = id;
        }
    }

    private final Activity activity;
    private final int columns;
    private final List<MenuItem> items = new ArrayList<>();
    private final LinearLayout root;
    private final RelativeLayout floatingLayout;
    /**
     * Holds the custom view of the last tapped item; each show empties and hides it.
     */
    private final FrameLayout panelContainer;
    private final LinearLayout itemContainer;
    private final TextView skipAuthorButton;
    private final PageAdvertismentView adView;
    private AdSlot adSlot;
    private OnMenuItemClickListener onMenuItemClickListener;
    private MenuViewProvider menuViewProvider;
    private SkipAuthorListener skipAuthorListener;

    /**
     * @param columns the number of items in one row
     */
    public PageDialog(Activity activity, int columns) {
        this.activity = activity;
        // At least one column, so the i % columns steps in layoutItems never divide by zero.
        this.columns = Math.max(1, columns);
        root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);

        floatingLayout = new RelativeLayout(activity);
        AudioFloatingWindowView audioView = new AudioFloatingWindowView(activity);
        // The children get resource ids so they can be looked up by id and so the tip can be
        // placed left of the jump button.
        audioView.setId(R.id.img_audio_floating_container);
        audioView.setVisibility(View.GONE);
        // 52 dp squares; at density 2.625, dp(52) = (int)(136.5 + 0.5) = 137 px.
        RelativeLayout.LayoutParams audioLp = new RelativeLayout.LayoutParams(dp(52), dp(52));
        audioLp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        audioLp.leftMargin = dp(16);
        floatingLayout.addView(audioView, audioLp);
        TextView jumpView = new TextView(activity);
        jumpView.setId(R.id.tts_jump);
        jumpView.setGravity(Gravity.CENTER);
        jumpView.setTextColor(Color.WHITE);
        jumpView.setVisibility(View.GONE);
        RelativeLayout.LayoutParams jumpLp = new RelativeLayout.LayoutParams(dp(52), dp(52));
        jumpLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        jumpLp.rightMargin = dp(16);
        floatingLayout.addView(jumpView, jumpLp);
        TextView tipView = new TextView(activity);
        tipView.setId(R.id.tv_tts_tip);
        tipView.setText(R.string.older_reader_tts_tip);
        tipView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        tipView.setTextColor(Color.WHITE);
        tipView.setPadding(dp(10), dp(6), dp(10), dp(6));
        tipView.setBackground(round(0xCC000000, dp(4)));
        tipView.setVisibility(View.GONE);
        RelativeLayout.LayoutParams tipLp = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Anchors the tip to the left edge of the jump button, 8 dp away, and centres it
        // vertically in the group.
        tipLp.addRule(RelativeLayout.LEFT_OF, R.id.tts_jump);
        tipLp.addRule(RelativeLayout.CENTER_VERTICAL);
        tipLp.rightMargin = dp(8);
        floatingLayout.addView(tipView, tipLp);
        root.addView(floatingLayout, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        panelContainer = new FrameLayout(activity);
        // Starts hidden; onItemClick shows it only after placing a provider view in it.
        panelContainer.setVisibility(View.GONE);
        root.addView(panelContainer, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        LinearLayout bar = new LinearLayout(activity);
        bar.setOrientation(LinearLayout.VERTICAL);
        bar.setBackgroundColor(0xFFF7F7F7);
        skipAuthorButton = new TextView(activity);
        skipAuthorButton.setText("跳过作者的话");
        skipAuthorButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        skipAuthorButton.setTextColor(0xFF3399FF);
        skipAuthorButton.setGravity(Gravity.CENTER);
        skipAuthorButton.setPadding(0, dp(8), 0, dp(8));
        // Stays hidden until refreshSkipAuthor finds a listener whose needShow is true.
        skipAuthorButton.setVisibility(View.GONE);
        skipAuthorButton.setOnClickListener(v -> {
            if (skipAuthorListener != null) {
                skipAuthorListener.onClick();
            }
        });
        bar.addView(skipAuthorButton, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        adView = new PageAdvertismentView(activity);
        adView.setCallback(activity);
        adView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        adView.setTextColor(0xFF999999);
        adView.setSingleLine(true);
        adView.setEllipsize(TextUtils.TruncateAt.END);
        adView.setPadding(dp(16), dp(6), dp(16), dp(6));
        // Stays hidden until bindAd finds an advertisement with a non-empty title.
        adView.setVisibility(View.GONE);
        bar.addView(adView, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        itemContainer = new LinearLayout(activity);
        itemContainer.setOrientation(LinearLayout.VERTICAL);
        itemContainer.setPadding(0, dp(6), 0, dp(6));
        bar.addView(itemContainer, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        root.addView(bar, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // root is passed to initDialog only after every part above has been built and added.
        initDialog(activity, root, 0, 1, true, false, false);
    }

    public void addMenuItem(int id, String title, int iconRes, boolean checked) {
        addMenuItem(id, title, iconRes, checked, 0);
    }

    /** Adds the item, or changes it when one with this id is there already. */
    public void addMenuItem(int id, String title, int iconRes, boolean checked, int badge) {
        // A repeated id updates the existing item in place and keeps its position, so the list
        // holds no duplicates; nothing is redrawn until layoutItems or refreshItems.
        MenuItem item = findItem(id);
        if (item == null) {
            item = new MenuItem(id);
            items.add(item);
        }
        item.title = title;
        item.iconRes = iconRes;
        item.checked = checked;
        item.badge = badge;
    }

    public void updateMenuItem(int id, String title, int iconRes, boolean checked) {
        MenuItem item = findItem(id);
        // Keeps the item's current badge. An unknown id passes 0, and the five-argument form then
        // returns without changing anything.
        updateMenuItem(id, title, iconRes, checked, item != null ? item.badge : 0);
    }

    /** Changes an item that is there; an unknown id changes nothing. */
    public void updateMenuItem(int id, String title, int iconRes, boolean checked, int badge) {
        MenuItem item = findItem(id);
        if (item == null) {
            return;
        }
        item.title = title;
        item.iconRes = iconRes;
        item.checked = checked;
        item.badge = badge;
        // Rebinds at once; before layoutItems the item has no cell and bindItem returns early.
        bindItem(item);
    }

    /** Builds the rows of items, {@code columns} to a row, in the order they were added. */
    public void layoutItems() {
        // Rebuilding drops the old cells, so each item gets a new view and a new click listener.
        itemContainer.removeAllViews();
        LinearLayout row = null;
        for (int i = 0; i < items.size(); i++) {
            // A new row starts every columns items: 7 items in 3 columns go into rows of 3, 3 and
            // 1.
            if (i % columns == 0) {
                row = new LinearLayout(activity);
                row.setOrientation(LinearLayout.HORIZONTAL);
                itemContainer.addView(row, new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            MenuItem item = items.get(i);
            item.view = createItemView(item);
            // Width 0 with weight 1 shares the row equally among its cells.
            row.addView(item.view, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
            bindItem(item);
        }
        // The last row is filled up with empty cells so its items keep the column width.
        if (row != null) {
            // i starts at the item count of the last row, and one filler is added per missing
            // cell: 7 items in 3 columns gives i = 1, so two fillers. A full last row gives i = 0,
            // and the loop adds none.
            for (int i = items.size() % columns; i != 0 && i < columns; i++) {
                row.addView(new View(activity), new LinearLayout.LayoutParams(0, 1, 1f));
            }
        }
        // needShow is asked again whenever the rows are rebuilt.
        refreshSkipAuthor();
    }

    /** Shows every item's current title, icon, badge and state again. */
    public void refreshItems() {
        for (MenuItem item : items) {
            bindItem(item);
        }
        refreshSkipAuthor();
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        onMenuItemClickListener = listener;
    }

    public void setMenuViewProvider(MenuViewProvider provider) {
        menuViewProvider = provider;
    }

    public void setSkipAuthorListener(SkipAuthorListener listener) {
        skipAuthorListener = listener;
        refreshSkipAuthor();
    }

    /**
     * Keeps the ad slot loaded before the menu was made; it shows with the menu.
     *
     * @param localBook true for a book without a net id (a local file)
     */
    public void setAdSlot(AdSlot slot, boolean localBook) {
        // setAdSlot and showAdSlot both store the slot and rebind the ad line the same way.
        adSlot = slot;
        bindAd(localBook);
    }

    /** Shows the ad slot that has just loaded in the menu's ad line. */
    public void showAdSlot(AdSlot slot, boolean localBook) {
        adSlot = slot;
        bindAd(localBook);
    }

    private void bindAd(boolean localBook) {
        // No slot, no advertisement, or an empty title clears the ad view and hides the line.
        if (adSlot == null || adSlot.getAdvertisement() == null
                || TextUtils.isEmpty(adSlot.getAdvertisement().getTitle())) {
            adView.setAdvertisement(null);
            adView.setVisibility(View.GONE);
            return;
        }
        adView.setAdvertisement(adSlot.getAdvertisement());
        // A local book's menu shows the ad as a plain line; an online book's adds its description.
        String description = adSlot.getAdvertisement().getDescription();
        // For an online book that has a description, the text becomes the title, a middle dot and
        // the description. Otherwise the text is left as setAdvertisement set it.
        if (!localBook && !TextUtils.isEmpty(description)) {
            adView.setText(adSlot.getAdvertisement().getTitle() + " · " + description);
        }
        adView.setVisibility(View.VISIBLE);
    }

    /** The group above the bar that holds the audio button, the jump button and its tip. */
    public ViewGroup getFloatingLayout() {
        return floatingLayout;
    }

    /** Lays the floating group out again after its children changed. */
    public void updateLayout() {
        boolean anyShown = false;
        // Only VISIBLE children count; INVISIBLE and GONE ones do not give the group padding.
        for (int i = 0; i < floatingLayout.getChildCount(); i++) {
            if (floatingLayout.getChildAt(i).getVisibility() == View.VISIBLE) {
                anyShown = true;
                break;
            }
        }
        // Adds 8 dp above and below while any child shows and none otherwise, so an empty group
        // adds no padding to the menu.
        floatingLayout.setPadding(0, anyShown ? dp(8) : 0, 0, anyShown ? dp(8) : 0);
        floatingLayout.requestLayout();
    }

    @Override
    public void show() {
        // Each show starts from the item bar: any panel from the last opening is removed and
        // hidden.
        panelContainer.removeAllViews();
        panelContainer.setVisibility(View.GONE);
        // needShow is asked again on each show, before the dialog appears.
        refreshSkipAuthor();
        super.show();
    }

    private void onItemClick(MenuItem item) {
        if (menuViewProvider != null) {
            // The provider takes precedence over the click listener; a null view falls through to
            // the listener.
            ReaderMenuView menuView = menuViewProvider.getMenuView(item.id);
            if (menuView != null) {
                panelContainer.removeAllViews();
                // A view can have only one parent, so a view the provider kept from an earlier tap
                // is detached before it is added again.
                if (menuView.getParent() instanceof ViewGroup) {
                    ((ViewGroup) menuView.getParent()).removeView(menuView);
                }
                panelContainer.addView(menuView);
                panelContainer.setVisibility(View.VISIBLE);
                // Opening a panel leaves the menu open.
                return;
            }
        }
        // The menu is cancelled only when the listener reports the click as handled; false keeps
        // it open.
        if (onMenuItemClickListener != null && onMenuItemClickListener.onMenuItemClick(item.id)) {
            cancel();
        }
    }

    private void refreshSkipAuthor() {
        // The button shows only while a listener is set and its needShow returns true.
        boolean show = skipAuthorListener != null && skipAuthorListener.needShow();
        skipAuthorButton.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    private MenuItem findItem(int id) {
        for (MenuItem item : items) {
            if (item.id == id) {
                return item;
            }
        }
        return null;
    }

    private View createItemView(final MenuItem item) {
        FrameLayout cell = new FrameLayout(activity);
        LinearLayout content = new LinearLayout(activity);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setGravity(Gravity.CENTER_HORIZONTAL);
        content.setPadding(0, dp(6), 0, dp(6));
        ImageView icon = new ImageView(activity);
        // The tags let bindItem find the icon, title and badge again with findViewWithTag, with no
        // fields kept for them.
        icon.setTag("icon");
        content.addView(icon, new LinearLayout.LayoutParams(dp(24), dp(24)));
        TextView title = new TextView(activity);
        title.setTag("title");
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        title.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams titleLp = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        titleLp.topMargin = dp(4);
        content.addView(title, titleLp);
        cell.addView(content, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        TextView badge = new TextView(activity);
        badge.setTag("badge");
        badge.setTextSize(TypedValue.COMPLEX_UNIT_SP, 9);
        badge.setTextColor(Color.WHITE);
        badge.setGravity(Gravity.CENTER);
        badge.setPadding(dp(4), 0, dp(4), 0);
        badge.setBackground(round(0xFFF25F5F, dp(7)));
        FrameLayout.LayoutParams badgeLp = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, dp(14), Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        // In a centred FrameLayout child the left margin shifts the badge 24 dp right of centre,
        // toward the icon's top-right.
        badgeLp.leftMargin = dp(24);
        cell.addView(badge, badgeLp);
        // The listener captures this MenuItem, so a tap reports the item's id even after its other
        // fields change.
        cell.setOnClickListener(v -> onItemClick(item));
        return cell;
    }

    private void bindItem(MenuItem item) {
        if (item.view == null) {
            return;
        }
        ImageView icon = item.view.findViewWithTag("icon");
        TextView title = item.view.findViewWithTag("title");
        TextView badge = item.view.findViewWithTag("badge");
        // An icon id of 0 keeps whatever image the icon already shows.
        if (item.iconRes != 0) {
            icon.setImageResource(item.iconRes);
        }
        title.setText(item.title);
        // A checked item gets a blue title and a selected icon, so a state-list icon can show its
        // checked look.
        title.setTextColor(item.checked ? 0xFF3399FF : 0xFF333333);
        icon.setSelected(item.checked);
        if (item.badge > 0) {
            // Counts above 999 read "999+": 1200 shows 999+, and 12 shows 12.
            badge.setText(item.badge > 999 ? "999+" : String.valueOf(item.badge));
            badge.setVisibility(View.VISIBLE);
        } else {
            badge.setVisibility(View.GONE);
        }
        // The title doubles as the cell's accessibility label; an empty title clears it.
        item.view.setContentDescription(TextUtils.isEmpty(item.title) ? null : item.title);
    }

    private int dp(float value) {
        // Rounds to the nearest pixel: 6 dp at density 1.5 gives (int)(9 + 0.5) = 9.
        return (int) (value * activity.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * A solid fill with round corners, used behind the tip and the badges.
     */
    private static GradientDrawable round(int color, float radius) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        drawable.setCornerRadius(radius);
        return drawable;
    }
}
