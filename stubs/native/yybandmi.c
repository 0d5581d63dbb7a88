/* Stand-in for libyybandmi, the brushing scoring library that utils/MI.java loads: a plain model of its outputs. */
#include <jni.h>
#include <math.h>
#include <string.h>

/*
 * One brushing session, shared by every MI instance as the natives are static. The guide sends
 * SAMPLE_HZ samples a second; each is one quaternion, acceleration (m/s^2) and gyro (rad/s).
 * Positions 0..16 are the areas of DynamicChartLineActivity2.positionMap; 1..16 are the rows of
 * the per-position table and the layers of ToothModel.
 */
#define SAMPLE_HZ 10
#define POSITIONS 17
#define ACTIVE_RAD_S 0.5
#define STROKE_HIGH 2.0
#define STROKE_LOW 1.0
#define COVER_SECONDS 2.0

/* Actions, as DynamicChartLineActivity2 labels them. */
#define ACT_NONE 0
#define ACT_VERTICAL 3
#define ACT_SCRUB 6
#define ACT_FLICK_UPPER 7
#define ACT_FLICK_LOWER 8
#define ACT_VIBRATE 10

#define DEG (M_PI / 180.0)
#define UPPER ((1 << 7) | (1 << 8) | (1 << 9) | (1 << 10) | (1 << 11) | (1 << 12) | (1 << 13) | (1 << 16))
#define OCCLUSAL ((1 << 13) | (1 << 14) | (1 << 15) | (1 << 16))
#define FRONT_INNER ((1 << 5) | (1 << 11))
#define FRONT ((1 << 2) | (1 << 5) | (1 << 8) | (1 << 11))

/* Roll and pitch (degrees) of the brush on each area: roll 0 bristles up, 180 down, +-90 sideways. */
static const double ATTITUDE[POSITIONS][2] = {
    {90, 0}, {60, -30}, {90, -60}, {-60, -30}, {120, -30}, {-90, -60}, {-120, -30}, {60, 30},
    {90, 60}, {-60, 30}, {120, 30}, {-90, 60}, {-120, 30}, {0, 20}, {180, 20}, {180, -20}, {0, -20}
};

static int target_seconds = 120;
static int active[POSITIONS], correct[POSITIONS], circle[POSITIONS], strokes[POSITIONS];
static int correct_strokes, total_active, total_strokes;
static int in_stroke, since_stroke;
static int last_position, last_action;
static double roll, pitch, yaw;

/* Up in the brush frame for a roll and pitch, as an accelerometer at rest reads it. */
static void up_vector(double r, double p, double *v)
{
    v[0] = -sin(p);
    v[1] = sin(r) * cos(p);
    v[2] = cos(r) * cos(p);
}

/* The area whose attitude puts "up" nearest to v. */
static int nearest_position(const double *v)
{
    int best = 0;
    double best_dot = -2;
    for (int i = 0; i < POSITIONS; i++) {
        double ref[3];
        up_vector(ATTITUDE[i][0] * DEG, ATTITUDE[i][1] * DEG, ref);
        double dot = ref[0] * v[0] + ref[1] * v[1] + ref[2] * v[2];
        if (dot > best_dot) {
            best_dot = dot;
            best = i;
        }
    }
    return best;
}

/* Rolling about the handle is a flick, tipping the head a vertical stroke, swinging it sideways a scrub. */
static int action_of(int position, double gx, double gy, double gz)
{
    gx = fabs(gx);
    gy = fabs(gy);
    gz = fabs(gz);
    if (sqrt(gx * gx + gy * gy + gz * gz) < ACTIVE_RAD_S) {
        return ACT_NONE;
    }
    if (gx >= gy && gx >= gz) {
        return (UPPER >> position & 1) ? ACT_FLICK_UPPER : ACT_FLICK_LOWER;
    }
    if (gy >= gz) {
        return ACT_VERTICAL;
    }
    return (OCCLUSAL >> position & 1) ? ACT_SCRUB : ACT_VIBRATE;
}

