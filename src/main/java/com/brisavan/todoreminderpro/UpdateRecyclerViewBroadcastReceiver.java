/*
 * Abstract BroadcastReceiver with no members of its own; subclasses supply onReceive.
 */
package com.brisavan.todoreminderpro;

import android.content.BroadcastReceiver;

public abstract class UpdateRecyclerViewBroadcastReceiver extends BroadcastReceiver {
}
