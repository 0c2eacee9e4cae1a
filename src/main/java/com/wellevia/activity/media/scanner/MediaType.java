/*
 * Which media the picker offers: pictures, videos, or both.
 */
package com.wellevia.activity.media.scanner;

public enum MediaType {
    IMAGE, VIDEO, ALL
}
