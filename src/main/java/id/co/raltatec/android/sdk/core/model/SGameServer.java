/*
 * Describes one game server entry: its ids, number, name, maintenance flag, address and version
 * code. Gson decodes it from the keys named in SerializedName, or either constructor builds it.
 * The maintenance flag is kept as a byte so a numeric is_maintenance value maps directly; the
 * boolean constructor and setter convert to 1 or 0, and isUnderMaintenance turns it back into a
 * boolean. writeToParcel and the Parcel constructor move the seven fields one by one in the same
 * order, and CREATOR lets Android rebuild instances from a Parcel.
 */
package id.co.raltatec.android.sdk.core.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class SGameServer implements Parcelable {
    @SerializedName("id")           private long mId;
    @SerializedName("server_id")    private long mServerId;
    @SerializedName("number")       private int mNumber;
    @SerializedName("name")         private String mName;
    /**
     * Any non-zero value counts as under maintenance, so 2 or -1 read the same as 1.
     */
    @SerializedName("is_maintenance") private byte mUnderMaintenance;
    @SerializedName("address")      private String mAddress;
    @SerializedName("version")      private int mVersionCode;

    public SGameServer(long aId, long aServerId, int aNumber, String aName,
            byte aUnderMaintenance, String aAddress, int aVersionCode) {
        mId = aId;
        mServerId = aServerId;
        mNumber = aNumber;
        mName = aName;
        mUnderMaintenance = aUnderMaintenance;
        mAddress = aAddress;
        mVersionCode = aVersionCode;
    }

    public SGameServer(long aId, long aServerId, int aNumber, String aName,
            boolean aUnderMaintenance, String aAddress, int aVersionCode) {
        mId = aId;
        mServerId = aServerId;
        mNumber = aNumber;
        mName = aName;
        mUnderMaintenance = aUnderMaintenance ? (byte) 1 : (byte) 0;
        mAddress = aAddress;
        mVersionCode = aVersionCode;
    }

    /**
     * Reads the fields in exactly the sequence writeToParcel writes them. Parcel values carry no
     * names, so swapping two reads of the same type would silently mix up values.
     */
    public SGameServer(Parcel aParcelIn) {
        mId = aParcelIn.readLong();
        mServerId = aParcelIn.readLong();
        mNumber = aParcelIn.readInt();
        mName = aParcelIn.readString();
        mUnderMaintenance = aParcelIn.readByte();
        mAddress = aParcelIn.readString();
        mVersionCode = aParcelIn.readInt();
    }

    public void setId(long aId) {
        mId = aId;
    }

    public long getId() {
        return mId;
    }

    public void setServerId(long aId) {
        mServerId = aId;
    }

    public long getServerId() {
        return mServerId;
    }

    public void setNumber(int aNumber) {
        mNumber = aNumber;
    }

    public int getNumber() {
        return mNumber;
    }

    public void setName(String aName) {
        mName = aName;
    }

    public String getName() {
        return mName;
    }

    public String getAddress() {
        return mAddress;
    }

    public String getBaseAddress() {
        if (mAddress == null)
            return null;
        return mAddress.replace("http://", "");
    }

    public void setAddress(String aAddress) {
        mAddress = aAddress;
    }

    /**
     * Stores the byte as given, keeping values other than 0 and 1.
     */
    public void setUnderMaintenance(byte aUnderMaintenance) {
        mUnderMaintenance = aUnderMaintenance;
    }

    public void setUnderMaintenance(boolean aUnderMaintenance) {
        mUnderMaintenance = aUnderMaintenance ? (byte) 1 : (byte) 0;
    }

    public boolean isUnderMaintenance() {
        return (mUnderMaintenance != (byte) 0);
    }

    public void setVersionCode(int aVersionCode) {
        mVersionCode = aVersionCode;
    }

    public int getVersionCode() {
        return mVersionCode;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel aParcelOut, int aFlags) {
        aParcelOut.writeLong(mId);
        aParcelOut.writeLong(mServerId);
        aParcelOut.writeInt(mNumber);
        aParcelOut.writeString(mName);
        aParcelOut.writeByte(mUnderMaintenance);
        aParcelOut.writeString(mAddress);
        aParcelOut.writeInt(mVersionCode);
    }

    public static final Parcelable.Creator<SGameServer> CREATOR = new Parcelable.Creator<SGameServer>() {
        @Override
        public SGameServer createFromParcel(Parcel source) {
            return new SGameServer(source);
        }

        @Override
        public SGameServer[] newArray(int size) {
            return new SGameServer[size];
        }
    };
}
