/*
 * Mutable holder that pairs an attachment type string with its URL string, with getters, setters
 * and a toString that prints both fields.
 */
package com.renlavex.fmhd.model.dto;

public class AttachDTO {
    private String type;
    private String attachurl;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getAttachurl() {
        return attachurl;
    }

    public void setAttachurl(String attachurl) {
        this.attachurl = attachurl;
    }

    @Override
    public String toString() {
        return "AttachDTO [type=" + type + ", attachurl=" + attachurl + "]";
    }

}
