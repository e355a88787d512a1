/*
 * Immutable data for one home list row: title, note, icon, target screen, and an optional second
 * icon to alternate with.
 */
package cz.syvonex.avedroid.screens.home;

public class HomeListItem {
	public final String Title;
	public final String Note;
	public final int ImageResId;
	public final Class<?> ActivityClass;
	public final boolean AnimateImage;
	public final int SecondImageResId;

	/**
	 * Non-animated row: AnimateImage is false and SecondImageResId is 0.
	 */
	public HomeListItem(String title, String note, int imageResId, Class<?> activityClass) {
		Title = title;
		Note = note;
		ImageResId = imageResId;
		ActivityClass = activityClass;
		AnimateImage = false;
		SecondImageResId = 0;
	}
	
	public HomeListItem(String title, String note, int imageResId, Class<?> activityClass, boolean animateImage, int secondImageResId) {
		Title = title;
		Note = note;
		ImageResId = imageResId;
		ActivityClass = activityClass;
		AnimateImage = animateImage;
		SecondImageResId = secondImageResId;
	}
}
