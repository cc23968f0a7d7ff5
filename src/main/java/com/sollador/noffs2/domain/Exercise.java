/*
 * Exercise row that adds reps, hold length, a timer, set counts, a cardio multiplier, circuits and
 * images to DisplayRow, and can travel in a Parcel. writeToParcel and the private Parcel
 * constructor must keep the same field order, with -1 standing for a null Integer. Module, source,
 * extras, image name and currentSet are not written, and the rebuilt object gets a fresh
 * identifier. copy returns a new row that shares the circuit and image lists with the original.
 */
package com.sollador.noffs2.domain;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import com.sollador.noffs2.type.ExerciseType;

import java.util.ArrayList;
import java.util.List;

public class Exercise extends DisplayRow implements Parcelable {

    private static final String EXERCISE_ID = "EXERCISE_ID";

    public static final String SECTION_TITLE = "SECTION_TITLE";

    /**
     * Android looks up this field by the name CREATOR to rebuild instances; it hands each parcel
     * to the private constructor.
     */
    public static final Parcelable.Creator<Exercise> CREATOR = new Parcelable.Creator<Exercise>() {

        @Override
        public Exercise createFromParcel(Parcel source) {

            return new Exercise(source);
        }

        @Override
        public Exercise[] newArray(int size) {
            return new Exercise[size];
        }

    };

    private List<Bitmap> images;

    private String reps;

    private String holdLength;

    private Integer time;

    private Integer totalSets;

    private Integer cardioMultiplier;

    private Integer currentSet;

    private List<Circuit> cardioCircuits;

    public Exercise() {
        super();
        this.images = new ArrayList<Bitmap>();
        this.cardioCircuits = new ArrayList<Circuit>();
    }

    private Exercise(Parcel source) {
        super();
        this.images = new ArrayList<Bitmap>();
        this.cardioCircuits = new ArrayList<Circuit>();

        this.setLabel(source.readString());
        this.setRowDescription(source.readString());
        // The type code is skipped: getType() works it out from the label and the time.
        source.readString();

        this.setReps(source.readString());

        // A stored -1 means null, so a real value of -1 also comes back as null.
        int totalSets = source.readInt();
        this.setTotalSets(totalSets == -1 ? null : totalSets);

        int time = source.readInt();
        this.setTime(time == -1 ? null : time);

        List<Bitmap> images = new ArrayList<Bitmap>();
        // Reading the image list moves the parcel past it, so the circuit list and the fields
        // after it are read from the right position.
        source.readList(images, null);
        // Circuit's class loader is passed so readList can recreate the circuit elements.
        source.readList(this.cardioCircuits, Circuit.class.getClassLoader());

        this.setHoldLength(source.readString());
        this.setVideoFileName(source.readString());

        int cardioMultiplier = source.readInt();
        this.setCardioMultiplier(cardioMultiplier == -1 ? null : cardioMultiplier);
    }

    public void addCircuit(Circuit circuit) {
        this.cardioCircuits.add(circuit);
    }

    /**
     * Shallow copy: the circuit list, the image list and the module are shared by reference, so
     * adding a circuit to either object shows in both. The copy gets its own identifier and no
     * currentSet. Of the extras it takes only EXERCISE_ID and SECTION_TITLE, read as strings and
     * stored as null when absent.
     */
    public Exercise copy() {
        Exercise other = new Exercise();
        other.setCardioCircuits(this.getCardioCircuits());
        other.setImages(this.getImages());
        other.setReps(this.getReps());
        other.setTime(this.getTime());
        other.setTotalSets(this.getTotalSets());
        other.setHoldLength(this.getHoldLength());
        other.setSource(this.getSource());
        other.setModule(this.getModule());
        other.setLabel(this.getLabel());
        other.setVideoFileName(this.getVideoFileName());
        other.setRowDescription(this.getRowDescription());
        other.addExtra(EXERCISE_ID, this.getExtras().getString(EXERCISE_ID));
        other.addExtra(SECTION_TITLE, this.getExtras().getString(SECTION_TITLE));
        // The getter turns null into 0, so a copy of an exercise with no multiplier holds 0 rather
        // than null.
        other.setCardioMultiplier(this.getCardioMultiplier());
        return other;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public List<Circuit> getCardioCircuits() {
        return cardioCircuits;
    }

    public Integer getCardioMultiplier() {
        return cardioMultiplier == null ? 0 : cardioMultiplier;
    }

    public Integer getCurrentSet() {
        return currentSet;
    }

    public String getHoldLength() {
        return holdLength;
    }

    public List<Bitmap> getImages() {
        return images;
    }

    public String getReps() {
        return reps;
    }

    public Integer getTime() {
        return time;
    }

    public Integer getTotalSets() {
        return totalSets;
    }

    /**
     * The label test comes before the time test and ignores case. Cardio Intervals with time 60 is
     * CARDIO, Plank with time 60 is TIMER, and Plank with time 0 or null is STANDARD. The label
     * must be non-null, and writeToParcel relies on this too.
     */
    public ExerciseType getType() {

        ExerciseType type = null;
        if (this.getLabel().toLowerCase().contains("cardio")) {
            type = ExerciseType.CARDIO;
        } else if (this.getTime() != null && this.getTime() > 0) {
            type = ExerciseType.TIMER;
        } else {
            type = ExerciseType.STANDARD;
        }

        return type;
    }

    public void setCardioCircuits(List<Circuit> cardioCircuits) {
        this.cardioCircuits = cardioCircuits;
    }

    public void setCardioMultiplier(Integer cardioMultiplier) {
        this.cardioMultiplier = cardioMultiplier;
    }

    public void setCurrentSet(Integer currentSet) {
        this.currentSet = currentSet;
    }

    public void setHoldLength(String holdLength) {
        this.holdLength = holdLength;
    }

    public void setImages(List<Bitmap> images) {
        this.images = images;
    }

    public void setReps(String reps) {
        this.reps = reps;
    }

    public void setTime(Integer time) {
        this.time = time;
    }

    public void setTotalSets(Integer totalSets) {
        this.totalSets = totalSets;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.getLabel());
        dest.writeString(this.getRowDescription());
        dest.writeString(this.getType().getCode());
        dest.writeString(this.getReps());
        dest.writeInt(this.getTotalSets() == null ? -1 : this.getTotalSets());
        dest.writeInt(this.getTime() == null ? -1 : this.getTime());
        dest.writeList(this.getImages());
        dest.writeList(this.getCardioCircuits());
        dest.writeString(this.getHoldLength());
        dest.writeString(this.getVideoFileName());
        // getCardioMultiplier never returns null, so an unset multiplier is written as 0; the
        // reader turns only -1 back into null.
        dest.writeInt(this.getCardioMultiplier() != null ? this.getCardioMultiplier() : -1);
    }

}
