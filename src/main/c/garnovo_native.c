#include "com_garnovo_idso1080api_GarnovoNative.h"

#include <math.h>
#include <stdlib.h>

/*
 * garnovo-native-lib: the signal arithmetic behind GarnovoNative.
 *
 * Samples are 8-bit ADC codes (0..255) held in Java short arrays.
 *  - functionInsertDataSin: sin(x)/x interpolation of a record by a factor k.
 *  - ht_fft: windowed spectrum of a record, RMS magnitude per bin in code units.
 *  - ht_measure_*: automatic measurements, one context per channel; items are
 *    numbered as app.core.model.MeasureType.
 */

/* ---------------------------------------------------------------------------
 * Interpolation
 * ------------------------------------------------------------------------- */

/* The largest number of points the interpolated record may hold. */
#define INSERT_CAPACITY 73728
/* Input points that stay out of the interpolated record, at its end. */
#define INSERT_RESERVE 21
/* Input samples used on each side of an interpolated point. */
#define SINC_HALF_WIDTH 10

/* Value at position x (in input samples) by a Hann-tapered sin(x)/x kernel. */
static double sinc_value(const jshort *in, long count, double x)
{
    long centre = (long) floor(x);
    double sum = 0.0;
    double weight = 0.0;
    long i;

    for (i = centre - SINC_HALF_WIDTH + 1; i <= centre + SINC_HALF_WIDTH; i++) {
        double d, w;
        if (i < 0 || i >= count)
            continue;
        d = x - (double) i;
        w = (d == 0.0) ? 1.0 : sin(M_PI * d) / (M_PI * d);
        w *= 0.5 * (1.0 + cos(M_PI * d / SINC_HALF_WIDTH));
        sum += w * in[i];
        weight += w;
    }
    /* Dividing by the weights keeps a flat record flat, also near its ends. */
    return weight != 0.0 ? sum / weight : in[centre];
}

/*
 * dataProvider: t input codes. dataResult: the interpolated codes, out[j] being the
 * record at input position first + j / k, with k = curFrequency.
 * When (t - 21) * k points fit, the whole record is interpolated from its start
 * (first = 0). Otherwise INSERT_CAPACITY - k points are written, and step (0..1)
 * places that window in the record: 0 at its start, 1 at its end.
 * Returns the number of points written.
 */
JNIEXPORT jint JNICALL Java_com_garnovo_idso1080api_GarnovoNative_functionInsertDataSin
  (JNIEnv *env, jclass cls, jshortArray dataProvider, jshortArray dataResult, jdouble step,
   jdouble curFrequency, jlong t)
{
    double k = curFrequency;
    long count = (long) (*env)->GetArrayLength(env, dataProvider);
    long capacity = (long) (*env)->GetArrayLength(env, dataResult);
    long outCount;
    double first = 0.0;
    jshort *in;
    jshort *out;
    long j;

    if (t < count)
        count = (long) t;
    if (count <= 0 || k <= 0.0)
        return 0;

    if (k * count + 1.0 < INSERT_CAPACITY) {
        outCount = (long) ((count - INSERT_RESERVE) * k);
    } else {
        double spare;
        outCount = (long) (INSERT_CAPACITY - k);
        spare = count - INSERT_RESERVE - outCount / k;
        if (spare > 0.0)
            first = step * spare;
    }
    if (outCount > capacity)
        outCount = capacity;
    if (outCount <= 0)
        return 0;

    in = (*env)->GetShortArrayElements(env, dataProvider, NULL);
    out = (*env)->GetShortArrayElements(env, dataResult, NULL);
    for (j = 0; j < outCount; j++) {
        double x = first + j / k;
        double v;
        if (x < 0.0)
            x = 0.0;
        if (x > count - 1)
            x = count - 1;
        v = floor(sinc_value(in, count, x) + 0.5);
        if (v < 0.0)
            v = 0.0;
        if (v > 255.0)
            v = 255.0;
        out[j] = (jshort) v;
    }
    (*env)->ReleaseShortArrayElements(env, dataResult, out, 0);
    (*env)->ReleaseShortArrayElements(env, dataProvider, in, JNI_ABORT);
    return (jint) outCount;
}

