/*
 * Maps a listing tag to one of three age codes, which is stored as he_age_status and printed back
 * as a short label.
 */
package com.torrabex.search.bean;

public class HourseAgeStatus {
    public static final int CODE_NOT = 1;
    public static final int CODE_TWO = 2;
    public static final int CODE_FIVE = 3;

    public int code = CODE_NOT;

    @Override
    public String toString() {
        if (code == CODE_FIVE) {
            return "满5";
        }else if (code == CODE_TWO){
            return "满2";
        }else {
            return "不满2";
        }
    }

    /**
     * Checks "满五年" before "未满二年". Any other non-empty tag gives CODE_TWO, while a null or empty
     * tag keeps the default CODE_NOT.
     */
    public static HourseAgeStatus parse(String tag) {

        HourseAgeStatus hourseAgeStatus = new HourseAgeStatus();
        if (tag == null || tag.isEmpty()) {
            return hourseAgeStatus;
        }

        if (tag.contains("满五年")) {
            hourseAgeStatus.code = CODE_FIVE;
        } else if (tag.contains("未满二年")) {
            hourseAgeStatus.code = CODE_NOT;
        } else {
            hourseAgeStatus.code = CODE_TWO;
        }

        return hourseAgeStatus;
    }
}
