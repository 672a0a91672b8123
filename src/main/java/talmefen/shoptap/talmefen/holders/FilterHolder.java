/*
 * Drives a filter bar shown as one card in a list: the user can expand or collapse the card,
 * toggle a new-content switch and pick one of three content buttons, and each change is reported
 * to a FilterHolderListener. That listener also keeps the state that outlives the holder (expanded
 * flag, new-content flag, content filter), which bindFilterHolder reads to restore the views on
 * each bind. After every click, buildHintText and checkResetButton derive the summary text and the
 * reset button's enabled state from the current view state.
 */
package talmefen.shoptap.talmefen.holders;

import android.support.v7.widget.CardView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import java.util.List;

import talmefen.shoptap.talmefen.R;
import talmefen.shoptap.talmefen.anim.AnimationEndListener;
import talmefen.shoptap.talmefen.helpers.ButterKnifeHelper;
import talmefen.shoptap.talmefen.helpers.StandardTracker;
import talmefen.shoptap.talmefen.interfaces.FilterHolderListener;
import talmefen.shoptap.talmefen.models.Translations;
import talmefen.shoptap.talmefen.util.CustomAnimation;

public class FilterHolder extends StandardHolder {
    /**
     * The three content buttons, cleared together before one of them is selected.
     */
    @Bind({R.id.filter_item_zines, R.id.filter_item_all, R.id.filter_item_polls})
    List<View> buttonBars;

    /**
     * Views shown only while the card is expanded.
     */
    @Bind({R.id.filter_item_sw, R.id.filter_item_reset, R.id.filter_item_button_bar, R.id.filter_item_bottom_spacing})
    List<View> hiddenItems;

    @Bind(R.id.filter_item_cv)
    public CardView cardView;

    @Bind(R.id.filter_item_sw)
    public SwitchCompat switchCompat;

    @Bind(R.id.filter_item_reset)
    public Button resetButton;

    @Bind(R.id.filter_item_filter_hint_tv)
    public TextView filterHint;

    @Bind(R.id.filter_item_all)
    public Button filterButtonAll;

    @Bind(R.id.filter_item_zines)
    public Button filterButtonZines;

    @Bind(R.id.filter_item_polls)
    public Button filterButtonPolls;

    @Bind(R.id.filter_item_filter_tv)
    public TextView filterItemTv;

    /**
     * Receives every filter change and keeps expanded and filter state; handlers and
     * bindFilterHolder dereference it without a null check.
     */
    public FilterHolderListener filterHolderListener;

