/*
 * Callback for ImagePicker: the paths of the original and the scaled picture, or an error code and
 * message.
 */
package com.pellalix.android;

public interface ImagePickListener {
    void onPick(String path, String scaledPath);

    void onErr(int code, String msg);
}