/* ---------------------------------------------------------------------------
 * Spectrum
 * ------------------------------------------------------------------------- */

enum { WINDOW_RECT, WINDOW_HANNING, WINDOW_HAMMING, WINDOW_BLACKMAN };

static double window_value(int window, long i, long n)
{
    double a = 2.0 * M_PI * i / (n - 1);
    switch (window) {
    case WINDOW_HANNING:
        return 0.5 - 0.5 * cos(a);
    case WINDOW_HAMMING:
        return 0.54 - 0.46 * cos(a);
    case WINDOW_BLACKMAN:
        return 0.42 - 0.5 * cos(a) + 0.08 * cos(2.0 * a);
    default:
        return 1.0;
    }
}

/* In-place radix-2 FFT of n (a power of two) complex points. */
static void fft(double *re, double *im, long n)
{
    long i, j, len;

    for (i = 1, j = 0; i < n; i++) {
        long bit = n >> 1;
        for (; j & bit; bit >>= 1)
            j ^= bit;
        j ^= bit;
        if (i < j) {
            double tr = re[i], ti = im[i];
            re[i] = re[j];
            im[i] = im[j];
            re[j] = tr;
            im[j] = ti;
        }
    }
    for (len = 2; len <= n; len <<= 1) {
        double angle = -2.0 * M_PI / len;
        for (i = 0; i < n; i += len) {
            for (j = 0; j < len / 2; j++) {
                double wr = cos(angle * j), wi = sin(angle * j);
                long a = i + j, b = i + j + len / 2;
                double xr = re[b] * wr - im[b] * wi;
                double xi = re[b] * wi + im[b] * wr;
                re[b] = re[a] - xr;
                im[b] = im[a] - xi;
                re[a] += xr;
                im[a] += xi;
            }
        }
    }
}

/*
 * As FftProcessor calls it: array = the channel's codes, lengthInSample = points to
 * transform (1024), realPart = the magnitudes out, skipRealPart = how many of them
 * (512), imaginaryPart = the gain table, skipImaginaryPart = the window
 * (WindowFunction ordinal), vDiv = factor applied to every magnitude.
 * Bin i is i * rate / lengthInSample; its magnitude is the RMS value, in codes, of
 * the sine at that frequency (bin 0: the mean). gainTable[0] gets the largest
 * magnitude of bins 1 and up, the same double as stored in realPart.
 * The sample rate (frequency), makeWindow and singlePrePoints (dBrms: the unit is
 * RMS either way) are not needed for this. Returns the number of magnitudes.
 */
JNIEXPORT jint JNICALL Java_com_garnovo_idso1080api_GarnovoNative_ht_1fft
  (JNIEnv *env, jclass cls, jshortArray array, jint lengthInSample, jdouble frequency,
   jint makeWindow, jdoubleArray realPart, jint skipRealPart, jdoubleArray imaginaryPart,
   jint skipImaginaryPart, jint singlePrePoints, jdouble vDiv)
{
    long available = (long) (*env)->GetArrayLength(env, array);
    long outCount = skipRealPart;
    long n = 1;
    long i;
    double mean = 0.0;
    double gain = 0.0;
    double peak = 0.0;
    double *re, *im;
    jshort *samples;

    if (lengthInSample < available)
        available = lengthInSample;
    while (n * 2 <= available)
        n *= 2;
    if (n < 2)
        return 0;
    if (outCount > n / 2)
        outCount = n / 2;
    if (outCount > (*env)->GetArrayLength(env, realPart))
        outCount = (*env)->GetArrayLength(env, realPart);

    re = malloc(n * sizeof(double));
    im = malloc(n * sizeof(double));
    samples = (*env)->GetShortArrayElements(env, array, NULL);
    for (i = 0; i < n; i++)
        mean += samples[i];
    mean /= n;
    /* The mean is taken out first, or the window would spread it over the low bins. */
    for (i = 0; i < n; i++) {
        double w = window_value(skipImaginaryPart, i, n);
        re[i] = (samples[i] - mean) * w;
        im[i] = 0.0;
        gain += w;
    }
    (*env)->ReleaseShortArrayElements(env, array, samples, JNI_ABORT);

    fft(re, im, n);

    /* A sine of amplitude A gives A * gain / 2 in its bin; its RMS is A / sqrt(2). */
    re[0] = mean * vDiv;
    for (i = 1; i < outCount; i++) {
        re[i] = sqrt(re[i] * re[i] + im[i] * im[i]) / gain * M_SQRT2 * vDiv;
        if (re[i] > peak)
            peak = re[i];
    }
    (*env)->SetDoubleArrayRegion(env, realPart, 0, (jsize) outCount, re);
    if ((*env)->GetArrayLength(env, imaginaryPart) > 0)
        (*env)->SetDoubleArrayRegion(env, imaginaryPart, 0, 1, &peak);

    free(re);
    free(im);
    return (jint) outCount;
}

