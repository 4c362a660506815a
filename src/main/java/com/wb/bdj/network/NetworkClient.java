/*
 * Runs HTTP transfers against the download server: XML request and response calls, zip downloads
 * unpacked into a local directory, transport-stream downloads with an optional companion .bin
 * file, and plain file downloads that report a transfer rate. The wrappers xmlCall,
 * downloadBootstrapZip, downloadExtractZip and downloadNonPaddedM2TS hand the work to a CallThread
 * worker. They poll it every 200 ms, using an optional NetworkTimeoutState to decide when to stop
 * waiting, then rethrow the exception the worker recorded. The static sessionId is shared by the
 * XML and zip requests: storeSessionCookie fills it from a Set-Cookie header, and later requests
 * send it back as a Cookie. Transfers also write lastRequestMillis and, for bootstrap archives,
 * the DiscEnvironment manifest and signature names.
 */
package com.wb.bdj.network;

import com.wb.xml.HttpResponse;
import com.wb.xml.XmlParseException;
import com.wb.xml.XmlParser;
import com.wb.bdj.download.ResumePoint;
import com.wb.bdj.info.DiscEnvironment;
import com.wb.bdj.logging.Log;
import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 *
 * This class provides BluRay application access to the download server.
 * Each transfer runs in a worker thread; an optional NetworkTimeoutState
 * is used to detect and abort transfers that time out.
 *
 */
public class NetworkClient {

    /**
     * Shared by every transfer method to switch on request, response and extraction logging; being
     * static, it applies to the whole process.
     */
    private static boolean debug = false;

    /**
     * Replaces the shared flag; transfers already running see the new value at their next debug
     * check.
     */
    public static void setDebug(boolean debug_) {
        debug = debug_;
    }

    public static final String HOST = "disc-service.example"; // server host address
    public static final int CONNECT_TIMEOUT_MS = 30 * 1000;
    public static final int READ_TIMEOUT_MS = 20 * 1000;

    /**
     * The two prefixes differ only in scheme; both point at the /web/ path on HOST.
     */
    public static final String HTTP_BASE_URL = "http://" + HOST + "/web/";
    public static final String HTTPS_BASE_URL = "https://" + HOST + "/web/";

    public static final int HTTP_OK = 200;

    /** Duration in milliseconds of the last request setup. */
    protected static long lastRequestMillis = 0;

    /**
     * This contains the HTTP session ID. This value is stored and
     * sent with later requests.
     */
    protected static String sessionId = null;

    /** Prefix of the session cookie in Set-Cookie headers. */
    protected static final String SESSION_COOKIE_PREFIX = "JSESSIONID=";

    /**
     * Delegates straight to xmlCallInThread, so the exchange runs on a worker thread and this call
     * blocks until the worker ends or the timer stops the wait.
     */
    public static HttpResponse xmlCall(String url, String requestBody, NetworkTimeoutState networkTimeout) throws SmartBufferException, IOException {
        HttpResponse document = xmlCallInThread(url, requestBody, networkTimeout);
        return document;
    }

    /**
     * Wraps doXmlCall in a CallThread and waits for it. Without a timer it waits for the worker to
     * die; with one it waits on the timer state. It then returns the parsed response or rethrows
     * the worker's IOException or SmartBufferException.
     */
    static HttpResponse xmlCallInThread(final String url, final String requestBody, final NetworkTimeoutState networkTimeout) throws SmartBufferException, IOException {
        // Empty tag passed to the logger for the interruption messages below.
        String name = "";
        CallThread t = new CallThread() {
            public void run() {
                try {
                    // Every Exception from the call is caught and parked in error, so nothing
                    // escapes the worker's run method and the waiting thread decides what to
                    // rethrow.
                    result = doXmlCall(url, requestBody, networkTimeout); // null on error
                } catch (Exception err) {
                    error = err;
                }
            }
        };
        // The timer is started before the worker begins, so the time taken to start the thread
        // counts; doXmlCall restarts it once it is running.
        if (networkTimeout != null) networkTimeout.startTimer();
        t.start();
        // With no timer this is simply "while the worker is alive". With a timer the wait
        // continues while isRunning() is true or isStopped() is false; the worker's stopTimer call
        // in its finally block is what lets the loop exit.
        while (networkTimeout == null ? t.isAlive() : (networkTimeout.isRunning() || !networkTimeout.isStopped())) {
            try {
                Thread.sleep(200L);
            } catch (InterruptedException e) {
                // An interrupt of the waiting thread is passed on to the worker and the wait ends
                // at once; the interrupt flag of this thread is not restored.
                Log.logError(name, "INTERRUPTED xmlCall0 main thread");
                t.interrupt();
                break;
            }
        }
        if (networkTimeout != null) {
            // When the timer reports a timeout and the worker is still busy, the worker is
            // interrupted and a timeout error is recorded, unless the worker already stored its
            // own error.
            if (networkTimeout.isTimedOut() && t.isAlive()) {
                t.interrupt();
                if (t.error == null) t.error = new SmartBufferException("network timeout");
            } else if (!networkTimeout.isTimedOut()) {
                try {
                    t.join();
                } catch (InterruptedException e) {
                    Log.logError(name, "INTERRUPTED xmlCall0 main thread");
                    t.interrupt();
                }
            }
        }
        // Only these two exception types are rethrown; any other recorded exception falls through
        // and the call returns null.
        if (t.error instanceof IOException) {
            throw (IOException) t.error;
        }
        if (t.error instanceof SmartBufferException) {
            throw (SmartBufferException) t.error;
        }
        // A worker that stored no result, or one of another type, gives null.
        return t.result instanceof HttpResponse ? (HttpResponse) t.result : null;
    }

