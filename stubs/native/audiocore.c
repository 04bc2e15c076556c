/*
 * Stand-in for the native "audiocore" engine, which can't be had here.
 *
 * It backs com.baidu.util.audiocore.AudioPlayer with a plain PCM WAV reader:
 * the source is a path, a file:// URI, a file descriptor, or an http:// URL
 * (also inside "p2p://...:url:<link>"), which is downloaded whole at prepare.
 * Samples are handed out as 16-bit PCM (mono, or stereo for 2 or more
 * channels) through getRenderBuffer, paced by a real-time clock, so the
 * position advances in real time and completion comes when the last sample
 * has played. Events go to AudioPlayer.postEventFromNative. Effects only keep
 * their values; volume and balance are applied to the samples.
 */
#define _GNU_SOURCE
#include <jni.h>
#include <pthread.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <strings.h>
#include <time.h>
#include <unistd.h>
#include <fcntl.h>
#include <netdb.h>
#include <sys/socket.h>
#include <sys/stat.h>
#include <sys/time.h>

#define AP(name) Java_com_baidu_util_audiocore_AudioPlayer_##name

enum { IDLE, INITIALIZED, PREPARING, PREPARED, STARTED, PAUSED, COMPLETED, ERROR };
enum { MEDIA_PREPARED = 1, MEDIA_PLAYBACK_COMPLETE = 2, MEDIA_BUFFERING_UPDATE = 3,
       MEDIA_SEEK_COMPLETE = 4, MEDIA_ERROR = 100 };
enum { EFFECT_VOLUME = 1, EFFECT_EQ = 2, EFFECT_BALANCE = 3, EFFECT_REPLAYGAIN = 9 };
enum { PARAM_NUM_INDEXS = 0, PARAM_LEVEL_RANGE = 1, PARAM_LEVEL = 2, PARAM_CENTER_FREQ = 3,
       PARAM_GET_NUM_OF_PRESETS = 7 };

#define MAX_PLAYERS 256
#define EQ_BANDS 10
#define EQ_PRESETS 10
#define MAX_FRAMES 1024 /* frames handed out per getRenderBuffer call */

static const short eq_center_freq[EQ_BANDS] = { 31, 62, 125, 250, 500, 1000, 2000, 4000, 8000, 16000 };

typedef struct {
    pthread_mutex_t lock;
    jobject weak_ref;      /* global ref to the WeakReference<AudioPlayer> */
    unsigned gen;          /* changes with every new source, reset and release */
    int state;
    int fd;                /* source, -1 if none */
    int64_t base, length;  /* byte range of the source in fd */
    int64_t limit;         /* bytes of the source available (setOnlineDownloadCurpos), -1 = all */
    int is_http, port;
    char host[256], addr[64], path[1024];
    int format, channels, bits, rate, block;
    int64_t data_start, frames;
    int64_t pos;           /* next frame to hand out */
    int64_t played_base;   /* frames played when the clock last started or stopped */
    int64_t started_ns;    /* when the clock started, 0 = at the next getRenderBuffer */
    int min_buf, looping, bypass;
    int enabled[10];
    short eq[EQ_BANDS];
    short param[10][9];
} Player;

typedef struct {
    int handle;
    unsigned gen;
    int port;
    char host[256], addr[64], path[1024];
} Fetch;

static JavaVM *g_vm;
static jclass g_class;
static jfieldID g_context;
static jmethodID g_post;
static jfieldID g_descriptor;
static Player *g_players[MAX_PLAYERS];
static unsigned g_gen;
static pthread_mutex_t g_table = PTHREAD_MUTEX_INITIALIZER;

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved)
{
    g_vm = vm;
    return JNI_VERSION_1_6;
}

static void throw_new(JNIEnv *env, const char *cls, const char *msg)
{
    jclass c = (*env)->FindClass(env, cls);
    if (c != NULL)
        (*env)->ThrowNew(env, c, msg);
}

static int64_t now_ns(void)
{
    struct timespec ts;
    clock_gettime(CLOCK_MONOTONIC, &ts);
    return (int64_t) ts.tv_sec * 1000000000 + ts.tv_nsec;
}

/* Returns the player with its lock held, or NULL. */
static Player *lock_handle(int handle)
{
    Player *p = NULL;
    pthread_mutex_lock(&g_table);
    if (handle > 0 && handle <= MAX_PLAYERS)
        p = g_players[handle - 1];
    if (p != NULL)
        pthread_mutex_lock(&p->lock);
    pthread_mutex_unlock(&g_table);
    return p;
}

static Player *lock_player(JNIEnv *env, jobject thiz)
{
    return lock_handle((*env)->GetIntField(env, thiz, g_context));
}

/* Called with the player locked, so weak_ref stays valid. */
static void post(JNIEnv *env, Player *p, int what, int arg1, int arg2)
{
    (*env)->CallStaticVoidMethod(env, g_class, g_post, p->weak_ref, what, arg1, arg2, NULL);
    if ((*env)->ExceptionCheck(env))
        (*env)->ExceptionClear(env);
}

