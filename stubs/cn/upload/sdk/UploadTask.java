// Stand-in for the upload SDK's running upload (obfuscated cn.a.a.a.a_2): returned by putFile.
package cn.upload.sdk;

import okhttp3.Call;

public class UploadTask {

    final Call call;

    UploadTask(Call call) {
        this.call = call;
    }
}
