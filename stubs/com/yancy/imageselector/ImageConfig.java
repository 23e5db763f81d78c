/* Stand-in for com.yancy.imageselector (an image picker library, not served): called members only. */
package com.yancy.imageselector;

import java.util.ArrayList;

/** The picker's settings; only the folder and the request code take effect in this stand-in. */
public class ImageConfig {
    final String filePath;
    final int requestCode;

    private ImageConfig(Builder b) {
        filePath = b.filePath;
        requestCode = b.requestCode;
    }

    public int getRequestCode() {
        return requestCode;
    }

    public static class Builder {
        private String filePath = "/ImageSelector/Pictures";
        private int requestCode = ImageSelector.IMAGE_REQUEST_CODE;

        /**
         * The loader is dropped here, while the library uses it to show the picker's thumbnails.
         */
        public Builder(ImageLoader loader) {
        }

        public Builder steepToolBarColor(int color) {
            return this;
        }

        public Builder titleBgColor(int color) {
            return this;
        }

        public Builder titleSubmitTextColor(int color) {
            return this;
        }

        public Builder titleTextColor(int color) {
            return this;
        }

        public Builder singleSelect() {
            return this;
        }

        public Builder crop() {
            return this;
        }

        public Builder mutiSelectMaxSize(int size) {
            return this;
        }

        public Builder pathList(ArrayList<String> pathList) {
            return this;
        }

        public Builder filePath(String filePath) {
            this.filePath = filePath;
            return this;
        }

        public Builder showCamera() {
            return this;
        }

        public Builder requestCode(int requestCode) {
            this.requestCode = requestCode;
            return this;
        }

        public ImageConfig build() {
            return new ImageConfig(this);
        }
    }
}
