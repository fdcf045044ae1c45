// Stand-in for the app's "trak" box wrapper: hands on to org.mp4parser's TrackBox.
package com.mp4.parser.boxes;

import org.mp4parser.boxes.iso14496.part12.TrackBox;

public class TrackContainerBox extends Mp4Box {
    TrackContainerBox(TrackBox box) { super(box); }

    public Mp4Box getMediaBox() { return new Mp4Box(((TrackBox) box).getMediaBox()); }

    public Mp4Box getSampleTableBox() { return new Mp4Box(((TrackBox) box).getSampleTableBox()); }
}
