/*
 * Holder for one page of the bulletin list response; each entry carries an id, a title and the
 * time it was published.
 */
package com.example.cmp.bean;

import java.util.ArrayList;

/**
 * 市政公告列表: {"list":[{"id","title","addtime"},...]}, one page of bulletins.
 */
public class MreportBeanList {
    private static final long serialVersionUID = -4245714515565446335L;

    /**
     * Null when the response has no list field, so callers must check it before using it.
     */
    private ArrayList<ReportBean> list;

    public ArrayList<ReportBean> getList() {
        return list;
    }

    public static class ReportBean {
        /** 公告id, sent to the detail screen as gg_id */
        private String id;
        private String title;
        /** 发布时间 */
        private String addtime;

        public String getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public String getAddtime() {
            return addtime;
        }
    }
}