/* ---------------------------------------------------------------------------
 * Automatic measurements
 * ------------------------------------------------------------------------- */

/* In the order of app.core.model.MeasureType. */
enum {
    VMAX, VMIN, VPP, VTOP, VBASE, VMID, VRMS, VAMP, VMEAN, VCMEAN, VPRE, VOVER,
    PERIOD, FREQ, RISE_TIME, FALL_TIME, POSITIVE_DUTY, NEGATIVE_DUTY,
    POSITIVE_WIDTH, NEGATIVE_WIDTH, PERIOD_COUNT,
    MEASURE_ITEMS
};

#define MEASURE_CHANNELS 4

struct measure_channel {
    double rate;          /* samples per unit of time; times come back in that unit */
    double codesPerDiv;   /* codes in one vertical division */
    double vdiv;          /* volts (or probe units) per division */
    double ypos;          /* the code of 0 V */
    double result[MEASURE_ITEMS];
};

static struct measure_channel measureChannels[MEASURE_CHANNELS];

static void clear_results(struct measure_channel *c)
{
    int i;
    for (i = 0; i < MEASURE_ITEMS; i++)
        c->result[i] = NAN;
}

/* Position (in samples) where the record crosses level between i and i + 1. */
static double crossing(const jshort *wave, long i, double level)
{
    double d = wave[i + 1] - wave[i];
    return d == 0.0 ? (double) i : i + (level - wave[i]) / d;
}

/*
 * The most frequent code in [from, to], or fallback when no code there holds 5 % of
 * the record (a sine or a ramp has no flat level).
 */
static int flat_level(const jshort *wave, long n, int from, int to, int fallback)
{
    long *hits = calloc(to - from + 1, sizeof(long));
    int best = from;
    long i;
    int c;

    for (i = 0; i < n; i++)
        if (wave[i] >= from && wave[i] <= to)
            hits[wave[i] - from]++;
    for (c = from; c <= to; c++)
        if (hits[c - from] > hits[best - from])
            best = c;
    if (hits[best - from] < n / 20)
        best = fallback;
    free(hits);
    return best;
}

/*
 * ch: channel; realRate: samples per unit of time; VDIV: codes per vertical division;
 * YPOS: the code of 0 V until the first update. Clears the channel's results.
 */
JNIEXPORT void JNICALL Java_com_garnovo_idso1080api_GarnovoNative_ht_1measure_1init
  (JNIEnv *env, jclass cls, jint ch, jint realRate, jint VDIV, jint YPOS)
{
    struct measure_channel *c;

    if (ch < 0 || ch >= MEASURE_CHANNELS)
        return;
    c = &measureChannels[ch];
    c->rate = realRate;
    c->codesPerDiv = VDIV;
    c->vdiv = 1.0;
    c->ypos = YPOS;
    clear_results(c);
}

