/*
 * Data holder that ThoughtAdapter shows and filters. getthought supplies the row text and the
 * search target, so it must not be null when filtered. getId must hold an integer string for
 * ThoughtAdapter.getLastId. Every field starts null.
 */
package com.lanraria.insmscollection.bean;

public class Thought {

    String id;
    String auhtor;
    String thought;
    String auhtorImg;

    public String getAuhtor() {
        return auhtor;
    }

    public void setAuhtor(String auhtor) {
        this.auhtor = auhtor;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getauhtorImg() {
        return auhtorImg;
    }

    public void setauhtorImg(String auhtorImg) {
        this.auhtorImg = auhtorImg;
    }

    public String getthought() {
        return thought;
    }

    public void setthought(String thought) {
        this.thought = thought;
    }
}
