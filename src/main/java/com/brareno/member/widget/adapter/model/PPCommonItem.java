/*
 * Holds the display data of one list item: an optional image URL, a title and an optional subtitle
 * text, all set when it is built and only read afterwards.
 */
package com.brareno.member.widget.adapter.model;

public class PPCommonItem {
        private final String imgUrl;
        private final String title;
        private String sub;

        /**
         * The shorter constructors chain down, passing null for the image URL or subtitle they
         * leave out.
         */
        public PPCommonItem(String title) {
            this(null, title);
        }

        public PPCommonItem(String imgUrl, String title) {
            this(imgUrl, title, null);
        }

        public PPCommonItem(String imgUrl, String title, String sub) {
            this.imgUrl = imgUrl;
            this.title = title;
            this.sub = sub;
        }

        public String getImgUrl() {
            return imgUrl;
        }

        public String getTitle() {
            return title;
        }

        public String getSub() {
            return sub;
        }
    }
