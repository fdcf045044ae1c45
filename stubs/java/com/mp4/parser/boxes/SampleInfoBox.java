// Stand-in for the app's sample size ("stsz") box wrapper: hands on to org.mp4parser's SampleSizeBox.
package com.mp4.parser.boxes;

import org.mp4parser.boxes.iso14496.part12.SampleSizeBox;

public class SampleInfoBox extends Mp4Box {
    SampleInfoBox(SampleSizeBox box) { super(box); }

    public long getSampleCount() { return ((SampleSizeBox) box).getSampleCount(); }
}
