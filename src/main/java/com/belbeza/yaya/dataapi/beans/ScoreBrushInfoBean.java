/*
 * Holds nothing of its own; the nested DataBean carries four int fields (fdid, score, spend,
 * runday), each 0 until set, with getter/setter pairs.
 */
package com.belbeza.yaya.dataapi.beans;

public class ScoreBrushInfoBean {


    public static class DataBean {

        private int fdid;
        private int score;
        private int spend;
        private int runday;
        public int getFdid() {
            return fdid;
        }

        public void setFdid(int fdid) {
            this.fdid = fdid;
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

        public int getRunday() {
            return runday;
        }

        public void setRunday(int runday) {
            this.runday = runday;
        }
    }
}
