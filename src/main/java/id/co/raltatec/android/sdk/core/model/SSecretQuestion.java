package id.co.raltatec.android.sdk.core.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Secret question built from one entry of the server's question map (id, text). The spinner shows
 * its text, and the id is sent back as question_id.
 */
public class SSecretQuestion implements Parcelable {
    private String mId;
    private String mQuestion;

    public SSecretQuestion(String aId, String aQuestion) {
        mId = aId;
        mQuestion = aQuestion;
    }

    public SSecretQuestion(Parcel aParcelIn) {
        mId = aParcelIn.readString();
        mQuestion = aParcelIn.readString();
    }

    public String getId() {
        return mId;
    }

    @Override
    public String toString() {
        return mQuestion;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel aParcelOut, int aFlags) {
        aParcelOut.writeString(mId);
        aParcelOut.writeString(mQuestion);
    }

    public static final Parcelable.Creator<SSecretQuestion> CREATOR = new Parcelable.Creator<SSecretQuestion>() {
        @Override
        public SSecretQuestion createFromParcel(Parcel source) {
            return new SSecretQuestion(source);
        }

        @Override
        public SSecretQuestion[] newArray(int size) {
            return new SSecretQuestion[size];
        }
    };
}
