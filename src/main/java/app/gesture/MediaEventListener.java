package app.gesture;

/**
 * What MediaHelper reports from the gestures on the video surface.
 */
public interface MediaEventListener {
    /**
     * 4 raises the brightness one step, 3 lowers it.
     */
    void adjustBrightness(int function);

    void showBrightnessLayout();

    void onSurfaceTapped();
}
