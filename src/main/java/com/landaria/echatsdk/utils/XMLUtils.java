package com.landaria.echatsdk.utils;

import java.util.Map;

/** A map written as XML elements under one root. */
public class XMLUtils {
    public static String map2xml(Map<String, Object> map, String root) {
        StringBuilder sb = new StringBuilder("<").append(root).append('>');
        for (Map.Entry<String, Object> e : map.entrySet()) {
            sb.append('<').append(e.getKey()).append('>').append(escape(String.valueOf(e.getValue())))
                    .append("</").append(e.getKey()).append('>');
        }
        return sb.append("</").append(root).append('>').toString();
    }

    /** The XML with its declaration. */
    public static String formatXml(String xml) {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + xml;
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