static void clear_source(Player *p)
{
    if (p->fd >= 0)
        close(p->fd);
    p->fd = -1;
    p->gen = __atomic_add_fetch(&g_gen, 1, __ATOMIC_SEQ_CST);
    p->is_http = 0;
    p->limit = -1;
    p->frames = 0;
    p->rate = 0;
    p->pos = 0;
    p->played_base = 0;
    p->state = IDLE;
}

/* ---------------------------------------------------------------- WAV */

static unsigned le16(const unsigned char *b) { return b[0] | b[1] << 8; }
static uint32_t le32(const unsigned char *b) { return b[0] | b[1] << 8 | b[2] << 16 | (uint32_t) b[3] << 24; }

/* Reads the RIFF/WAVE header of the source; 0 on success. */
static int parse_wav(Player *p)
{
    unsigned char h[40];
    int64_t off = 12, size;
    int have_fmt = 0;

    if (pread(p->fd, h, 12, p->base) != 12 || memcmp(h, "RIFF", 4) != 0 || memcmp(h + 8, "WAVE", 4) != 0)
        return -1;
    while (off + 8 <= p->length) {
        if (pread(p->fd, h, 8, p->base + off) != 8)
            return -1;
        size = le32(h + 4);
        if (memcmp(h, "fmt ", 4) == 0 && size >= 16) {
            if (pread(p->fd, h, size < 40 ? size : 40, p->base + off + 8) < 16)
                return -1;
            p->format = le16(h);
            p->channels = le16(h + 2);
            p->rate = le32(h + 4);
            p->block = le16(h + 12);
            p->bits = le16(h + 14);
            if (p->format == 0xFFFE && size >= 26)
                p->format = le16(h + 24); /* sub-format of WAVE_FORMAT_EXTENSIBLE */
            have_fmt = 1;
        } else if (memcmp(h, "data", 4) == 0 && have_fmt) {
            p->data_start = off + 8;
            if (size > p->length - p->data_start)
                size = p->length - p->data_start;
            if (!((p->format == 1 && (p->bits == 8 || p->bits == 16 || p->bits == 24 || p->bits == 32))
                  || (p->format == 3 && p->bits == 32))
                || p->channels < 1 || p->channels > 8 || p->rate <= 0
                || p->block != p->channels * p->bits / 8)
                return -1;
            p->frames = size / p->block;
            return 0;
        }
        off += 8 + size + (size & 1);
    }
    return -1;
}

/* Takes fd as the source and reads its header; 0 on success. */
static int open_source(Player *p, int fd, int64_t offset, int64_t length)
{
    struct stat st;

    if (fstat(fd, &st) == 0 && S_ISREG(st.st_mode) && length > st.st_size - offset)
        length = st.st_size - offset;
    p->fd = fd;
    p->base = offset;
    p->length = length;
    p->pos = 0;
    p->played_base = 0;
    if (parse_wav(p) != 0) {
        p->rate = 0;
        p->frames = 0;
        p->state = ERROR;
        return -1;
    }
    p->state = PREPARED;
    return 0;
}

static int sample16(const unsigned char *s, int format, int bits)
{
    float f;

    switch (bits) {
    case 8:
        return (s[0] - 128) << 8;
    case 16:
        return (int16_t) le16(s);
    case 24:
        return (int16_t) le16(s + 1);
    default:
        if (format == 1)
            return (int16_t) le16(s + 2);
        memcpy(&f, s, 4);
        f = f > 1 ? 1 : f < -1 ? -1 : f;
        return (int) (f * 32767);
    }
}

/* ---------------------------------------------------------------- http */

static int connect_to(const char *addr, int port)
{
    struct addrinfo hints, *res;
    struct timeval tv = { 15, 0 };
    char service[16];
    int s;

    memset(&hints, 0, sizeof hints);
    hints.ai_flags = AI_NUMERICHOST;
    hints.ai_socktype = SOCK_STREAM;
    snprintf(service, sizeof service, "%d", port);
    if (getaddrinfo(addr, service, &hints, &res) != 0)
        return -1;
    s = socket(res->ai_family, SOCK_STREAM, 0);
    if (s >= 0) {
        setsockopt(s, SOL_SOCKET, SO_RCVTIMEO, &tv, sizeof tv);
        setsockopt(s, SOL_SOCKET, SO_SNDTIMEO, &tv, sizeof tv);
        if (connect(s, res->ai_addr, res->ai_addrlen) != 0) {
            close(s);
            s = -1;
        }
    }
    freeaddrinfo(res);
    return s;
}

