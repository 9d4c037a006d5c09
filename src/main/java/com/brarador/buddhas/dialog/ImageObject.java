/*
 * Holds one image's path, a local-file flag, a loader flag, and a selection flag that starts
 * false.
 */
package com.brarador.buddhas.dialog;

public class ImageObject {
    boolean isLocal;
    boolean isLoader;
    String imagePath;
    boolean isSelect = false;

    public ImageObject(String pathObject, boolean isLocal, boolean isLoader) {
        this.isLocal = isLocal;
        this.isLoader = isLoader;
        this.imagePath = pathObject;
        this.isSelect = false;
    }
}
