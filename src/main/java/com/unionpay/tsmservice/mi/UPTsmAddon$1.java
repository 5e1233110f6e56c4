/*
 * Routes Handler messages by their what code: 0 runs access$4200, 1 runs onScheduledMessage, and
 * any other code returns false as unhandled.
 */
package com.unionpay.tsmservice.mi;

import android.os.Handler;
import android.os.Message;

final class UPTsmAddon$1
  implements Handler.Callback
{
  final UPTsmAddon addon;

  UPTsmAddon$1(UPTsmAddon paramUPTsmAddon)
  {
    addon = paramUPTsmAddon;
  }

  @Override
  public final synchronized boolean handleMessage(Message msg)
  {
    switch (msg.what)
    {
    default:
      return false;
    case 0:
      UPTsmAddon.access$4200();
      return true;
    // Case 1 has no body and falls out of the switch to the call below.
    case 1:
    }
    UPTsmAddon.onScheduledMessage();
    return true;
  }
}
