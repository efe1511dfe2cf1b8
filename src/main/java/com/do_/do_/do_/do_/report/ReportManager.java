/*
 * Takes report records off a queue, serializes each one by its type, and routes it. A record is
 * either uploaded at once, written to the "urgent", "batch" or "encrypt" cache directory, or
 * AES-GCM encrypted and then sent or cached. The single instance holds the state that the
 * consumer, the lifecycle hooks and the network receiver all read: context, the on/off switch, the
 * report state, the session id and the loaded event table. The event table is loaded from
 * datStream when the first record is consumed, so context must be set by then or within the wait
 * in loadDat. Cached files are drained by checkCacheReport in a fixed order: urgent, then encrypt,
 * then batch.
 */
package com.do_.do_.do_.do_.report;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Handler;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import com.do_.do_.do_.tracker.Tracker;
import com.do_.do_.do_.do_.device.ContentRecord;
import com.do_.do_.do_.do_.device.ReportRequest;
import com.do_.do_.do_.do_.device.ReportState;
import com.do_.do_.do_.do_.utils.CacheFiles;
import com.do_.do_.do_.do_.utils.InfocLog;
import com.do_.do_.do_.do_.utils.NetworkUtils;
import com.do_.do_.do_.do_.utils.PrefUtils;
import com.do_.do_.do_.do_.utils.QueryUtils;
import com.do_.do_.do_.do_.upload.ReportUploader;
import com.do_.do_.do_.do_.upload.PostReportTask;
import com.do_.do_.do_.do_.crypto.SessionKeyProvider;
import com.do_.do_.do_.do_.crypto.CryptoProvider;
import com.do_.do_.do_.do_.crypto.EncryptedKey;
import com.do_.do_.do_.do_.callback.BatchCallback;
import com.do_.do_.do_.do_.callback.UploadCallback;

import java.io.IOException;
import java.io.InputStream;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;

/**
 * 操作缓存数据的单例类
 */

public class ReportManager {
    /**
     * Created on first getInstance call under the class lock; every caller then shares this one
     * instance.
     */
    private static ReportManager instance = null;
    /**
     * Records passed to enqueue are handed to the consumer built in the constructor, one per
     * accept call.
     */
    private final AsyncQueue<ContentRecord> dispatcher;

    private ReportManager() {
        AsyncQueue.Builder<ContentRecord> builder = new AsyncQueue.Builder<>();
        AsyncQueue.Consumer<ContentRecord> consumer = new AsyncQueue.Consumer<ContentRecord>() {
            @Override
            public void accept(ContentRecord record) {
                if (record == null) {
                    return;
                }
                // The event table must be in place before any serialize call, because
                // EventReporter reads it through eventTable.
                loadDat();
                InfocLog.logDebug("消费了：" + record.tableName);
                String tableName = record.tableName;
                ContentValues param = record.values;
                // Records made by checkCacheReport (type 3) carry no values, so an empty set is
                // made here to hold sessionid and the time fields.
                if (param == null) {
                    param = new ContentValues();
                }
                param.put("sessionid", sessionId);
                // Seconds come from integer division of milliseconds, so 12345678 ms becomes
                // 12345.
                if (useSecondsTime) {
                    long seconds = System.currentTimeMillis() / 1000;
                    param.put("uptime2", seconds);
                }
                EventReporter reporter = EventReporter.getInstance();
                // The type picks both the serialization and the path: 1, 6 and 7 are batched; 4
                // and 8 are sent at once; 5 is encrypted. Any type not listed is dropped
                // without a log.
                switch (record.type) {
                    case 0:
                        InfocLog.logError("数据类型错误");
                        break;
                    case 1:
                        byte[] bytes = reporter.serializeEventByName(tableName, param);
                        sendBatch(tableName, bytes);
                        break;
                    case 4:
                        bytes = reporter.serializeEventByName(tableName, param);
                        sendUrgent(tableName, bytes);
                        break;
                    case 5:
                        // 加密上报
                        bytes = reporter.serializeEventByName(tableName, param);
                        reportEncryptData(tableName, bytes);
                        break;
                    case 6:
                        bytes = reporter.serializeEvent(85, param);
                        sendBatch(tableName, bytes);
                        break;
                    case 7:
                        bytes = reporter.serializeEvent(86, param);
                        sendBatch(tableName, bytes);
                        break;
                    case 8:
                        bytes = reporter.serializeEvent(87, param);
                        sendUrgent(tableName, bytes);
                        break;
                    case 2:
                        // 初始化上报
                        if (!useSecondsTime) {
                            long seconds = System.currentTimeMillis() / 1000;
                            param.put("uptime2", seconds);
                        }
                        // The extra named event is sent only when a name is set and the event
                        // table has loaded, since serializing by name needs that table.
                        if (!TextUtils.isEmpty(internalInitEvent)
                                && null != datStore) {
                            byte[] callActive = reporter.serializeEventByName(internalInitEvent, param);
                            sendUrgent(internalInitEvent, callActive);
                        }
                        // extra is put after the named event is serialized, so only the built-in
                        // row carries it.
                        param.put("extra", "0");
                        byte[] serialize = reporter.serializeEvent(84, param);
                        // The table name passed to sendUrgent also names the cache file if the row
                        // ends up cached.
                        sendUrgent("84", serialize);
                        break;
                    case 3:
                        // 服务活跃上报
                        if (!useSecondsTime) {
                            long seconds = System.currentTimeMillis() / 1000;
                            param.put("uptime2", seconds);
                        }
                        // When analytics is off, the record is dropped here after the time field
                        // was added, and nothing is sent.
                        if (!Tracker.isEnabled()) {
                            InfocLog.logDebug("分析功能被关闭，不自动上报服务活跃");
                            break;
                        }
                        if (!TextUtils.isEmpty(internalReportEvent)
                                && null != datStore) {
                            byte[] callActive = reporter.serializeEventByName(internalReportEvent, param);
                            sendUrgent(internalReportEvent, callActive);
                        }
                        param.put("extra", "0");
                        serialize = reporter.serializeEvent(83, param);
                        sendUrgent("83", serialize);
                        break;
                }
            }
        };
        builder.consumer = consumer;
        dispatcher = new AsyncQueue<>(builder);
    }

