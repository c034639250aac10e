/*
 * Encrypted key-value store kept in a database table, with an in-memory map in front of it and
 * writes batched in the background. init must finish first: it checks or writes an encrypted
 * marker record and then sets loaded and ready, and put and get block in awaitReady until loaded
 * is set. put updates memory and queues one PendingWrite per key. scheduleWrite runs WriteTask,
 * which takes up to 200 queued writes, encrypts them and stores them in one transaction. flush
 * queues a marker under the null key and waits on a latch that is handed to FlushRunnable.
 */
package app.stat;

import android.database.sqlite.SQLiteDatabase;
import android.os.SystemClock;

import app.editor.timeline.ClipUtils;
import app.media.text.CommonUtils;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.concurrent.CountDownLatch;

public final class PrefsStore extends BaseStore {
    public String name;
    public StoreConfig config;
    /**
     * Guards memory and pendingWrites; the store's own monitor guards loaded for awaitReady and
     * init.
     */
    public Object lock;
    public MemoryMap memory;
    public DbHelper dbHelper;
    public Cipher2 cipher;
    /**
     * Set true when init finishes, whether or not it succeeded, and waiters in awaitReady are
     * woken at that point.
     */
    public boolean loaded;
    public boolean closed;
    /**
     * True only when a cipher was given and the marker record was written or verified; otherwise
     * put returns false and get returns its default.
     */
    public boolean ready;
    /**
     * Holds the latest queued write per key in insertion order, so a second put to a key replaces
     * its earlier entry; the null key holds the flush marker.
     */
    public HashMap<String, PendingWrite> pendingWrites;
    public PrefsStore.WriteTask writeTask;
    /**
     * Guards writeTask.running, so scheduling decisions and a run's start and finish do not
     * interleave.
     */
    public Object flushLock;
    /**
     * Shared by all stores; slot 0 measures the duration of each write run.
     */
    public static final Timer timer;
    /**
     * Items written across all stores, used as the divisor of the overall average in the debug
     * log.
     */
    public static int totalWritten;

    static {
        timer = new Timer(1);
        totalWritten = 0;
    }

    public PrefsStore(Context2 context, StoreConfig config, String name) {
        this.lock = new Object();
        this.loaded = false;
        this.closed = false;
        this.ready = false;
        new LinkedHashMap<>();
        this.pendingWrites = new LinkedHashMap<String, PendingWrite>();
        this.writeTask = new WriteTask();
        this.flushLock = new Object();
        this.memory = new MemoryMap();
        this.config = config;
        this.name = name;
        this.dbHelper = new DbHelper(context, config.storeName, this.name);
    }

    /**
     * Waits on the config, then sets up encryption under the store monitor. With no cipher, loaded
     * becomes true but ready stays false. A new database gets its marker record written; an
     * existing one must hold a marker that decrypts to 1, or gets one written when the marker is
     * absent. Any early return leaves ready false, and the finally block still sets loaded and
     * wakes waiters.
     */
    public void init(Cipher2 cipher) {
        synchronized (this.config) {
            this.config.await();
        }
        synchronized (this) {
            this.ready = false;
            if (cipher == null) {
                this.loaded = true;
                this.notifyAll();
                return;
            }
            try {
                this.cipher = cipher;
                if (!this.dbHelper.exists()) {
                    if (!this.dbHelper.create()) {
                        return;
                    }
                    if (!this.loadKey()) {
                        return;
                    }
                    this.ready = true;
                }
                else {
                    final String markerKey = this.fullKey("t26a26ebfab9b4e5f9f39784402706fd6efdf7081");
                    final byte[] stored = this.dbHelper.read(markerKey);
                    if (stored == null) {
                        if (!this.loadKey()) {
                            return;
                        }
                    }
                    else {
                        // the stored marker must decrypt to the flag value 1
                        final byte[] marker = this.cipher.decrypt(stored, this.keyBytes(markerKey));
                        if (marker == null || ClipUtils.readFlag(marker) != 1) {
                            return;
                        }
                    }
                    this.ready = true;
                }
                // A successful init also clears closed, so the store accepts calls again.
                this.closed = false;
            }
            finally {
                this.loaded = true;
                this.notifyAll();
            }
        }
    }

    /**
     * Throws when either the shared config or this store is closed; put and get call it after
     * awaitReady.
     */
    public final void checkNotClosed() {
        if (this.config.isClosed()) {
            throw new RuntimeException(CommonUtils.appendAndBuild(CommonUtils.builder("SecurePreferences "), this.config.storeName, " is closed."));
        }
        if (this.closed) {
            throw new RuntimeException(CommonUtils.appendAndBuild(new StringBuilder(), this.name, " is closed."));
        }
    }

