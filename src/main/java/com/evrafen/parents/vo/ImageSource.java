package com.evrafen.parents.vo;

import com.alibaba.fastjson.JSONObject;

import java.util.List;

/**
 * 图集数据: {"original":[{"url":…}], "thumb":[{"url":…}], "index":n}
 */
public class ImageSource {
    private List<JSONObject> original;
    private List<JSONObject> thumb;
    private Integer index;

    public List<JSONObject> getOriginal() {
        return original;
    }

    public void setOriginal(List<JSONObject> original) {
        this.original = original;
    }

    public List<JSONObject> getThumb() {
        return thumb;
    }

    public void setThumb(List<JSONObject> thumb) {
        this.thumb = thumb;
    }

    public Integer getIndex() {
        return index;
    }

    public void setIndex(Integer index) {
        this.index = index;
    }
}
