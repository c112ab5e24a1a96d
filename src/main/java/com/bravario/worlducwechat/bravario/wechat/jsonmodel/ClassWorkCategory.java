/*
 * Carries a category's id and name across activity boundaries. writeToParcel flattens the two
 * fields, and CREATOR rebuilds an object from the same parcel through the protected constructor.
 * The no-arg constructor and setters serve code that builds or parses a category directly.
 */
package com.bravario.worlducwechat.bravario.wechat.jsonmodel;

import android.os.Parcel;
import android.os.Parcelable;


/**
 * A class work category ({id, classname}). Parcelable because the category picker returns it in
 * its result intent under "category".
 */
public class ClassWorkCategory implements Parcelable {
    private int id;
    private String classname;

    public ClassWorkCategory() {
    }

    /**
     * Reads must follow the write order in writeToParcel exactly (int, then string). Reordering
     * either side would put the wrong value into the wrong field.
     */
    protected ClassWorkCategory(Parcel in) {
        id = in.readInt();
        classname = in.readString();
    }

    /**
     * Android finds this static field by name when it unparcels the result extra. Without it,
     * reading the category back fails.
     */
    public static final Creator<ClassWorkCategory> CREATOR = new Creator<ClassWorkCategory>() {
        @Override
        public ClassWorkCategory createFromParcel(Parcel in) {
            return new ClassWorkCategory(in);
        }

        @Override
        public ClassWorkCategory[] newArray(int size) {
            return new ClassWorkCategory[size];
        }
    };

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getClassname() {
        return classname;
    }

    public void setClassname(String classname) {
        this.classname = classname;
    }

    @Override
    public int describeContents() {
        // Returns 0 because only an int and a string are written, with no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(classname);
    }
}