    /**
     * Performs one XML exchange on the calling thread: it opens the URL, adds the disc-id header
     * and any session cookie, sends an optional POST body, parses the response as XML and stores
     * the session cookie.
     */
    static HttpResponse doXmlCall(String url, String requestBody, NetworkTimeoutState networkTimeout) throws SmartBufferException, IOException {
        if (debug) {
            Log.logError(NetworkClient.class, "Networking xmlCall to: " + url);
            Log.logError(NetworkClient.class, " request: " + requestBody);
        }
        HttpResponse document = null;
        try {
            long startMillis = System.currentTimeMillis();
            // Restarts the timer the wrapper already started, so the connection setup is timed
            // from inside the worker.
            if (networkTimeout != null) networkTimeout.startTimer();
            URL requestUrl = new URL(url);
            HttpURLConnection conn = (HttpURLConnection) requestUrl.openConnection();

            // add disc id header
            conn.setRequestProperty("WBLIVE-DISC-ID", DiscEnvironment.paddedDiscId);
            // A session id captured by an earlier response is sent back here.
            if (sessionId != null) {
                conn.setRequestProperty("Cookie", SESSION_COOKIE_PREFIX + sessionId);
            }

            // A null or empty body leaves the connection on its default GET method with no output.
            if (requestBody != null && requestBody.length() > 0) {
                // POST
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-type", "text/xml");

                // The length header uses the encoded byte count, not the character count; for
                // example, a body of the single character é is 1 char but 2 UTF-8 bytes.
                byte[] body = requestBody.getBytes("UTF-8");
                conn.setRequestProperty("Content-length", String.valueOf(body.length));

                OutputStream outputStream = conn.getOutputStream();
                outputStream.write(body);
                outputStream.flush();
                outputStream.close();
            }
            // Covers opening the URL and, for a POST, writing the body; reading and parsing the
            // response are not included.
            lastRequestMillis = System.currentTimeMillis() - startMillis;
            // A timeout during setup aborts before the response is read; otherwise the timer is
            // reset so the read phase is timed on its own.
            if (networkTimeout != null && networkTimeout.isTimedOut()) {
                throw new SmartBufferException("network timeout");
            } else {
                if (networkTimeout != null) networkTimeout.resetTimer();
            }

            Reader reader = null;
            // try to read and parse response
            try {
                XmlParser parser = new XmlParser();
                reader = new InputStreamReader(conn.getInputStream(), "UTF-8");
                // The parser reads the whole response from the UTF-8 reader; a null result is
                // still returned to the caller as null.
                document = parser.parse(reader);

                if (debug) {
                    Log.logError(NetworkClient.class, " response: ");
                    if (document != null) {
                        parser.print(document, System.out);
                    } else {
                        System.out.println("empty xml doc");
                    }
                    System.out.println();
                }
                // Runs only after a successful parse, so a response that fails to parse does not
                // update the session id.
                storeSessionCookie(conn);
                if (networkTimeout != null && networkTimeout.isTimedOut()) {
                    throw new SmartBufferException("network timeout");
                }
            } catch (XmlParseException err) {
                // Parse failures are logged at debug level only; document stays null and the
                // method returns null rather than throwing.
                Log.logDebug(NetworkClient.class, err + " url: " + url);
            } finally {
                // Closing the reader also closes the connection's input stream, whether parsing
                // succeeded or not.
                if (reader != null) {
                    reader.close();
                }
            }


        } catch (IOException err) {
            // Any I/O failure, including the URL setup, is rethrown as a plain IOException
            // carrying only the message text.
            throw new IOException(err.getMessage());
        } finally {
            // Runs on every exit path, so the wrapper's polling loop sees the timer stopped even
            // when the call throws.
            if (networkTimeout != null) networkTimeout.stopTimer();
        }

        return document;
    }

