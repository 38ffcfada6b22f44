/*
 * Gson fills the private fields by reflection, so a renamed field stays null; attach holds
 * AttachDTO entries and is null when its key is missing.
 */
package com.renlavex.fmhd.model.dto;

import java.util.List;

/**
 * Gson target for one story; the field names are the JSON keys.
 */
public class StoryDTO {
    private String subject;
    private String title;
    private String content;
    private List<AttachDTO> attach;

    public String getSubject() {
        return subject;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public List<AttachDTO> getAttach() {
        return attach;
    }

}
