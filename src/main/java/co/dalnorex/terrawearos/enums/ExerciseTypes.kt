/*
 * Mirrors Health Services `ExerciseType` constants as a Kotlin enum, with each entry holding its
 * library object in `exerciseType`, so callers can choose an exercise by enum name or ordinal and
 * pass the wrapped value on. The enum declares no reverse lookup, so getting from an
 * `ExerciseType` back to an entry means scanning `values()` and comparing `exerciseType` by hand.
 */
package co.dalnorex.terrawearos.enums

import androidx.health.services.client.data.ExerciseType

enum class ExerciseTypes(val exerciseType: ExerciseType)
{
    /**
     * Declaration order sets each ordinal, so BACK_EXTENSION is 0 and UNKNOWN is 1. Inserting,
     * removing or reordering entries shifts every later ordinal, so any ordinal that was saved
     * somewhere would then point at a different exercise; saved names keep working.
     */
    BACK_EXTENSION(ExerciseType.BACK_EXTENSION),
    /**
     * UNKNOWN is an ordinary entry in this enum, and nothing here uses it as a default or fallback
     * value.
     */
    UNKNOWN(ExerciseType.UNKNOWN),
    BADMINTON(ExerciseType.BADMINTON),
    BARBELL_SHOULDER_PRESS(ExerciseType.BARBELL_SHOULDER_PRESS),
    BASEBALL(ExerciseType.BASEBALL),
    BASKETBALL(ExerciseType.BASKETBALL),
    BENCH_PRESS(ExerciseType.BENCH_PRESS),
    BENCH_SIT_UP(ExerciseType.BENCH_SIT_UP),
    BIKING(ExerciseType.BIKING),
    BIKING_STATIONARY(ExerciseType.BIKING_STATIONARY),
    BOOT_CAMP(ExerciseType.BOOT_CAMP),
    BOXING(ExerciseType.BOXING),
    BURPEE(ExerciseType.BURPEE),
    CALISTHENICS(ExerciseType.CALISTHENICS),
    CRICKET(ExerciseType.CRICKET),
    CRUNCH(ExerciseType.CRUNCH),
    DANCING(ExerciseType.DANCING),
    DEADLIFT(ExerciseType.DEADLIFT),
    /**
     * The right-arm curl comes before the left-arm curl, while the triceps entries put the left
     * arm first, so ordinals do not follow one consistent left/right pattern.
     */
    DUMBBELL_CURL_RIGHT_ARM(ExerciseType.DUMBBELL_CURL_RIGHT_ARM),
    DUMBBELL_CURL_LEFT_ARM(ExerciseType.DUMBBELL_CURL_LEFT_ARM),
    DUMBBELL_FRONT_RAISE(ExerciseType.DUMBBELL_FRONT_RAISE),
    DUMBBELL_LATERAL_RAISE(ExerciseType.DUMBBELL_LATERAL_RAISE),
    DUMBBELL_TRICEPS_EXTENSION_LEFT_ARM(ExerciseType.DUMBBELL_TRICEPS_EXTENSION_LEFT_ARM),
    DUMBBELL_TRICEPS_EXTENSION_RIGHT_ARM(ExerciseType.DUMBBELL_TRICEPS_EXTENSION_RIGHT_ARM),
    DUMBBELL_TRICEPS_EXTENSION_TWO_ARM(ExerciseType.DUMBBELL_TRICEPS_EXTENSION_TWO_ARM),
    ELLIPTICAL(ExerciseType.ELLIPTICAL),
    EXERCISE_CLASS(ExerciseType.EXERCISE_CLASS),
    FENCING(ExerciseType.FENCING),
    FRISBEE_DISC(ExerciseType.FRISBEE_DISC),
    /**
     * The list is not strictly alphabetical here and at RUGBY after RUNNING_TREADMILL, so do not
     * rely on alphabetical order when locating entries or reasoning about ordinals.
     */
    FOOTBALL_AMERICAN(ExerciseType.FOOTBALL_AMERICAN),
    FOOTBALL_AUSTRALIAN(ExerciseType.FOOTBALL_AUSTRALIAN),
    FORWARD_TWIST(ExerciseType.FORWARD_TWIST),
    GOLF(ExerciseType.GOLF),
    GUIDED_BREATHING(ExerciseType.GUIDED_BREATHING),
    GYMNASTICS(ExerciseType.GYMNASTICS),
    HANDBALL(ExerciseType.HANDBALL),
    HIGH_INTENSITY_INTERVAL_TRAINING(ExerciseType.HIGH_INTENSITY_INTERVAL_TRAINING),
    HIKING(ExerciseType.HIKING),
    ICE_HOCKEY(ExerciseType.ICE_HOCKEY),
    ICE_SKATING(ExerciseType.ICE_SKATING),
    JUMP_ROPE(ExerciseType.JUMP_ROPE),
    JUMPING_JACK(ExerciseType.JUMPING_JACK),
    LAT_PULL_DOWN(ExerciseType.LAT_PULL_DOWN),
    LUNGE(ExerciseType.LUNGE),
    MARTIAL_ARTS(ExerciseType.MARTIAL_ARTS),
    MEDITATION(ExerciseType.MEDITATION),
    PADDLING(ExerciseType.PADDLING),
    PARA_GLIDING(ExerciseType.PARA_GLIDING),
    PILATES(ExerciseType.PILATES),
    PLANK(ExerciseType.PLANK),
    RACQUETBALL(ExerciseType.RACQUETBALL),
    ROCK_CLIMBING(ExerciseType.ROCK_CLIMBING),
    ROLLER_HOCKEY(ExerciseType.ROLLER_HOCKEY),
    ROWING(ExerciseType.ROWING),
    ROWING_MACHINE(ExerciseType.ROWING_MACHINE),
    RUNNING(ExerciseType.RUNNING),
    RUNNING_TREADMILL(ExerciseType.RUNNING_TREADMILL),
    RUGBY(ExerciseType.RUGBY),
    SAILING(ExerciseType.SAILING),
    SCUBA_DIVING(ExerciseType.SCUBA_DIVING),
    SKATING(ExerciseType.SKATING),
    SKIING(ExerciseType.SKIING),
    SNOWBOARDING(ExerciseType.SNOWBOARDING),
    SNOWSHOEING(ExerciseType.SNOWSHOEING),
    SOCCER(ExerciseType.SOCCER),
    SOFTBALL(ExerciseType.SOFTBALL),
    SQUASH(ExerciseType.SQUASH),
    SQUAT(ExerciseType.SQUAT),
    STAIR_CLIMBING(ExerciseType.STAIR_CLIMBING),
    STAIR_CLIMBING_MACHINE(ExerciseType.STAIR_CLIMBING_MACHINE),
    STRENGTH_TRAINING(ExerciseType.STRENGTH_TRAINING),
    STRETCHING(ExerciseType.STRETCHING),
    SURFING(ExerciseType.SURFING),
    SWIMMING_OPEN_WATER(ExerciseType.SWIMMING_OPEN_WATER),
    SWIMMING_POOL(ExerciseType.SWIMMING_POOL),
    TABLE_TENNIS(ExerciseType.TABLE_TENNIS),
    TENNIS(ExerciseType.TENNIS),
    UPPER_TWIST(ExerciseType.UPPER_TWIST),
    VOLLEYBALL(ExerciseType.VOLLEYBALL),
    WALKING(ExerciseType.WALKING),
    WATER_POLO(ExerciseType.WATER_POLO),
    WEIGHTLIFTING(ExerciseType.WEIGHTLIFTING),
    WORKOUT(ExerciseType.WORKOUT),
    /**
     * The last entry has no trailing semicolon, which compiles only because nothing follows the
     * entries. Adding a companion object or a member requires a semicolon after YOGA, as in the
     * other two enums.
     */
    YOGA(ExerciseType.YOGA)
}
