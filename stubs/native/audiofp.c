/*
 * Stand-in for the native "audiofp" fingerprint engine, which can't be had here.
 *
 * getAudioFP(filepath, dstfile) decodes nothing: it works on the bytes of the input file.
 *   beginmd5 = MD5 of the first min(64 KiB, size) bytes of the file, lower-case hex;
 *   endmd5   = MD5 of the last  min(64 KiB, size) bytes of the file, lower-case hex;
 *   dstfile  = a copy of the first min(1 MiB, size) bytes of the file (the uploaded sample).
 * It returns NULL (and the Java side throws) for an empty or unreadable input or a failed write.
 * The PCMConfig settings are not used.
 */
#include <jni.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define MD5_WINDOW (64 * 1024)
#define SAMPLE_SIZE (1024 * 1024)

/* ---------------------------------------------------------------- MD5 (RFC 1321) */

static const uint32_t K[64] = {
    0xd76aa478, 0xe8c7b756, 0x242070db, 0xc1bdceee, 0xf57c0faf, 0x4787c62a, 0xa8304613, 0xfd469501,
    0x698098d8, 0x8b44f7af, 0xffff5bb1, 0x895cd7be, 0x6b901122, 0xfd987193, 0xa679438e, 0x49b40821,
    0xf61e2562, 0xc040b340, 0x265e5a51, 0xe9b6c7aa, 0xd62f105d, 0x02441453, 0xd8a1e681, 0xe7d3fbc8,
    0x21e1cde6, 0xc33707d6, 0xf4d50d87, 0x455a14ed, 0xa9e3e905, 0xfcefa3f8, 0x676f02d9, 0x8d2a4c8a,
    0xfffa3942, 0x8771f681, 0x6d9d6122, 0xfde5380c, 0xa4beea44, 0x4bdecfa9, 0xf6bb4b60, 0xbebfbc70,
    0x289b7ec6, 0xeaa127fa, 0xd4ef3085, 0x04881d05, 0xd9d4d039, 0xe6db99e5, 0x1fa27cf8, 0xc4ac5665,
    0xf4292244, 0x432aff97, 0xab9423a7, 0xfc93a039, 0x655b59c3, 0x8f0ccc92, 0xffeff47d, 0x85845dd1,
    0x6fa87e4f, 0xfe2ce6e0, 0xa3014314, 0x4e0811a1, 0xf7537e82, 0xbd3af235, 0x2ad7d2bb, 0xeb86d391
};
static const int R[16] = { 7, 12, 17, 22, 5, 9, 14, 20, 4, 11, 16, 23, 6, 10, 15, 21 };

static void md5_block(uint32_t h[4], const unsigned char *p)
{
    uint32_t w[16], a = h[0], b = h[1], c = h[2], d = h[3], f, t;
    int i, g;

    for (i = 0; i < 16; i++)
        w[i] = p[i * 4] | p[i * 4 + 1] << 8 | p[i * 4 + 2] << 16 | (uint32_t) p[i * 4 + 3] << 24;
    for (i = 0; i < 64; i++) {
        if (i < 16) {
            f = (b & c) | (~b & d);
            g = i;
        } else if (i < 32) {
            f = (d & b) | (~d & c);
            g = (5 * i + 1) % 16;
        } else if (i < 48) {
            f = b ^ c ^ d;
            g = (3 * i + 5) % 16;
        } else {
            f = c ^ (b | ~d);
            g = (7 * i) % 16;
        }
        t = a + f + K[i] + w[g];
        a = d;
        d = c;
        c = b;
        b = b + (t << R[i / 16 * 4 + i % 4] | t >> (32 - R[i / 16 * 4 + i % 4]));
    }
    h[0] += a;
    h[1] += b;
    h[2] += c;
    h[3] += d;
}

