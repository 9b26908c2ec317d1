package com.talletia.heartyservice.push.model;

/**
 * @ClassName: PushSubCmdInfo
 * @Description:
 * 
 *          name : command name ； content : command content ; if we want to
 *          control sub command to do or not do , this can be achive by this
 *          using "filter", filter content also is a json format String and its
 *          key as follow as CONSTANT config
 * 
 */
public class PushSubCmdInfo {

    public String getName() {
        return name;
    }

    public PushSubCmdInfo setName(String name) {
        this.name = name;
        return this;
    }

    public String getContent() {
        return content;
    }

    public PushSubCmdInfo setContent(String content) {
        this.content = content;
        return this;
    }

    public String getFilter() {
        return filter;
    }

    public PushSubCmdInfo setFilter(String filter) {
        this.filter = filter;
        return this;
    }

    public PushSubCmdInfo(String name, String content, String filter) {
        this.name = name;
        this.content = content;
        this.filter = filter;
    }

    public PushSubCmdInfo () {
        reset();
    }

    public void reset() {
        name = null;
        content = null;
        filter = null;
    }

    @Override
    public String toString() {
        return "PushSubCmdInfo{" +
                "name='" + name + '\'' +
                ", content='" + content + '\'' +
                ", filter='" + filter + '\'' +
                '}';
    }

    public static PushSubCmdInfo createInstance () {
        return new PushSubCmdInfo();
    }

    // child command name
    public String name;
    // child cmd name content
    public String content;
    // filter content string, json format, keys as defined in CONSTANT
    public String filter;
}
