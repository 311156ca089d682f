/*
 * Shows or hides each song text playback control, named by the Control enum, one control per call.
 */
package ru.garrimex.guitarsongs.core.screens.songtext.presenters;

import ru.garrimex.guitarsongs.core.screens.base.BaseView;

public interface SongTextControlsView extends BaseView {

    enum Control {

        RootView,

        PlayButton,

        PauseButton,

        StopButton,

        SeekForward,

        SeekRewind
    }

    /**
     * A call changes only the control it names; other controls keep their visibility.
     */
    void setControlVisibility(Control control, boolean visible);
}
