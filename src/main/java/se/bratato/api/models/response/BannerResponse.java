package se.bratato.api.models.response;

import java.util.List;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * Response wrapper for banner API. Contains all banner slots and scenarios.
 *
 * Data representation:
 * <pre>
 * {
 *    "banners": {
 *        "android": {
 *            [SlotObject]
 *        },
 *        "ios": {
 *            [SlotObject]
 *        }
 *    }
 * }
 * </pre>
 */
public class BannerResponse
{
    /**
     * Container object for platform specific slots.
     */
    public static class Banners
    {
        /**
         * Only Android slots are held in this class.
         */
        private Android android;

        /**
         * Gets the Android platform slots.
         *
         * @return container for android slots
         */
        public Android getAndroid()
        {
            return android;
        }

        /**
         * Equality and hashing depend only on android.
         */
        @Override
        public boolean equals(Object o)
        {
            if (this == o) {
                return true;
            }
            if (!(o instanceof Banners)) {
                return false;
            }
            Banners banners = (Banners) o;
            // The other object is read through its getter, which returns the field unchanged.
            return new EqualsBuilder()
                .append(android, banners.getAndroid())
                .isEquals();
        }

        @Override
        public int hashCode()
        {
            return new HashCodeBuilder()
                .append(android)
                .toHashCode();
        }
    }

    /**
     * Platform specific slots.
     *
     * <pre>
     * {
     *     "android": {
     *        "infeed": {
     *            "sizes": [
     *                {
     *                    "type": "dfp",
     *                    "width": 300,
     *                    "height": 200
     *                }
     *            ],
     *            "slot": "/1234/app/mobile/section/infeed"
     *        },
     *        "leaderboard": {
     *            "sizes": [
     *                {
     *                    "type": "dfp",
     *                    "width": 300,
     *                    "height": 200
     *                }
     *            ],
     *            "slot": "/1234/app/mobile/section/leaderboard"
     *        },
     *        "lowerboard": {
     *            "sizes": [
     *                {
     *                    "type": "dfp",
     *                    "width": 300,
     *                    "height": 200
     *                }
     *            ],
     *            "slot": "/1234/app/mobile/section/lowerboard"
     *        },
     *        "middle": {
     *            "sizes": [
     *                {
     *                    "type": "dfp",
     *                    "width": 300,
     *                    "height": 200
     *                }
     *            ],
     *            "slot": "/1234/app/mobile/section/middle"
     *        }
     *     }
     * }
     * </pre>
     */
    public static class Android
    {
        /**
         * Any slot may be null, and all four slots take part in equals and hashCode.
         */
        private Banner leaderboard;
        private Banner lowerboard;
        private Banner infeed;
        private Banner middle;

        /**
         * Gets a banner for leaderboard on top of page.
         *
         * @return banner, can be null
         */
        public Banner getLeaderBoard()
        {
            return leaderboard;
        }

        /**
         * Gets a banner for leaderboard on the bottom of page.
         *
         * @return banner, can be null
         */
        public Banner getLowerBoard()
        {
            return lowerboard;
        }

        /**
         * Gets an inlined banner for article lists.
         *
         * @return banner, can be null
         */
        public Banner getInFeed()
        {
            return infeed;
        }

        /**
         * Gets an banner for article detail page.
         *
         * @return returns banner, can be null
         */
        public Banner getMiddle()
        {
            return middle;
        }

        @Override
        public boolean equals(Object o)
        {
            if (this == o) {
                return true;
            }
            if (!(o instanceof Android)) {
                return false;
            }
            Android android = (Android) o;
            // The getter names differ in case from the fields but return them unchanged, so each
            // field is compared with its counterpart.
            return new EqualsBuilder()
                .append(leaderboard, android.getLeaderBoard())
                .append(lowerboard, android.getLowerBoard())
                .append(infeed, android.getInFeed())
                .append(middle, android.getMiddle())
                .isEquals();
        }

        @Override
        public int hashCode()
        {
            return new HashCodeBuilder()
                .append(leaderboard)
                .append(lowerboard)
                .append(infeed)
                .append(middle)
                .toHashCode();
        }
    }

