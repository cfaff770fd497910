/*
 * libvoisestruct: the native side of com.solrinor.voice.VoiseStruct, which turns the Wi-Fi details
 * into the tone frequencies OutAudio plays.
 *
 * The message is  ssid 0x01 password 0x01 code(high byte, low byte) closeLock('0'|'1')  followed
 * by the low byte of its CRC-32. It goes out as OutAudio's own text path sends a string, with the
 * parameters the screen set in AudioRegCommon: FREQ_BEGIN twice, then for each byte its low and
 * high nibble as VCodeTable's tone 3000 + space * nibble (FREQ_GAP first when a tone would repeat
 * the one before), then FREQ_END twice. The three camera modules take the same tones at their
 * own sample rates.
 */
#include <jni.h>
#include <stdint.h>
#include <string.h>

#define TYPE_COUNT 3

static const int sample_rates[TYPE_COUNT] = {0 /* AudioRegCommon.SAMPLE_FREQ */, 44100, 16000};

typedef struct {
    int space, sample_freq, freq_gap, freq_begin, freq_end, fly_y_bits, duration;
} params_t;

static int static_int(JNIEnv *env, jclass cls, const char *name)
{
    jfieldID id = (*env)->GetStaticFieldID(env, cls, name, "I");
    return id ? (*env)->GetStaticIntField(env, cls, id) : 0;
}

static int read_params(JNIEnv *env, params_t *p)
{
    jclass cls = (*env)->FindClass(env, "com/solrinor/voice/AudioRegCommon");
    if (cls == NULL) {
        return 0;
    }
    p->space = static_int(env, cls, "space");
    p->sample_freq = static_int(env, cls, "SAMPLE_FREQ");
    p->freq_gap = static_int(env, cls, "FREQ_GAP");
    p->freq_begin = static_int(env, cls, "FREQ_BEGIN");
    p->freq_end = static_int(env, cls, "FREQ_END");
    p->fly_y_bits = static_int(env, cls, "FLY_Y_BITS");
    p->duration = static_int(env, cls, "mDuration");
    (*env)->DeleteLocalRef(env, cls);
    return 1;
}

static uint32_t crc32(const unsigned char *data, int len)
{
    uint32_t crc = 0xFFFFFFFFu;
    for (int i = 0; i < len; i++) {
        crc ^= data[i];
        for (int k = 0; k < 8; k++) {
            crc = (crc >> 1) ^ (0xEDB88320u & (0u - (crc & 1u)));
        }
    }
    return ~crc;
}

typedef struct {
    jint *out;
    int cap, count, last;
} tones_t;

static void put_tone(tones_t *t, int freq)
{
    if (t->count < t->cap) {
        t->out[t->count] = freq;
    }
    t->count++;
    t->last = freq;
}

static void put_byte(tones_t *t, const params_t *p, unsigned char b)
{
    int nibbles[2] = {b & 0x0F, (b >> 4) & 0x0F};
    for (int n = 0; n < 2; n++) {
        int freq = 3000 + p->space * nibbles[n];
        if (freq == t->last) {
            put_tone(t, p->freq_gap);
        }
        put_tone(t, freq);
    }
}

static jint encode(JNIEnv *env, jbyteArray ssid, jint ssid_len, jbyteArray pwd, jint pwd_len,
                   jshort code, jint close_lock, jintArray out_code, jint out_len)
{
    params_t p;
    if (!read_params(env, &p) || ssid_len < 0 || pwd_len < 0) {
        return 0;
    }
    int msg_len = ssid_len + pwd_len + 5;
    unsigned char msg[msg_len + 1];
    (*env)->GetByteArrayRegion(env, ssid, 0, ssid_len, (jbyte *) msg);
    msg[ssid_len] = 0x01;
    (*env)->GetByteArrayRegion(env, pwd, 0, pwd_len, (jbyte *) msg + ssid_len + 1);
    msg[ssid_len + 1 + pwd_len] = 0x01;
    msg[ssid_len + pwd_len + 2] = (unsigned char) (((uint16_t) code >> 8) & 0xFF);
    msg[ssid_len + pwd_len + 3] = (unsigned char) ((uint16_t) code & 0xFF);
    msg[ssid_len + pwd_len + 4] = close_lock ? '1' : '0';
    if ((*env)->ExceptionCheck(env)) {
        return 0;
    }
    msg[msg_len] = (unsigned char) (crc32(msg, msg_len) & 0xFF);

    jint *out = (*env)->GetIntArrayElements(env, out_code, NULL);
    if (out == NULL) {
        return 0;
    }
    int cap = out_len < (*env)->GetArrayLength(env, out_code) ? out_len : (*env)->GetArrayLength(env, out_code);
    tones_t t = {out, cap, 0, -1};
    put_tone(&t, p.freq_begin);
    put_tone(&t, p.freq_begin);
    for (int i = 0; i <= msg_len; i++) {
        put_byte(&t, &p, msg[i]);
    }
    put_tone(&t, p.freq_end);
    put_tone(&t, p.freq_end);
    (*env)->ReleaseIntArrayElements(env, out_code, out, 0);
    return t.count < cap ? t.count : cap;
}

JNIEXPORT jint JNICALL Java_com_solrinor_voice_VoiseStruct_getVoiseStructV3s(JNIEnv *env, jobject self,
        jbyteArray ssid, jint ssid_len, jbyteArray pwd, jint pwd_len, jshort code, jint close_lock,
        jintArray out_code, jint out_len)
{
    return encode(env, ssid, ssid_len, pwd, pwd_len, code, close_lock, out_code, out_len);
}

JNIEXPORT jint JNICALL Java_com_solrinor_voice_VoiseStruct_getVoiseStructGoke1(JNIEnv *env, jobject self,
        jbyteArray ssid, jint ssid_len, jbyteArray pwd, jint pwd_len, jshort code, jint close_lock,
        jintArray out_code, jint out_len)
{
    return encode(env, ssid, ssid_len, pwd, pwd_len, code, close_lock, out_code, out_len);
}

JNIEXPORT jint JNICALL Java_com_solrinor_voice_VoiseStruct_getVoiseStructGoke2(JNIEnv *env, jobject self,
        jbyteArray ssid, jint ssid_len, jbyteArray pwd, jint pwd_len, jshort code, jint close_lock,
        jintArray out_code, jint out_len)
{
    return encode(env, ssid, ssid_len, pwd, pwd_len, code, close_lock, out_code, out_len);
}

/* Samples per second of module type 0 (V3S), 1 (Goke1) or 2 (Goke2). */
JNIEXPORT jint JNICALL Java_com_solrinor_voice_VoiseStruct_getAudioSample(JNIEnv *env, jobject self, jint type)
{
    params_t p;
    if (type > 0 && type < TYPE_COUNT) {
        return sample_rates[type];
    }
    return read_params(env, &p) && p.sample_freq > 0 ? p.sample_freq : 22050;
}

/* Peak of each tone. */
JNIEXPORT jint JNICALL Java_com_solrinor_voice_VoiseStruct_getAmplitude(JNIEnv *env, jobject self, jint type)
{
    params_t p;
    return read_params(env, &p) && p.fly_y_bits > 0 && p.fly_y_bits <= 32767 ? p.fly_y_bits : 32767;
}

/* Milliseconds of each tone. */
JNIEXPORT jint JNICALL Java_com_solrinor_voice_VoiseStruct_getFreqDuration(JNIEnv *env, jobject self, jint type)
{
    params_t p;
    return read_params(env, &p) && p.duration > 0 ? p.duration : 100;
}
