/*
 * Serializable bag of display switches carried inside UserInfo.
 * EltetecOfferwallActivity.applyViewConfig reads portrait and fullScreen for each offerwall
 * screen, and OfferwallView reads titleVisible and showProgress when it builds and reloads the
 * list.
 */
package com.eltetec.offerwall.model.user;

import java.io.Serializable;

/**
 * How the offerwall screens look; set through EltetecOfferwall before they open.
 */
public class ViewConfig implements Serializable {
    private int offerwallType;
    /**
     * When true, applyViewConfig locks the screen to portrait; when false, the orientation is left
     * alone.
     */
    private boolean portrait;
    /**
     * True by default, so OfferwallView shows its title bar with the close button unless this is
     * turned off.
     */
    private boolean titleVisible = true;
    private boolean tabType;
    private boolean barTypeDetail;
    private boolean showMoveTopButton;
    /**
     * True by default; OfferwallView shows the progress bar on each load unless this is turned
     * off.
     */
    private boolean showProgress = true;
    /**
     * Read by applyViewConfig, which then adds FLAG_FULLSCREEN to the window.
     */
    private boolean fullScreen;
    private boolean showPermissionPopup;

    public int getOfferwallType() {
        return offerwallType;
    }

    public void setOfferwallType(int offerwallType) {
        this.offerwallType = offerwallType;
    }

    public boolean isPortrait() {
        return portrait;
    }

    public void setPortrait(boolean portrait) {
        this.portrait = portrait;
    }

    public boolean isTitleVisible() {
        return titleVisible;
    }

    public void setTitleVisible(boolean titleVisible) {
        this.titleVisible = titleVisible;
    }

    public void setTabType(boolean tabType) {
        this.tabType = tabType;
    }

    public void setBarTypeDetail(boolean barTypeDetail) {
        this.barTypeDetail = barTypeDetail;
    }

    public void setShowMoveTopButton(boolean showMoveTopButton) {
        this.showMoveTopButton = showMoveTopButton;
    }

    public boolean isShowProgress() {
        return showProgress;
    }

    public void setShowProgress(boolean showProgress) {
        this.showProgress = showProgress;
    }

    public boolean isFullScreen() {
        return fullScreen;
    }

    public void setFullScreen(boolean fullScreen) {
        this.fullScreen = fullScreen;
    }

    public void setShowPermissionPopup(boolean showPermissionPopup) {
        this.showPermissionPopup = showPermissionPopup;
    }
}
