/*
 * Callbacks from a filter bar: three content choices, a reset and a new-content switch. It also
 * has getters and setters for the expanded state, the content filter and the bind state.
 */
package talmefen.shoptap.talmefen.interfaces;

public interface FilterHolderListener {
    void onAllClicked();
    void onZinesOnlyClicked();
    void onPollsOnlyClicked();

    void onResetClicked();

    void onNewSwitched(boolean isChecked);

    boolean isFilterBarExpanded();

    void setFilterBarExpanded(boolean shouldExpand);

    String getContentFilter();

    boolean shouldReBindState();

    boolean isFilteringNewContent();

    void resetBindState();
}
