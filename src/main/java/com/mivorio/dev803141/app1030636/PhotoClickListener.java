/*
 * Callback that receives the position of the photo the user selected.
 */
package com.mivorio.dev803141.app1030636;

public interface PhotoClickListener {
    void onPhotoSelected(int position);
}
