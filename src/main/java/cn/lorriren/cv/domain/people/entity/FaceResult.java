package cn.lorriren.cv.domain.people.entity;

import java.util.ArrayList;
import java.util.List;

/** What face detection found in one image or video frame. */
public class FaceResult {
    public String assetId;
    public List<Face> faces = new ArrayList<>();
    public boolean isGroup;
    public boolean hasBigBrother;
}