/*
 * Measures the first realPoints codes of wave for channel ch, with vdiv volts per
 * division and the 0 V line at code ypos. Levels come from the whole record; edges are
 * counted where the record passes from below 10 % to above 90 % of Vbase..Vtop (or
 * back), timed where it crosses 50 %. Items with no value (no edge, no period) are NaN.
 * The measurements need no trigger, so trigtype, trigx0 and trigdir are not used.
 */
JNIEXPORT void JNICALL Java_com_garnovo_idso1080api_GarnovoNative_ht_1measure_1update_1channel
  (JNIEnv *env, jclass cls, jint ch, jshortArray wave, jint realPoints, jdouble vdiv,
   jdouble ypos, jint trigtype, jint trigx0, jint trigdir)
{
    struct measure_channel *c;
    jshort *w;
    long n, i;
    int max, min, top, base;
    double sum = 0.0, sumSquares = 0.0;
    double perCode, lo, mid, hi;
    double *rises, *falls;
    long riseCount = 0, fallCount = 0;
    double riseTimes = 0.0, fallTimes = 0.0;
    long lastBelowLo = -1, lastBelowMid = -1, lastBelowHi = -1;
    long lastAboveLo = -1, lastAboveMid = -1, lastAboveHi = -1;
    int state = 0; /* -1 low, 1 high, 0 not known yet */

    if (ch < 0 || ch >= MEASURE_CHANNELS)
        return;
    c = &measureChannels[ch];
    c->vdiv = vdiv;
    c->ypos = ypos;
    clear_results(c);

    n = (*env)->GetArrayLength(env, wave);
    if (realPoints < n)
        n = realPoints;
    if (n <= 0 || c->codesPerDiv <= 0.0)
        return;

    w = (*env)->GetShortArrayElements(env, wave, NULL);
    perCode = vdiv / c->codesPerDiv;

    /* Levels */
    max = min = w[0];
    for (i = 0; i < n; i++) {
        double v = (w[i] - ypos) * perCode;
        if (w[i] > max)
            max = w[i];
        if (w[i] < min)
            min = w[i];
        sum += v;
        sumSquares += v * v;
    }
    top = flat_level(w, n, (max + min + 1) / 2, max, max);
    base = flat_level(w, n, min, (max + min) / 2, min);
    if (max == min)
        top = base = max;

    c->result[VMAX] = (max - ypos) * perCode;
    c->result[VMIN] = (min - ypos) * perCode;
    c->result[VPP] = (max - min) * perCode;
    c->result[VTOP] = (top - ypos) * perCode;
    c->result[VBASE] = (base - ypos) * perCode;
    c->result[VMID] = ((top + base) / 2.0 - ypos) * perCode;
    c->result[VAMP] = (top - base) * perCode;
    c->result[VMEAN] = sum / n;
    c->result[VCMEAN] = sum / n;
    c->result[VRMS] = sqrt(sumSquares / n);
    c->result[VOVER] = (max - top) * perCode;
    c->result[VPRE] = (base - min) * perCode;

    /* Edges */
    lo = base + 0.1 * (top - base);
    mid = base + 0.5 * (top - base);
    hi = base + 0.9 * (top - base);
    rises = malloc(n * sizeof(double));
    falls = malloc(n * sizeof(double));
    for (i = 0; i < n && top > base; i++) {
        if (w[i] < lo) lastBelowLo = i; else lastAboveLo = i;
        if (w[i] < mid) lastBelowMid = i; else lastAboveMid = i;
        if (w[i] < hi) lastBelowHi = i; else lastAboveHi = i;

        if (w[i] > hi && state != 1) {
            if (state == -1) {
                riseTimes += crossing(w, lastBelowHi, hi) - crossing(w, lastBelowLo, lo);
                rises[riseCount++] = crossing(w, lastBelowMid, mid);
            }
            state = 1;
        } else if (w[i] < lo && state != -1) {
            if (state == 1) {
                fallTimes += crossing(w, lastAboveLo, lo) - crossing(w, lastAboveHi, hi);
                falls[fallCount++] = crossing(w, lastAboveMid, mid);
            }
            state = -1;
        }
    }

    if (riseCount > 0)
        c->result[RISE_TIME] = riseTimes / riseCount / c->rate;
    if (fallCount > 0)
        c->result[FALL_TIME] = fallTimes / fallCount / c->rate;
    c->result[PERIOD_COUNT] = riseCount > 1 ? riseCount - 1 : 0;
    if (riseCount > 1) {
        double period = (rises[riseCount - 1] - rises[0]) / (riseCount - 1);
        long from = (long) ceil(rises[0]);
        long to = (long) ceil(rises[riseCount - 1]);
        double cycleSum = 0.0;
        double positive = 0.0, negative = 0.0;
        long positiveCount = 0, negativeCount = 0;
        long r, f;

        c->result[PERIOD] = period / c->rate;
        c->result[FREQ] = c->rate / period;
        for (i = from; i < to; i++)
            cycleSum += (w[i] - ypos) * perCode;
        c->result[VCMEAN] = cycleSum / (to - from);

        /* Each rise with the fall after it, each fall with the rise after it. */
        for (r = 0, f = 0; r < riseCount && f < fallCount;) {
            if (falls[f] > rises[r]) {
                if (r + 1 == riseCount || falls[f] < rises[r + 1]) {
                    positive += falls[f] - rises[r];
                    positiveCount++;
                }
                r++;
            } else {
                if (f + 1 == fallCount || rises[r] < falls[f + 1]) {
                    negative += rises[r] - falls[f];
                    negativeCount++;
                }
                f++;
            }
        }
        if (positiveCount > 0) {
            c->result[POSITIVE_WIDTH] = positive / positiveCount / c->rate;
            c->result[POSITIVE_DUTY] = 100.0 * positive / positiveCount / period;
        }
        if (negativeCount > 0) {
            c->result[NEGATIVE_WIDTH] = negative / negativeCount / c->rate;
            c->result[NEGATIVE_DUTY] = 100.0 * negative / negativeCount / period;
        }
    }
    free(rises);
    free(falls);
    (*env)->ReleaseShortArrayElements(env, wave, w, JNI_ABORT);
}

