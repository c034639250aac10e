/*
 * Holds a rotation value keyed by an id, with a field copy, equality on both fields and a debug
 * string.
 */
package rotation.model;

import app.media.text.CommonUtils;

/**
 * RotationInfo
 * 旋转信息 model
 */
public class RotationInfo {
    public int id;
    public int rotation;

    /**
     * Copies both fields from other, which must not be null.
     */
    public void copyFrom(RotationInfo other) {
        this.id = other.id;
        this.rotation = other.rotation;
    }


    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof RotationInfo)) {
            return false;
        }
        RotationInfo compare = (RotationInfo) obj;
        return id == compare.id && rotation == compare.rotation;
    }

    @Override
    public String toString() {
        return CommonUtils.builder(">>RotationInfo: \n id:").append(id)
                .append("rotation:").append(rotation)
                .append("\n").toString();
    }
}
