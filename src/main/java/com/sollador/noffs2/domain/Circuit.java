package com.sollador.noffs2.domain;

import android.os.Parcel;
import android.os.Parcelable;

import com.sollador.noffs2.type.CircuitType;

/**
 * One interval of a cardio exercise: a CircuitType title and its length in seconds. Parcelable,
 * as an Exercise writes its circuits into its parcel.
 */
public class Circuit implements Parcelable {

    public static final Parcelable.Creator<Circuit> CREATOR = new Parcelable.Creator<Circuit>() {

        @Override
        public Circuit createFromParcel(Parcel source) {
            // Reads must follow writeToParcel's order, title then time.
            Circuit circuit = new Circuit();
            circuit.setTitle(source.readString());
            circuit.setTime(source.readInt());
            return circuit;
        }

        @Override
        public Circuit[] newArray(int size) {
            return new Circuit[size];
        }

    };

    private String title;

    private int time;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * @return the length in seconds
     */
    public int getTime() {
        return time;
    }

    public void setTime(int time) {
        this.time = time;
    }

    /**
     * Throws IllegalArgumentException when the title is no CircuitType title.
     */
    public CircuitType getType() {
        return CircuitType.forTitle(title);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match createFromParcel. A new field goes into both at the same
        // place.
        dest.writeString(title);
        dest.writeInt(time);
    }
}
