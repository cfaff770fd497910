package com.landaria.echatsdk.model;

import java.util.List;

/** Which server messages count as unread and which are kept as history. */
public class MessageRules {
    public List<DataRule> unRead;
    public List<DataRule> history;

    public static String getDescription() {
        return "MessageRules";
    }

    public static class DataRule {
        public String mt;
        public String type;
        public String et;
    }
}
