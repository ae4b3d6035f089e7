/*
 * Several unrelated helpers share one class, and the kind code each constructor stores decides
 * which role an instance plays; primary and secondary hold that role's state. A Map-backed
 * instance picks object creators for a TypeToken and returns kind 7 or kind 8 instances, whose
 * construct() builds the objects. An AppInstance-backed instance saves installation data as JSON
 * in the files directory. A DialogContent-backed instance builds a dialog. A static method returns
 * a kind 4 instance that holds a cross-process file lock until releaseLock is called. Static
 * helpers decide HTTP cacheability and filter logcat output by level.
 */
package app.util;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.m4_2;

import com.google.android.gms.internal.ads.jn0;
import com.google.gson.reflect.TypeToken;
import com.brisavan.todoreminderpro.R;
import com.brisavan.todoreminderpro.ThemeHelper;
import com.brisavan.todoreminderpro.model.DialogContent;

import dispatch.DispatchedCall;

import http.CacheDirectives;
import http.HttpRequest;
import http.HttpResponse;

import j$.util.DesugarCollections;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.channels.OverlappingFileLockException;
import java.util.Collection;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.SortedMap;
import java.util.SortedSet;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.ConcurrentNavigableMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Methods don't check kind, so each one works only on an instance built by the matching
 * constructor; on any other instance its casts of primary or secondary fail.
 */
public final class MultiPurposeHelper implements tasks.TaskContinuation, factory.InstanceFactory {

    /**
     * Role code set once by the constructor; toString and construct branch on it.
     */
    public int kind;
    public Object primary;
    public Object secondary;

    public MultiPurposeHelper() {
        this(12);
    }

    public MultiPurposeHelper(Context context) {
        this.kind = 11;
        this.primary = context;
    }

    /**
     * Kind 3 leaves both fields null, kind 12 starts with logging OFF and a logcat sink, and any
     * other value gets two fresh AtomicInteger counters; the no-arg constructor takes the kind 12
     * branch.
     */
    public MultiPurposeHelper(int start) {
        this.kind = start;
        if (start != 3) {
            if (start != 12) {
                this.primary = new AtomicInteger();
                this.secondary = new AtomicInteger();
            } else {
                this.primary = logging.LogLevel.OFF;
                this.secondary = new logging.LogcatSink();
            }
        }
    }

    /**
     * This constructor stores its first argument in secondary and its third in primary, the
     * reverse of the (Object, Object, int) overload. createInstanceCreator relies on that order:
     * new MultiPurposeHelper(this, 7, ctor) leaves the constructor in primary for construct().
     */
    public MultiPurposeHelper(Object input, int start, Object input2) {
        this.kind = start;
        this.secondary = input;
        this.primary = input2;
    }

    /**
     * Stores the arguments in order; acquireCrossProcessLock uses it to put the channel in primary
     * and the lock in secondary, which is the layout releaseLock reads.
     */
    public MultiPurposeHelper(Object input, Object input2, int start) {
        this.kind = start;
        this.primary = input;
        this.secondary = input2;
    }

    /**
     * The map in secondary starts empty and is wrapped so concurrent callers can share it.
     */
    public MultiPurposeHelper(registry.EntrySource input) {
        this.kind = 6;
        this.secondary = DesugarCollections.synchronizedMap(new HashMap());
        this.primary = input;
    }

    public MultiPurposeHelper(core.AppInstance input) {
        this.kind = 5;
        this.secondary = input;
    }

    public MultiPurposeHelper(Map map) {
        this.kind = 9;
        this.secondary = access.AccessibilityHelper.INSTANCE;
        this.primary = map;
    }