    public static ReportManager getInstance() {
        if (null == instance) {
            synchronized (ReportManager.class) {
                if (null == instance) {
                    instance = new ReportManager();
                }
            }
        }
        return instance;
    }

    public volatile Context context;//业务方上下文
    public boolean enabled = true;//状态开关，是否上报
    public boolean useSecondsTime = false;//是否在每条数据中附带秒单位的uptime2，默认是false
    private boolean reporting = false;//是否正在自动上报，多线程不安全的标志
    /**
     * Used only to post the delayed drain task; while it is null, network changes schedule
     * nothing.
     */
    public Handler handler;
    public boolean autoPostEnabled = true;//是否注册网络变化广播，自动上报缓存

    public final void enqueue(ContentRecord entity) {
        dispatcher.add(entity);
    }

    /**
     * batchCount and batchStartTime start at 0, so the first batched write in OPEN state triggers
     * an upload, because the time since 0 exceeds ten minutes.
     */
    private int batchCount;
    private long batchStartTime;
    /**
     * In-memory throttles: lastActiveReport limits the stored-time check to once per six hours,
     * and lastUrgentCheck limits cache draining to once per ten minutes.
     */
    private long lastActiveReport;
    private long lastUrgentCheck;

    final void sendUrgent(final String tableName, final byte[] contents) {
        // Checks run in a fixed order. CLOSED drops the row, null bytes drop it with an error log,
        // and offline or SAVE_ONLY keeps it on disk.
        if (state == ReportState.CLOSED) {
            InfocLog.logDebug("上报被关闭");
            return;
        }
        if (contents == null) {
            InfocLog.logError(tableName + " 埋点序列化为空，请检查传入数据和kfmt.dat中埋点对应字段是否一致");
            return;
        }
        if (!NetworkUtils.isActiveNetworkConnected(context) || state == ReportState.SAVE_ONLY) {
            CacheFiles.writeCacheFile(context, "urgent", tableName, contents);
            return;
        }
        final ReportUploader uploader = ReportUploader.getInstance();
        final UploadCallback callback = new UploadCallback() {
            @Override
            public void onSuccess() {
                InfocLog.logDebug("上报数据成功：" + tableName);
            }

            @Override
            public void onFailure(byte[] contents) {
                InfocLog.logDebug("上报失败：" + tableName);
                // On a failed send, the bytes handed back by the uploader are written to the
                // urgent cache, where checkCacheReport picks them up later.
                CacheFiles.writeCacheFile(context, "urgent", tableName, contents);
            }
        };
        // The post runs on the uploader's executor, so this method returns before the result is
        // known.
        uploader.executor.execute(new PostReportTask(uploader, contents, callback));
    }

