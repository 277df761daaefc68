package com.zennera.ssamfi.helper;

public class ShareHelper
{
    /**
     * The id is sent as "template_id" in the install referrer of a shared link and compared with
     * it on first run (LauncherActivity2).
     */
    public enum TemplateType {
        INVITE_FRIEND("invite")
        ;

        String id;

        TemplateType(String id) {
            this.id = id;
        }

        public String getId() {
            return this.id;
        }
    }
}