/* Posts the download progress if the player still wants this source. */
static void post_progress(JNIEnv *env, Fetch *f, int percent)
{
    Player *p = lock_handle(f->handle);
    if (p == NULL)
        return;
    if (p->gen == f->gen)
        post(env, p, MEDIA_BUFFERING_UPDATE, percent, 0);
    pthread_mutex_unlock(&p->lock);
}

/* GETs the URL into an unlinked temporary file; returns its fd, or -1. */
static int fetch(JNIEnv *env, Fetch *f)
{
    char buf[8192], *body = NULL, *cl;
    int s, n, got = 0, status = 0, percent = -1, fd = -1;
    int64_t length = -1, done;
    FILE *tmp;

    s = connect_to(f->addr, f->port);
    if (s < 0)
        return -1;
    n = snprintf(buf, sizeof buf, "GET %s HTTP/1.0\r\nHost: %s\r\nConnection: close\r\n\r\n", f->path, f->host);
    if (send(s, buf, n, 0) != n)
        goto out_socket;
    while (got < (int) sizeof buf - 1 && (n = recv(s, buf + got, sizeof buf - 1 - got, 0)) > 0) {
        got += n;
        buf[got] = 0;
        if ((body = strstr(buf, "\r\n\r\n")) != NULL)
            break;
    }
    if (n <= 0 || body == NULL || sscanf(buf, "HTTP/%*s %d", &status) != 1 || status != 200)
        goto out_socket;
    *body = 0;
    body += 4;
    if ((cl = strcasestr(buf, "\ncontent-length:")) != NULL)
        length = atoll(cl + 16);
    tmp = tmpfile();
    if (tmp == NULL)
        goto out_socket;
    n = got - (body - buf);
    done = 0;
    do {
        if (fwrite(body, 1, n, tmp) != (size_t) n)
            goto out_file;
        done += n;
        if (length > 0 && done * 100 / length != percent) {
            percent = done * 100 / length;
            post_progress(env, f, percent);
        }
        body = buf;
    } while ((n = recv(s, buf, sizeof buf, 0)) > 0);
    if (n < 0 || (length >= 0 && done != length) || fflush(tmp) != 0)
        goto out_file;
    if (percent != 100)
        post_progress(env, f, 100);
    fd = dup(fileno(tmp));
out_file:
    fclose(tmp);
out_socket:
    close(s);
    return fd;
}

/* Finishes an asynchronous http prepare on its own thread. */
static void *fetch_thread(void *arg)
{
    Fetch *f = arg;
    JNIEnv *env;
    Player *p;
    int fd;

    if ((*g_vm)->AttachCurrentThreadAsDaemon(g_vm, (void **) &env, NULL) != JNI_OK) {
        free(f);
        return NULL;
    }
    fd = fetch(env, f);
    p = lock_handle(f->handle);
    if (p != NULL && p->gen == f->gen && p->state == PREPARING) {
        if (fd >= 0 && open_source(p, fd, 0, INT64_MAX) == 0) {
            post(env, p, MEDIA_PREPARED, 0, 0);
        } else {
            p->state = ERROR;
            post(env, p, MEDIA_ERROR, 1, fd >= 0 ? -1007 : -1004);
        }
    } else if (fd >= 0) {
        close(fd);
    }
    if (p != NULL)
        pthread_mutex_unlock(&p->lock);
    (*g_vm)->DetachCurrentThread(g_vm);
    free(f);
    return NULL;
}

/* Resolves the host as the Java side does (jdk.net.hosts.file included); 127.0.0.2 if it can't. */
static void resolve(JNIEnv *env, const char *host, char *addr, size_t size)
{
    jclass c = (*env)->FindClass(env, "java/net/InetAddress");
    jmethodID by_name = (*env)->GetStaticMethodID(env, c, "getByName", "(Ljava/lang/String;)Ljava/net/InetAddress;");
    jmethodID host_address = (*env)->GetMethodID(env, c, "getHostAddress", "()Ljava/lang/String;");
    jobject a = (*env)->CallStaticObjectMethod(env, c, by_name, (*env)->NewStringUTF(env, host));
    jstring s;
    const char *chars;

    snprintf(addr, size, "127.0.0.2");
    if ((*env)->ExceptionCheck(env)) {
        (*env)->ExceptionClear(env);
        return;
    }
    s = (*env)->CallObjectMethod(env, a, host_address);
    chars = (*env)->GetStringUTFChars(env, s, NULL);
    snprintf(addr, size, "%s", chars);
    (*env)->ReleaseStringUTFChars(env, s, chars);
}

/* ---------------------------------------------------------------- JNI */

JNIEXPORT void JNICALL AP(native_1init)(JNIEnv *env, jclass cls)
{
    g_class = (*env)->NewGlobalRef(env, cls);
    g_context = (*env)->GetFieldID(env, cls, "mNativeContext", "I");
    g_post = (*env)->GetStaticMethodID(env, cls, "postEventFromNative", "(Ljava/lang/Object;IIILjava/lang/Object;)V");
    cls = (*env)->FindClass(env, "java/io/FileDescriptor");
    g_descriptor = (*env)->GetFieldID(env, cls, "descriptor", "I"); /* Android */
    if (g_descriptor == NULL) {
        (*env)->ExceptionClear(env);
        g_descriptor = (*env)->GetFieldID(env, cls, "fd", "I"); /* the JDK, as under Robolectric */
    }
}