    /**
     * Returns false only when the store is not ready. When memory already holds an equal value,
     * true is returned without queuing a write. Otherwise memory is updated at once, so a
     * following get sees the value before it reaches disk, and a delayed write is scheduled.
     */
    @Override
    public <T> boolean put(final String key, final T value, final Encoder<?> encoder) {
        if (!this.awaitReady()) {
            return false;
        }
        this.checkNotClosed();
        synchronized (this.lock) {
            final Object current = this.memory.get(key);
            if (current != null && current.equals(value)) {
                return true;
            }
            this.memory.put(key, value);
            final PendingWrite obtain = PendingWrite.obtain();
            obtain.key = key;
            obtain.value = value;
            obtain.encoder = encoder;
            this.pendingWrites.put(key, obtain);
        }
        this.scheduleWrite(false, false);
        return true;
    }

    public static byte[] encryptKey(final PrefsStore store, final String s) {
        return store.keyBytes(s);
    }

    /**
     * Looks in memory, then in the pending writes, and only then reads and decrypts from the
     * database outside the lock; NULL_MARK in either place gives the default. The lookup is
     * repeated after the read because a put may have landed meanwhile, and that newer value wins
     * over the disk value. A decoded disk value is cached in memory.
     */
    @Override
    public <T> T get(final String key, final T defaultValue, final Decoder<?> decoder) {
        if (!this.awaitReady()) {
            return defaultValue;
        }
        this.checkNotClosed();
        synchronized (this.lock) {
            final Object cached = this.memory.get(key);
            if (cached == BaseStore.NULL_MARK) {
                return defaultValue;
            }
            if (cached != null) {
                return (T)cached;
            }
            final PendingWrite pendingWrite = this.pendingWrites.get(key);
            if (pendingWrite != null) {
                final Object pendingValue = pendingWrite.value;
                if (pendingValue == BaseStore.NULL_MARK) {
                    return defaultValue;
                }
                if (pendingValue != null) {
                    return (T)pendingValue;
                }
            }
        }
        final String fullKey = this.fullKey(key);
        final byte[] stored = this.dbHelper.read(fullKey);
        // When decryption gives null, nothing is decoded and the default is returned unless a put
        // has landed meanwhile.
        final byte[] decrypt = this.cipher.decrypt(stored, this.keyBytes(fullKey));
        Object decoded = null;
        if (decrypt != null) {
            decoded = decoder.decode(decrypt);
        }
        synchronized (this.lock) {
            final Object cached = this.memory.get(key);
            if (cached == BaseStore.NULL_MARK) {
                return defaultValue;
            }
            if (cached != null) {
                return (T)cached;
            }
            final PendingWrite pendingWrite = this.pendingWrites.get(key);
            if (pendingWrite != null) {
                final Object pendingValue = pendingWrite.value;
                if (pendingValue == BaseStore.NULL_MARK) {
                    return defaultValue;
                }
                if (pendingValue != null) {
                    return (T)pendingValue;
                }
            }
            if (decoded != null) {
                this.memory.put(key, decoded);
                return (T)decoded;
            }
            return defaultValue;
        }
    }

    /**
     * Blocks until the latch is released; an interrupt ends the wait early.
     */
    public void flush() {
        final CountDownLatch latch = new CountDownLatch(1);
        this.enqueueFlush(latch);
        try {
            latch.await();
        }
        catch (InterruptedException ex) {}
    }

    /**
     * When the store is not ready, the latch is released at once so flush does not block.
     * Otherwise an earlier flush marker is taken out and its callback is handed to the new
     * FlushRunnable, so only one marker stays queued, and the write task is run without delay.
     */
    public void enqueueFlush(final CountDownLatch latch) {
        if (this.loaded && this.ready) {
            synchronized (this.lock) {
                Runnable runnable = null;
                if (this.pendingWrites.containsKey(null)) {
                    final PendingWrite pendingWrite = this.pendingWrites.remove(null);
                    runnable = (Runnable)pendingWrite.value;
                    pendingWrite.release();
                }
                final FlushRunnable value = new FlushRunnable(this, runnable, latch);
                final PendingWrite obtain = PendingWrite.obtain();
                obtain.key = null;
                obtain.value = value;
                obtain.encoder = null;
                this.pendingWrites.put(null, obtain);
            }
            this.scheduleWrite(true, true);
        }
        else {
            latch.countDown();
        }
    }

