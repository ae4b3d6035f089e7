/*
 * Defers a log write: when called, it records the key and delay in the owner's log store, unless
 * the owner has a crash handler that is currently handling an exception.
 */
package app.util;

import java.util.concurrent.Callable;

public final class DeferredTask implements Callable {
    public final SessionController owner;
    public final long delayMillis;
    public final String key;

    public DeferredTask(SessionController owner, long delayMillis, String key) {
        this.owner = owner;
        this.delayMillis = delayMillis;
        this.key = key;
    }

    @Override
    public final Object call() {
        CrashHandler audio = owner.exceptionHandler;
        if (audio == null || !audio.handlingException.get()) {
            owner.logManager.logStore.writeToLog(key, delayMillis);
        }
        return null;
    }
}