/* Scrub on chewing faces, vertical strokes behind the front teeth, flicks or vibration elsewhere. */
static int is_correct(int position, int action)
{
    if (OCCLUSAL >> position & 1) {
        return action == ACT_SCRUB;
    }
    if (FRONT_INNER >> position & 1) {
        return action == ACT_VERTICAL;
    }
    return action == ACT_FLICK_UPPER || action == ACT_FLICK_LOWER || action == ACT_VIBRATE;
}

static double seconds_at(int position)
{
    return (double) active[position] / SAMPLE_HZ;
}

static double percent(int part, int whole)
{
    return whole > 0 ? 100.0 * part / whole : 0;
}

/* 1.5 to 3.2 strokes a second is the right pace. */
static double pace_factor(double frequency)
{
    if (frequency < 1.5) {
        return frequency / 1.5;
    }
    return frequency > 3.2 ? 3.2 / frequency : 1;
}

static jdoubleArray doubles(JNIEnv *env, const double *values, int n)
{
    jdoubleArray array = (*env)->NewDoubleArray(env, n);
    (*env)->SetDoubleArrayRegion(env, array, 0, n, values);
    return array;
}

/* score, seconds, coverage %, strokes/s, posture %, front-teeth coverage %; posture counts circles when asked. */
static jdoubleArray totals(JNIEnv *env, int circles)
{
    int covered = 0, front = 0, good = 0;
    for (int i = 1; i < POSITIONS; i++) {
        if (seconds_at(i) >= COVER_SECONDS) {
            covered++;
            front += FRONT >> i & 1;
        }
    }
    for (int i = 0; i < POSITIONS; i++) {
        good += circles ? circle[i] : correct[i];
    }
    double seconds = (double) total_active / SAMPLE_HZ;
    double frequency = seconds > 0 ? total_strokes / seconds : 0;
    double coverage = percent(covered, POSITIONS - 1);
    double posture = percent(good, total_active);
    double time_part = seconds < target_seconds ? seconds / target_seconds : 1;
    double out[6] = {
        30 * time_part + 0.4 * coverage + 0.2 * posture + 10 * pace_factor(frequency),
        seconds, coverage, frequency, posture, percent(front, 4)
    };
    return doubles(env, out, 6);
}

JNIEXPORT void JNICALL Java_com_belbeza_yaya_utils_MI_NewMI(JNIEnv *env, jclass cls, jint minutes)
{
    target_seconds = minutes == 3 ? 180 : 120;
    memset(active, 0, sizeof(active));
    memset(correct, 0, sizeof(correct));
    memset(circle, 0, sizeof(circle));
    memset(strokes, 0, sizeof(strokes));
    correct_strokes = total_active = total_strokes = 0;
    in_stroke = 0;
    since_stroke = SAMPLE_HZ;
    last_position = last_action = 0;
    roll = pitch = yaw = 0;
}

/* Takes one sample (index is the sensor, always 0) and returns the area in the high byte, the action in the low one. */
JNIEXPORT jshort JNICALL Java_com_belbeza_yaya_utils_MI_FUN100SectionIdentifyu16(JNIEnv *env, jclass cls, jint index,
        jdouble q0, jdouble q1, jdouble q2, jdouble q3, jdouble ax, jdouble ay, jdouble az,
        jdouble gx, jdouble gy, jdouble gz)
{
    double norm = sqrt(q0 * q0 + q1 * q1 + q2 * q2 + q3 * q3);
    double up[3];
    if (norm > 0.1) {
        double w = q0 / norm, x = q1 / norm, y = q2 / norm, z = q3 / norm;
        roll = atan2(2 * (w * x + y * z), 1 - 2 * (x * x + y * y));
        double s = 2 * (w * y - z * x);
        pitch = asin(s > 1 ? 1 : (s < -1 ? -1 : s));
        yaw = atan2(2 * (w * z + x * y), 1 - 2 * (y * y + z * z));
        up[0] = 2 * (x * z - w * y);
        up[1] = 2 * (y * z + w * x);
        up[2] = 1 - 2 * (x * x + y * y);
    } else {
        up[0] = ax;
        up[1] = ay;
        up[2] = az;
    }
    int position = nearest_position(up);
    int action = action_of(position, gx, gy, gz);
    last_position = position;
    last_action = action;
    since_stroke++;
    if (action != ACT_NONE) {
        active[position]++;
        total_active++;
        correct[position] += is_correct(position, action);
        double big = fmax(fabs(gy), fabs(gz)), small = fmin(fabs(gy), fabs(gz));
        circle[position] += fabs(gx) < big && small > 0.5 * big;
    }
    /* A stroke is one swing: the turn rate rising past STROKE_HIGH after dropping below STROKE_LOW. */
    double rate = sqrt(gx * gx + gy * gy + gz * gz);
    if (!in_stroke && rate > STROKE_HIGH) {
        in_stroke = 1;
        since_stroke = 0;
        strokes[position]++;
        total_strokes++;
        correct_strokes += is_correct(position, action);
    } else if (in_stroke && rate < STROKE_LOW) {
        in_stroke = 0;
    }
    return (jshort) (position << 8 | action);
}

