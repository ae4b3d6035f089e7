/*
 * Abstract Binder base for the service side of ServiceContract; concrete subclasses supply the
 * contract methods.
 */
package app.core;

import android.os.Binder;
import android.os.IInterface;

public abstract class Stub extends Binder implements ServiceContract, IInterface {
   public static final int defaultCode = 0;
}