JNIEXPORT void JNICALL AP(native_1setup)(JNIEnv *env, jobject thiz, jobject weak_ref)
{
    Player *p = calloc(1, sizeof *p);
    int i, handle = 0;

    pthread_mutex_init(&p->lock, NULL);
    p->weak_ref = (*env)->NewGlobalRef(env, weak_ref);
    p->fd = -1;
    p->limit = -1;
    p->param[EFFECT_VOLUME][PARAM_LEVEL] = 100;
    for (i = 0; i < 10; i++)
        p->enabled[i] = 1;
    pthread_mutex_lock(&g_table);
    for (i = 0; i < MAX_PLAYERS && handle == 0; i++) {
        if (g_players[i] == NULL) {
            g_players[i] = p;
            handle = i + 1;
        }
    }
    p->gen = __atomic_add_fetch(&g_gen, 1, __ATOMIC_SEQ_CST);
    pthread_mutex_unlock(&g_table);
    if (handle == 0) {
        (*env)->DeleteGlobalRef(env, p->weak_ref);
        free(p);
        throw_new(env, "java/lang/RuntimeException", "too many players");
        return;
    }
    (*env)->SetIntField(env, thiz, g_context, handle);
}

JNIEXPORT void JNICALL AP(_1release)(JNIEnv *env, jobject thiz)
{
    int handle = (*env)->GetIntField(env, thiz, g_context);
    Player *p = NULL;

    pthread_mutex_lock(&g_table);
    if (handle > 0 && handle <= MAX_PLAYERS) {
        p = g_players[handle - 1];
        g_players[handle - 1] = NULL;
    }
    pthread_mutex_unlock(&g_table);
    (*env)->SetIntField(env, thiz, g_context, 0);
    if (p == NULL)
        return;
    pthread_mutex_lock(&p->lock); /* waits for a call still inside */
    clear_source(p);
    pthread_mutex_unlock(&p->lock);
    pthread_mutex_destroy(&p->lock);
    (*env)->DeleteGlobalRef(env, p->weak_ref);
    free(p);
}

JNIEXPORT void JNICALL AP(native_1finalize)(JNIEnv *env, jobject thiz)
{
    AP(_1release)(env, thiz);
}

JNIEXPORT void JNICALL AP(setDataSource__Ljava_lang_String_2)(JNIEnv *env, jobject thiz, jstring jpath)
{
    Player *p;
    const char *chars, *path, *url;
    int fd = -1, bad = 0, ok;

    if (jpath == NULL) {
        throw_new(env, "java/lang/IllegalArgumentException", "null path");
        return;
    }
    p = lock_player(env, thiz);
    if (p == NULL) {
        throw_new(env, "java/lang/IllegalStateException", "released");
        return;
    }
    clear_source(p);
    chars = (*env)->GetStringUTFChars(env, jpath, NULL);
    path = chars;
    if (strncmp(path, "p2p://", 6) == 0 && (url = strstr(path, ":url:")) != NULL)
        path = url + 5;
    if (strncmp(path, "file://", 7) == 0)
        path += 7;
    if (strncmp(path, "http://", 7) == 0) {
        const char *host = path + 7, *slash = strchr(host, '/');
        char *colon;
        size_t len = slash != NULL ? (size_t) (slash - host) : strlen(host);
        if (len == 0 || len >= sizeof p->host) {
            bad = 1;
        } else {
            memcpy(p->host, host, len);
            p->host[len] = 0;
            snprintf(p->path, sizeof p->path, "%s", slash != NULL ? slash : "/");
            p->port = 80;
            if ((colon = strchr(p->host, ':')) != NULL) {
                p->port = atoi(colon + 1);
                *colon = 0;
            }
            resolve(env, p->host, p->addr, sizeof p->addr);
            p->is_http = 1;
            p->state = INITIALIZED;
        }
    } else if ((fd = open(path, O_RDONLY)) >= 0) {
        p->fd = fd;
        p->base = 0;
        p->length = INT64_MAX;
        p->state = INITIALIZED;
    }
    (*env)->ReleaseStringUTFChars(env, jpath, chars);
    ok = p->state == INITIALIZED;
    pthread_mutex_unlock(&p->lock);
    if (bad)
        throw_new(env, "java/lang/IllegalArgumentException", "bad url");
    else if (!ok)
        throw_new(env, "java/io/IOException", "cannot open data source");
}

