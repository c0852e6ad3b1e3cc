/*
 * Builds and runs one synchronous OkHttp request through a chain of setters: pick createGet or
 * createPostEncrypt, set url, express and param, then call getResultSynBeString for the response
 * text. express always goes in the query string. param goes there too for a GET, or becomes a form
 * body that is AES-encrypted and Base64-encoded for a POST. One static client serves every
 * instance.
 */
package com.solnenix.opalyer.network.orgokhttp.webfac;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.Buffer;

public class DefaultHttp {
    public static final String ENCRYPT_KEY = "YOUR_ENCRYPT_KEY";
    private static final OkHttpClient CLIENT = new OkHttpClient();

    private boolean encrypt;
    private String url;
    /**
     * Both maps start empty, so a request may leave either one unset.
     */
    private Map<String, String> express = new HashMap<>();
    private Map<String, String> param = new HashMap<>();

    /** Express and params go in the query. */
    public DefaultHttp createGet() {
        encrypt = false;
        return this;
    }

    /** Express goes in the query; params are posted form-encoded, AES-encrypted and Base64. */
    public DefaultHttp createPostEncrypt() {
        encrypt = true;
        return this;
    }

    public DefaultHttp url(String url) {
        this.url = url;
        return this;
    }

    public DefaultHttp setExpress(Map<String, String> express) {
        this.express = express;
        return this;
    }

    public DefaultHttp setParam(Map<String, String> param) {
        this.param = param;
        return this;
    }

    public String getResultSynBeString() throws IOException, GeneralSecurityException {
        // HttpUrl.get throws IllegalArgumentException when url is not a valid http or https URL.
        HttpUrl.Builder query = HttpUrl.get(url).newBuilder();
        FormBody.Builder form = new FormBody.Builder();
        for (Map.Entry<String, String> e : express.entrySet()) {
            query.addQueryParameter(e.getKey(), e.getValue());
        }
        for (Map.Entry<String, String> e : param.entrySet()) {
            if (encrypt) {
                form.add(e.getKey(), e.getValue());
            } else {
                query.addQueryParameter(e.getKey(), e.getValue());
            }
        }
        Request.Builder request = new Request.Builder().url(query.build());
        if (encrypt) {
            Buffer text = new Buffer();
            form.build().writeTo(text);
            // The whole form text, such as a=1&b=2, is encrypted and then Base64-encoded so it can
            // be sent as text/plain.
            String body = Base64.getEncoder().encodeToString(aes(Cipher.ENCRYPT_MODE, text.readByteArray()));
            request.post(RequestBody.create(MediaType.get("text/plain"), body));
        }
        // execute blocks, so this must run off Android's main thread. try-with-resources closes
        // the response after its body is read.
        try (Response response = CLIENT.newCall(request.build()).execute()) {
            return response.body().string();
        }
    }

    public static byte[] aes(int mode, byte[] data) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        // The key's bytes must be 16, 24 or 32 long, or init throws. The same key in DECRYPT_MODE
        // reverses what ENCRYPT_MODE produced.
        cipher.init(mode, new SecretKeySpec(ENCRYPT_KEY.getBytes(), "AES"));
        return cipher.doFinal(data);
    }
}
