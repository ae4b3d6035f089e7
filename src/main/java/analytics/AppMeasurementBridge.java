/*
 * Presents a measurement object of type e1_2 through the MeasurementApi interface by forwarding
 * each call to it. Getters either call a method on the wrapped instance directly or go through
 * i_2.t with a new q0_2. Setters and the clear call do not write anything directly. Each one
 * builds an argument object bound to the same instance and passes it to f. The bridge keeps no
 * state beyond that one reference.
 */
package analytics;

import android.os.Bundle;

import androidx.activity.result.i_2;

import com.google.android.gms.internal.measurement.e1_2;
import com.google.android.gms.internal.measurement.g1_2;
import com.google.android.gms.internal.measurement.i1_2;
import com.google.android.gms.internal.measurement.k1_2;
import com.google.android.gms.internal.measurement.q0_2;
import com.google.android.gms.internal.measurement.q1_2;

import java.util.List;
import java.util.Map;

import measurement.MeasurementApi;

public final class AppMeasurementBridge implements MeasurementApi {
    /**
     * The only state. Every method reads from this instance or hands it work, so two bridges built
     * on the same instance behave identically.
     */
    public final e1_2 appMeasurement;

    public AppMeasurementBridge(e1_2 appMeasurement) {
        this.appMeasurement = appMeasurement;
    }

    @Override
    public long getTimestamp() {
        return this.appMeasurement.b();
    }

    @Override
    public List getConditionalUserProperties(String origin, String name) {
        return this.appMeasurement.d(origin, name);
    }

    @Override
    public int getMaxUserProperties(String origin) {
        return this.appMeasurement.a(origin);
    }

    @Override
    public Map getUserProperties(String origin, String name, boolean includeInternal) {
        return this.appMeasurement.e(origin, name, includeInternal);
    }

    @Override
    public String getAppInstanceId() {
        e1_2 appMeasurement = this.appMeasurement;
        // The four string getters share i_2.t with a fresh q0_2 per call. They differ only in the
        // int (0 here; 1, 2 and 4 in the others) and the long (50 here, 500 in the others).
        return i_2.t(appMeasurement, new q0_2(), 0, 50L);
    }

    @Override
    public String getCurrentScreenClass() {
        e1_2 appMeasurement = this.appMeasurement;
        return i_2.t(appMeasurement, new q0_2(), 2, 500L);
    }

    @Override
    public String getCurrentScreenName() {
        e1_2 appMeasurement = this.appMeasurement;
        return i_2.t(appMeasurement, new q0_2(), 1, 500L);
    }

    @Override
    public String getGmpAppId() {
        e1_2 appMeasurement = this.appMeasurement;
        return i_2.t(appMeasurement, new q0_2(), 4, 500L);
    }

    @Override
    public void logEvent(String origin, String name, Bundle bundle) {
        e1_2 appMeasurement = this.appMeasurement;
        // The event goes through f as an i1_2 built from the same instance, the three arguments
        // and a fixed 1, rather than through a direct method on e1_2.
        appMeasurement.f(new i1_2(appMeasurement, origin, name, bundle, 1));
    }

    @Override
    public void setDefaultEventParameters(Bundle bundle) {
        e1_2 appMeasurement = this.appMeasurement;
        // The bundle is wrapped in a g1_2 with a fixed 0 before being passed to f.
        appMeasurement.f(new g1_2(appMeasurement, bundle, 0));
    }

    @Override
    public void setMinimumSessionDuration(String value) {
        e1_2 appMeasurement = this.appMeasurement;
        // Builds the same k1_2 type as setSessionTimeout. The two calls differ only in the final
        // int, 1 here and 0 there.
        appMeasurement.f(new k1_2(appMeasurement, value, 1));
    }

    @Override
    public void setSessionTimeout(String value) {
        e1_2 appMeasurement = this.appMeasurement;
        // The final 0 is the only thing that separates this call from setMinimumSessionDuration.
        appMeasurement.f(new k1_2(appMeasurement, value, 0));
    }

    @Override
    public void clearConditionalUserProperty(String origin, String name, Bundle bundle) {
        e1_2 appMeasurement = this.appMeasurement;
        // Reuses q1_2 with a fixed true as its last argument. The bundle is passed through
        // unchanged.
        appMeasurement.f(new q1_2(appMeasurement, origin, name, bundle, true));
    }
}
