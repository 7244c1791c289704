/* Stands in for libSSLApi.so, the SSL middleware's native library. createReq, privateKeyEncrypt and
   privateKeyDecrypt hand on to java.security through X509RSACsrParam.createReq() and
   RSAKeyContainer.encrypt()/decrypt() (stubs/java/evretec/middleware/ssl). No TLS stack stands in:
   sslConnect and sslSend return -1, sslRecv returns NULL, sslDisconnect does nothing. */
#include <jni.h>

#define F(type, name) JNIEXPORT type JNICALL Java_evretec_middleware_ssl_SSLApi_##name

/* obj.name() or obj.name(in), a Java method returning byte[] */
static jbyteArray call(JNIEnv *e, jobject obj, const char *name, jbyteArray in) {
    if (obj == NULL) return NULL;
    jmethodID m = (*e)->GetMethodID(e, (*e)->GetObjectClass(e, obj), name, in ? "([B)[B" : "()[B");
    if (m == NULL) return NULL;
    return in ? (*e)->CallObjectMethod(e, obj, m, in) : (*e)->CallObjectMethod(e, obj, m);
}

F(jint, sslSend)(JNIEnv *e, jobject o, jobject ctx, jobject io, jbyteArray out) { return -1; }
F(jbyteArray, sslRecv)(JNIEnv *e, jobject o, jobject ctx, jobject io) { return NULL; }
F(jint, sslConnect)(JNIEnv *e, jobject o, jint sock, jobject crt, jobject key, jobject io, jobject ctx) { return -1; }
F(void, sslDisconnect)(JNIEnv *e, jobject o, jobject ctx, jobject io) { }
F(jbyteArray, createReq)(JNIEnv *e, jobject o, jobject param) { return call(e, param, "createReq", NULL); }
F(jbyteArray, privateKeyEncrypt)(JNIEnv *e, jobject o, jobject key, jbyteArray in) { return in ? call(e, key, "encrypt", in) : NULL; }
F(jbyteArray, privateKeyDecrypt)(JNIEnv *e, jobject o, jobject key, jbyteArray in) { return in ? call(e, key, "decrypt", in) : NULL; }