    final void sendBatch(final String tableName, final byte[] contents) {
        if (state == ReportState.CLOSED) {
            InfocLog.logDebug("上报被关闭");
            return;
        }
        // Every batched row is written to disk first, unless reporting is CLOSED; the upload below
        // only drains the directory.
        CacheFiles.writeCacheFile(context, "batch", tableName, contents);
        // In SAVE_ONLY, or when disabled, rows only accumulate on disk, and the counter and timer
        // are left alone.
        if (state == ReportState.OPEN && enabled) {
            long current = System.currentTimeMillis();
            // The reset call leaves the count at 1, so the check fires again on the 51st call
            // after a reset, or sooner once ten minutes have passed. The counter resets even when
            // there is no network and nothing is uploaded.
            if (batchCount >= 50 || current - batchStartTime > 10 * 60 * 1000) {
                uploadBatchCache(null);
                batchCount = 0;
                batchStartTime = current;
            }
            batchCount++;
        }
    }

    private void uploadBatchCache(final BatchCallback callback) {
        if (NetworkUtils.isNetworkAvailable(context)) {
            ReportUploader.getInstance().uploadDirectory(CacheFiles.getCacheDir(context, "batch"), callback);
        } else {
            // Completing the callback when there is no network lets the chain in checkCacheReport
            // finish, so the reporting flag is cleared.
            if (callback != null) {
                callback.onComplete();
            }
        }
    }

    private Runnable autoReportTask = new Runnable() {
        @Override
        public void run() {
            if (!reporting) {
                long start = System.currentTimeMillis();
                InfocLog.logDebug("自动线程缓存上报检查:" + start);
                // The flag is set before the check starts and cleared only by the callback, so a
                // later run is skipped while a drain is still under way.
                reporting = true;
                checkCacheReport(new BatchCallback() {
                    @Override
                    public void onComplete() {
                        InfocLog.logDebug("完成自动上报");
                        reporting = false;
                    }
                });
                // The timing covers only the time until checkCacheReport returns, not the uploads
                // it may start.
                long end = System.currentTimeMillis();
                InfocLog.logDebug("自动线程缓存上报检查所用时间:" + (end - start));
            }
        }
    };
    /**
     * Stays null until loadDat succeeds; the extra init and active events check it before being
     * sent.
     */
    ArrayMap<String, ReportRequest> datStore;
    public String internalReportEvent; // 服务活跃上报时额外上报的埋点名
    public String internalInitEvent; // 初始化上报时额外上报的埋点名
    /**
     * Set only after a successful load, so while context is missing every consumed record retries
     * the load and its wait.
     */
    boolean datLoaded = false;
    public String sessionId = QueryUtils.createSessionId();//会话id