    /**
     * Describes a banner object, contains list of supported banner sizes and slot path.
     *
     * <pre>
     * {
     *     "sizes": [
     *         {
     *             "type": "dfp",
     *             "width": 300,
     *             "height": 200
     *         }
     *     ],
     *     "slot": "/1234/app/mobile/section/infeed"
     * }
     * </pre>
     */
    public static class Banner
    {
        /**
         * slot, sizes and keyValues all take part in equals and hashCode. getPairs returns
         * keyValues.
         */
        private String slot;
        private List<Size> sizes;
        private List<KeyValuePair> keyValues;

        /**
         * Gets the name of the banner slot.
         *
         * @return slot name
         */
        public String getSlot()
        {
            return slot;
        }

        /**
         * Gets a list of supported sizes for a banner.
         *
         * @return a list of sizes
         */
        public List<Size> getSizes()
        {
            return sizes;
        }

        /**
         * Gets a list for key values pairs for targeted marketing.
         *
         * @return list of key value pairs.
         */
        public List<KeyValuePair> getPairs()
        {
            return keyValues;
        }

        @Override
        public boolean equals(Object o)
        {
            if (this == o) {
                return true;
            }
            if (!(o instanceof Banner)) {
                return false;
            }
            Banner banner = (Banner) o;
            return new EqualsBuilder()
                .append(slot, banner.getSlot())
                .append(sizes, banner.getSizes())
                .append(keyValues, banner.getPairs())
                .isEquals();
        }

        @Override
        public int hashCode()
        {
            return new HashCodeBuilder()
                .append(slot)
                .append(sizes)
                .append(keyValues)
                .toHashCode();
        }
    }

    /**
     * Describes a supported banner size.
     *
     * <pre>
     * {
     *     "type": "dfp",
     *     "width": 300,
     *     "height": 200
     * }
     * </pre>
     */
    public static class Size
    {
        /**
         * These are primitive, so they are never null and read 0 unless set.
         */
        private int width;
        private int height;

        /**
         * Gets the width of the banner.
         *
         * @return the width
         */
        public int getWidth()
        {
            return width;
        }

        /**
         * Gets the height of the banner.
         *
         * @return the height
         */
        public int getHeight()
        {
            return height;
        }

        @Override
        public boolean equals(Object o)
        {
            if (this == o) {
                return true;
            }
            if (!(o instanceof Size)) {
                return false;
            }
            Size size = (Size) o;
            return new EqualsBuilder()
                .append(width, size.getWidth())
                .append(height, size.getHeight())
                .isEquals();
        }

        @Override
        public int hashCode()
        {
            return new HashCodeBuilder()
                .append(width)
                .append(height)
                .toHashCode();
        }
    }

    /**
     * <pre>
     * {
     *     "targeting-profile": {
     *         "uk": [
     *             "uk"
     *         ],
     *         "se": [
     *             "se",
     *             "se-3"
     *         ]
     *     }
     * }
     * </pre>
     */
    public static class KeyValuePair
    {
        private String key;
        private String[] values;

        public String getKey()
        {
            return key;
        }

        public String[] getValues()
        {
            return values;
        }

        @Override
        public boolean equals(Object o)
        {
            if (this == o) {
                return true;
            }
            if (!(o instanceof KeyValuePair)) {
                return false;
            }
            KeyValuePair kvp = (KeyValuePair) o;
            // equals and hashCode append the same two fields; change both methods together.
            return new EqualsBuilder()
                .append(key, kvp.getKey())
                .append(values, kvp.getValues())
                .isEquals();
        }

        @Override
        public int hashCode()
        {
            return new HashCodeBuilder()
                .append(key)
                .append(values)
                .toHashCode();
        }
    }

    /**
     * BannerResponse equality depends on this field alone.
     */
    private Banners banners;

    public Banners getBanners()
    {
        return banners;
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o) {
            return true;
        }
        if (!(o instanceof BannerResponse)) {
            return false;
        }
        BannerResponse banner = (BannerResponse) o;
        return new EqualsBuilder()
            .append(banners, banner.getBanners())
            .isEquals();
    }

    @Override
    public int hashCode()
    {
        return new HashCodeBuilder()
            .append(banners)
            .toHashCode();
    }
}
