/*
 * Forwards analytics calls from the shared channel interface to the ValuePotion SDK. The
 * constructor reads credentials from ValuePotionConfig and initialises the SDK. Activity start,
 * stop and new-intent calls are passed on to the SDK. Each log overload becomes a trackEvent call,
 * except events whose name matches TEvent.KPurchase, which trackPurchaseEvent sends as a purchase
 * with currency, product ID and type taken from the params. Item lists are dropped, and flush does
 * nothing.
 */
package id.co.raltatec.android.analytics.valuepotion;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.valuepotion.sdk.ValuePotion;

import id.co.raltatec.android.analytics.BaseChannel;
import id.co.raltatec.android.analytics.TEvent;
import id.co.raltatec.android.analytics.TEventParam;
import id.co.raltatec.android.common.NLog;

import java.util.List;

/**
 * ValuePotion log channel.
 */
public class ValuePotionLogChannel extends BaseChannel {
  private static final String TAG = "ValuePotionLogChannel";

  private Context mAppContext;

  /**
   * The context must be an Activity, since it is cast for both the config lookup and SDK init; any
   * other Context fails with ClassCastException.
   */
  public ValuePotionLogChannel(Context context, Bundle initContext) {
    super(context, initContext);

    mAppContext = context.getApplicationContext();

    String key = null;
    String secret = null;
    try {
      key = ValuePotionConfig
          .getInstance((Activity) context)
          .getClientId();
      secret = ValuePotionConfig
          .getInstance((Activity) context)
          .getSecretKey();
    } catch (IllegalArgumentException ex) {
      NLog.e(TAG, String.format("Exception raised: %s", ex.toString()));
      return;
    }

    ValuePotion.init((Activity) context, key, secret);
    NLog.d(TAG, String.format("ValuePotion initialization successful"));
  }

  @Override
  public void activate(Context context, double timestamp) {
    // Forwards the Activity start to ValuePotion; the timestamp is not used here.
    ValuePotion.getInstance().onStart((Activity) context);
    NLog.d(TAG, "activate - package: " + context.getPackageName());
  }

  @Override
  public void deactivate(Context context, double timestamp) {
    ValuePotion.getInstance().onStop((Activity) context);
    NLog.d(TAG, "deactivate - package: " + context.getPackageName());
  }

  @Override
  public void onNewIntent(Context context, Intent intent) {
    super.onNewIntent(context, intent);

    NLog.d(TAG, "onNewIntent - package: " + context.getPackageName());
    ValuePotion.getInstance().onNewIntent((Activity) context, intent);
  }

  /**
   * Returns true only when it has sent the event as a purchase, which lets callers skip the plain
   * trackEvent; any param missing from the bundle is passed on as null.
   */
  private boolean
  trackPurchaseEvent(String event,
                     double value,
                     Bundle params) {

    if (TEvent.KPurchase.toString().equals(event)) {
      String currencyCode = params.getString(TEventParam.KCurrency.toString());
      String productId = params.getString(TEventParam.KId.toString());
      String productType = params.getString(TEventParam.KType.toString());

      ValuePotion.getInstance().trackPurchaseEvent(
          event, value, currencyCode, productId, productType);
      return true;
    }

    return false;
  }

  @Override
  public void log(Context context, String event) {
    // The package name comes from the application context saved in the constructor, not from the
    // context argument.
    NLog.d(TAG, String.format(
        "log - event: %s  package: %s",
        event,
        mAppContext.getPackageName()));
    ValuePotion.getInstance().trackEvent(event);
  }

  @Override
  public void log(Context context, String event, Bundle params) {
    NLog.d(TAG, String.format(
        "log - event: %s  package: %s",
        event,
        mAppContext.getPackageName()));

    // Bundle.getDouble yields 0.0 when KValue is absent, so a purchase without a value is tracked
    // with 0.0. The containsKey check below stops other events without a value from reporting 0.
    Double value = params.getDouble(TEventParam.KValue.toString());
    if (trackPurchaseEvent(event, value, params)) {
      return;
    }

    if (params.containsKey(TEventParam.KValue.toString())) {
      ValuePotion.getInstance().trackEvent(event, value);
    } else {
      ValuePotion.getInstance().trackEvent(event);
    }
  }

  /**
   * Items are ignored; only the event and params reach ValuePotion.
   */
  @Override
  public void log(Context context, String event, Bundle params, List<Bundle> items) {
    log(context, event, params);
  }

  @Override
  public void log(Context context, String event, double value) {
    NLog.d(TAG, String.format(
        "log - event: %s  value: %f package: %s",
        event,
        value,
        mAppContext.getPackageName()));
    ValuePotion.getInstance().trackEvent(event, value);
  }

  @Override
  public void log(Context context, String event, double value, Bundle params) {
    NLog.d(TAG, String.format(
        "log - event: %s  value: %f package: %s",
        event,
        value,
        mAppContext.getPackageName()));

    // The explicit value argument is used here; a KValue entry in params is not read.
    if (trackPurchaseEvent(event, value, params)) {
      return;
    }

    ValuePotion.getInstance().trackEvent(event, value);
  }

  @Override
  public void log(Context context, String event, double value, Bundle params, List<Bundle> items) {
    log(context, event, value, params);
  }

  @Override
  public void flush() {
    // No-op.
  }
}
