/*
 * Parcelable that carries no data: writeToParcel writes nothing, and the creator ignores the
 * parcel and returns a new empty instance, the only way to get one.
 */
package com.mivorio.dev803141.app1030636;

import android.os.Parcel;
import android.os.Parcelable;

public final class AudioItem implements Parcelable {
  public static final Parcelable.Creator<AudioItem> CREATOR = new Parcelable.Creator<AudioItem>() {
    public final AudioItem createFromParcel(Parcel in) {
      return new AudioItem();
    }

    public final AudioItem[] newArray(int size) {
      return new AudioItem[size];
    }
  };

  private AudioItem() {
  }

  public final int describeContents() {
    return 0;
  }

  public final void writeToParcel(Parcel dest, int flags) {
  }
}
