/* Stands in for libk21power.so, the terminal's K21 (secure processor) power and GPIO driver.
   Keeps a GPIO table (direction, value) in memory for the X990 calls; the power, download, USB OTG,
   charge LED and key switches succeed (HI96K21PowerOn answers 1, its success value; the others 0);
   the HI96 touch-panel and input lines read 0. */
#include <jni.h>

#define F(name) JNIEXPORT jint JNICALL Java_com_evretec_k21gpio_K21GpioController_##name
#define OK(name) F(name)(JNIEnv *e, jobject o, jint v) { return 0; }
#define N 256

static int dir[N], val[N];

F(HI96K21PowerOn)(JNIEnv *e, jobject o, jint v) { return 1; }
F(HI96GetTPINT)(JNIEnv *e, jobject o) { return 0; }
F(HI96GetTPRST)(JNIEnv *e, jobject o) { return 0; }
F(HI96GetInputValue)(JNIEnv *e, jobject o) { return 0; }
OK(X990K21PowerOn) OK(P990K21PowerOn) OK(P990K21Download) OK(UsbOTGEn) OK(ChargeLedOnOff)
OK(P990KeyHome) OK(P990KeyFunc) OK(P990KeyBack) OK(P990KeyScan) OK(P990KeyVolup) OK(P990KeyCamera) OK(P990KeyAppSwitch)

F(X990SetGpioDir)(JNIEnv *e, jobject o, jint g, jint d, jint v) {
    if (g < 0 || g >= N) return -1;
    dir[g] = d;
    val[g] = v;
    return 0;
}

F(X990SetGpioValue)(JNIEnv *e, jobject o, jint g, jint v) {
    if (g < 0 || g >= N) return -1;
    val[g] = v;
    return 0;
}

F(X990GetGpioValue)(JNIEnv *e, jobject o, jint g) { return g < 0 || g >= N ? -1 : val[g]; }
F(X990GetGpioDir)(JNIEnv *e, jobject o, jint g) { return g < 0 || g >= N ? -1 : dir[g]; }
