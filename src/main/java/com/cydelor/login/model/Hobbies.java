/*
 * A category travels between screens as a Parcelable and is edited on a copy. clone makes fresh
 * tag objects, so toggling selected on the copy leaves the original intact. getOriginState records
 * the flags in order so they can be compared after editing.
 */
package com.cydelor.login.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * One hobby category (id 1 to 6) with its tags; a tag is selected when the user has it.
 */
public class Hobbies implements Parcelable {

    public int id;
    public String category;
    public String categoryFullName;
    /**
     * Starts empty, but unparcelling a null list leaves it null, which every helper below allows
     * for.
     */
    public List<Tags> mTagsList = new ArrayList<>();

    public static class Tags implements Parcelable {
        public String tag;
        public boolean selected;

        public Tags() {
        }

        protected Tags(Parcel in) {
            tag = in.readString();
            // Any non-zero byte reads as selected.
            selected = in.readByte() != 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(tag);
            dest.writeByte((byte) (selected ? 1 : 0));
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<Tags> CREATOR = new Creator<Tags>() {
            @Override
            public Tags createFromParcel(Parcel in) {
                return new Tags(in);
            }

            @Override
            public Tags[] newArray(int size) {
                return new Tags[size];
            }
        };
    }

    public Hobbies() {
    }

    protected Hobbies(Parcel in) {
        // Fields are read in exactly the order writeToParcel writes them; changing one order
        // without the other scrambles the object.
        id = in.readInt();
        category = in.readString();
        categoryFullName = in.readString();
        mTagsList = in.createTypedArrayList(Tags.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(category);
        dest.writeString(categoryFullName);
        dest.writeTypedList(mTagsList);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Hobbies> CREATOR = new Creator<Hobbies>() {
        @Override
        public Hobbies createFromParcel(Parcel in) {
            return new Hobbies(in);
        }

        @Override
        public Hobbies[] newArray(int size) {
            return new Hobbies[size];
        }
    };

    /**
     * A copy whose tags can be changed without changing this one.
     */
    @Override
    public Hobbies clone() {
        Hobbies hobbies = new Hobbies();
        hobbies.id = id;
        hobbies.category = category;
        hobbies.categoryFullName = categoryFullName;
        // The copy always gets a list, empty when this one has none.
        hobbies.mTagsList = new ArrayList<>();
        if (mTagsList != null) {
            for (Tags t : mTagsList) {
                Tags copy = new Tags();
                copy.tag = t.tag;
                copy.selected = t.selected;
                hobbies.mTagsList.add(copy);
            }
        }
        return hobbies;
    }

    /**
     * The selected flag of each tag, in order.
     */
    public List<Boolean> getOriginState() {
        // Example: tags a selected and b not give [true, false]; a null list gives an empty
        // result.
        List<Boolean> states = new ArrayList<>();
        if (mTagsList != null) {
            for (Tags t : mTagsList) {
                states.add(t.selected);
            }
        }
        return states;
    }

    /**
     * True when at least one tag is selected.
     */
    public boolean hasValidTag() {
        if (mTagsList != null) {
            for (Tags t : mTagsList) {
                if (t.selected) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The selected tags joined with ", ".
     */
    public String getSelectedHobbies() {
        // Example: tags run selected, read not, swim selected give "run, swim"; none selected
        // gives an empty string.
        StringBuilder sb = new StringBuilder();
        if (mTagsList != null) {
            for (Tags t : mTagsList) {
                if (t.selected) {
                    if (sb.length() > 0) {
                        sb.append(", ");
                    }
                    sb.append(t.tag);
                }
            }
        }
        return sb.toString();
    }
}
