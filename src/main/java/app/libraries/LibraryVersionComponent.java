package app.libraries;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.os.Trace;

import androidx.appcompat.widget.m4_2;

import com.google.firebase.FirebaseCommonRegistrar;

/**
 * Kind 0 builds a LibraryVersion from a value read off the application context. Any other kind
 * delegates to the wrapped component inside a trace section named after name.
 */
public final class LibraryVersionComponent implements v6.e_2 {
    public final int kind;
    public final String name;
    public final Object payload;

    public LibraryVersionComponent(int kind, Object payload, String name) {
        this.kind = kind;
        this.name = name;
        this.payload = payload;
    }

    @Override
    public Object e(m4_2 container) {
        switch (this.kind) {
            case 0:
                VersionExtractor provider = (VersionExtractor) this.payload;
                Context appContext = (Context) container.a(Context.class);
                String version;
                // Every branch falls back to "" when the value is unavailable, so the
                // LibraryVersion constructor never gets null.
                switch (((q6.b_2) provider).w) {
                    case 12:
                        ApplicationInfo applicationInfo = appContext.getApplicationInfo();
                        if (applicationInfo != null) {
                            version = String.valueOf(applicationInfo.targetSdkVersion);
                            break;
                        }
                        version = "";
                        break;
                    case 13:
                        ApplicationInfo applicationInfo2 = appContext.getApplicationInfo();
                        // ApplicationInfo.minSdkVersion exists only from API 24, so older devices
                        // report "".
                        if (applicationInfo2 != null && Build.VERSION.SDK_INT >= 24) {
                            version = String.valueOf(applicationInfo2.minSdkVersion);
                            break;
                        }
                        version = "";
                        break;
                    case 14:
                        int sdk = Build.VERSION.SDK_INT;
                        // The first matching feature wins. The automotive check is guarded by API
                        // 23 and the embedded check by API 26.
                        if (appContext.getPackageManager().hasSystemFeature("android.hardware.type.television")) {
                            version = "tv";
                        } else if (appContext.getPackageManager().hasSystemFeature("android.hardware.type.watch")) {
                            version = "watch";
                        } else if (sdk >= 23 && appContext.getPackageManager().hasSystemFeature("android.hardware.type.automotive")) {
                            version = "auto";
                        } else if (sdk >= 26 && appContext.getPackageManager().hasSystemFeature("android.hardware.type.embedded")) {
                            version = "embedded";
                        } else {
                            version = "";
                        }
                        break;
                    default:
                        // A null installer package name gives "". Any other name is passed through
                        // FirebaseCommonRegistrar.a.
                        String installerPackageName = appContext.getPackageManager().getInstallerPackageName(appContext.getPackageName());
                        version = installerPackageName != null ? FirebaseCommonRegistrar.a(installerPackageName) : "";
                        break;
                }
                return new LibraryVersion(this.name, version);
            default:
                v6.b_2 component = (v6.b_2) this.payload;
                try {
                    // endSection in finally keeps trace sections balanced even when e throws.
                    Trace.beginSection(this.name);
                    return component.f.e(container);
                } finally {
                    Trace.endSection();
                }
        }
    }
}
