/*
 * A list address: the base URL plus an optional list of UriBean filters. uri is null when no
 * filters were set.
 */
package cn.fendalor.bizapp.base.bean;

import java.io.Serializable;
import java.util.List;

/**
 * <p>title: 应用列表地址：基础地址与可选的筛选条件。</p>
 */
public class UrlBean implements Serializable {
    private static final long serialVersionUID = 1L;
    private String baseurl;
    private List<UriBean> uri;
    public String getBaseurl() {
        return baseurl;
    }
    public List<UriBean> getUri() {
        return uri;
    }
}
