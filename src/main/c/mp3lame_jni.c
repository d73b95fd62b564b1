/* JNI glue for engine.MP3Wrapper over Debian's LAME: raw big-endian 16-bit PCM in, MP3 out. */
#include <jni.h>
#include <stdio.h>
#include <stdint.h>
#include <lame/lame.h>
#define FN(name) JNICALL Java_com_ellaro_autofugue_engine_MP3Wrapper_##name
static lame_global_flags *glf = NULL;

JNIEXPORT void FN(initEncoder)(JNIEnv *env, jobject self, jint channels, jint rate, jint kbps, jint mode, jint quality) {
    if (glf != NULL) lame_close(glf);
    glf = lame_init();
    lame_set_num_channels(glf, channels); lame_set_in_samplerate(glf, rate); lame_set_brate(glf, kbps);
    lame_set_mode(glf, (MPEG_mode) mode); lame_set_quality(glf, quality); lame_init_params(glf);
}
JNIEXPORT void FN(destroyEncoder)(JNIEnv *env, jobject self) { if (glf != NULL) { lame_close(glf); glf = NULL; } }

JNIEXPORT jint FN(encodeFile)(JNIEnv *env, jobject self, jobject context, jstring inPath, jstring outPath) {
    enum { SAMPLES = 8192, MP3_SIZE = SAMPLES * 5 / 4 + 7200 };
    short pcm[SAMPLES * 2]; unsigned char mp3[MP3_SIZE], *b = (unsigned char *) pcm;
    int n, w, total = 0;
    if (glf == NULL) return -1;
    int ch = lame_get_num_channels(glf);
    const char *in = (*env)->GetStringUTFChars(env, inPath, NULL), *out = (*env)->GetStringUTFChars(env, outPath, NULL);
    FILE *fin = fopen(in, "rb"), *fout = fopen(out, "wb");
    (*env)->ReleaseStringUTFChars(env, inPath, in); (*env)->ReleaseStringUTFChars(env, outPath, out);
    if (fin == NULL || fout == NULL) { if (fin) fclose(fin); if (fout) fclose(fout); return -2; }
    while ((n = (int) fread(pcm, sizeof(short) * ch, SAMPLES, fin)) > 0) {
        for (int i = 0; i < n * ch; i++) pcm[i] = (short) (uint16_t) ((b[2 * i] << 8) | b[2 * i + 1]);  /* BE -> host */
        w = ch == 2 ? lame_encode_buffer_interleaved(glf, pcm, n, mp3, MP3_SIZE)
                    : lame_encode_buffer(glf, pcm, pcm, n, mp3, MP3_SIZE);
        if (w < 0) { total = w; break; }
        fwrite(mp3, 1, w, fout); total += w;
    }
    if (total >= 0 && (w = lame_encode_flush(glf, mp3, MP3_SIZE)) > 0) { fwrite(mp3, 1, w, fout); total += w; }
    fclose(fin); fclose(fout);
    return total;
}
