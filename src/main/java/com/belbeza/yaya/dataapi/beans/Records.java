/*
 * Groups two static nested holders for brushing records, one for a single date's score details and
 * one for a day entry within seven days. Neither nested class holds state shared with the outer
 * class.
 */
package com.belbeza.yaya.dataapi.beans;

public class Records {

    /**
     * Keeps counters such as score, coverage and spend as ints defaulting to 0, and bad_Positions
     * and frequency as raw strings. g_or_b and message are String arrays, unlike the List fields
     * of BrushTipsResultBean, and their getters return the stored array itself.
     */
    public static class ScoreInfoByDate {

        private String bad_Positions;
        private String frequency;
        private int allperfect;
        private int coverage;
        private int fdid;
        private int perfect;
        private int score;
        private int spend;
        private String[] g_or_b;
        private String[] message;

        public String getBad_Positions() {
            return bad_Positions;
        }

        public void setBad_Positions(String bad_Positions) {
            this.bad_Positions = bad_Positions;
        }

        public String[] getG_or_b() {
            return g_or_b;
        }

        public void setG_or_b(String[] g_or_b) {
            this.g_or_b = g_or_b;
        }

        public String[] getMessage() {
            return message;
        }

        public void setMessage(String[] message) {
            this.message = message;
        }

        public int getAllperfect() {
            return allperfect;
        }

        public void setAllperfect(int allperfect) {
            this.allperfect = allperfect;
        }

        public int getCoverage() {
            return coverage;
        }

        public void setCoverage(int coverage) {
            this.coverage = coverage;
        }

        public int getFdid() {
            return fdid;
        }

        public void setFdid(int fdid) {
            this.fdid = fdid;
        }

        public String getFrequency() {
            return frequency;
        }

        public void setFrequency(String frequency) {
            this.frequency = frequency;
        }

        public int getPerfect() {
            return perfect;
        }

        public void setPerfect(int perfect) {
            this.perfect = perfect;
        }

        public int getScore() {
            return score;
        }

        public void setScore(int score) {
            this.score = score;
        }

        public int getSpend() {
            return spend;
        }

        public void setSpend(int spend) {
            this.spend = spend;
        }
    }

    /**
     * Holds a dt string and a morn string, with no parsing or checks.
     */
    public static class BrushInfoIn7Day {

        private String dt;
        private String morn;

        public String getDt() {
            return dt;
        }

        public void setDt(String dt) {
            this.dt = dt;
        }

        public String getMorn() {
            return morn;
        }

        public void setMorn(String morn) {
            this.morn = morn;
        }
    }
}