    /**
     * Walks the response headers by index and keeps the first Set-Cookie value that starts with
     * the session prefix. For example, "JSESSIONID=abc123; Path=/" stores abc123, and
     * "JSESSIONID=abc123" with no semicolon also stores abc123.
     */
    protected static void storeSessionCookie(HttpURLConnection conn) {
        // Indexing starts at 1 because HttpURLConnection reports the status line at index 0 with a
        // null key, which would end the loop at once.
        for (int i = 1; true; i++) {
            String headerName = conn.getHeaderFieldKey(i);
            // The first index with no header name ends the scan.
            if (headerName == null) {
                break;
            } else if (headerName.equalsIgnoreCase("Set-Cookie")) {
                String headerValue = conn.getHeaderField(i);
                if (headerValue.startsWith(SESSION_COOKIE_PREFIX)) {
                    // The search starts after the prefix, so index is either -1 (no attribute
                    // part) or past the prefix, and the ternary picks the matching substring.
                    int index = headerValue.indexOf(';', SESSION_COOKIE_PREFIX.length());
                    sessionId = index > 0 ? headerValue.substring(SESSION_COOKIE_PREFIX.length(), index) : headerValue.substring(SESSION_COOKIE_PREFIX.length());
                    break;
                }
            }
        }
    }

    /**
     * Runs extractBootstrapZip on a worker thread under the same polling and timeout scheme as
     * xmlCallInThread. It returns the worker's boolean, or false when there is none, and rethrows
     * a recorded NetworkException or SmartBufferException.
     */
    public static boolean downloadBootstrapZip(final String url, final String destDirName, final NetworkTimeoutState networkTimeout)
            throws SmartBufferException, NetworkException {
        String name = "";
        CallThread t = new CallThread() {
            public void run() {
                try {
                    // The boolean is boxed because CallThread.result holds an Object.
                    result = new Boolean(extractBootstrapZip(url, destDirName, networkTimeout));
                } catch (Exception err) {
                    error = err;
                }
            }
        };
        if (networkTimeout != null) networkTimeout.startTimer();
        t.start();
        while (networkTimeout == null ? t.isAlive() : (networkTimeout.isRunning() || !networkTimeout.isStopped())) {
            try {
                Thread.sleep(200L);
            } catch (InterruptedException e) {
                Log.logError(name, "INTERRUPTED downloadExtractBootstrapZip main thread");
                t.interrupt();
                break;
            }
        }
        if (networkTimeout != null) {
            // On timeout with the worker still busy, the worker is interrupted and a timeout error
            // is recorded unless one already exists.
            if (networkTimeout.isTimedOut() && t.isAlive()) {
                t.interrupt();
                if (t.error == null) t.error = new SmartBufferException("network timeout");
            } else if (!networkTimeout.isTimedOut()) {
                try {
                    t.join();
                } catch (InterruptedException e) {
                    Log.logError(name, "INTERRUPTED downloadExtractBootstrapZip main thread");
                    t.interrupt();
                }
            }
        }
        // Errors other than these two types are dropped and the method returns false, since no
        // Boolean result was stored.
        if (t.error instanceof NetworkException) {
            throw (NetworkException) t.error;
        }
        if (t.error instanceof SmartBufferException) {
            throw (SmartBufferException) t.error;
        }
        return t.result instanceof Boolean ? ((Boolean) t.result).booleanValue() : false;
    }

