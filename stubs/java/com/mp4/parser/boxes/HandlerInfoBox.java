// Stand-in for the app's handler ("hdlr") box wrapper: hands on to org.mp4parser's HandlerBox.
package com.mp4.parser.boxes;

import org.mp4parser.boxes.iso14496.part12.HandlerBox;

public class HandlerInfoBox extends Mp4Box {
    HandlerInfoBox(HandlerBox box) { super(box); }

    public String getName() { return ((HandlerBox) box).getName(); }
}
