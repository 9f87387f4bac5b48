/*
 * Lists the view modes; each constant carries a string equal to its own name, which getType
 * returns.
 */
package com.lanlaza.mobiledictator;

public enum ListViewType {
    DEFAULT("DEFAULT"), EDIT("EDIT"), UPLOAD("UPLOAD"), RECORD("RECORD"), RECORD_LIST("RECORD_LIST"), UPLOAD_LIST("UPLOAD_LIST");

    private String type;

    ListViewType(String type){this.type = type;}
    public String getType(){return type;}
}
