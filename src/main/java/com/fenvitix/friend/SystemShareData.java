/*
 * Collects the pieces of a share request through setters and hands them back in the shapes a share
 * intent needs. Unset parts stay null and are skipped, so isEmpty holds only while nothing has
 * been set.
 */
package com.fenvitix.friend;

import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

/** What the system share sheet sends: texts (description, then link), an image and the sheet's title. */
public class SystemShareData {
    private String text;
    private String link;
    private Uri image;
    private final String title = "Share";

    public void setText(String text) {
        this.text = text;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public void setImage(Uri image) {
        this.image = image;
    }

    public Uri getImage() {
        return image;
    }

    public List<String> getTexts() {
        List<String> texts = new ArrayList<>();
        if (text != null) {
            texts.add(text);
        }
        if (link != null) {
            texts.add(link);
        }
        return texts;
    }

    public String getShareType() {
        // An image makes the whole share an image share, even when texts are present.
        return image != null ? "image/*" : "text/plain";
    }

    public String getTitle() {
        return title;
    }

    public boolean isEmpty() {
        return text == null && link == null && image == null;
    }
}
