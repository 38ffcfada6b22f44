/*
 * Gson fills the private fields by reflection, so no setters are needed and a renamed field
 * silently stays null. The type nests through data, so a group and its books parse in one pass,
 * and keys absent from a leaf book, such as data, stay null.
 */
package com.renlavex.fmhd.model.dto;

import java.util.List;

/**
 * Gson target for an age group of the catalogue and for each book in its data array; the field
 * names are the JSON keys.
 */
public class BookDTO {
    private String title;
    private String pic_url;
    private String big_pic_url;
    private String small_pic_url;
    private List<BookDTO> data;
    private String category_id;
    private String desctext;
    private String level;

    public String getTitle() {
        return title;
    }

    public String getPic_url() {
        return pic_url;
    }

    public String getBig_pic_url() {
        return big_pic_url;
    }

    public String getSmall_pic_url() {
        return small_pic_url;
    }

    public List<BookDTO> getData() {
        return data;
    }

    public String getCategory_id() {
        return category_id;
    }

    public String getDesctext() {
        return desctext;
    }

    public String getLevel() {
        return level;
    }

}
