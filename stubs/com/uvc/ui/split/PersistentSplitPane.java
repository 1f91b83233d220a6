/*
 * Stand-in for the client framework's split pane that keeps its layout in the preferences: the
 * orientation and divider place under a key, and whether the detail side (the right or bottom
 * component) is shown.
 */
package com.uvc.ui.split;

import com.uvc.utils.PreferenceProperties;

import javax.swing.JSplitPane;

public class PersistentSplitPane extends JSplitPane {
    private static final String SECTION = "SplitPane";

    private PreferenceProperties preferences;
    private String key;
    private boolean detailShown = true;
    /** The divider place to go back to when the detail side is shown again. */
    private int savedDivider = -1;
    private boolean placed;
    /** The width (or height) the detail side starts with when no place is saved. */
    protected int detailSize;

    public PersistentSplitPane() {
        super();
    }

    /**
     * Reads the saved layout (orientation too when withOrientation) and shows or hides the detail
     * side. saveLayout writes back to the same place.
     */
    public void loadLayout(PreferenceProperties preferences, String key, boolean withOrientation, boolean detailShown) {
        this.preferences = preferences;
        this.key = key;
        String saved = preferences == null ? null : preferences.getString(SECTION, key, null);
        if (saved != null) {
            String[] parts = saved.split(",");
            try {
                if (withOrientation && parts.length > 1) {
                    setOrientation(Integer.parseInt(parts[0].trim()));
                }
                savedDivider = Integer.parseInt(parts[parts.length - 1].trim());
                if (savedDivider > 0) {
                    setDividerLocation(savedDivider);
                    placed = true;
                }
            } catch (NumberFormatException e) {
                savedDivider = -1;
            }
        }
        setDetailShown(detailShown, false);
    }

    /** Writes "orientation,divider" under the key given to loadLayout. */
    public void saveLayout() {
        if (preferences == null || key == null) {
            return;
        }
        int divider = detailShown ? getDividerLocation() : savedDivider;
        preferences.setString(SECTION, key, getOrientation() + "," + divider);
    }

    /** Lays the panes out again, e.g. when the split pane is shown after a change. */
    public void updateLayout() {
        revalidate();
        repaint();
    }

    public boolean isDetailShown() {
        return detailShown;
    }

    /** True when the detail side is shown. */
    public boolean isDetailVisible() {
        return detailShown && getRightComponent() != null && getRightComponent().isVisible();
    }

    /** Shows or hides the detail side; save writes the layout at once. */
    public void setDetailShown(boolean shown, boolean save) {
        boolean wasShown = detailShown;
        if (wasShown && !shown) {
            savedDivider = getDividerLocation();
        }
        detailShown = shown;
        if (getRightComponent() != null) {
            getRightComponent().setVisible(shown);
        }
        if (shown && !wasShown && savedDivider > 0) {
            setDividerLocation(savedDivider);
        }
        revalidate();
        if (save) {
            saveLayout();
        }
    }

    /** The detail side goes right (JSplitPane.HORIZONTAL_SPLIT) or below (VERTICAL_SPLIT). */
    public void setDetailOrientation(int orientation) {
        if (orientation != getOrientation()) {
            // the divider place was for the other direction: the detail side starts again with detailSize
            placed = false;
        }
        setOrientation(orientation);
        saveLayout();
    }

    @Override
    public void doLayout() {
        // Without a saved place, the detail side first gets detailSize.
        if (!placed && detailSize > 0 && detailShown) {
            int size = getOrientation() == HORIZONTAL_SPLIT ? getWidth() : getHeight();
            if (size > detailSize) {
                placed = true;
                setDividerLocation(size - detailSize - getDividerSize());
            }
        }
        super.doLayout();
    }
}
