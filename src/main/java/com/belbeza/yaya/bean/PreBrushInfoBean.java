/*
 * A mutable record whose constructor takes all six values in declaration order. Every field can be
 * changed later through its setter, and toString prints all six. It holds no logic and does not
 * check values.
 */
package com.belbeza.yaya.bean;

/**
 * 预刷数据：日期、早上刷牙时间、音乐播放次数、励志广播次数、宝宝故事次数、游戏次数
 */
public class PreBrushInfoBean {

    private String date;
    /**
     * morn is a plain int; the class does not fix its unit or range.
     */
    private int morn;
    private int frequencyTypeMusic;
    private int frequencyTypeSpirit;
    private int frequencyTypeBaby;
    private int frequencyTypeGame;


    /**
     * Argument order matters because four adjacent parameters share the int type. Swapping, say,
     * frequencyTypeSpirit and frequencyTypeBaby still compiles but stores each count under the
     * other name.
     */
    public PreBrushInfoBean(String date, int morn, int frequencyTypeMusic, int frequencyTypeSpirit, int frequencyTypeBaby, int frequencyTypeGame) {
        this.date = date;
        this.morn = morn;
        this.frequencyTypeMusic = frequencyTypeMusic;
        this.frequencyTypeSpirit = frequencyTypeSpirit;
        this.frequencyTypeBaby = frequencyTypeBaby;
        this.frequencyTypeGame = frequencyTypeGame;
    }


    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public int getMorn() {
        return morn;
    }

    public void setMorn(int morn) {
        this.morn = morn;
    }

    public int getFrequencyTypeMusic() {
        return frequencyTypeMusic;
    }

    public void setFrequencyTypeMusic(int frequencyTypeMusic) {
        this.frequencyTypeMusic = frequencyTypeMusic;
    }

    public int getFrequencyTypeSpirit() {
        return frequencyTypeSpirit;
    }

    public void setFrequencyTypeSpirit(int frequencyTypeSpirit) {
        this.frequencyTypeSpirit = frequencyTypeSpirit;
    }

    public int getFrequencyTypeBaby() {
        return frequencyTypeBaby;
    }

    public void setFrequencyTypeBaby(int frequencyTypeBaby) {
        this.frequencyTypeBaby = frequencyTypeBaby;
    }

    public int getFrequencyTypeGame() {
        return frequencyTypeGame;
    }

    public void setFrequencyTypeGame(int frequencyTypeGame) {
        this.frequencyTypeGame = frequencyTypeGame;
    }

    /**
     * Prints all six fields with the date in single quotes, for example date='…', morn=…, followed
     * by the four counters in declaration order.
     */
    @Override
    public String toString() {
        return "PreBrushInfoBean{" +
                "date='" + date + '\'' +
                ", morn=" + morn +
                ", frequencyTypeMusic=" + frequencyTypeMusic +
                ", frequencyTypeSpirit=" + frequencyTypeSpirit +
                ", frequencyTypeBaby=" + frequencyTypeBaby +
                ", frequencyTypeGame=" + frequencyTypeGame +
                '}';
    }
}
