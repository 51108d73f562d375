/*
 * Stand-in for libKCSNativeMethod.so, the host's KCS driver interface (a device), as
 * com.velvera.ipmi.KCS calls it: executeCommand carries one request to the BMC stand-in the way
 * the host's system interface does and returns the BMC's completion code; getResult gives the
 * response data that follows it. The way in is the system interface connection ipmi_sim offers
 * (the `serial 15 ... codec VM` line of stubs/bmc/lan.conf, the byte protocol an emulated
 * machine's KCS interface uses) on 127.0.0.1, port from the setting kcs.port (default 9002),
 * one connection per request. Without an answer (no BMC listening for 0.5 s, connection closed,
 * 5 s without a reply) the completion code is FFh, unspecified error, as a KCS driver reports it.
 * Built to libKCSNativeMethod.so by stubs/bmc/start.sh with the JDK's headers.
 */
#include <jni.h>
#include <errno.h>
#include <stdlib.h>
#include <string.h>
#include <unistd.h>
#include <arpa/inet.h>
#include <sys/socket.h>
#include <sys/time.h>

#define MSG_END 0xA0   /* ends a message */
#define CMD_END 0xA1   /* ends a control command from the BMC (skipped here) */
#define ESCAPE  0xAA   /* the next byte is a special one OR 10h */

static unsigned char result[300];
static int result_len;

static int
kcs_port(JNIEnv *env)
{
    jclass sys = (*env)->FindClass(env, "java/lang/System");
    jmethodID get = (*env)->GetStaticMethodID(env, sys, "getProperty",
            "(Ljava/lang/String;Ljava/lang/String;)Ljava/lang/String;");
    jstring s = (*env)->CallStaticObjectMethod(env, sys, get,
            (*env)->NewStringUTF(env, "kcs.port"), (*env)->NewStringUTF(env, "9002"));
    const char *c = (*env)->GetStringUTFChars(env, s, NULL);
    int port = atoi(c);

    (*env)->ReleaseStringUTFChars(env, s, c);
    return port;
}

/* One request on a new connection: the completion code (FFh without an answer), or -1 when the
 * BMC took no connection or closed it before greeting (ipmi_sim serves one at a time, and may
 * not yet have seen the last one close). */
static int
exchange(int port, const unsigned char *out, int n)
{
    unsigned char in[300], c;
    int fd, r, escaped = 0, completion = -1;
    struct sockaddr_in addr;
    struct timeval timeout = { 5, 0 };

    memset(&addr, 0, sizeof(addr));
    addr.sin_family = AF_INET;
    addr.sin_port = htons(port);
    addr.sin_addr.s_addr = htonl(INADDR_LOOPBACK);
    fd = socket(AF_INET, SOCK_STREAM, 0);
    setsockopt(fd, SOL_SOCKET, SO_RCVTIMEO, &timeout, sizeof(timeout));
    if (connect(fd, (struct sockaddr *) &addr, sizeof(addr)) == 0 && write(fd, out, n) == n) {
        n = 0;
        while ((r = read(fd, &c, 1)) == 1) {
            completion = 0xFF;
            if (c == CMD_END) {
                n = 0;
            } else if (c == MSG_END) {
                if (n >= 5) {
                    completion = in[3];
                    result_len = n - 5;
                    memcpy(result, in + 4, result_len);
                }
                break;
            } else if (c == ESCAPE) {
                escaped = 1;
            } else if (n < (int) sizeof(in)) {
                in[n++] = escaped ? c & ~0x10 : c;
                escaped = 0;
            }
        }
        if (r < 0 && errno == EAGAIN)
            completion = 0xFF;
    }
    close(fd);
    return completion;
}

/* Request: sequence, netFn/LUN, command, data, checksum; response: sequence, netFn/LUN,
 * command, completion code, data, checksum. */
JNIEXPORT jbyte JNICALL
Java_com_velvera_ipmi_KCS_executeCommand(JNIEnv *env, jobject kcs, jint netFnLun, jint cmd,
                                         jbyteArray data)
{
    unsigned char msg[300], out[600], sum = 0;
    int len = data ? (*env)->GetArrayLength(env, data) : 0, n = 0, i, port = kcs_port(env);
    int completion = -1;

    result_len = 0;
    if (len > 256)
        return (jbyte) 0xFF;
    msg[0] = 0;
    msg[1] = netFnLun;
    msg[2] = cmd;
    if (len)
        (*env)->GetByteArrayRegion(env, data, 0, len, (jbyte *) msg + 3);
    for (i = 0; i < len + 3; i++)
        sum += msg[i];
    msg[len + 3] = -sum;
    for (i = 0; i < len + 4; i++) {
        if (msg[i] == MSG_END || msg[i] == CMD_END || msg[i] == ESCAPE) {
            out[n++] = ESCAPE;
            out[n++] = msg[i] | 0x10;
        } else
            out[n++] = msg[i];
    }
    out[n++] = MSG_END;
    for (i = 0; i < 50 && (completion = exchange(port, out, n)) < 0; i++)
        usleep(10000);
    return (jbyte) (completion < 0 ? 0xFF : completion);
}

JNIEXPORT jbyteArray JNICALL
Java_com_velvera_ipmi_KCS_getResult(JNIEnv *env, jobject kcs)
{
    jbyteArray bytes = (*env)->NewByteArray(env, result_len);

    (*env)->SetByteArrayRegion(env, bytes, 0, result_len, (jbyte *) result);
    return bytes;
}
