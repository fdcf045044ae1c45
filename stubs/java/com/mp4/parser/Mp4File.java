// Stand-in for the app's MP4 file reader (no served package has it): hands on to org.mp4parser's IsoFile.
package com.mp4.parser;

import com.mp4.parser.boxes.Mp4Box;
import java.io.IOException;
import org.mp4parser.IsoFile;
import org.mp4parser.boxes.iso14496.part12.MovieBox;
import org.mp4parser.boxes.iso14496.part12.MovieHeaderBox;

public class Mp4File {
    private final IsoFile file;

    public Mp4File(String path) throws IOException { file = new IsoFile(path); }

    /** The "moov" box, or null when the file has none. */
    public Movie getMovieBox() {
        MovieBox moov = file.getMovieBox();
        return moov == null ? null : new Movie(moov);
    }

    public void close() throws IOException { file.close(); }

    public static class Movie extends Mp4Box {
        Movie(MovieBox box) { super(box); }

        /** The "mvhd" box: getDuration() and getTimescale(). */
        public MovieHeaderBox getHeaderBox() { return ((MovieBox) box).getMovieHeaderBox(); }
    }
}
