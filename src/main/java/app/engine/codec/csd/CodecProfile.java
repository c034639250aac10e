package app.engine.codec.csd;

/**
 * Profile and level of an H.264 stream, read from its sequence parameter set (csd-0).
 * {@link #profile}/{@link #level} hold the same values as {@link #profileIdc}/{@link #levelIdc}.
 */
public class CodecProfile {
    public final int profileIdc;
    public final int constraintFlags;
    public final int levelIdc;
    public final int profile;
    public final int level;

    public CodecProfile(int profileIdc, int constraintFlags, int levelIdc) {
        this.profileIdc = profileIdc;
        this.constraintFlags = constraintFlags;
        this.levelIdc = levelIdc;
        this.profile = profileIdc;
        this.level = levelIdc;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof CodecProfile)) {
            return false;
        }
        CodecProfile other = (CodecProfile) o;
        return profileIdc == other.profileIdc && constraintFlags == other.constraintFlags && levelIdc == other.levelIdc;
    }

    @Override
    public int hashCode() {
        return (profileIdc * 31 + constraintFlags) * 31 + levelIdc;
    }

    @Override
    public String toString() {
        return "CodecProfile[profile:" + profileIdc + ", constraints:" + constraintFlags + ", level:" + levelIdc + "]";
    }
}
