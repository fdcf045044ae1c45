/*
 * Names the player's screens and tabs; copyValues returns a copied array of all constants for
 * iteration.
 */
package view;

/**
 * Player view modes...
 */
enum ScreenMode
{
	VIDEO_TAB(),
	FOLDER_TAB(),
	AUDIO_TAB(),
	AUDIO_PLAYER(),
	VIDEO_PLAYER(),
	AUDIO_EXPLORER_VIEW();

	// return value[].clone() as an ENUM array for easy iteration
	public static ScreenMode[] copyValues() {
		return values().clone();
	}
}