    /**
     * Downloads, reads and extracts any zip files.
     * @param destDirName root folder where the zip file will be extracted to
     * @return false if the server reported the same version or an error, or a file could not be written
     */
    public static boolean extractBootstrapZip(String url, String destDirName, NetworkTimeoutState networkTimeout)
            throws SmartBufferException, NetworkException {

        // Starts true and is cleared by each per-entry failure; the loop still goes on to later
        // entries, except after ver.txt or error.txt.
        boolean ok = true;
        if (debug) {
            Log.logError(NetworkClient.class, "downloadZipFile: " + url);
            Log.logError(NetworkClient.class, "save to: " + destDirName);
        }

        final long startMillis = System.currentTimeMillis();
        ZipEntry entry = null;
        // Restarts the timer set by the wrapper so the connection setup is measured from inside
        // the worker.
        if (networkTimeout != null) networkTimeout.startTimer();
        final HttpURLConnection conn;
        try {
            URL requestUrl = new URL(url);
            conn = (HttpURLConnection) requestUrl.openConnection();

            // add disc id to header
            conn.setRequestProperty("WBLIVE-DISC-ID", DiscEnvironment.paddedDiscId);
            // The session cookie from an earlier call is sent back with the archive request.
            if (sessionId != null) {
                conn.setRequestProperty("Cookie", SESSION_COOKIE_PREFIX + sessionId);
            }
        } catch (IOException e) {
            // This block lies outside the try whose finally stops the timer, so the timer is
            // stopped here before the failure is rethrown as a NetworkException.
            Log.logError(NetworkClient.class, "ERROR opening connection to " + url);
            if (networkTimeout != null) networkTimeout.stopTimer();
            throw new NetworkException(e.getMessage());
        }
        // Covers only opening the URL and setting headers; the request itself is sent when the
        // input stream is fetched below.
        lastRequestMillis = System.currentTimeMillis() - startMillis;
        if (networkTimeout != null) {
            // A timeout here ends the call before the archive is read; otherwise the timer is
            // reset for the download.
            if (networkTimeout.isTimedOut()) {
                throw new SmartBufferException("network timeout");
            } else {
                networkTimeout.resetTimer();
            }
        }

        ZipInputStream is = null;
        FileOutputStream fos = null;
        try {
            is = new ZipInputStream(conn.getInputStream());
            // Each entry is read straight from the HTTP stream as it arrives; the archive is never
            // saved whole.
            while ((entry = is.getNextEntry()) != null) {
                String name = entry.getName();
                // do special handling for ver.txt and error.txt

                if ("ver.txt".equalsIgnoreCase(name)) {
                    // A ver.txt entry is the server's signal that nothing newer exists; extraction
                    // stops with false, and entries placed before it in the archive have already
                    // been written.
                    Log.logError(NetworkClient.class, "Bootstrap: same version");
                    ok = false;
                    break;
                }
                if ("error.txt".equalsIgnoreCase(name)) {
                    // An error.txt entry makes the result false in the same way.
                    Log.logError(NetworkClient.class, "Bootstrap: server error");
                    ok = false;
                    break;
                }
                File file = new File(destDirName, name);
                // Entries whose canonical path leaves destDirName, such as one named "../x", are
                // skipped and make the result false.
                if (!isInsideDir(new File(destDirName, ""), file)) {
                    Log.logError(NetworkClient.class, name + " is outside " + destDirName);
                    ok = false;
                } else if (file.length() > 0 && !file.canWrite()) {
                    Log.logError(NetworkClient.class, name + " is not writable");
                    ok = false;
                } else if (entry.isDirectory()) {
                    // Directory entries only create the folder; their files arrive as later
                    // entries.
                    file.mkdirs();
                } else {
                    File parentDir = file.getParentFile();
                    // Entries may arrive without a preceding directory entry, so missing parent
                    // folders are created first.
                    if (parentDir != null && !parentDir.isDirectory()) parentDir.mkdirs(); // create any entry subdirs

                    byte[] buffer = new byte[2048];
                    int length;
                    // copy to local BuDa
                    try {
                        fos = new FileOutputStream(file);
                        // Each 2048-byte chunk is checked against the timer before it is written;
                        // a timeout throws out of the entry loop as a SmartBufferException.
                        while ((length = is.read(buffer)) > -1) {
                            if (networkTimeout != null) {
                                if (networkTimeout.isTimedOut()) {
                                    throw new SmartBufferException("network timeout");
                                } else {
                                    networkTimeout.resetTimer();
                                }
                            }
                            fos.write(buffer, 0, length);
                        }
                        fos.close();
                    } catch (IOException e) {
                        Log.logError(NetworkClient.class, "ERROR read/write to buda");
                        Log.logException(NetworkClient.class, e);
                        // A read or write failure on one entry marks the result false and
                        // extraction continues with the next entry.
                        ok = false;
                    }
                    // remember the names of extracted .xml/.buf and .sf files
                    if (name.endsWith(".xml")
                            || name.endsWith(".XML")
                            || name.endsWith(".buf")
                            || name.endsWith(".BUF")
                           ) {
                        // The entry name, relative to destDirName, is recorded; when several
                        // entries match, the last one wins.
                        DiscEnvironment.manifestFile = name;
                    } else if (name.endsWith(".sf")
                               || name.endsWith(".SF")) {
                        // The signature name is recorded the same way as the manifest name.
                        DiscEnvironment.signatureFile = name;
                    }
                    if (debug) {
                        Log.logError(NetworkClient.class, ">> extracted: " + file.getName());
                    }
                }
                // The timer is checked once more after each entry, so entries that need no copying
                // are also covered.
                if (networkTimeout != null) {
                    if (networkTimeout.isTimedOut()) {
                        throw new SmartBufferException("network timeout");
                    } else {
                        networkTimeout.resetTimer();
                    }
                }
            }
            // The cookie is stored once reading ends, including after a break on ver.txt or
            // error.txt.
            storeSessionCookie(conn);
        } catch (IOException err) {
            Log.logDebug(NetworkClient.class, "ERROR reading zip: " + url);
            // Failures while reading the archive itself become NetworkException after a debug log.
            throw new NetworkException(err.getMessage());
        } finally {
            if (networkTimeout != null) networkTimeout.stopTimer();

            // A failure while closing the zip stream also makes the result false.
            try {
                if (is != null) {
                    is.close();
                }
            } catch (Exception err) {
                Log.logError("", "Error closing zip");
                Log.logException("", err);
                ok = false;
            }
        }

        return ok;
    }

