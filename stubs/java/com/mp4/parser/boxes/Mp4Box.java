// Stand-in for the app's MP4 box wrapper (no served package has it): hands on to an org.mp4parser Box.
package com.mp4.parser.boxes;

import java.util.ArrayList;
import java.util.List;
import org.mp4parser.Box;
import org.mp4parser.Container;
import org.mp4parser.boxes.iso14496.part12.HandlerBox;
import org.mp4parser.boxes.iso14496.part12.SampleSizeBox;
import org.mp4parser.boxes.iso14496.part12.TrackBox;

public class Mp4Box {
    protected final Box box;

    protected Mp4Box(Box box) { this.box = box; }

    public static Mp4Box wrap(Box box) {
        if (box instanceof TrackBox) return new TrackContainerBox((TrackBox) box);
        if (box instanceof HandlerBox) return new HandlerInfoBox((HandlerBox) box);
        if (box instanceof SampleSizeBox) return new SampleInfoBox((SampleSizeBox) box);
        return new Mp4Box(box);
    }

    public String getType() { return box.getType(); }

    /** Wrapped children; empty when this box holds none (or is missing). */
    public List<Mp4Box> getBoxes() {
        List<Mp4Box> out = new ArrayList<>();
        if (box instanceof Container) for (Box b : ((Container) box).getBoxes()) out.add(wrap(b));
        return out;
    }
}