    /**
     * b forces scheduling even while a run is marked running, and b2 runs the task without delay;
     * otherwise the delay is 100 ms when forced and 1000 ms when not. An unforced call while
     * running does nothing, so run checks for leftovers at its end. Always returns true.
     */
    public boolean scheduleWrite(final boolean b, final boolean b2) {
        synchronized (this.flushLock) {
            if (b || !this.writeTask.running) {
                this.writeTask.running = true;
                if (b2) {
                    Scheduler.schedule(this.writeTask);
                }
                else {
                    Scheduler.scheduleDelayed(this.writeTask, b ? 100 : 1000);
                }
            }
            return true;
        }
    }

    /**
     * The store name is prefixed before hashing, so the row key depends on both the store and the
     * caller's key.
     */
    public String fullKey(final String str) {
        return CryptoUtil.hash(this.name + str);
    }

    /**
     * Writes the marker record: the integer 1 encrypted under a key derived from the marker's full
     * key. Returns false if encryption gives null or the write reports no row.
     */
    public final boolean loadKey() {
        final String fullKey = this.fullKey("t26a26ebfab9b4e5f9f39784402706fd6efdf7081");
        final byte[] encrypt = this.cipher.encrypt(ClipUtils.intToBytes(1), this.keyBytes(fullKey));
        return encrypt != null && this.dbHelper.write(fullKey, encrypt) > 0L;
    }

    /**
     * Waits in 1 s steps until init sets loaded. Interrupts are printed and the loop continues.
     * Returns ready, which is false after a failed init.
     */
    public final boolean awaitReady() {
        synchronized (this) {
            while (!this.loaded) {
                try {
                    if (DebugFlags.enabled) {
                        ClipUtils.log("wait storage 1000ms ...");
                    }
                    this.wait(1000L);
                }
                catch (InterruptedException ex) {
                    ex.printStackTrace();
                }
            }
        }
        return this.ready;
    }

    /**
     * Each record is encrypted under key material derived from its own full key, with length 16.
     */
    public final byte[] keyBytes(final String s) {
        return CryptoUtil.derive(s, 16);
    }

    /**
     * Background writer for pendingWrites; one instance per store is reused by every scheduled
     * run.
     */
    class WriteTask implements Runnable
    {
        /**
         * Set when a run is scheduled and cleared when it finishes; it is read and written under
         * flushLock.
         */
        public volatile boolean running;
        /**
         * Reused batch array whose length of 200 caps how many writes go out in one run.
         */
        public volatile PendingWrite[] buffer;

        public WriteTask() {
            this.running = false;
            this.buffer = new PendingWrite[200];
        }