    /**
     * Downloads, saves and extracts any zip files in a worker thread.
     * @param destDirName root folder where the zip file will be extracted to
     * @return list of local paths of all extracted files, null if there is no result
     */
    public static ArrayList downloadExtractZip(final String url, final String destDirName, final NetworkTimeoutState networkTimeout) {
        // Runs downloadExtractZipInternal on a worker thread under the same polling and timeout
        // scheme as the other wrappers. It returns the worker's list of extracted paths, or null
        // when there is none.
        String name = "";
        CallThread t = new CallThread() {
            public void run() {
                try {
                    result = downloadExtractZipInternal(url, destDirName, networkTimeout);
                } catch (Exception err) {
                    error = err;
                }
            }
        };
        if (networkTimeout != null) networkTimeout.startTimer();
        t.start();
        while (networkTimeout == null ? t.isAlive() : (networkTimeout.isRunning() || !networkTimeout.isStopped())) {
            try {
                Thread.sleep(200L);
            } catch (InterruptedException e) {
                Log.logError(name, "INTERRUPTED downloadExtractZip main thread");
                t.interrupt();
                break;
            }
        }
        if (networkTimeout != null) {
            if (networkTimeout.isTimedOut() && t.isAlive()) {
                t.interrupt();
                // On timeout with the worker still busy, the worker is interrupted and a timeout
                // error is recorded unless one already exists.
                if (t.error == null) t.error = new SmartBufferException("network timeout");
            } else if (!networkTimeout.isTimedOut()) {
                try {
                    t.join();
                } catch (InterruptedException e) {
                    Log.logError(name, "INTERRUPTED downloadExtractZip main thread");
                    t.interrupt();
                }
            }
        }
        if (t.error instanceof NetworkException) {
            // sneakyThrow never returns; it rethrows the recorded exception, so callers can
            // receive these two types although this signature declares none. The throw keyword
            // here only satisfies the compiler.
            throw sneakyThrow(t.error);
        }
        if (t.error instanceof SmartBufferException) {
            throw sneakyThrow(t.error);
        }
        // Any other recorded exception is dropped and gives null.
        return t.result instanceof ArrayList ? (ArrayList) t.result : null;
    }

    static ArrayList downloadExtractZipInternal(String url, String destDirName, NetworkTimeoutState networkTimeout) throws SmartBufferException, NetworkException {
        // Delegates to extractZip unchanged.
        return extractZip(url, destDirName, networkTimeout);
    }

    /**
     * Downloads, reads and extracts the zip files into BuDa.
     * @param destDirName root folder where the zip file will be extracted to
     * @return list of local paths of all extracted files
     */
    private static ArrayList extractZip(String url, String destDirName, NetworkTimeoutState networkTimeout)
            throws SmartBufferException, NetworkException {
        // Unlike extractBootstrapZip, this reports success per file: only entries written in full
        // are added to this list of absolute paths, and the archive has no marker entries.
        ArrayList localFiles = new ArrayList();
        if (debug) {
            Log.logError(NetworkClient.class, "downloadZipFile: " + url);
            Log.logError(NetworkClient.class, "save to: " + destDirName);
        }

        final long startMillis = System.currentTimeMillis();
        ZipEntry entry = null;
        // Restarts the timer the wrapper set.
        if (networkTimeout != null) networkTimeout.startTimer();
        final HttpURLConnection conn;
        try {
            URL requestUrl = new URL(url);
            conn = (HttpURLConnection) requestUrl.openConnection();

            // add disc id to header
            conn.setRequestProperty("WBLIVE-DISC-ID", DiscEnvironment.currentDiscId);
            // Unlike the bootstrap and XML calls, the header above carries
            // DiscEnvironment.currentDiscId rather than paddedDiscId; the cookie is added as
            // elsewhere.
            if (sessionId != null) {
                conn.setRequestProperty("Cookie", SESSION_COOKIE_PREFIX + sessionId);
            }
        } catch (IOException e) {
            // The timer is stopped here because this block is outside the try with the stopping
            // finally.
            Log.logError(NetworkClient.class, "ERROR opening connection to " + url);
            if (networkTimeout != null) networkTimeout.stopTimer();
            throw new NetworkException(e.getMessage());
        }
        lastRequestMillis = System.currentTimeMillis() - startMillis;
        if (networkTimeout != null) {
            if (networkTimeout.isTimedOut()) {
                throw new SmartBufferException("network timeout");
            } else {
                networkTimeout.resetTimer();
            }
        }

        ZipInputStream is = null;
        FileOutputStream fos = null;
        try {
            is = new ZipInputStream(conn.getInputStream());
            while ((entry = is.getNextEntry()) != null) {
                String name = entry.getName();
                File file = new File(destDirName, name);
                // Entries that resolve outside the directory or hit an unwritable file are only
                // logged and left out of the result list.
                if (!isInsideDir(new File(destDirName, ""), file)) {
                    Log.logError(NetworkClient.class, name + " is outside " + destDirName);
                } else if (file.length() > 0 && !file.canWrite()) {
                    Log.logError(NetworkClient.class, name + " is not writable");
                } else if (entry.isDirectory()) {
                    file.mkdirs();
                } else {
                    File parentDir = file.getParentFile();
                    if (parentDir != null && !parentDir.isDirectory()) parentDir.mkdirs(); // create any entry subdirs
                    byte[] buffer = new byte[2048];
                    int length;
                    // copy to local BuDa
                    try {
                        fos = new FileOutputStream(file);
                        // Within an entry the timer is only reset after each chunk; the timeout
                        // itself is checked once per entry, below.
                        while ((length = is.read(buffer)) > -1) {
                            fos.write(buffer, 0, length);
                            if (networkTimeout != null) networkTimeout.resetTimer();
                        }
                        fos.close();
                        // The path is added only after the file is closed, so a failed copy never
                        // appears in the result.
                        localFiles.add(file.getAbsolutePath());
                    } catch (NetworkException e) {
                        throw new NetworkException(e.getMessage());
                    } catch (IOException e) {
                        // Other I/O failures skip this entry's path and extraction goes on.
                        Log.logError(NetworkClient.class, "ERROR read/write to buda: " + name);
                        Log.logException(NetworkClient.class, e);
                    }

                    if (debug) {
                        Log.logError(NetworkClient.class, ">> extracted: " + file.getName());
                    }
                }
                // A timeout ends extraction; files already written stay on disk and the wrapper
                // reports the timeout.
                if (networkTimeout != null && networkTimeout.isTimedOut()) {
                    throw new SmartBufferException("network timeout");
                }
            }
            storeSessionCookie(conn);
        } catch (IOException err) {
            Log.logDebug(NetworkClient.class, "ERROR reading zip: " + url);
            throw new NetworkException(err.getMessage());
        } finally {
            if (networkTimeout != null) networkTimeout.stopTimer();

            try {
                if (is != null) is.close();
            } catch (Exception err) {
                Log.logError("", "Error closing zip");
                Log.logException("", err);
            }
        }

        // An empty list means the archive had no extractable files, not a failure.
        return localFiles;
    }

