/*
 * Holds one home-screen icon's label, three int ids, a pause flag, a list position and a
 * current-item flag, and implements Serializable so all of these fields go along when an instance
 * is serialized. The two constructors fill different subsets of fields, and setters change them
 * later.
 */
package com.brinevan.cozzia.bean;

import java.io.Serializable;

/**
 * 主页图标数据
 */
public class HomeIcon implements Serializable {
    private String name;
    private int bgId, srcId;
    private boolean isPause;
    private int position;

    public boolean isCurrentPosition() {
        return isCurrentPosition;
    }

    public void setCurrentPosition(boolean currentPosition) {
        isCurrentPosition = currentPosition;
    }

    /**
     * Neither constructor sets this, so it starts false until setCurrentPosition is called.
     */
    private boolean isCurrentPosition;

    /**
     * Leaves bgPhoto and position at 0.
     */
    public HomeIcon(boolean isPause, String name, int bgId, int srcId) {
        this.isPause = isPause;
        this.name = name;
        this.bgId = bgId;
        this.srcId = srcId;
    }

    /**
     * Leaves isPause false, so an icon built this way starts unpaused.
     */
    public HomeIcon(String name, int bgId, int srcId, int bgPhoto, int position) {
        this.name = name;
        this.bgId = bgId;
        this.srcId = srcId;
        this.bgPhoto = bgPhoto;
        this.position = position;
    }

    private int bgPhoto;

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public int getBgPhoto() {
        return bgPhoto;
    }

    public void setBgPhoto(int bgPhoto) {
        this.bgPhoto = bgPhoto;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getBgId() {
        return bgId;
    }

    public void setBgId(int bgId) {
        this.bgId = bgId;
    }

    public int getSrcId() {
        return srcId;
    }


    public void setSrcId(int srcId) {
        this.srcId = srcId;
    }

    public boolean isPause() {
        return isPause;
    }

    public void setPause(boolean pause) {
        isPause = pause;
    }
}
