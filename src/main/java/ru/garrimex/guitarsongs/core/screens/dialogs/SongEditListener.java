/*
 * Every editor callback receives the SongEditView; start and finish carry nothing else, the rating
 * change passes an int, and the favorite and publish toggles each pass a boolean.
 */
package ru.garrimex.guitarsongs.core.screens.dialogs;

public interface SongEditListener {
    void onEditStarted(SongEditView songEditView);
    void onEditFinished(SongEditView songEditView);
    void onRatingChanged(SongEditView songEditView, int rating);
    void onFavoriteToggled(SongEditView songEditView, boolean isFavorite);
    void onPublishToggled(SongEditView songEditView, boolean isPublished);
}