    /**
     * Runs fetchNonPaddedM2TS on a worker thread under the same polling and timeout scheme as the
     * other wrappers. It rethrows any of four recorded exception types and returns the worker's
     * ResumePoint, or null.
     */
    public static ResumePoint downloadNonPaddedM2TS(final String url, final String destFilename, final NetworkTimeoutState networkTimeout) throws SmartBufferException, IOException, InterruptedException {
        String name = "";
        CallThread t = new CallThread() {
            public void run() {
                try {
                    result = fetchNonPaddedM2TS(url, destFilename, networkTimeout);
                } catch (Exception err) {
                    error = err;
                }
            }
        };
        if (networkTimeout != null) networkTimeout.startTimer();
        t.start();
        while (networkTimeout == null ? t.isAlive() : (networkTimeout.isRunning() || !networkTimeout.isStopped())) {
            try {
                Thread.sleep(200L);
            } catch (InterruptedException e) {
                Log.logError(name, "INTERRUPTED downloadNonPaddedM2TS main thread");
                t.interrupt();
                break;
            }
        }
        if (networkTimeout != null) {
            if (networkTimeout.isTimedOut() && t.isAlive()) {
                t.interrupt();
                // On timeout with the worker still busy, the worker is interrupted and a timeout
                // error is recorded unless one already exists.
                if (t.error == null) t.error = new SmartBufferException("network timeout");
            } else if (!networkTimeout.isTimedOut()) {
                try {
                    t.join();
                } catch (InterruptedException e) {
                    Log.logError(name, "INTERRUPTED downloadNonPaddedM2TS main thread");
                    t.interrupt();
                }
            }
        }
        if (t.error instanceof NetworkException) {
            throw (NetworkException) t.error;
        }
        if (t.error instanceof SmartBufferException) {
            throw (SmartBufferException) t.error;
        }
        if (t.error instanceof IOException) {
            throw (IOException) t.error;
        }
        if (t.error instanceof InterruptedException) {
            throw (InterruptedException) t.error;
        }
        // Null also results when the transfer ran without a .bin file, since that path produces no
        // ResumePoint.
        return t.result instanceof ResumePoint ? (ResumePoint) t.result : null;
    }

    static ResumePoint fetchNonPaddedM2TS(String url, String destFilename,
                                          NetworkTimeoutState networkTimeout) throws SmartBufferException, NetworkException, FileNotFoundException, InterruptedException {
        // Delegates to fetchNonPaddedM2TSStream unchanged.
        return fetchNonPaddedM2TSStream(url, destFilename, networkTimeout);
    }