    /**
     * Builds the dialog at once: the content view goes into secondary and the finished Dialog into
     * primary, so callers and the click listeners created here can reach both.
     */
    public MultiPurposeHelper(DialogContent dialogContent) {
        this.kind = 10;
        int dialogLayout = R.layout.dialog;

        jn0 dialogBuilder = new jn0(new theming.ThemedContext(dialogContent.getActivity(), ThemeHelper.getAppTheme(dialogContent.getActivity())));
        LayoutInflater li = LayoutInflater.from(dialogContent.getActivity());
        View rootView = li.inflate(dialogLayout, null);

        // A positive custom layout id replaces the stock text layout entirely, so title and
        // description ids are ignored in that case.
        if (dialogContent.getCustomViewId() > 0) {
            secondary = li.inflate(dialogContent.getCustomViewId(), null);
        } else {
            secondary = li.inflate(R.layout.text_dialog, null);
            TextView titleTextView = ((View) secondary).findViewById(R.id.titleTextView);
            // Ids of 0 or below mean "absent" and hide the view, so no empty TextView takes up
            // space.
            if (dialogContent.getTitleId() > 0) {
                titleTextView.setText(dialogContent.getTitleId());
            } else {
                titleTextView.setVisibility(View.GONE);
            }
            TextView descriptionTextView = ((View) secondary).findViewById(R.id.descriptionTextView);
            if (dialogContent.getDescriptionId() > 0) {
                descriptionTextView.setText(dialogContent.getDescriptionId());
            } else {
                descriptionTextView.setVisibility(View.GONE);
            }

        }

        Button negativeButton = rootView.findViewById(R.id.negativeButton);
        Button positiveButton = rootView.findViewById(R.id.positiveButton);

        ImageView imageView = rootView.findViewById(R.id.icon);
        imageView.setImageResource(dialogContent.getIconId());

        LinearLayout ll = rootView.findViewById(R.id.contentLayout);
        ll.addView((View) secondary);

        dialogBuilder.q(rootView);

        ((common.DialogParams) dialogBuilder.y).cancelable = dialogContent.isCancelable();

        // A button shows only when it has a label id and at least one callback. If both callbacks
        // are set, the custom-view listener (mode 1) is attached second and replaces the plain one
        // (mode 0).
        if (dialogContent.getPositiveId() > 0 && (dialogContent.getOnPositive() != null || dialogContent.getOnPositiveWithCustomView() != null)) {
            positiveButton.setText(dialogContent.getPositiveId());

            if (dialogContent.getOnPositive() != null) {
                positiveButton.setOnClickListener(new dialogs.DialogClickListener(this, dialogContent, 0));
            }

            if (dialogContent.getOnPositiveWithCustomView() != null) {
                positiveButton.setOnClickListener(new dialogs.DialogClickListener(this, dialogContent, 1));
            }
        } else {
            positiveButton.setVisibility(View.GONE);
        }

        // Same rule as the positive button, with modes 2 and 3; mode 3 wins when both negative
        // callbacks are set.
        if (dialogContent.getNegativeId() > 0 && (dialogContent.getOnNegative() != null || dialogContent.getOnNegativeWithCustomView() != null)) {
            negativeButton.setText(dialogContent.getNegativeId());

            if (dialogContent.getOnNegative() != null) {
                negativeButton.setOnClickListener(new dialogs.DialogClickListener(this, dialogContent, 2));
            }

            if (dialogContent.getOnNegativeWithCustomView() != null) {
                negativeButton.setOnClickListener(new dialogs.DialogClickListener(this, dialogContent, 3));
            }
        } else {
            negativeButton.setVisibility(View.GONE);
        }

        // The window background is cleared after the dialog is created, so the inflated layout
        // draws its own background.
        primary = dialogBuilder.k();
        ((Dialog) primary).getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    /**
     * Only works when secondary holds a SessionController; trigger must be a Boolean, or the cast
     * throws. The flag is passed to the controller's worker as a mode 7 DispatchedCall, and the
     * worker's pending task is returned.
     */
    @Override
    public tasks.PendingTask submitFlag(Object trigger) {
        Boolean init = (Boolean) trigger;
        return ((SessionController) secondary).worker.submit(new DispatchedCall(this, init, 7));
    }

    @Override
    public String toString() {
        // Only the kind 9 creator factory prints its Map; every other kind uses the default Object
        // text.
        switch (kind) {
            case 9:
                return ((Map) primary).toString();
        }
        return super.toString();
    }

    /**
     * Listed status codes may be cached by default, and 302 and 307 only with explicit freshness
     * or visibility directives. Any other code, a response with no-store, or a request with
     * no-store makes the result false. For example, a 307 carrying max-age=60 has maxAgeSeconds 60
     * rather than -1, so it passes the redirect check and then depends only on no-store.
     */
    public static boolean isCacheable(HttpRequest request, HttpResponse response) {
        switch (response.code) {
            case 200:
            case 203:
            case 204:
            case 300:
            case 301:
            case 308:
            case 404:
            case 405:
            case 410:
            case 414:
            case 501: {
                break;
            }

            case 302:
            case 307: {
                // Temporary redirects are only cacheable with explicit caching headers.
                if (response.header("Expires") == null &&
                        response.cacheControl().maxAgeSeconds == -1 &&
                        !response.cacheControl().isPublic &&
                        !response.cacheControl().isPrivate) {
                    return false;
                }
                break;
            }

            default: {
                return false;
            }
        }

        if (response.cacheControl().noStore) {
            return false;
        }
        // The request's cache directives are parsed lazily and kept on the request.
        CacheDirectives requestCacheControl = request.cacheControl;
        if (requestCacheControl == null) {
            requestCacheControl = CacheDirectives.parse(request.headers);
            request.cacheControl = requestCacheControl;
        }
        return !requestCacheControl.noStore;
    }


    /**
     * Overwrites any existing file and encodes with the platform default charset. The stream is
     * closed by try-with-resources, and an IOException is logged and reported as false rather than
     * thrown.
     */
    public final boolean writeStringToFile(String path, String content) {
        File fileTmp = new File(path);

        byte[] data = content.getBytes();

        try (FileOutputStream fout = new FileOutputStream(fileTmp)) {
            androidx.activity.result.i_2.y(this.secondary);

            fout.write(data);
            fout.flush();
            return true;
        } catch (IOException e) {
            Log.e("Storage", "Failed create file", e);
        }
        return false;
    }

    /**
     * The read runs on a FileReadThread, and this thread blocks in join() until it ends, so the
     * call is still synchronous. It returns null on interruption or when the file can't be opened,
     * and otherwise decodes the thread's bytes with the default charset.
     */
    public final String readFileToString(String path) {
        File file = new File(path);
        byte[] data = null;

        try {
            FileInputStream fin = new FileInputStream(file);
            storage.FileReadThread strippedThread = new storage.FileReadThread(this, fin);
            strippedThread.start();
            try {
                strippedThread.join();
            } catch (InterruptedException e) {
                Log.e("Storage", "Failed on reading file from storage while the locking Thread", e);
                return null;
            }
            androidx.activity.result.i_2.y(this.secondary);
            data = strippedThread.data;
        } catch (FileNotFoundException e) {
            Log.e("Storage", "Failed to read file to input stream", e);
            return null;
        }

        return new String(data);
    }

    /**
     * Needs a kind 9 instance. A declared no-arg constructor wins first, made accessible if needed
     * and wrapped as a kind 7 creator. Only when there is none, as for interfaces, is a creator
     * chosen by collection or map shape. Types matching no branch get an UnsafeCreator.
     */
    public final factory.InstanceFactory createInstanceCreator(TypeToken<?> typeToken) {
        Type type = typeToken.type;
        androidx.activity.result.i_2.y(((Map) this.primary).get(type));
        Class<?> rawType = typeToken.rawType;
        androidx.activity.result.i_2.y(((Map) this.primary).get(rawType));

        factory.InstanceFactory constructor = null;
        try {
            Constructor<?> constructor2 = rawType.getDeclaredConstructor();
            // construct() treats IllegalAccessException as impossible, so the constructor must be
            // accessible before it is wrapped.
            if (!constructor2.isAccessible()) {
                ((access.AccessibilityHelper) this.secondary).makeAccessible(constructor2);
            }
            constructor = new MultiPurposeHelper(this, 7, constructor2);
        } catch (NoSuchMethodException e) {
        }

        if (constructor != null) {
            return constructor;
        }

        if (Collection.class.isAssignableFrom(rawType)) {
            // Subtypes are tested before their supertypes: SortedSet and EnumSet are both Sets, so
            // checking Set first would never reach their creators.
            if (SortedSet.class.isAssignableFrom(rawType)) {
                constructor = new common.SortedSetCreator(23, this);
            } else if (EnumSet.class.isAssignableFrom(rawType)) {
                constructor = new MultiPurposeHelper(this, 8, type);
            } else if (Set.class.isAssignableFrom(rawType)) {
                constructor = new sets.SetCreator(this);
            } else if (Queue.class.isAssignableFrom(rawType)) {
                constructor = new concurrency.ConcurrentCreator(1);
            } else {
                constructor = new shape.CollectionCreator(1);
            }
        } else if (Map.class.isAssignableFrom(rawType)) {

            // ConcurrentNavigableMap extends ConcurrentMap, so it has to be tested first. For
            // example, Map<Integer, String> has no constructor and is neither concurrent nor
            // sorted, and its key type Integer is not a String, so it gets MapCreator(0).
            // Map<String, X> or a raw Map falls through to LinkedMapCreator.
            if (ConcurrentNavigableMap.class.isAssignableFrom(rawType)) {
                constructor = new maps.MapCreator(1);
            } else if (ConcurrentMap.class.isAssignableFrom(rawType)) {
                constructor = new concurrency.ConcurrentCreator(0);
            } else if (SortedMap.class.isAssignableFrom(rawType)) {
                constructor = new shape.CollectionCreator(0);
            } else if (type instanceof ParameterizedType && !String.class.isAssignableFrom(new TypeToken(((ParameterizedType) type).getActualTypeArguments()[0]).rawType)) {
                constructor = new maps.MapCreator(0);
            } else {
                constructor = new common.LinkedMapCreator(15, this);
            }
        }
        if (constructor != null) {
            return constructor;
        }
        return new fallback.UnsafeCreator(this, rawType, type);
    }


    /**
     * Lazily builds the path once, using a double check inside a lock on this so concurrent
     * callers share one File. The name embeds the app instance's persistence key, so each key gets
     * its own file.
     */
    public final File getInstallationFile() {
        if (((File) this.primary) == null) {
            synchronized (this) {
                if (((File) this.primary) == null) {
                    core.AppInstance fidManager = (core.AppInstance) this.secondary;
                    fidManager.ensureActive();
                    this.primary = new File(fidManager.context.getFilesDir(), "PersistedInstallation." + ((core.AppInstance) this.secondary).persistenceKey() + ".json");
                }
            }
        }
        return (File) this.primary;
    }

    /**
     * Writes a temp file in the same directory and then renames it onto the target, so the target
     * is never left half-written. JSON and IO failures, including a failed rename, are dropped
     * silently, leaving any previous file in place.
     */
    public final void writeInstallation(installations.InstallationEntry installationEntry) {
        try {
            JSONObject json = new JSONObject();
            json.put("Fid", installationEntry.fid);
            // Status is stored as the enum ordinal, and readInstallation indexes values() with it,
            // so reordering RegistrationStatus changes the meaning of stored files.
            json.put("Status", installationEntry.registrationStatus.ordinal());
            json.put("AuthToken", installationEntry.authToken);
            json.put("RefreshToken", installationEntry.refreshToken);
            json.put("TokenCreationEpochInSecs", installationEntry.tokenCreationEpochInSecs);
            json.put("ExpiresInSecs", installationEntry.expiresInSecs);
            json.put("FisError", installationEntry.fisError);
            core.AppInstance fidManager = (core.AppInstance) this.secondary;
            fidManager.ensureActive();
            File tmpFile = File.createTempFile("PersistedInstallation", "tmp", fidManager.context.getFilesDir());
            try (FileOutputStream out = new FileOutputStream(tmpFile)) {
                out.write(json.toString().getBytes("UTF-8"));
            }
            if (!tmpFile.renameTo(getInstallationFile())) {
                throw new IOException("unable to rename the tmpfile to PersistedInstallation");
            }
        } catch (JSONException | IOException e) {
        }
    }

    public final installations.InstallationEntry readInstallation() {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        // Reads 16384-byte chunks into memory until read returns -1, then parses the whole text at
        // once.
        byte[] buffer = new byte[16384];
        JSONObject json;
        try (FileInputStream fileInputStream = new FileInputStream(getInstallationFile())) {
            while (true) {
                int read = fileInputStream.read(buffer, 0, 16384);
                if (read < 0) {
                    json = new JSONObject(byteArrayOutputStream.toString());
                    break;
                }
                byteArrayOutputStream.write(buffer, 0, read);
            }
        } catch (IOException | JSONException e) {
            json = new JSONObject();
        }

        String fid = json.optString("Fid", null);
        int intValue = json.optInt("Status", 0);
        String authToken = json.optString("AuthToken", null);
        String refreshToken = json.optString("RefreshToken", null);
        long tokenCreationEpochInSecs = json.optLong("TokenCreationEpochInSecs", 0L);
        long expiresInSecs = json.optLong("ExpiresInSecs", 0L);

        String fisError = json.optString("FisError", null);

        m4_2 builder = new m4_2(12);
        builder.B = 0L;
        builder.l(installations.RegistrationStatus.ATTEMPT_MIGRATION);
        builder.A = 0L;
        builder.w = fid;
        builder.l(installations.RegistrationStatus.values()[intValue]);
        builder.y = authToken;
        builder.z = refreshToken;
        builder.B = tokenCreationEpochInSecs;
        builder.A = expiresInSecs;
        builder.C = fisError;
        return builder.h();
    }

    /**
     * Needs secondary to be a MarkerStore and primary the marker name. An existing marker is left
     * as is, because createNewFile's false return is ignored; only IOExceptions are logged.
     */
    public final void createMarkerFile() {
        files.MarkerStore crashlyticsReport = (files.MarkerStore) this.secondary;
        String str = (String) this.primary;
        File marker = new File((File) crashlyticsReport.directory, str);
        try {
            marker.createNewFile();
        } catch (IOException e) {
            Log.e("FirebaseCrashlytics", "Error creating marker: " + ((String) this.primary), e);
        }
    }


    /**
     * The threshold is the LogLevel in primary of the shared LogConfig instance. A message is
     * written when that threshold does not come after DEBUG in the enum order.
     */
    public static void logDebug(String tag, String message) {
        MultiPurposeHelper config = logging.LogConfig.instance;

        if (((logging.LogLevel) config.primary).compareTo(logging.LogLevel.DEBUG) <= 0) {
            Log.d(logging.LogcatSink.TAG, tag + " - " + message);
        }

    }

    /**
     * Uses the same threshold test as logDebug, compared against ERROR, and passes the throwable
     * to logcat.
     */
    public static void logError(String tag, String message, Throwable throwable) {
        MultiPurposeHelper config = logging.LogConfig.instance;

        if (((logging.LogLevel) config.primary).compareTo(logging.LogLevel.ERROR) <= 0) {
            Log.e(logging.LogcatSink.TAG, tag + " - " + message, throwable);
        }

    }


    /**
     * lock() blocks until this process holds the exclusive lock on the file, which is created if
     * absent. Any IOException, Error or OverlappingFileLockException, which is thrown when the
     * lock is already held inside this JVM, is logged. Whatever was acquired is then released, and
     * the method returns null, so callers must handle a null result.
     */
    public static MultiPurposeHelper acquireCrossProcessLock(Context context) {

        FileChannel futureChannel = null;
        FileLock futureLock = null;
        try {
            File fileTmp = new File(context.getFilesDir(), "generatefid.lock");
            RandomAccessFile file = new RandomAccessFile(fileTmp, "rw");
            futureChannel = file.getChannel();
            futureLock = futureChannel.lock();
            return new MultiPurposeHelper(futureChannel, futureLock, 4);
        } catch (IOException | Error | OverlappingFileLockException e) {

            Log.e("CrossProcessLock", "encountered error while creating and acquiring the lock, ignoring", e);
            if (futureLock != null) {
                try {
                    futureLock.release();
                } catch (IOException e2) {
                }
            }
            if (futureChannel != null) {
                try {
                    futureChannel.close();
                } catch (IOException e3) {
                }
            }
        }
        return null;
    }

    /**
     * Needs the kind 4 layout from acquireCrossProcessLock: the lock in secondary and the channel
     * in primary. The lock is released before its channel is closed, and IO errors are only
     * logged.
     */
    public final void releaseLock() {
        try {
            ((FileLock) secondary).release();
            ((FileChannel) primary).close();
        } catch (IOException e) {
            Log.e("CrossProcessLock", "encountered error while releasing, ignoring", e);
        }
    }

    @Override
    public Object construct() {
        // Kind 7 calls the stored no-arg constructor. Every other kind takes the default branch,
        // which expects primary to hold an EnumSet type, as in kind 8.
        switch (kind) {
            case 7:
                Constructor<?> constructor = (Constructor<?>) primary;
                try {
                    return constructor.newInstance(null);
                } catch (InstantiationException e) {
                    throw new RuntimeException("Failed to invoke " + constructor + " with no args", e);
                } catch (InvocationTargetException e2) {
                    // The constructor's own exception is unwrapped, so the RuntimeException's
                    // cause shows what the constructor threw.
                    throw new RuntimeException("Failed to invoke " + constructor + " with no args", e2.getTargetException());
                } catch (IllegalAccessException e3) {
                    throw new AssertionError(e3);
                }
            default: {
                Type enumSetType = (Type) primary;
                // EnumSet.noneOf needs the enum Class, so raw EnumSet and wildcard or
                // type-variable element types are rejected. For example, EnumSet<Color> has
                // element type Color.class and yields an empty EnumSet of Color.
                if (!(enumSetType instanceof ParameterizedType)) {
                    throw new parsing.JsonConfigException("Invalid EnumSet type: " + enumSetType.toString());
                }
                Type elementType = ((ParameterizedType) enumSetType).getActualTypeArguments()[0];
                if (!(elementType instanceof Class)) {
                    throw new parsing.JsonConfigException("Invalid EnumSet type: " + enumSetType.toString());
                }
                return EnumSet.noneOf((Class) elementType);
            }
        }
    }

}
