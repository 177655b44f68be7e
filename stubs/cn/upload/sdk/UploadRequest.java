// Stand-in for the upload SDK's request (obfuscated cn.a.a.b_2): method and the headers sent with
// the file.
package cn.upload.sdk;

public class UploadRequest {

    String httpMethod = "PUT";
    String authorization;
    String contentMD5;
    String contentType;

    public void setHttpMethod(String httpMethod) {
        this.httpMethod = httpMethod;
    }

    public void setAuthorization(String authorization) {
        this.authorization = authorization;
    }

    public void setContentMD5(String contentMD5) {
        this.contentMD5 = contentMD5;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }
}
