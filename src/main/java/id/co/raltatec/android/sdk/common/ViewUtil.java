package id.co.raltatec.android.sdk.common;

import android.content.Context;

import id.co.raltatec.android.common.NLog;
import id.co.raltatec.android.sdk.resources.R;

/**
 * Finds the SDK's resource ids by name through its generated R class, so it works without a
 * Context, from static initialisers too. A missing name gives 0 and is only logged.
 */
public final class ViewUtil {
    private static final String KTag = "ViewUtil";

    private ViewUtil() {
    }

    public static int getId(String aName) {
        return getResourceId(R.id.class, aName);
    }

    public static int getStringId(String aName) {
        return getResourceId(R.string.class, aName);
    }

    public static int getDrawableId(String aName) {
        return getResourceId(R.drawable.class, aName);
    }

    public static int getAnimId(String aName) {
        return getResourceId(R.anim.class, aName);
    }

    /**
     * Falls back to the resources of the context's package when the SDK's R class has no such
     * layout.
     */
    public static int getLayoutId(Context aContext, String aName) {
        int id = getResourceId(R.layout.class, aName);
        if (id == 0 && aContext != null) {
            id = aContext.getResources().getIdentifier(aName, "layout", aContext.getPackageName());
        }
        return id;
    }

    private static int getResourceId(Class<?> aTypeClass, String aName) {
        try {
            return aTypeClass.getField(aName).getInt(null);
        } catch (Exception aE) {
            NLog.e(KTag, "no " + aTypeClass.getSimpleName() + " resource named " + aName);
            return 0;
        }
    }
}
