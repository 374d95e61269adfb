package se.bratato.api.models.response;

import java.util.List;

import se.bratato.api.models.AdType;

/**
 * Response of GET /categories: the category tree, top level first (see JSON-SHAPES.md).
 */
public class GetCategories {

    private List<Category> categories;

    public List<Category> getCategories() {
        return categories;
    }

    public static class Category {

        private Integer id;
        private String key;
        private String name;
        private String trackingName;
        private Type type;
        private SerpType serpType;
        private Boolean hidden;
        private Boolean filters;
        private List<AdType> adTypes;
        private AdType defaultAdType;
        private List<String> layouts;
        private String defaultLayout;
        private Boolean postAdV2;
        private List<Category> children;

        public Integer getId() {
            return id;
        }

        public String getKey() {
            return key;
        }

        public String getName() {
            return name;
        }

        public String getTrackingName() {
            return trackingName;
        }

        public Type getType() {
            return type;
        }

        public SerpType getSerpType() {
            return serpType;
        }

        public boolean isHidden() {
            return hidden != null && hidden;
        }

        /**
         * Whether searches in this category offer filters beyond category and location.
         */
        public boolean hasFilters() {
            return filters != null && filters;
        }

        public List<AdType> getAdTypes() {
            return adTypes;
        }

        public AdType getDefaultAdType() {
            return defaultAdType;
        }

        public List<String> getLayouts() {
            return layouts;
        }

        public String getDefaultLayout() {
            return defaultLayout;
        }

        /**
         * Ads in this category are posted and edited in the post-ad V2 screens.
         */
        public boolean isPostAdV2() {
            return postAdV2 != null && postAdV2;
        }

        public List<Category> getChildren() {
            return children;
        }

        /**
         * The vertical a category belongs to; the API value is getVertical(). Unknown values read
         * as UN_KNOWN (CategoryTypeDeserializer).
         */
        public enum Type {
            GENERAL("general"),
            VEHICLES("vehicles"),
            PROPERTY("property"),
            JOBS("jobs"),
            UN_KNOWN("un_known");

            private final String vertical;

            Type(String vertical) {
                this.vertical = vertical;
            }

            public String getVertical() {
                return vertical;
            }
        }
    }
}
