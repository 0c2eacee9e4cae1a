/*
 * Copies a Parcelable by writing it into a pooled Parcel and reading it straight back; anything
 * that is not a Parcelable yields null.
 */
package com.wellevia.activity.utils;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Copies a Parcelable through a Parcel: what it does not write (listeners) is not copied.
 */
public class ObjectCloner {

    public static Object clone(Object object) {
        if (!(object instanceof Parcelable)) {
            return null;
        }
        Parcel parcel = Parcel.obtain();
        try {
            parcel.writeParcelable((Parcelable) object, 0);
            // Rewinds so the read starts at the object just written.
            parcel.setDataPosition(0);
            // The object's own class loader lets readParcelable find the class's creator.
            return parcel.readParcelable(object.getClass().getClassLoader());
        } finally {
            // The Parcel goes back to the pool even when the write or the read throws.
            parcel.recycle();
        }
    }
}
