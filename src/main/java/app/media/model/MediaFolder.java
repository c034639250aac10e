/*
 * A folder of media items keyed by bucket id and name, holding its items and an index reported as
 * its position. Two distinct folders are equal only when both have a non-empty bucket id and both
 * the ids and the names match; hashCode mixes the same strings, so equal folders hash alike.
 */
package app.media.model;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class MediaFolder <T extends MediaItem> implements Numbered {

  public String bucketId;

  public String path;

  public String name;

  public List<T> items = new ArrayList<>();

  public int index;

  @Override
  public int getPosition() {
    return index;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }

    if (!(obj instanceof MediaFolder)) {
      return false;
    }

    MediaFolder folder = (MediaFolder) obj;
    boolean hasBucket = !TextUtils.isEmpty(bucketId);
    boolean hasBucket2 = !TextUtils.isEmpty(folder.bucketId);
    if (hasBucket && hasBucket2) {
      if (TextUtils.equals(this.bucketId, ((MediaFolder) obj).bucketId)) {
        return TextUtils.equals(this.name, ((MediaFolder) obj).name);
      }
    }

    return false;
  }

  @Override
  public int hashCode() {
    if (TextUtils.isEmpty(bucketId)) {
      return TextUtils.isEmpty(name) ? 0 : name.hashCode();
    }
    int hash = bucketId.hashCode();
    // Example: bucketId "a" and name "b" give "b".hashCode() + 31 * "a".hashCode().
    return TextUtils.isEmpty(name) ? hash : name.hashCode() + hash * 31;
  }
}