JNIEXPORT void JNICALL AP(setDataSource__Ljava_io_FileDescriptor_2JJ)(JNIEnv *env, jobject thiz, jobject jfd,
                                                                       jlong offset, jlong length)
{
    Player *p;
    int fd;

    if (jfd == NULL || offset < 0 || length < 0) {
        throw_new(env, "java/lang/IllegalArgumentException", "bad file descriptor");
        return;
    }
    p = lock_player(env, thiz);
    if (p == NULL) {
        throw_new(env, "java/lang/IllegalStateException", "released");
        return;
    }
    clear_source(p);
    /* A copy: the caller may close its descriptor as soon as this returns. */
    fd = dup((*env)->GetIntField(env, jfd, g_descriptor));
    if (fd >= 0) {
        p->fd = fd;
        p->base = offset;
        p->length = length;
        p->state = INITIALIZED;
    }
    pthread_mutex_unlock(&p->lock);
    if (fd < 0)
        throw_new(env, "java/io/IOException", "cannot duplicate file descriptor");
}

static void fill_fetch(Player *p, Fetch *f, int handle)
{
    f->handle = handle;
    f->gen = p->gen;
    f->port = p->port;
    memcpy(f->host, p->host, sizeof f->host);
    memcpy(f->addr, p->addr, sizeof f->addr);
    memcpy(f->path, p->path, sizeof f->path);
}

JNIEXPORT void JNICALL AP(_1prepare)(JNIEnv *env, jobject thiz)
{
    int handle = (*env)->GetIntField(env, thiz, g_context), rc = -1, fd;
    Player *p = lock_handle(handle);
    Fetch f;

    if (p == NULL || p->state != INITIALIZED) {
        if (p != NULL)
            pthread_mutex_unlock(&p->lock);
        throw_new(env, "java/lang/IllegalStateException", "prepare called in wrong state");
        return;
    }
    if (p->is_http) {
        fill_fetch(p, &f, handle);
        p->state = PREPARING;
        pthread_mutex_unlock(&p->lock);
        fd = fetch(env, &f);
        p = lock_handle(handle);
        if (p != NULL && p->gen == f.gen && fd >= 0)
            rc = open_source(p, fd, 0, INT64_MAX);
        else if (fd >= 0)
            close(fd);
        if (p != NULL && rc != 0 && p->gen == f.gen)
            p->state = ERROR;
    } else {
        rc = open_source(p, p->fd, p->base, p->length);
        if (rc == 0)
            post(env, p, MEDIA_BUFFERING_UPDATE, 100, 0);
    }
    if (p != NULL)
        pthread_mutex_unlock(&p->lock);
    if (rc != 0)
        throw_new(env, "java/io/IOException", "not a playable PCM WAV source");
}

JNIEXPORT void JNICALL AP(_1prepareAsync)(JNIEnv *env, jobject thiz)
{
    int handle = (*env)->GetIntField(env, thiz, g_context);
    Player *p = lock_handle(handle);
    Fetch *f;
    pthread_t thread;
    pthread_attr_t attr;

    if (p == NULL || p->state != INITIALIZED) {
        if (p != NULL)
            pthread_mutex_unlock(&p->lock);
        throw_new(env, "java/lang/IllegalStateException", "prepareAsync called in wrong state");
        return;
    }
    if (p->is_http) {
        f = malloc(sizeof *f);
        fill_fetch(p, f, handle);
        p->state = PREPARING;
        pthread_attr_init(&attr);
        pthread_attr_setdetachstate(&attr, PTHREAD_CREATE_DETACHED);
        if (pthread_create(&thread, &attr, fetch_thread, f) != 0) {
            free(f);
            p->state = ERROR;
            post(env, p, MEDIA_ERROR, 1, -1);
        }
        pthread_attr_destroy(&attr);
    } else if (open_source(p, p->fd, p->base, p->length) == 0) {
        post(env, p, MEDIA_BUFFERING_UPDATE, 100, 0);
        post(env, p, MEDIA_PREPARED, 0, 0);
    } else {
        post(env, p, MEDIA_ERROR, 1, -1007);
    }
    pthread_mutex_unlock(&p->lock);
}

/* Frames played so far by the clock; never more than were handed out. */
static int64_t played(Player *p)
{
    int64_t n = p->played_base;
    if (p->state == STARTED && p->started_ns != 0)
        n += (now_ns() - p->started_ns) * p->rate / 1000000000;
    return n < p->pos ? n : p->pos;
}

static int prepared(Player *p)
{
    return p->state == PREPARED || p->state == STARTED || p->state == PAUSED || p->state == COMPLETED;
}

JNIEXPORT void JNICALL AP(_1start)(JNIEnv *env, jobject thiz)
{
    Player *p = lock_player(env, thiz);
    int ok = p != NULL && prepared(p);

    if (ok && p->state != STARTED) {
        if (p->state == COMPLETED) {
            p->pos = 0;
            p->played_base = 0;
        }
        p->started_ns = 0;
        p->state = STARTED;
    }
    if (p != NULL)
        pthread_mutex_unlock(&p->lock);
    if (!ok)
        throw_new(env, "java/lang/IllegalStateException", "start called in wrong state");
}