/* The last value of item (a MeasureType ordinal) on channel ch; NaN when there is none. */
JNIEXPORT jdouble JNICALL Java_com_garnovo_idso1080api_GarnovoNative_ht_1automeasure_1result
  (JNIEnv *env, jclass cls, jint ch, jint item)
{
    if (ch < 0 || ch >= MEASURE_CHANNELS || item < 0 || item >= MEASURE_ITEMS)
        return NAN;
    return measureChannels[ch].result[item];
}

/* Reads the extremes of the first points codes; returns 0 when there are none. */
static int extremes(JNIEnv *env, jshortArray wave, jint points, int *max, int *min)
{
    long n = (*env)->GetArrayLength(env, wave);
    jshort *w;
    long i;

    if (points < n)
        n = points;
    if (n <= 0)
        return 0;
    w = (*env)->GetShortArrayElements(env, wave, NULL);
    *max = *min = w[0];
    for (i = 1; i < n; i++) {
        if (w[i] > *max)
            *max = w[i];
        if (w[i] < *min)
            *min = w[i];
    }
    (*env)->ReleaseShortArrayElements(env, wave, w, JNI_ABORT);
    return 1;
}

/* Peak-to-peak of the first points codes, in codes; -1 when there are none. */
JNIEXPORT jint JNICALL Java_com_garnovo_idso1080api_GarnovoNative_ht_1measure_1calc_1vpp
  (JNIEnv *env, jclass cls, jshortArray wave, jint points)
{
    int max, min;
    if (!extremes(env, wave, points, &max, &min))
        return -1;
    return max - min;
}

/* The code midway between the extremes of the first points codes; -1 when there are none. */
JNIEXPORT jint JNICALL Java_com_garnovo_idso1080api_GarnovoNative_ht_1measure_1calc_1wave_1center
  (JNIEnv *env, jclass cls, jshortArray wave, jint points)
{
    int max, min;
    if (!extremes(env, wave, points, &max, &min))
        return -1;
    return (max + min) / 2;
}