    /**
     * The switch's visibility stands in for the expanded state: visible means expanded. Collapsing
     * shrinks the card to the filter_bar_height dimension and hides the extra views only when the
     * animation ends, so they stay on screen while it runs; expanding makes them visible first and
     * then starts the animation.
     */
    @OnClick(R.id.filter_item_top_layout)
    void onFilterBarClicked() {
        if (switchCompat.getVisibility() == View.VISIBLE) {
            filterHolderListener.setFilterBarExpanded(false);
            CustomAnimation.collapse(cardView, (int) getResources().getDimension(R.dimen.filter_bar_height), new AnimationEndListener() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    ButterKnife.apply(hiddenItems, ButterKnifeHelper.VISIBILITY, View.GONE);
                }
            });
        } else {
            filterHolderListener.setFilterBarExpanded(true);
            ButterKnife.apply(hiddenItems, ButterKnifeHelper.VISIBILITY, View.VISIBLE);
            StandardTracker.track("Tap: Filter");
            CustomAnimation.expand(cardView, (int) getResources().getDimension(R.dimen.filter_bar_height));
        }
    }

    /**
     * Clicking the already selected button does nothing here, so the listener is not told twice;
     * otherwise all three are cleared and only this one is selected. The hint is still refreshed
     * afterwards by onContentTypeClicked.
     */
    @OnClick(R.id.filter_item_all)
    void onAllClicked() {
        if (!filterButtonAll.isSelected()) {
            ButterKnife.apply(buttonBars, ButterKnifeHelper.SELECTED, false);
            filterButtonAll.setSelected(true);
            filterHolderListener.onAllClicked();
        }
    }

    @OnClick(R.id.filter_item_polls)
    void onPollsClicked() {
        if (!filterButtonPolls.isSelected()) {
            ButterKnife.apply(buttonBars, ButterKnifeHelper.SELECTED, false);
            filterButtonPolls.setSelected(true);
            filterHolderListener.onPollsOnlyClicked();
        }
    }

    @OnClick(R.id.filter_item_zines)
    void onZinesOnlyClicked() {
        if (!filterButtonZines.isSelected()) {
            ButterKnife.apply(buttonBars, ButterKnifeHelper.SELECTED, false);
            filterButtonZines.setSelected(true);
            filterHolderListener.onZinesOnlyClicked();
        }
    }

    /**
     * Returns to the default state, All selected and the switch off, notifying the listener before
     * the views are adjusted.
     */
    @OnClick(R.id.filter_item_reset)
    void onResetClicked() {
        ButterKnife.apply(buttonBars, ButterKnifeHelper.SELECTED, false);
        filterHolderListener.onResetClicked();
        switchCompat.setChecked(false);
        filterButtonAll.setSelected(true);
        StandardTracker.track("Tap: Filter Reset");
    }

    /**
     * By the time a click listener runs, the switch has already toggled, so isChecked gives the
     * new value.
     */
    @OnClick(R.id.filter_item_sw)
    void onNewToggled() {
        filterHolderListener.onNewSwitched(switchCompat.isChecked());
    }

    /**
     * Runs after the specific handler for each of these views, so it sees the updated selection.
     */
    @OnClick({R.id.filter_item_zines, R.id.filter_item_all, R.id.filter_item_polls, R.id.filter_item_sw, R.id.filter_item_reset})
    void onContentTypeClicked() {
        buildHintText();
        checkResetButton();
    }

    /**
     * Joins translated pieces: the base text, then new or trending from the switch, then a comma
     * and an only-zines or only-polls suffix; with All selected no suffix is added. Example:
     * switch on and polls selected gives base + new + ", " + only-polls. Zines is tested first, so
     * it wins if both were selected.
     */
    public void buildHintText() {
        String hintText = Translations.getStringFromKey("filterBarStringBuilderBy");

        if (switchCompat.isChecked()) {
            hintText = hintText + Translations.getStringFromKey("filterBarStringBuilderNew");
        }
        else {
            hintText = hintText + Translations.getStringFromKey("filterBarStringBuilderTrending");
        }

        if (filterButtonZines.isSelected()) {
            hintText = hintText + ", " + Translations.getStringFromKey("filterBarButtonBarOnlyZines");
        } else if (filterButtonPolls.isSelected()) {
            hintText = hintText + ", " + Translations.getStringFromKey("filterBarButtonBarOnlyPolls");
        }

        filterHint.setText(hintText);
    }

    /**
     * Reset is enabled only when something differs from the default: zines or polls selected, or
     * the switch on.
     */
    public void checkResetButton() {
        if (!filterButtonZines.isSelected() && !filterButtonPolls.isSelected() && !switchCompat.isChecked()) {
            resetButton.setEnabled(false);
        } else {
            resetButton.setEnabled(true);
        }
    }

    public FilterHolder(View itemView, FilterHolderListener filterHolderListener) {
        super(itemView);
        ButterKnife.bind(this, itemView);
        this.filterHolderListener = filterHolderListener;
    }

    /**
     * Restores a holder's views from the state kept by its listener, setting texts, size and
     * selections first and the derived reset state and hint last, after every input they read is
     * set.
     */
    public static void bindFilterHolder(FilterHolder holder) {
        // Set strings
        holder.filterButtonPolls.setText(Translations.getStringFromKey("filterBarButtonBarOnlyPolls"));
        holder.filterButtonZines.setText(Translations.getStringFromKey("filterBarButtonBarOnlyZines"));
        holder.filterButtonAll.setText(Translations.getStringFromKey("filterBarButtonBarAll"));
        holder.resetButton.setText(Translations.getStringFromKey("filterBarReset"));
        holder.switchCompat.setText(Translations.getStringFromKey("filterBarNew"));
        holder.filterItemTv.setText(Translations.getStringFromKey("filterBarFilterText"));

        // In a staggered grid the card spans all columns; other layout params are left alone.
        if (holder.itemView.getLayoutParams() instanceof StaggeredGridLayoutManager.LayoutParams) {
            StaggeredGridLayoutManager.LayoutParams layoutParams = (StaggeredGridLayoutManager.LayoutParams) holder.itemView.getLayoutParams();
            layoutParams.setFullSpan(true);
        }

        // A one-shot request from the listener: hides the extra views and shows the hint, then
        // clears the flag so later binds skip this.
        if (holder.filterHolderListener.shouldReBindState()) {
            ButterKnife.apply(holder.hiddenItems, ButterKnifeHelper.VISIBILITY, View.GONE);
            holder.filterHint.setVisibility(View.VISIBLE);
            holder.filterHolderListener.resetBindState();
        }

        // Sets the card height directly instead of animating: collapsed uses the fixed bar height,
        // expanded measures the card at the item's exact width with unbounded height and takes its
        // natural measured height.
        if (!holder.filterHolderListener.isFilterBarExpanded()) {
            holder.cardView.getLayoutParams().height = (int) getResources().getDimension(R.dimen.filter_bar_height);
            holder.cardView.requestLayout();
        } else {
            holder.cardView.measure(View.MeasureSpec.makeMeasureSpec(holder.itemView.getWidth(), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            holder.cardView.getLayoutParams().height = holder.cardView.getMeasuredHeight();
            holder.cardView.requestLayout();
        }

        holder.switchCompat.setChecked(holder.filterHolderListener.isFilteringNewContent());

        // Selections from an earlier bind are not cleared here; All is chosen only when the filter
        // is neither polls nor classic_zines and no other button is already selected.
        if (holder.filterHolderListener.getContentFilter().equals("polls")) {
            holder.filterButtonPolls.setSelected(true);
        } else if (holder.filterHolderListener.getContentFilter().equals("classic_zines")) {
            holder.filterButtonZines.setSelected(true);
        } else if (!holder.filterButtonZines.isSelected() && !holder.filterButtonPolls.isSelected()) {
            holder.filterButtonAll.setSelected(true);
        }

        holder.checkResetButton();
        holder.buildHintText();
    }
}
