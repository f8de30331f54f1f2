/*
 * One filter choice: a display name and its query parameter text. It is serializable, with a fixed
 * version ID of 1.
 */
package cn.fendalor.bizapp.base.bean;

import java.io.Serializable;

/**
 * <p>title: 一个筛选条件：名称与查询参数（key=value）。</p>
 */
public class UriBean implements Serializable {
    private static final long serialVersionUID = 1L;
    private String name;
    private String parama;
    public String getName() {
        return name;
    }
    public String getParama() {
        return parama;
    }
}
