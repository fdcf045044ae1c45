/* Stand-in for the maker's native DSP library AMIDPostProcess (JNI side of view.AMIDesignerForVideoActivity):
 * keeps the state the calls set; presets change no samples; processing mutes, boosts (x2, clipped)
 * or copies 16-bit little-endian PCM. */
#include <jni.h>

static jint sample_rate;
static int preset;            /* 0 = none (bypass), else the id of the last preset setter */
static int muted, boosted;

#define FN(name) JNIEXPORT void JNICALL Java_view_AMIDesignerForVideoActivity_##name(JNIEnv *e, jobject o)
#define SET(name, var, val) FN(name) { (void)e; (void)o; var = (val); }
#define PRESET(name, id) SET(name, preset, id)

JNIEXPORT void JNICALL Java_view_AMIDesignerForVideoActivity_nativeAudioInit(JNIEnv *e, jobject o, jint rate)
{ (void)e; (void)o; sample_rate = rate; }

JNIEXPORT jint JNICALL Java_view_AMIDesignerForVideoActivity_nativeAudioProcessor(
        JNIEnv *e, jobject o, jbyteArray in, jbyteArray out, jint len)
{
    unsigned char buf[4096];
    (void)o;
    if (!in || !out || len <= 0) return 0;
    jsize n = (*e)->GetArrayLength(e, in), m = (*e)->GetArrayLength(e, out);
    if (len > n) len = n;
    if (len > m) len = m;
    for (jint off = 0; off < len; off += (jint)sizeof buf) {
        jint k = len - off < (jint)sizeof buf ? len - off : (jint)sizeof buf;
        (*e)->GetByteArrayRegion(e, in, off, k, (jbyte *)buf);
        for (jint i = 0; i < k; i += 2) {
            if (muted) { buf[i] = 0; if (i + 1 < k) buf[i + 1] = 0; continue; }
            if (!boosted || i + 1 >= k) continue;
            int s = 2 * (short)(buf[i] | buf[i + 1] << 8);
            s = s > 32767 ? 32767 : s < -32768 ? -32768 : s;
            buf[i] = (unsigned char)s;
            buf[i + 1] = (unsigned char)(s >> 8);
        }
        (*e)->SetByteArrayRegion(e, out, off, k, (const jbyte *)buf);
    }
    return len;
}

SET(nativeMuteOutput, muted, 1)
SET(nativeResumeOutput, muted, 0)
SET(nativeEnableVolumeBooster, boosted, 1)
SET(nativeDisableVolumeBooster, boosted, 0)

PRESET(nativeBypassEffects, 0)      PRESET(nativeSpecBypassOthers, 0)
PRESET(nativeConsBypassOthers, 0)   PRESET(nativeConvBypassOthers, 0)

PRESET(nativeSpecEcho, 1)            PRESET(nativeSpecFeedback, 2)
PRESET(nativeSpecVoiceChangerUp, 3)  PRESET(nativeSpecVoiceChangerDown, 4)
PRESET(nativeSpecChorusVocalSpread, 5) PRESET(nativeSpecDoubler, 6)
PRESET(nativeSpecChorusGargle, 7)    PRESET(nativeSpecChorusVibrato, 8)
PRESET(nativeSpecFlangerGentle, 9)

PRESET(nativeConsBassBoost, 20)      PRESET(nativeConsStereoWiden, 21)
PRESET(nativeConsAcoustic, 22)       PRESET(nativeConsFullTreble, 23)
PRESET(nativeConsFullBass, 24)       PRESET(nativeConsJazz, 25)
PRESET(nativeConsSwing, 26)          PRESET(nativeConsTechno, 27)
PRESET(nativeConsBlues, 28)          PRESET(nativeConsHeadPhone, 29)
PRESET(nativeConsWhisles, 30)        PRESET(nativeConsDance, 31)

PRESET(nativeAutoPEQStudio, 40)      PRESET(nativeAutoPEQAttack, 41)
PRESET(nativeAutoPEQHyperBuzz, 42)   PRESET(nativeAutoPEQJukeBox, 43)
PRESET(nativeAutoPEQMetalPlate, 44)  PRESET(nativeAutoPEQHeartBeat, 45)

PRESET(nativeConvLargeHall, 60)      PRESET(nativeConvMusicRoom, 61)
PRESET(nativeConvCarParking, 62)     PRESET(nativeConvCinemaRoom, 63)
PRESET(nativeConvConcertHall, 64)    PRESET(nativeConvEchoPlates, 65)
PRESET(nativeConvGatedChamber, 66)   PRESET(nativeConvHillSide, 67)
PRESET(nativeConvLargeWoodenRoom, 68) PRESET(nativeConvSmallHall, 69)
PRESET(nativeConvShortHall, 70)      PRESET(nativeConvNorthChurch, 71)
PRESET(nativeConvMyDream, 72)
