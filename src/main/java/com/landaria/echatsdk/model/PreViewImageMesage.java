/*
 * Message model for an image preview, parsed from a JSON string into a position value and a list
 * of image entries. The three getters each walk urls in order and pull one field from every entry
 * into a new collection. Each builds a fresh collection on every call, so callers can change the
 * result without touching the model. When urls is absent they return an empty collection instead
 * of failing.
 */
package com.landaria.echatsdk.model;

import com.landaria.echatsdk.utils.Preconditions;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class PreViewImageMesage extends Model {
    public int current;
    public List<ImageUrls> urls;


    /**
     * Returns null for a null or empty message, as Model.parseObject does.
     */
    public static PreViewImageMesage parseObject(String message) {
        return Model.parseObject(message, PreViewImageMesage.class);
    }


    /**
     * Keeps list order and duplicates, and a null clientFileId is added as a null element.
     */
    public List<String> getAllClientFileIdList() {
        List<String> list = new ArrayList<>();
        try {
            // If this check throws because urls is null, the catch returns the still-empty list,
            // so a message without urls gives an empty result.
            Preconditions.checkNotNull(urls);
        } catch (NullPointerException e) {
            return list;
        }
        for (ImageUrls url : urls) {
            list.add(url.clientFileId);
        }
        return list;
    }

    /**
     * Maps each big image URL to its clientFileId and keeps the order in which URLs first appear.
     */
    public LinkedHashMap<String, String> getUrlAndKeys() {
        LinkedHashMap<String, String> list = new LinkedHashMap<>();
        try {
            Preconditions.checkNotNull(urls);
        } catch (NullPointerException e) {
            return list;
        }
        for (ImageUrls url : urls) {
            // Duplicate bigImg values collapse into one key and the later id wins: entries (a, 1)
            // then (a, 2) give the map {a=2}, still in a's first position.
            list.put(url.bigImg, url.clientFileId);
        }
        return list;
    }

    /**
     * Returns the big image URLs in urls order; an ArrayList is returned rather than a List
     * interface type.
     */
    public ArrayList<String> getImageUrls() {
        ArrayList<String> list = new ArrayList<>();
        try {
            Preconditions.checkNotNull(urls);
        } catch (NullPointerException e) {
            return list;
        }
        for (ImageUrls url : urls) {
            list.add(url.bigImg);
        }
        return list;
    }


    public static class ImageUrls extends Model {
        public String smallImg;
        public String bigImg;
        public String sourceImg;
        public String fileName;
        public String identityKey;
        public String clientFileId;
        public String localFile;
        public boolean isShowSource;

        /**
         * Sets only bigImg and sourceImg; every other field stays null and isShowSource stays
         * false until it is set or parsed.
         */
        public ImageUrls(String bigImg, String sourceImg) {
            this.bigImg = bigImg;
            this.sourceImg = sourceImg;
        }

        @Override
        public String toString() {
            return "ImageUrls{" +
                    "smallImg='" + smallImg + '\'' +
                    ", bigImg='" + bigImg + '\'' +
                    ", sourceImg='" + sourceImg + '\'' +
                    ", fileName='" + fileName + '\'' +
                    ", identitykey='" + identityKey + '\'' +
                    ", clientFileId='" + clientFileId + '\'' +
                    ", localFile='" + localFile + '\'' +
                    ", isShowSource=" + isShowSource +
                    '}';
        }

    }
}
