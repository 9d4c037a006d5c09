// Stand-in for the Tencent COS v4 upload client: a local object store; putObject copies the file to <files>/cos/<bucket>/<cosPath> and reports its file:// URL.
package com.tencent.cos;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.tencent.cos.model.PutObjectRequest;
import com.tencent.cos.model.PutObjectResult;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class COSClient {
    private final File mRoot;

    public COSClient(Context context, String appId, COSClientConfig config, String persistenceId) {
        mRoot = new File(context.getFilesDir(), "cos");
    }

    public PutObjectResult putObject(final PutObjectRequest request) {
        final PutObjectResult result = new PutObjectResult();
        File src = new File(request.getSrcPath());
        if (!src.isFile()) {
            result.code = -1;
            result.msg = "source file not found";
            return result;
        }
        File dst = new File(new File(mRoot, String.valueOf(request.getBucket())), request.getCosPath());
        try {
            copy(src, dst);
            result.access_url = Uri.fromFile(dst).toString();
            result.source_url = result.access_url;
        } catch (IOException e) {
            result.code = -2;
            result.msg = e.toString();
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (request.getListener() == null) {
                    return;
                }
                if (result.code == 0) {
                    request.getListener().onSuccess(request, result);
                } else {
                    request.getListener().onFailed(request, result);
                }
            }
        });
        // The returned result is always empty (code 0, no URLs), and the outcome reaches only the
        // listener, posted to the main thread. The SDK returns the upload's outcome here.
        return new PutObjectResult();
    }

    private static void copy(File src, File dst) throws IOException {
        dst.getParentFile().mkdirs();
        InputStream in = new FileInputStream(src);
        OutputStream out = new FileOutputStream(dst);
        try {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        } finally {
            in.close();
            out.close();
        }
    }
}
