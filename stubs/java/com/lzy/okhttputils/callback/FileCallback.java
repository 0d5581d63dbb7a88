// Stands in for okhttputils' file callback: saves the body in the folder and file given, reporting progress.
package com.lzy.okhttputils.callback;

import com.lzy.okhttputils.OkHttpUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Response;

public abstract class FileCallback extends AbsCallback<File> {
    private static final long REPORT_INTERVAL = 200;

    private final String destFileDir;
    private final String destFileName;

    public FileCallback(String destFileDir, String destFileName) {
        this.destFileDir = destFileDir;
        this.destFileName = destFileName;
    }

    /** progress runs from 0 to 1 (0 while the size is unknown), networkSpeed is in bytes per second. */
    public void downloadProgress(long currentSize, long totalSize, float progress, long networkSpeed) {
    }

    @Override
    public File convertResponse(Response response) throws IOException {
        File dir = new File(destFileDir);
        dir.mkdirs();
        // The name is used exactly as given, while the library works one out from the response
        // headers or url when the name is empty.
        File file = new File(dir, destFileName);
        long total = response.body().contentLength();
        long current = 0;
        long start = System.currentTimeMillis();
        long reported = start;
        byte[] buffer = new byte[8192];
        try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(file)) {
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
                current += n;
                long now = System.currentTimeMillis();
                if (now - reported >= REPORT_INTERVAL) {
                    reported = now;
                    report(current, total, now - start);
                }
            }
        }
        report(current, total > 0 ? total : current, System.currentTimeMillis() - start);
        return file;
    }

    private void report(long current, long total, long elapsed) {
        float progress = total > 0 ? (float) current / total : 0;
        long speed = elapsed > 0 ? current * 1000 / elapsed : 0;
        OkHttpUtils.getInstance().getDelivery().post(() -> downloadProgress(current, total, progress, speed));
    }
}
