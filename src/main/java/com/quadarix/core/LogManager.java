/*
 * Collects log events into packages for one session, posts full packages as JSON, and stores
 * unsent packages as JSON files in a per-API-key logs directory for later upload. startSession
 * must run first: it creates the session, the first package and the upload URL, then resends
 * stored files for the current key. logEvent fills and rotates the current package, and
 * finishPackage writes every pending package to disk, resends stored files and drops the current
 * package. Only pendingPackages is guarded, by locking on the list itself.
 */
package com.quadarix.core;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;

import com.google.gson.JsonSyntaxException;
import com.quadarix.log.model.LogEvent;
import com.quadarix.log.model.LogPackage;
import com.quadarix.log.model.PlatformData;
import com.quadarix.log.model.SessionData;

import java.io.File;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

final class LogManager {

    private static LogManager instance;
    private LogPackage currentPackage;
    /**
     * Null until startSession, and an empty string when the API key is empty; both upload paths
     * send nothing for either value.
     */
    private String logUrl = null;
    private SessionData session;

    /**
     * Packages handed off for upload or storage but not yet confirmed sent or written; every
     * access locks this list.
     */
    private final List<LogPackage> pendingPackages = new ArrayList<>(1);

    /**
     * Relative path of API key, separator and "logs", e.g. key abc gives abc/logs with a slash
     * separator, so each key's packages are kept apart.
     */
    private static String getLogDirectory() {
        return new StringBuilder().append(QuadaRix.getAPIKey()).append(File.separator).append("logs").toString();
    }

    private LoggingConfig config = new LoggingConfig();

    private LogManager() {}

    static LogManager getInstance() {
        if (instance == null) {
            instance = new LogManager();
        }
        return instance;
    }

    /**
     * Events arriving while no package exists, before startSession or after finishPackage, are
     * dropped. A full package enters pendingPackages before its upload so a failed upload can
     * still store it, and a fresh package for the same session replaces it.
     */
    void logEvent(final LogEvent event) {
        if (currentPackage != null) {
            currentPackage.addEvent(event);
            if (currentPackage.needsNewPackage()) {
                synchronized (pendingPackages) {
                    pendingPackages.add(currentPackage);
                }

                uploadPackage(currentPackage);

                currentPackage = new LogPackage(session, QuadaRix.getAPIKey());
            }
        }
    }

    boolean hasCurrentPackage() {
        return currentPackage != null;
    }

    /**
     * The current package may be null here; then none is added to the pending packages.
     */
    void finishPackage() {
        synchronized (pendingPackages) {
            if (currentPackage != null) {
                pendingPackages.add(currentPackage);
            }
        }

        if (config != null && config.isLoggingEnabled()) {
            // Example: with three pending packages of which only two files get written, the counts
            // differ and all three stay pending, to be written again at the next finishPackage.
            int numberOfPendingPkgs = pendingPackages.size();
            int storedCount;

            synchronized (pendingPackages) {
                storedCount = 0;
                for (LogPackage logPackage : pendingPackages) {
                    if(logPackage == null) continue;

                    File logFile = LogFileStore.writeJson(logPackage.getPackageId(), getLogDirectory(), logPackage);

                    if (logFile != null && logFile.exists()) {
                        storedCount++;
                    }
                }
            }

            // Only clear the pending packages when all of them were stored
            if(storedCount == numberOfPendingPkgs) {
                synchronized (pendingPackages) {
                    pendingPackages.clear();
                }
            }

        }

        // Runs even when logging is disabled; uploadStoredLogs then purges the directory instead
        // of posting.
        uploadStoredLogs();

        // From here logEvent drops events until startSession creates a new package.
        currentPackage = null;
    }

