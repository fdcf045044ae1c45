package app.data;

import java.util.ArrayList;
import java.util.List;

/**
 * Video paths and names of the grid in display-name order, with the index of the one playing;
 * next and previous read around currentIndex without moving it, move* then step it.
 */
public class AppConfig {
    private static final AppConfig instance = new AppConfig();

    private final List<String> paths = new ArrayList<String>();
    private final List<String> names = new ArrayList<String>();
    public int currentIndex = 0;
    public int color = 0;

    protected AppConfig() {
    }

    public static AppConfig getInstance() {
        return instance;
    }

    public void addPath(String path) {
        paths.add(path);
    }

    public void addName(String name) {
        names.add(name);
    }

    public String getName(int index) {
        return names.get(index);
    }

    public String getPath(int index) {
        return paths.get(index);
    }

    public List<String> getNames() {
        return names;
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    public void clear() {
        paths.clear();
        names.clear();
        currentIndex = 0;
    }

    /**
     * Null past the last entry.
     */
    public String nextPath() {
        return currentIndex + 1 < paths.size() ? paths.get(currentIndex + 1) : null;
    }

    /**
     * Null before the first entry.
     */
    public String previousPath() {
        return currentIndex > 0 && currentIndex <= paths.size() ? paths.get(currentIndex - 1) : null;
    }

    public void moveNext() {
        currentIndex++;
    }

    public void movePrevious() {
        currentIndex--;
    }
}