    /**
     * Downloads a transport stream to destFilename. When a sibling .bin file can be fetched, both
     * streams go to StreamTransfer.transferChunks, which yields a ResumePoint; otherwise the
     * stream is copied as-is and null is returned.
     */
    private static ResumePoint fetchNonPaddedM2TSStream(String url, String destFilename,
                                                        NetworkTimeoutState networkTimeout) throws SmartBufferException, NetworkException, FileNotFoundException, InterruptedException {
        ResumePoint resumePoint = null;

        // Assumed true until fetching the companion file fails in any way.
        boolean isBinExist = true;
        InputStream m2tsInput = null;
        InputStream binInput = null;
        FileOutputStream fos = null;
        long downloadTime;
        long fileLength = 0, binLength = 0;
        if (debug) {
            Log.logError("", "Start Downloading " + url);
        }
        try {
            try {
                // Thread.interrupted clears the flag as it tests it, so a pending interrupt is
                // consumed and turned into InterruptedException before any connection is made.
                if (Thread.interrupted()) {
                    throw new InterruptedException();
                }
                if (networkTimeout != null) networkTimeout.startTimer();
                // This request uses a plain URLConnection without the disc-id header or session
                // cookie.
                URLConnection conn = new URL(url).openConnection();
                m2tsInput = conn.getInputStream();
                // getContentLength gives -1 when the server sends no length.
                fileLength = conn.getContentLength();

                // The length must be whole 192-byte transport packets: 1920 bytes (10 packets)
                // passes, while 1921 or an unknown length of -1 fails, since -1 % 192 is -1.
                if ((fileLength % 192) == 0) {
                    // Don't check remainder, such files are ok
                } else {
                    // Size is not multiple of 192 (error)
                    throw new NetworkException(url + " size is not multiple of 192 bytes.");
                }
                if (networkTimeout != null) {
                    if (networkTimeout.isTimedOut()) {
                        throw new SmartBufferException("network timeout");
                    } else {
                        networkTimeout.resetTimer();
                    }
                }
                String binUrl = null;
                try {
                    binUrl = url.substring(0, url.indexOf(".m2t"));
                } catch (Exception e) {
                    // no ".m2t" in the url, binUrl stays null
                }

                try {
                    // A null binUrl makes the string "null.bin", which has no protocol, so URL
                    // construction fails and the catch below takes the no-bin path.
                    URLConnection binConnection = new URL(binUrl + ".bin").openConnection();

                    binInput = binConnection.getInputStream();
                    binLength = binConnection.getContentLength();

                    // For example, 64 bytes passes and 60 bytes is rejected.
                    if ((binLength % 8) == 0) {
                        // Don't check remainder, such files are ok
                    } else {
                        // Size is not multiple of 8 (error)
                        throw new NetworkException(binUrl + ".bin size is not multiple of 8 bytes.");
                    }
                } catch (Exception e) {
                    // Any failure here, including the size check just above, falls back to a plain
                    // copy of the stream without the .bin data.
                    isBinExist = false;
                    Log.logError("", binUrl + ".bin does not exist.");
                }
            } catch (IOException err) {
                throw new NetworkException(err.getMessage());
            }
            // Checked again after the .bin request, which may also have taken time.
            if (networkTimeout != null) {
                if (networkTimeout.isTimedOut()) {
                    throw new SmartBufferException("network timeout");
                } else {
                    networkTimeout.resetTimer();
                }
            }

            File file = new File(destFilename);
            File parentDir = file.getParentFile();
            // Missing parent folders of the target are created before the file is opened.
            if (parentDir != null && !parentDir.isDirectory()) parentDir.mkdirs(); // create any entry subdirs
            fos = new FileOutputStream(file);
            // A second interrupt check before the long transfer starts; the output file already
            // exists by now.
            if (Thread.interrupted()) {
                throw new InterruptedException();
            }
            if (isBinExist) {
                try {
                    downloadTime = System.currentTimeMillis();
                    // Both inputs and their lengths are handed over together; the ResumePoint it
                    // returns is the method's result.
                    resumePoint = StreamTransfer.transferChunks(m2tsInput, fileLength, binInput, binLength, fos, networkTimeout);
                    downloadTime = System.currentTimeMillis() - downloadTime;
                } catch (SmartBufferException e) {
                    // Rewrapped with only the message before passing on.
                    throw new SmartBufferException(e.getMessage());
                } catch (IOException err) {
                    Log.logException("", err);
                    throw new NetworkException(err.getMessage());
                }
            } else {
                // Plain copy path: resumePoint stays null, so the caller receives null.
                byte[] buffer = new byte[2048];
                int length;
                try {
                    downloadTime = System.currentTimeMillis();
                    while ((length = m2tsInput.read(buffer)) > -1) {
                        fos.write(buffer, 0, length);
                        // The interrupt is checked after each written chunk, so at most one extra
                        // 2048-byte chunk is written after an interrupt.
                        if (Thread.interrupted()) {
                            throw new InterruptedException();
                        }
                        if (networkTimeout != null) networkTimeout.resetTimer();
                    }
                    downloadTime = System.currentTimeMillis() - downloadTime;
                } catch (IOException err) {
                    Log.logException("", err);
                    throw new NetworkException(err.getMessage());
                }
            }
        } finally {
            // Stops the timer and closes the output and both inputs on every path, ignoring close
            // failures.
            if (networkTimeout != null) networkTimeout.stopTimer();

            try {
                if (fos != null) fos.close();
            } catch (Exception err) {
                // ignore
            }
            try {
                if (m2tsInput != null) m2tsInput.close();
                if (binInput != null) binInput.close();
            } catch (Exception err) {
                // ignore
            }
        }
        return resumePoint;
    }