    /**
     * Does nothing for a null context. The device type is "tablet" when the size bits of
     * screenLayout are at least the large size, otherwise "mobile".
     */
    void startSession(Context context) {
        if (context == null) {
            return;
        }

        final PlatformData platformData = new PlatformData(
                "android",
                String.valueOf(android.os.Build.VERSION.SDK_INT),
                context.getPackageName(),
                android.os.Build.MANUFACTURER,
                android.os.Build.DEVICE,
                (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                        >= Configuration.SCREENLAYOUT_SIZE_LARGE ? "tablet" : "mobile",
                "android SDK");

        session = SessionData.create(platformData, MPSDKVersion.getSDKVersion());
        session.startSession();
        currentPackage = new LogPackage(session, QuadaRix.getAPIKey());

        String apiKey = QuadaRix.getAPIKey();
        // With an empty key the URL is the empty key itself, which the upload methods treat as no
        // target; otherwise the key becomes a path segment.
        logUrl = !apiKey.isEmpty() ? "https://api.venuedata.example/" + apiKey + "/api/logPackage" : apiKey;

        final File logDirectory = LogFileStore.getDirectory(getLogDirectory());

        File[] files = logDirectory.listFiles();

        if (files != null) {
            // Unreadable JSON or a null result deletes the file; the first package for the current
            // key triggers one upload of all stored files and ends the scan.
            for (File file : files) {
                LogPackage logPackage;

                try {
                    logPackage = LogFileStore.readJson(file.getName(), getLogDirectory(), LogPackage.class);
                } catch (JsonSyntaxException e) {
                    LogFileStore.delete(file.getName(), getLogDirectory());
                    continue;
                }

                if (logPackage == null) {
                    LogFileStore.delete(file.getName(), getLogDirectory());
                    continue;
                }

                if (QuadaRix.getAPIKey().equals(logPackage.getApiKey())) {
                    // Found a logfile for the current api key. Stop searching so not to override
                    // any existing callback.
                    uploadStoredLogs();
                    break;
                }
            }
        }
    }

    /**
     * Disabling logging purges stored files at once; packages held in memory are left as they are.
     */
    void setConfig(LoggingConfig config) {
        this.config = config;

        if (!config.isLoggingEnabled()) {
            MPDebugLog.LogI("LogManager","New LoggingConfig does not allow logging, purging logs");
            purgeLogs();
        }
    }

    /**
     * With logging disabled this purges stored files instead of posting; without a URL nothing is
     * sent and the package remains pending. The callback carries the package so the result is
     * matched to it.
     */
    private void uploadPackage(final LogPackage logPackage) {
        if (config != null && config.isLoggingEnabled()) {
            if (logUrl != null && !logUrl.isEmpty()) {
                final HttpRequest.HttpRequestBuilder builder = new HttpRequest.HttpRequestBuilder(logUrl);

                builder.setMethod(HttpRequest.METHOD_POST);
                builder.setContentType(HttpRequest.CONTENT_TYPE_JSON);
                builder.setBody(logPackage.toJson());
                HttpRequest uploadRequest = builder.build();

                HttpClient.enqueue(uploadRequest, (request, responseData, statusCode, statusMessage) ->
                        onUploadResult(logPackage, request, responseData, statusCode, statusMessage));
            }
        } else {
            purgeLogs();
        }
    }

    /**
     * Statuses 200, 403, 412 and 451 end the package: it leaves pendingPackages and every stored
     * file is deleted, including other packages' files. Any other status, e.g. 500, writes the
     * package to disk when logging is enabled and drops it from pending only once the file exists;
     * with logging disabled it stays pending.
     */
    private void onUploadResult(final LogPackage logPackage, HttpRequest request, String responseData, int statusCode, String statusMessage) {
        switch (statusCode) {
            case HttpURLConnection.HTTP_FORBIDDEN: // 403
            case HttpURLConnection.HTTP_PRECON_FAILED: // 412
            case 451:
            case HttpURLConnection.HTTP_OK:
                synchronized (pendingPackages) {
                    pendingPackages.remove(logPackage);
                }

                purgeLogs();
                break;
            default:
                if (config != null && config.isLoggingEnabled()) {
                    File logFile = LogFileStore.writeJson(logPackage.getPackageId(), getLogDirectory(), logPackage);

                    // Keep the package pending if it could not be stored
                    if(logFile == null || !logFile.exists()) {
                        return;
                    }

                    synchronized (pendingPackages) {
                        pendingPackages.remove(logPackage);
                    }
                }
                break;
        }
    }

    /**
     * Deletes every file in this key's log directory; a null listing deletes nothing.
     */
    private static void purgeLogs() {
        File[] files = LogFileStore.getDirectory(getLogDirectory()).listFiles();

        if (files != null) {
            for (File file : files) {
                LogFileStore.delete(file.getName(), getLogDirectory());
            }
        }
    }

    /**
     * Posts each readable stored file; files that read as null are skipped and kept.
     */
    private void uploadStoredLogs() {
        if (config == null || config.isLoggingEnabled() == false) {
            MPDebugLog.LogI("LogManager", "Logging is not enabled, purging logs");
            purgeLogs();
            return;
        }

        // As in uploadPackage, no upload without a target.
        if (logUrl == null || logUrl.isEmpty()) {
            return;
        }

        File[] files = LogFileStore.getDirectory(getLogDirectory()).listFiles();

        if (files != null) {
            for (final File file : files) {
                LogPackage logPackage = LogFileStore.readJson(file.getName(), getLogDirectory(), LogPackage.class);
                if (logPackage == null) {
                    continue;
                }

                final HttpRequest.HttpRequestBuilder builder = new HttpRequest.HttpRequestBuilder(logUrl);

                builder.setMethod(HttpRequest.METHOD_POST);
                builder.setContentType(HttpRequest.CONTENT_TYPE_JSON);
                builder.setBody(logPackage.toJson());
                HttpRequest uploadRequest = builder.build();

                // Status 200 deletes only this file, captured by the lambda; 403 purges the whole
                // directory; any other status keeps the file for a later attempt.
                HttpClient.enqueue(uploadRequest, (request, responseData, statusCode, statusMessage) -> {

                    switch (statusCode) {
                        case HttpURLConnection.HTTP_FORBIDDEN: // 403
                            purgeLogs();
                            break;
                        case HttpURLConnection.HTTP_OK:
                            LogFileStore.delete(file.getName(), getLogDirectory());
                            break;
                    }
                });
            }
        }
    }
}