/*
 * Stop keeps the position, as pause does: the Java side may start again without a new prepare.
 * As the Java side drops its AudioTrack before a stop, what was queued but not yet played is
 * handed out again.
 */
static void halt(JNIEnv *env, jobject thiz, int stop)
{
    Player *p = lock_player(env, thiz);

    if (p == NULL)
        return;
    if (p->state == STARTED) {
        p->played_base = played(p);
        p->state = PAUSED;
    }
    if (stop && p->state == PAUSED)
        p->pos = p->played_base;
    pthread_mutex_unlock(&p->lock);
}

JNIEXPORT void JNICALL AP(_1stop)(JNIEnv *env, jobject thiz)
{
    halt(env, thiz, 1);
}

JNIEXPORT void JNICALL AP(_1pause)(JNIEnv *env, jobject thiz)
{
    halt(env, thiz, 0);
}

JNIEXPORT jboolean JNICALL AP(_1isPlaying)(JNIEnv *env, jobject thiz)
{
    Player *p = lock_player(env, thiz);
    jboolean playing = p != NULL && p->state == STARTED;

    if (p != NULL)
        pthread_mutex_unlock(&p->lock);
    return playing;
}

JNIEXPORT void JNICALL AP(_1seekTo)(JNIEnv *env, jobject thiz, jint msec)
{
    Player *p = lock_player(env, thiz);
    int ok = p != NULL && prepared(p);

    if (ok) {
        p->pos = (int64_t) msec * p->rate / 1000;
        if (p->pos > p->frames)
            p->pos = p->frames;
        p->played_base = p->pos;
        p->started_ns = 0;
        if (p->state == COMPLETED)
            p->state = PAUSED;
        post(env, p, MEDIA_SEEK_COMPLETE, 0, 0);
    }
    if (p != NULL)
        pthread_mutex_unlock(&p->lock);
    if (!ok)
        throw_new(env, "java/lang/IllegalStateException", "seekTo called in wrong state");
}

JNIEXPORT jint JNICALL AP(getDuration)(JNIEnv *env, jobject thiz)
{
    Player *p = lock_player(env, thiz);
    jint ms = 0;

    if (p == NULL)
        return 0;
    if (prepared(p))
        ms = (jint) (p->frames * 1000 / p->rate);
    pthread_mutex_unlock(&p->lock);
    return ms;
}

JNIEXPORT void JNICALL AP(_1reset)(JNIEnv *env, jobject thiz)
{
    Player *p = lock_player(env, thiz);

    if (p == NULL)
        return;
    clear_source(p);
    p->looping = 0;
    pthread_mutex_unlock(&p->lock);
}

JNIEXPORT void JNICALL AP(setLooping)(JNIEnv *env, jobject thiz, jboolean looping)
{
    Player *p = lock_player(env, thiz);

    if (p == NULL)
        return;
    p->looping = looping;
    pthread_mutex_unlock(&p->lock);
}

JNIEXPORT jboolean JNICALL AP(isLooping)(JNIEnv *env, jobject thiz)
{
    Player *p = lock_player(env, thiz);
    jboolean looping;

    if (p == NULL)
        return JNI_FALSE;
    looping = p->looping != 0;
    pthread_mutex_unlock(&p->lock);
    return looping;
}

static int out_channels(Player *p)
{
    return p->channels == 1 ? 1 : 2;
}

/*
 * Hands out up to nSize bytes of 16-bit PCM. No more is given than the clock has played plus
 * what the Java side's AudioTrack buffer holds (its size is worked out from the minimum buffer
 * size as AudioPlayer.start does), so playback runs in real time. At the end of the data (or of
 * the downloaded part) completion is posted once the clock has played the last frame.
 */