    /**
     * Downloads srcUrl to destLocalPath on the calling thread, not a worker, and returns content
     * length divided by elapsed time, scaled to bytes per second. No disc-id header or cookie is
     * sent.
     */
    public static double downloadFileRate(final String srcUrl, final String destLocalPath, final NetworkTimeoutState networkTimeout) throws SmartBufferException, NetworkException, InterruptedException {
        if (debug) {
            Log.logError(NetworkClient.class, "downloadFile: " + srcUrl);
            Log.logError(NetworkClient.class, "save to: " + destLocalPath);
        }
        double rate = 0;
        long startMillis = 0;

        // Timing starts before the connection opens, so setup time lowers the reported rate.
        startMillis = System.currentTimeMillis();
        long downloadTime = 0;

        if (networkTimeout != null) networkTimeout.startTimer();
        final HttpURLConnection conn;
        final int contentLength;

        try {
            conn = (HttpURLConnection) new java.net.URL(srcUrl).openConnection();
            // Asking for the length sends the request and reads the response headers; -1 means the
            // server sent no length.
            contentLength = conn.getContentLength();
        } catch (IOException e) {
            Log.logError(NetworkClient.class, "ERROR opening connection to " + srcUrl);
            // Stopped here because the finally below does not cover the connection setup.
            if (networkTimeout != null) networkTimeout.stopTimer();
            throw new NetworkException(e.getMessage());
        }

        if (networkTimeout != null) {
            if (networkTimeout.isTimedOut()) {
                throw new SmartBufferException("network timeout");
            } else {
                networkTimeout.resetTimer();
            }
        }

        BufferedInputStream bis = null;
        FileOutputStream fos = null;

        try {
            // prep file
            File localFile = new File(destLocalPath);
            File parentDir = localFile.getParentFile();
            if (parentDir != null && !parentDir.isDirectory()) parentDir.mkdirs(); // create any entry subdirs
            int length;
            bis = new BufferedInputStream(conn.getInputStream());
            fos = new FileOutputStream(localFile);
            byte[] buffer = new byte[2048];

            // For each chunk: check for an interrupt, write, then check the timer before reading
            // the next chunk.
            while ((length = bis.read(buffer)) > -1) {
                if (Thread.interrupted()) {
                    throw new InterruptedException();
                }
                fos.write(buffer, 0, length);

                if (networkTimeout != null) {
                    if (networkTimeout.isTimedOut()) {
                        throw new SmartBufferException("network timeout");
                    } else {
                        networkTimeout.resetTimer();
                    }
                }
            }
        } catch (IOException err) {
            Log.logDebug(NetworkClient.class, "ERROR downloading: " + srcUrl);
            throw new NetworkException(err.getMessage());
        } finally {
            if (networkTimeout != null) networkTimeout.stopTimer();

            try {
                if (bis != null) bis.close();
            } catch (Exception err) {
                // ignore
            }
            try {
                if (fos != null) fos.close();
            } catch (Exception err) {
                // ignore
            }
        }
        // The elapsed time includes the file writes and stream closing.
        downloadTime = System.currentTimeMillis() - startMillis;
        if (downloadTime != 0) {
            // For example, 500000 bytes in 2500 ms gives 500000 / 2500 * 1000 = 200000 bytes per
            // second; a missing length of -1 yields a negative rate.
            rate = ((1.0 * contentLength / downloadTime) * 1000);
        }
        return rate;
    }

    // true if file resolves to a location below dir
    private static boolean isInsideDir(File dir, File file) throws IOException {
        // Appending the separator stops a sibling with the same prefix from matching. With base
        // "/data/buda/", "/data/buda/sub/x" is inside, while "/data/buda2/x", or "sub/../../x"
        // resolving above the base, is not; dir itself is also not inside, as its canonical path
        // lacks the trailing separator.
        String base = dir.getCanonicalPath();
        if (!base.endsWith(File.separator)) base += File.separator;
        return file.getCanonicalPath().startsWith(base);
    }

    // rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to the type variable is unchecked, so nothing is checked at run time and the
        // original exception object propagates unchanged; the RuntimeException return type lets
        // callers write "throw sneakyThrow(e)".
        throw (T) thrown;
    }

    /**
     * Carries one call's outcome from the worker to the waiting thread: run sets either result or
     * error, and the caller reads both after the wait ends.
     */
    public static class CallThread extends Thread {
        /**
         * Volatile so the waiting thread can read it, and also set a timeout error in it, while
         * the worker may still be running.
         */
        volatile Exception error = null;
        Object result = null;
    }

}
