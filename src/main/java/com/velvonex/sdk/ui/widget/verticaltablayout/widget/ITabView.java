/*
 * Defines what VerticalTabLayout needs from a tab view, plus the small value types it passes in.
 * TabIcon and TabTitle come from nested Builders that write straight into one instance, and
 * build() returns that same instance. So a Builder used after build() changes the object it
 * already returned. The ITabView setters return the view so calls can chain, as populate does with
 * setIcon and setTitle.
 */
package com.velvonex.sdk.ui.widget.verticaltablayout.widget;

import android.graphics.Color;

/**
 * One tab of a VerticalTabLayout, plus the value objects describing its icon, title and badge.
 */
public interface ITabView {

    ITabView setIcon(TabIcon icon);

    ITabView setTitle(TabTitle title);

    /**
     * Selected tabs show the title in its selected colour.
     */
    void setChecked(boolean checked);

    /**
     * A single icon, from a drawable resource or an image URL. Size and margin are in pixels;
     * a size of 0 keeps the image's own size.
     */
    class TabIcon {
        /**
         * 0 means no resource, and TabView then falls back to iconUrl.
         */
        private int iconResId;
        private String iconUrl;
        private int iconWidth;
        private int iconHeight;
        private int margin;

        public int getIconResId() {
            return iconResId;
        }

        public String getIconUrl() {
            return iconUrl;
        }

        public int getIconWidth() {
            return iconWidth;
        }

        public int getIconHeight() {
            return iconHeight;
        }

        public int getMargin() {
            return margin;
        }

        public static class Builder {
            private final TabIcon icon = new TabIcon();

            /**
             * Setting both a resource and a URL keeps both; TabView shows the resource whenever it
             * is not 0.
             */
            public Builder setIcon(int resId) {
                icon.iconResId = resId;
                return this;
            }

            public Builder setIcon(String url) {
                icon.iconUrl = url;
                return this;
            }

            public Builder setIconSize(int width, int height) {
                icon.iconWidth = width;
                icon.iconHeight = height;
                return this;
            }

            /**
             * Gap between the icon and the title.
             */
            public Builder setIconMargin(int margin) {
                icon.margin = margin;
                return this;
            }

            public TabIcon build() {
                return icon;
            }
        }
    }

    /**
     * Title text with its selected and normal colours and its size in sp.
     */
    class TabTitle {
        /**
         * Defaults used when a Builder sets nothing: empty text, white when selected, gray
         * otherwise, and 14sp.
         */
        private String content = "";
        private int colorSelected = Color.WHITE;
        private int colorNormal = Color.GRAY;
        private int textSize = 14;

        public String getContent() {
            return content;
        }

        public int getColorSelected() {
            return colorSelected;
        }

        public int getColorNormal() {
            return colorNormal;
        }

        public int getTextSize() {
            return textSize;
        }

        public static class Builder {
            private final TabTitle title = new TabTitle();

            public Builder setContent(String content) {
                // Null becomes empty, so getContent never returns null and setText always gets a
                // string.
                title.content = content == null ? "" : content;
                return this;
            }

            public Builder setTextColor(int selected, int normal) {
                title.colorSelected = selected;
                title.colorNormal = normal;
                return this;
            }

            /**
             * Stored as sp: TabView applies it with COMPLEX_UNIT_SP, so 14 scales with the user's
             * font setting.
             */
            public Builder setTextSize(int sp) {
                title.textSize = sp;
                return this;
            }

            public TabTitle build() {
                return title;
            }
        }
    }

    /**
     * Badge of a tab. No tab here shows one; TabAdapter.getBadge returns null.
     */
    class TabBadge {
    }
}