        /**
         * Under the lock, copies up to 200 pending writes into buffer, pulls out the flush marker
         * and removes the taken entries from the queue. Outside the lock, each value is encrypted
         * (NULL_MARK gets null bytes), the batch is written in one transaction, the marker's
         * callback is run and the task is rescheduled if entries remain. Returns the batch size.
         */
        public <T> int flushPending() {
            PendingWrite flushMarker;
            int count;
            boolean hasMore;
            synchronized (PrefsStore.this.lock) {
                if (PrefsStore.this.pendingWrites.isEmpty()) {
                    return 0;
                }
                for (int i = 0; i < this.buffer.length; ++i) {
                    this.buffer[i] = null;
                }
                flushMarker = null;
                count = 0;
                for (final PendingWrite pendingWrite : PrefsStore.this.pendingWrites.values()) {
                    // the flush marker carries a callback and is run after the batch
                    if (pendingWrite.key == null && pendingWrite.encoder == null && pendingWrite.value instanceof Runnable) {
                        flushMarker = pendingWrite;
                        continue;
                    }
                    // Example: with 250 queued writes, 200 go into this batch, and hasMore sends
                    // the other 50 to the next run.
                    if (count >= 200) {
                        break;
                    }
                    this.buffer[count] = pendingWrite;
                    ++count;
                }
                // The marker leaves the queue now, but its callback is run only after this batch's
                // transaction ends.
                if (flushMarker != null) {
                    PrefsStore.this.pendingWrites.remove(null);
                }
                for (int i = 0; i < count; ++i) {
                    final PendingWrite pendingWrite = this.buffer[i];
                    if (pendingWrite != null) {
                        PrefsStore.this.pendingWrites.remove(pendingWrite.key);
                    }
                }
                hasMore = !PrefsStore.this.pendingWrites.isEmpty();
            }
            // Encoding and encryption run outside the lock, so put and get are not held up by
            // them.
            for (int i = 0; i < count; ++i) {
                final PendingWrite pendingWrite = this.buffer[i];
                if (pendingWrite != null) {
                    final String fullKey = pendingWrite.fullKey = PrefsStore.this.fullKey(pendingWrite.key);
                    final Object value = pendingWrite.value;
                    if (value != BaseStore.NULL_MARK) {
                        final byte[] encoded = ((Encoder)pendingWrite.encoder).encode(value);
                        final PrefsStore store = PrefsStore.this;
                        pendingWrite.bytes = store.cipher.encrypt(encoded, PrefsStore.encryptKey(store, fullKey));
                    }
                    else {
                        pendingWrite.bytes = null;
                    }
                }
            }
            PrefsStore.totalWritten += count;
            final DbHelper db = PrefsStore.this.dbHelper;
            final PendingWrite[] batch = this.buffer;
            final SQLiteDatabase database = db.getDatabase();
            int attempt = 0;
            boolean ok = true;
            // at most two attempts; the transaction is always ended
            while (true) {
                ++attempt;
                try {
                    // Statements are compiled once and kept on the helper for later batches.
                    if (db.replaceStatement == null) {
                        db.replaceStatement = database.compileStatement("REPLACE INTO \"" + db.tableName + "\" (" + db.keyColumn + ","
                                + db.valueColumn + ") VALUES(?, ?);");
                    }
                    if (db.deleteStatement == null) {
                        db.deleteStatement = database.compileStatement("DELETE FROM \"" + db.tableName + "\" WHERE " + db.keyColumn
                                + "=?");
                    }
                    database.beginTransaction();
                    // The transaction is marked successful only when writeBatch reports success;
                    // otherwise ending it rolls the batch back.
                    ok = db.writeBatch(batch, count, database);
                    if (ok) {
                        database.setTransactionSuccessful();
                    }
                }
                catch (Exception e) {
                    ok = false;
                    // cached statements are compiled again on the next attempt
                    db.replaceStatement = null;
                    db.deleteStatement = null;
                    if (attempt >= 2) {
                        break;
                    }
                }
                finally {
                    if (database != null && database.inTransaction()) {
                        database.endTransaction();
                    }
                }
                // A false result without an exception also gets a second attempt. Example: attempt
                // 1 fails and the loop repeats, then attempt 2 ends the loop whatever its result.
                if (ok || attempt >= 2) {
                    break;
                }
            }
            if (flushMarker != null) {
                try {
                    ((Runnable)flushMarker.value).run();
                }
                catch (Throwable t) {
                    // a failing flush callback is ignored
                }
            }
            // The reschedule is forced, with a 100 ms delay, because running is still true during
            // this run.
            if (hasMore) {
                PrefsStore.this.scheduleWrite(true, false);
            }
            return count;
        }

        /**
         * Times the run in timer slot 0, marks it running and flushes only when the store is
         * loaded and ready. running is cleared in finally even when flushPending throws.
         */
        @Override
        public void run() {
            int written = 0;
            long elapsed;
            try {
                final Timer timer = PrefsStore.timer;
                // mark the start of measurement slot 0
                if (timer.size > 0) {
                    final Timer.Entry entry = timer.entries[0];
                    final long now = entry.lastStart = SystemClock.uptimeMillis();
                    final long firstStart = entry.firstStart;
                    // firstStart keeps the first run's start time, and later runs only update
                    // lastStart.
                    entry.firstStart = firstStart != 0L ? firstStart : now;
                }
                synchronized (PrefsStore.this.flushLock) {
                    this.running = true;
                }
                if (PrefsStore.this.loaded && PrefsStore.this.ready) {
                    written = this.flushPending();
                }
            }
            catch (Throwable t) {
                t.printStackTrace();
            }
            finally {
                synchronized (PrefsStore.this.flushLock) {
                    this.running = false;
                }
                // The result is logged as this run's duration in ms.
                elapsed = PrefsStore.timer.stop(0);
            }
            // Puts made after the batch was taken saw this run as running, so they are scheduled here.
            if (PrefsStore.this.loaded && PrefsStore.this.ready) {
                boolean pending;
                synchronized (PrefsStore.this.lock) {
                    pending = !PrefsStore.this.pendingWrites.isEmpty();
                }
                if (pending) {
                    PrefsStore.this.scheduleWrite(false, false);
                }
            }
            // Logs the count, the duration, the per-item average, and slot 0's total over
            // totalWritten. The checks on totalWritten and written keep both divisions from
            // dividing by zero.
            if (DebugFlags.enabled && PrefsStore.totalWritten > 0 && written > 0) {
                ClipUtils.log(CommonUtils.builder("write ").append(PrefsStore.this.name).append(":").append(written)
                        .append(" items in ").append(elapsed).append("ms, avg=").append(elapsed / written).append("ms, totalAvg=")
                        .append(PrefsStore.timer.total(0) / PrefsStore.totalWritten).append("ms, totalCount=").append(PrefsStore.totalWritten).toString());
            }
        }
    }
}