/* Writes the MD5 of data[0..len) as 32 lower-case hex digits into hex (33 bytes). */
static void md5_hex(const unsigned char *data, size_t len, char *hex)
{
    uint32_t h[4] = { 0x67452301, 0xefcdab89, 0x98badcfe, 0x10325476 };
    unsigned char tail[128];
    uint64_t bits = (uint64_t) len * 8;
    size_t i, rest = len % 64, tail_len = rest < 56 ? 64 : 128;

    for (i = 0; i + 64 <= len; i += 64)
        md5_block(h, data + i);
    memset(tail, 0, sizeof tail);
    memcpy(tail, data + len - rest, rest);
    tail[rest] = 0x80;
    for (i = 0; i < 8; i++)
        tail[tail_len - 8 + i] = (unsigned char) (bits >> (8 * i));
    for (i = 0; i < tail_len; i += 64)
        md5_block(h, tail + i);
    for (i = 0; i < 16; i++)
        sprintf(hex + i * 2, "%02x", (unsigned) (h[i / 4] >> (8 * (i % 4))) & 0xff);
}

/* ---------------------------------------------------------------- JNI */

/* MD5 of len bytes at offset of f, as hex; 0 on success. */
static int md5_of_range(FILE *f, long offset, size_t len, unsigned char *buf, char *hex)
{
    if (fseek(f, offset, SEEK_SET) != 0 || fread(buf, 1, len, f) != len)
        return -1;
    md5_hex(buf, len, hex);
    return 0;
}

static int copy_sample(FILE *in, size_t len, const char *dst)
{
    unsigned char buf[8192];
    FILE *out = fopen(dst, "wb");
    size_t n;
    int rc = 0;

    if (out == NULL)
        return -1;
    if (fseek(in, 0, SEEK_SET) != 0)
        rc = -1;
    while (rc == 0 && len > 0) {
        n = fread(buf, 1, len < sizeof buf ? len : sizeof buf, in);
        if (n == 0 || fwrite(buf, 1, n, out) != n)
            rc = -1;
        len -= n;
    }
    if (fclose(out) != 0)
        rc = -1;
    return rc;
}

static jobject new_result(JNIEnv *env, const char *begin, const char *end)
{
    jclass cls = (*env)->FindClass(env, "com/baidu/music/audiofp/AudioFPMD5");
    jobject obj;

    if (cls == NULL)
        return NULL;
    obj = (*env)->NewObject(env, cls, (*env)->GetMethodID(env, cls, "<init>", "()V"));
    if (obj == NULL)
        return NULL;
    (*env)->SetObjectField(env, obj, (*env)->GetFieldID(env, cls, "beginmd5", "Ljava/lang/String;"),
                           (*env)->NewStringUTF(env, begin));
    (*env)->SetObjectField(env, obj, (*env)->GetFieldID(env, cls, "endmd5", "Ljava/lang/String;"),
                           (*env)->NewStringUTF(env, end));
    return obj;
}

JNIEXPORT jobject JNICALL Java_com_baidu_music_audiofp_AudioFP_getAudioFP(JNIEnv *env, jclass cls, jstring jsrc,
                                                                         jstring jdst)
{
    const char *src, *dst;
    char begin[33], end[33];
    unsigned char *buf = malloc(MD5_WINDOW);
    jobject result = NULL;
    FILE *f;
    long size;
    size_t window;
    int rc = -1;

    if (jsrc == NULL || jdst == NULL || buf == NULL) {
        free(buf);
        return NULL;
    }
    src = (*env)->GetStringUTFChars(env, jsrc, NULL);
    dst = (*env)->GetStringUTFChars(env, jdst, NULL);
    f = fopen(src, "rb");
    if (f != NULL && fseek(f, 0, SEEK_END) == 0 && (size = ftell(f)) > 0) {
        window = size < MD5_WINDOW ? (size_t) size : MD5_WINDOW;
        if (md5_of_range(f, 0, window, buf, begin) == 0 && md5_of_range(f, size - window, window, buf, end) == 0)
            rc = copy_sample(f, size < SAMPLE_SIZE ? (size_t) size : SAMPLE_SIZE, dst);
    }
    if (f != NULL)
        fclose(f);
    (*env)->ReleaseStringUTFChars(env, jsrc, src);
    (*env)->ReleaseStringUTFChars(env, jdst, dst);
    free(buf);
    if (rc == 0)
        result = new_result(env, begin, end);
    return result;
}
