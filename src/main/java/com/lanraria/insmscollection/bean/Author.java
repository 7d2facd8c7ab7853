/*
 * Plain holder for an author's name and image value, both strings that stay null until their
 * setters run.
 */
package com.lanraria.insmscollection.bean;

public class Author {

    String AuthorName;
    String AuthorImg;

    public String getAuthorName() {
        return AuthorName;
    }

    public void setAuthorName(String authorName) {
        AuthorName = authorName;
    }

    public String getAuthorImg() {
        return AuthorImg;
    }

    public void setAuthorImg(String authorImg) {
        AuthorImg = authorImg;
    }
}