JNIEXPORT jint JNICALL AP(getRenderBuffer)(JNIEnv *env, jobject thiz, jint nSize, jbyteArray audioData)
{
    unsigned char in[MAX_FRAMES * 32];
    int16_t out[MAX_FRAMES * 2];
    Player *p = lock_player(env, thiz);
    int64_t end, n, queue, room, bytes_per_sec;
    int ch, frame_bytes, i, c, gain[2];
    ssize_t got;

    if (p == NULL)
        return 0;
    if (p->state != STARTED || nSize <= 0 || audioData == NULL) {
        pthread_mutex_unlock(&p->lock);
        return 0;
    }
    if (p->started_ns == 0)
        p->started_ns = now_ns();
    ch = out_channels(p);
    frame_bytes = ch * 2;
    end = p->frames;
    if (p->limit >= 0 && (p->limit - p->data_start) / p->block < end)
        end = p->limit < p->data_start ? 0 : (p->limit - p->data_start) / p->block;
    if (p->pos >= end && p->looping && p->limit < 0 && end > 0) {
        p->played_base -= p->pos;
        p->pos = 0;
    }
    if (p->pos >= end) {
        if (played(p) >= p->pos) {
            p->played_base = p->pos;
            p->state = COMPLETED;
            post(env, p, MEDIA_PLAYBACK_COMPLETE, 0, 0);
        }
        pthread_mutex_unlock(&p->lock);
        return 0;
    }
    bytes_per_sec = (int64_t) p->rate * frame_bytes;
    queue = bytes_per_sec / 2;
    if (p->min_buf > queue)
        queue = p->min_buf;
    if (p->min_buf > 0 && p->min_buf * 8 < queue)
        queue = p->min_buf * 8;
    queue = (queue / 1024 + 1) * 1024 / frame_bytes;
    n = nSize / frame_bytes;
    if (n > MAX_FRAMES)
        n = MAX_FRAMES;
    if (n > end - p->pos)
        n = end - p->pos;
    room = played(p) + queue - p->pos;
    if (n > room)
        n = room;
    if (n <= 0) {
        pthread_mutex_unlock(&p->lock);
        return 0;
    }
    got = pread(p->fd, in, n * p->block, p->base + p->data_start + p->pos * p->block);
    n = got > 0 ? got / p->block : 0;
    if (n == 0)
        p->frames = p->pos; /* the file is shorter than its header says */
    gain[0] = gain[1] = 10000;
    if (p->enabled[EFFECT_VOLUME] && !p->bypass) {
        int v = p->param[EFFECT_VOLUME][PARAM_LEVEL];
        v = v < 0 ? 0 : v > 100 ? 100 : v;
        gain[0] = gain[1] = v * 100;
    }
    if (ch == 2 && p->enabled[EFFECT_BALANCE] && !p->bypass) {
        int b = p->param[EFFECT_BALANCE][PARAM_LEVEL];
        b = b < -100 ? -100 : b > 100 ? 100 : b;
        if (b > 0)
            gain[0] = gain[0] * (100 - b) / 100;
        else
            gain[1] = gain[1] * (100 + b) / 100;
    }
    for (i = 0; i < n; i++)
        for (c = 0; c < ch; c++)
            out[i * ch + c] = (int16_t) (sample16(in + i * p->block + c * p->bits / 8, p->format, p->bits)
                                         * gain[c] / 10000);
    p->pos += n;
    pthread_mutex_unlock(&p->lock);
    (*env)->SetByteArrayRegion(env, audioData, 0, n * frame_bytes, (jbyte *) out);
    return n * frame_bytes;
}

JNIEXPORT jint JNICALL AP(getRenderSampleRate)(JNIEnv *env, jobject thiz)
{
    Player *p = lock_player(env, thiz);
    jint rate = 0;

    if (p == NULL)
        return 0;
    if (prepared(p))
        rate = p->rate;
    pthread_mutex_unlock(&p->lock);
    return rate;
}

JNIEXPORT jint JNICALL AP(getRenderChannels)(JNIEnv *env, jobject thiz)
{
    Player *p = lock_player(env, thiz);
    jint ch = 0;

    if (p == NULL)
        return 0;
    if (prepared(p))
        ch = out_channels(p);
    pthread_mutex_unlock(&p->lock);
    return ch;
}

JNIEXPORT jint JNICALL AP(getRenderBitsPerSample)(JNIEnv *env, jobject thiz)
{
    Player *p = lock_player(env, thiz);
    jint bits = 0;

    if (p == NULL)
        return 0;
    if (prepared(p))
        bits = 16;
    pthread_mutex_unlock(&p->lock);
    return bits;
}

JNIEXPORT void JNICALL AP(_1setVisualBuffer)(JNIEnv *env, jobject thiz, jint size)
{
    Player *p = lock_player(env, thiz);

    if (p == NULL)
        return;
    p->min_buf = size;
    pthread_mutex_unlock(&p->lock);
}

JNIEXPORT void JNICALL AP(setOnlineDownloadCurpos)(JNIEnv *env, jobject thiz, jlong pos)
{
    Player *p = lock_player(env, thiz);

    if (p == NULL)
        return;
    p->limit = pos;
    pthread_mutex_unlock(&p->lock);
}

JNIEXPORT void JNICALL AP(SetPlayerFlag)(JNIEnv *env, jclass cls, jint type)
{
}

JNIEXPORT jstring JNICALL AP(getVersion)(JNIEnv *env, jclass cls)
{
    return (*env)->NewStringUTF(env, "stand-in 1.0");
}

/* ---------------------------------------------------------------- effects */

JNIEXPORT void JNICALL AP(enableEffect)(JNIEnv *env, jobject thiz, jint type, jboolean enable)
{
    Player *p = lock_player(env, thiz);

    if (p == NULL)
        return;
    if (type >= 0 && type < 10)
        p->enabled[type] = enable;
    pthread_mutex_unlock(&p->lock);
}

