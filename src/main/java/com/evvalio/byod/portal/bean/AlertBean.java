/*
 * Gson fills the private fields by name, so the field names, including the upper-case "ID", must
 * match the JSON keys; there are only getters.
 */
package com.evvalio.byod.portal.bean;

import java.util.List;

/**
 * The server's prompt reply as Gson reads it: {"data": {"infos": [{"url": .., "ID": ..}]}}, the
 * first prompt's page opened in the web screen.
 */
public class AlertBean {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        /**
         * Null when the reply has no "infos" key, and it may be empty. Callers check before taking
         * the first entry.
         */
        private List<InfosBean> infos;

        public List<InfosBean> getInfos() {
            return infos;
        }

        public static class InfosBean {
            private String url;
            private String ID;

            public String getUrl() {
                return url;
            }

            public String getID() {
                return ID;
            }
        }
    }
}