    public ReportState state = ReportState.OPEN;//上报状态
    /**
     * Read once by loadDat, then closed and set to null.
     */
    public InputStream datStream;
    /**
     * 网络状态监听
     */
    public BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String intentAction = intent.getAction();
            if (TextUtils.isEmpty(intentAction)) {
                return;
            }
            if (intentAction.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                // The drain is posted 20 seconds after a connectivity change and is skipped if one
                // is already running.
                if (handler != null && !reporting) {
                    handler.postDelayed(autoReportTask, 20 * 1000);
                }
            } else if (intentAction.equals(Intent.ACTION_LOCALE_CHANGED)) {
                InfocLog.logDebug("本地环境发生变化");
                // A locale change reloads the public fields so that later rows pick up the new
                // values.
                EventReporter.getInstance().loadPublicFields();
            }
        }
    };
    long createdAt = System.currentTimeMillis();
    /**
     * Set on each resume and read on the next pause as that visit's resume_time.
     */
    long startedAt = System.currentTimeMillis();

    public final void onActivityResumed(String activityName) {
        startedAt = System.currentTimeMillis();
    }

    /**
     * With lifecycle reports on, one built-in row (msg 86) per resume/pause pair goes into the batch.
     */
    public final void onActivityPaused(String activityName) {
        if (!Tracker.isLifecycleEnabled()) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put("activity_name", activityName);
        values.put("resume_time", startedAt);
        values.put("pause_time", System.currentTimeMillis());
        ContentRecord record = new ContentRecord();
        // Type 7 is serialized as message 86 and batched, and "86" also names its cache file.
        record.type = 7;
        record.tableName = "86";
        record.values = values;
        enqueue(record);
    }

    /**
     * 上报批量缓存数据
     */
    public final void checkCacheReport(final BatchCallback callback) {
        // The callback must not be null, because every exit below calls it or passes it on to
        // uploadBatchCache.
        if (context == null) {
            InfocLog.logError("reportCacheData error , context is null ");
            callback.onComplete();
            return;
        }
        if (!enabled || state == ReportState.CLOSED) {
            InfocLog.logDebug("不符合缓存上报条件，不是服务进程，或者上报开关被关闭");
            callback.onComplete();
            return;
        }
        final long currentTime = System.currentTimeMillis();
        // Six hours is 21,600,000 ms.
        if (currentTime - lastActiveReport > 6 * 60 * 60 * 1000) {
            long activeTime = PrefUtils.getLong("sactive_report_time");

            // A stored value of -1 ends the whole check, so the cache uploads below are skipped as
            // well.
            if (activeTime == -1) {
                callback.onComplete();
                return;
            }
            long interval = currentTime - activeTime;
            // For example, a stored time of 1,000 and a current time of 21,601,001 give an
            // interval of 21,600,001. That exceeds six hours, so a type 3 record is queued and the
            // stored time is updated.
            if (interval > 6 * 60 * 60 * 1000) { // 两次服务活跃的间隔大于6个小时
                PrefUtils.putLong("sactive_report_time", currentTime);
                ContentRecord entity = new ContentRecord();
                entity.type = 3;
                enqueue(entity);
                InfocLog.logDebug("产生服务活跃数据");
            }
            // Updated even when no record is queued, so the preference is read at most once per
            // six hours per process.
            lastActiveReport = currentTime;
        }
        //如果目前需要上报方式是缓存，并且目前距离上次检查已经至少有10分钟了，网络活跃
        if (state == ReportState.OPEN && currentTime - lastUrgentCheck > 10 * 60 * 1000
                && NetworkUtils.isActiveNetworkConnected(context)) {
            InfocLog.logDebug("符合缓存上报条件");
            // Stamped before the upload starts, so a failed drain is not retried for ten minutes.
            lastUrgentCheck = currentTime;
            final ReportUploader uploader = ReportUploader.getInstance();
            // Each directory upload starts only after the previous one completes: urgent, then
            // encrypt, then batch. The caller's callback runs at the end of the chain.
            uploader.uploadDirectory(CacheFiles.getCacheDir(context, "urgent"), new BatchCallback() {
                @Override
                public void onComplete() {
                    uploader.uploadDirectory(CacheFiles.getCacheDir(context, "encrypt"),
                            new BatchCallback() {
                                @Override
                                public void onComplete() {
                                    uploadBatchCache(callback);
                                }
                            });
                }
            });
            return;
        } else {//不满足条件
            InfocLog.logDebug("不符合缓存上报条件，网络状态不用或者距离上次检查不到10分钟");
            callback.onComplete();
            return;
        }
    }

    /**
     * Runs on the consumer path, so any wait below holds up every queued record.
     */
    private void loadDat() {
        if (datLoaded) {
            return;
        }
        if (context == null) {
            // The do-while sleeps up to 21 times for 200 ms each (about 4.2 s), checking context
            // after each sleep. An interrupt ends the wait early.
            int count = 20;
            do {
                if (context != null) {
                    break;
                }
                try {
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    InfocLog.logException(e);
                    break;
                }
            } while (count-- > 0);
        }
        if (context != null) {
            //加载.dat内容
            EventTableLoader tableLoader = new EventTableLoader(context, datStream);
            datStore = tableLoader.eventMap;
            InfocLog.logDebug("加载.dat文件");

            // The stream is closed once the table is built; datLoaded, set below, keeps it from
            // being read again.
            if (null != datStream) {
                try {
                    datStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                datStream = null;
            }

            EventReporter reporter = EventReporter.getInstance();
            // EventReporter is given the same map, so both classes use one event table.
            reporter.eventTable = datStore;
            reporter.loadPublicFields();

            datLoaded = true;
        } else {
            // On failure datLoaded stays false, and the next record tries again.
            InfocLog.reportError("KInfocClient loadDat error, context is null");
        }
    }

    private void reportEncryptData(final String tableName, byte[] contents) {
        if (state == ReportState.CLOSED) {
            InfocLog.logDebug("上报被关闭");
            return;
        }
        byte[] encrypted = null;
        try {
            CryptoProvider provider = CryptoProvider.SingletonHolder.getInstance();
            // A setup error stored by the provider is rethrown so that the catch below logs it,
            // and the record is then dropped.
            if (provider.initError != null) {
                throw provider.initError;
            }
            // Each record gets a new session key; its encrypted form goes into the packet ahead of
            // the IV.
            EncryptedKey sessionKey = provider.keyProvider.generateEncryptedKey();
            SecretKey secretKey = sessionKey.secretKey;
            byte[] encryptedKey = sessionKey.encryptedKey;
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            byte[] iv;
            byte[] cipherText;
            // Above API 20, a random 12-byte IV and a 128-bit tag are set explicitly. On older
            // versions the cipher picks the IV, which is read back after encryption.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH) {
                iv = new byte[12];
                provider.random.nextBytes(iv);
                cipher.init(Cipher.ENCRYPT_MODE, secretKey, new GCMParameterSpec(128, iv));
                cipherText = cipher.doFinal(contents);
            } else {
                cipher.init(Cipher.ENCRYPT_MODE, secretKey);
                cipherText = cipher.doFinal(contents);
                iv = cipher.getIV();
            }
            // 8字节头部，后接加密后的密钥、IV和密文
            int payloadLength = sessionKey.encryptedKey.length + iv.length + cipherText.length;
            // For example, a 256-byte key, a 12-byte IV and 100 bytes of content encrypted into
            // 116 bytes (the GCM tag is appended) give a payload of 384 and a 392-byte packet.
            byte[] packet = new byte[8 + payloadLength];
            packet[0] = 1;
            SessionKeyProvider.getVersion();
            packet[1] = 1;
            // The lengths are stored low byte first in two bytes, so 256 becomes 0x00, 0x01 and
            // 384 becomes 0x80, 0x01; only values up to 65,535 fit.
            packet[2] = (byte) (encryptedKey.length & 0xff);
            packet[3] = (byte) (encryptedKey.length >> 8 & 0xff);
            // The IV length gets a single byte.
            packet[4] = (byte) iv.length;
            packet[5] = 16;
            packet[6] = (byte) (payloadLength & 0xff);
            packet[7] = (byte) (payloadLength >> 8 & 0xff);
            // The body follows the 8-byte header in this order: encrypted key, IV, ciphertext.
            System.arraycopy(encryptedKey, 0, packet, 8, encryptedKey.length);
            System.arraycopy(iv, 0, packet, 8 + encryptedKey.length, iv.length);
            System.arraycopy(cipherText, 0, packet, 8 + encryptedKey.length + iv.length, cipherText.length);
            encrypted = packet;
        } catch (Exception e) {
            InfocLog.reportError("reportEncryptData:加密数据失败，tableName：" + tableName
                    + "errorMsg:" + e.getMessage());
            InfocLog.logException(e);
        }
        // encrypted stays null only if encryption threw, and then the row is neither sent nor
        // cached.
        if (null != encrypted) {
            if (!NetworkUtils.isActiveNetworkConnected(context)
                    || state == ReportState.SAVE_ONLY) {
                // Encrypted rows are cached in their own directory, which checkCacheReport drains
                // between urgent and batch.
                CacheFiles.writeCacheFile(context, "encrypt", tableName, encrypted);
                return;
            }

            ReportUploader.getInstance()
                    .sendBytes(encrypted, new UploadCallback() {
                        @Override
                        public void onSuccess() {
                            InfocLog.logDebug("上报加密数据成功：" + tableName);
                        }

                        @Override
                        public void onFailure(byte[] contents) {
                            // On a failed send, the encrypted packet handed back by the uploader
                            // goes to the encrypt cache for a later drain.
                            CacheFiles.writeCacheFile(context, "encrypt", tableName, contents);
                            InfocLog.logDebug("上报加密数据失败：" + tableName);
                        }
                    });
        }
    }
}
