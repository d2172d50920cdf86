package id.co.raltatec.android.sdk.core.model;

import com.google.gson.annotations.SerializedName;

/**
 * Action a web page asks for through a "mg_message:" link: an SMS with this text to this phone.
 */
public class SWebviewAction {
    @SerializedName("phone")   private String mPhone;
    @SerializedName("message") private String mMessage;

    public SWebviewAction(String aPhone, String aMessage) {
        mPhone = aPhone;
        mMessage = aMessage;
    }

    public String getPhone() {
        return mPhone;
    }

    public String getMessage() {
        return mMessage;
    }
}
