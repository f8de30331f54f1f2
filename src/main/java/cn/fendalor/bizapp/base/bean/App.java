/*
 * Describes one app in a catalogue: its code, its name, an icon, a note and the AppUrl it opens.
 */
package cn.fendalor.bizapp.base.bean;

/**
 * <p>title: 目录中的一个应用。</p>
 */
public class App {
    /**
     * Read-only: the class has getters and no setters.
     */
    private String app_code;
    private AppUrl app_url;
    private String app_name;
    private String comment;
    private String icon;
    public String getApp_code() {
        return app_code;
    }
    public AppUrl getApp_url() {
        return app_url;
    }
    public String getApp_name() {
        return app_name;
    }
    public String getComment() {
        return comment;
    }
    public String getIcon() {
        return icon;
    }
}