JNIEXPORT jdoubleArray JNICALL Java_com_belbeza_yaya_utils_MI_GetTotalSoure(JNIEnv *env, jclass cls)
{
    return totals(env, 0);
}

/* The same totals for the circling method: posture is the share of circling motion. */
JNIEXPORT jdoubleArray JNICALL Java_com_belbeza_yaya_utils_MI_GetTotalSoureCircle(JNIEnv *env, jclass cls)
{
    return totals(env, 1);
}

/* Totals of brushing read back from the guide's flash. */
JNIEXPORT jdoubleArray JNICALL Java_com_belbeza_yaya_utils_MI_GetPerOffline(JNIEnv *env, jclass cls)
{
    return totals(env, 0);
}

/* One row per area 1..16: seconds, strokes, strokes/s, posture %, coverage % of its share of the target time, 1 if under half covered. */
JNIEXPORT jobjectArray JNICALL Java_com_belbeza_yaya_utils_MI_GetAllPositionSoure(JNIEnv *env, jclass cls)
{
    jclass rowClass = (*env)->FindClass(env, "[D");
    jobjectArray rows = (*env)->NewObjectArray(env, POSITIONS - 1, rowClass, NULL);
    double share = (double) target_seconds / (POSITIONS - 1);
    for (int i = 1; i < POSITIONS; i++) {
        double seconds = seconds_at(i);
        double coverage = seconds < share ? 100 * seconds / share : 100;
        double row[6] = {
            seconds, strokes[i], seconds > 0 ? strokes[i] / seconds : 0,
            percent(correct[i], active[i]), coverage, coverage < 50
        };
        jdoubleArray array = doubles(env, row, 6);
        (*env)->SetObjectArrayElement(env, rows, i - 1, array);
        (*env)->DeleteLocalRef(env, array);
    }
    return rows;
}

/* area, action, correct strokes in tenths, 1 while a stroke is under half a second old, seconds brushed, strokes. */
JNIEXPORT jintArray JNICALL Java_com_belbeza_yaya_utils_MI_GetActivityLearnOutput(JNIEnv *env, jclass cls)
{
    jint out[6] = {
        last_position, last_action, total_strokes > 0 ? 10 * correct_strokes / total_strokes : 0,
        since_stroke < SAMPLE_HZ / 2, total_active / SAMPLE_HZ, total_strokes
    };
    jintArray array = (*env)->NewIntArray(env, 6);
    (*env)->SetIntArrayRegion(env, array, 0, 6, out);
    return array;
}

/* The area from gravity alone (acceleration x, y, z); -1 when the brush is being shaken too hard to tell. */
JNIEXPORT jint JNICALL Java_com_belbeza_yaya_utils_MI_PerforPositionRecognition(JNIEnv *env, jclass cls,
        jdouble bar, jdouble axisX, jdouble axisY)
{
    double g = sqrt(bar * bar + axisX * axisX + axisY * axisY);
    if (g < 4.9 || g > 14.7) {
        return -1;
    }
    double up[3] = {bar, axisX, axisY};
    return nearest_position(up);
}

/* Roll, pitch and yaw of the last sample, in degrees. */
JNIEXPORT jdoubleArray JNICALL Java_com_belbeza_yaya_utils_MI_GetRealtimeAngles(JNIEnv *env, jclass cls)
{
    double out[3] = {roll / DEG, pitch / DEG, yaw / DEG};
    return doubles(env, out, 3);
}
