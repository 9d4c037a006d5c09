/*
 * An immutable key and value pair, with both fields final and set once in the constructor.
 */
package com.brarador.buddhas.downloader;

public class DLHeader {
        public final String key;
        public final String value;
        public DLHeader(String key, String value) {
            this.key = key;
            this.value = value;
        }
}
