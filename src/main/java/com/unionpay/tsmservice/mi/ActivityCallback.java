/*
 * Forwards startActivity requests to an ITsmActivityCallback stored for the addon, then removes
 * that stored entry, so each stored callback serves one request.
 */
package com.unionpay.tsmservice.mi;

import android.os.Bundle;

public final class ActivityCallback extends ITsmActivityCallback$Stub
{
  final UPTsmAddon addon;
  private int callbackKey = 1000;

  public ActivityCallback(UPTsmAddon addon)
  {
    super();
    this.addon = addon;
  }

  @Override
  public final void startActivity(String packageName, String className, int flags, Bundle extras)
  {
    UPTsmAddon.access$4300((ITsmActivityCallback)UPTsmAddon.access$4600(addon, callbackKey).get(UPTsmAddon.access$4800(addon)), packageName, className, flags, extras);
    // Removal comes only after forwarding, since the get above still needs the entry.
    UPTsmAddon.access$4600(addon, callbackKey).remove(UPTsmAddon.access$4800(addon));
  }
}