JNIEXPORT void JNICALL AP(bypassResumeAllEffects)(JNIEnv *env, jobject thiz, jboolean bypass)
{
    Player *p = lock_player(env, thiz);

    if (p == NULL)
        return;
    p->bypass = bypass;
    pthread_mutex_unlock(&p->lock);
}

JNIEXPORT void JNICALL AP(setEffectParam)(JNIEnv *env, jobject thiz, jint type, jint param, jshort index,
                                          jshort value)
{
    Player *p = lock_player(env, thiz);

    if (p == NULL)
        return;
    if (type == EFFECT_EQ && param == PARAM_LEVEL) {
        if (index >= 0 && index < EQ_BANDS)
            p->eq[index] = value;
    } else if (type >= 0 && type < 10 && param >= 0 && param < 9) {
        p->param[type][param] = value;
    }
    pthread_mutex_unlock(&p->lock);
}

JNIEXPORT jshort JNICALL AP(getEffectParam)(JNIEnv *env, jobject thiz, jint type, jint param, jshort index)
{
    Player *p = lock_player(env, thiz);
    jshort value = 0;

    if (p == NULL)
        return 0;
    if (type == EFFECT_EQ && param == PARAM_NUM_INDEXS)
        value = EQ_BANDS;
    else if (type == EFFECT_EQ && param == PARAM_GET_NUM_OF_PRESETS)
        value = EQ_PRESETS;
    else if (type == EFFECT_EQ && (param == PARAM_LEVEL || param == PARAM_CENTER_FREQ))
        value = index < 0 || index >= EQ_BANDS ? 0 : param == PARAM_LEVEL ? p->eq[index] : eq_center_freq[index];
    else if (type >= 0 && type < 10 && param >= 0 && param < 9)
        value = p->param[type][param];
    pthread_mutex_unlock(&p->lock);
    return value;
}

/* Level ranges {min, max, step}: balance, equalizer and replay gain -100..100, the rest 0..100. */
JNIEXPORT void JNICALL AP(getEffectParamRange)(JNIEnv *env, jobject thiz, jint type, jint param, jintArray values)
{
    jint range[3] = { 0, 0, 0 };
    jsize len;

    if (values == NULL)
        return;
    len = (*env)->GetArrayLength(env, values);
    if (param == PARAM_LEVEL_RANGE) {
        range[0] = type == EFFECT_BALANCE || type == EFFECT_EQ || type == EFFECT_REPLAYGAIN ? -100 : 0;
        range[1] = 100;
        range[2] = 1;
    }
    (*env)->SetIntArrayRegion(env, values, 0, len < 3 ? len : 3, range);
}

JNIEXPORT void JNICALL AP(setEQLevels)(JNIEnv *env, jobject thiz, jintArray levels)
{
    jint in[EQ_BANDS];
    jsize len, i;
    Player *p;

    if (levels == NULL)
        return;
    len = (*env)->GetArrayLength(env, levels);
    if (len > EQ_BANDS)
        len = EQ_BANDS;
    (*env)->GetIntArrayRegion(env, levels, 0, len, in);
    p = lock_player(env, thiz);
    if (p == NULL)
        return;
    for (i = 0; i < len; i++)
        p->eq[i] = (short) in[i];
    pthread_mutex_unlock(&p->lock);
}

JNIEXPORT void JNICALL AP(getEQLevels)(JNIEnv *env, jobject thiz, jintArray levels)
{
    jint out[EQ_BANDS];
    jsize len, i;
    Player *p;

    if (levels == NULL)
        return;
    len = (*env)->GetArrayLength(env, levels);
    p = lock_player(env, thiz);
    if (p == NULL)
        return;
    if (len > EQ_BANDS)
        len = EQ_BANDS;
    for (i = 0; i < len; i++)
        out[i] = p->eq[i];
    pthread_mutex_unlock(&p->lock);
    (*env)->SetIntArrayRegion(env, levels, 0, len, out);
}

/* No spectrum analysis: the visualiser data is all zero. */
JNIEXPORT void JNICALL AP(getFreqValueRange)(JNIEnv *env, jobject thiz, jintArray range)
{
    jint r[2] = { 0, 100 };
    jsize len;

    if (range == NULL)
        return;
    len = (*env)->GetArrayLength(env, range);
    (*env)->SetIntArrayRegion(env, range, 0, len < 2 ? len : 2, r);
}

JNIEXPORT void JNICALL AP(_1getFreqData)(JNIEnv *env, jobject thiz, jint audioTrackSum, jint count, jintArray data)
{
    jsize len = data != NULL ? (*env)->GetArrayLength(env, data) : 0, i;
    jint zero = 0;

    for (i = 0; i < len && i < count; i++)
        (*env)->SetIntArrayRegion(env, data, i, 1, &zero);
}
