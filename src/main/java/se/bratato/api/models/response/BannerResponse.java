package se.bratato.api.models.response;

import java.util.List;

import t7.a_2;
import t7.b_2;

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
            return new a_2()
                .g(android, banners.getAndroid())
                .t();
        }

        @Override
        public int hashCode()
        {
            return new b_2()
                .g(android)
                .t();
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
            return new a_2()
                .g(leaderboard, android.getLeaderBoard())
                .g(lowerboard, android.getLowerBoard())
                .g(infeed, android.getInFeed())
                .g(middle, android.getMiddle())
                .t();
        }

        @Override
        public int hashCode()
        {
            return new b_2()
                .g(leaderboard)
                .g(lowerboard)
                .g(infeed)
                .g(middle)
                .t();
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
            return new a_2()
                .g(slot, banner.getSlot())
                .g(sizes, banner.getSizes())
                .g(keyValues, banner.getPairs())
                .t();
        }

        @Override
        public int hashCode()
        {
            return new b_2()
                .g(slot)
                .g(sizes)
                .g(keyValues)
                .t();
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
            return new a_2()
                .e(width, size.getWidth())
                .e(height, size.getHeight())
                .t();
        }

        @Override
        public int hashCode()
        {
            return new b_2()
                .e(width)
                .e(height)
                .t();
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
            // equals and hashCode pass values through p and key through g. If the type of either
            // field changes, change both methods together.
            return new a_2()
                .g(key, kvp.getKey())
                .p(values, kvp.getValues())
                .t();
        }

        @Override
        public int hashCode()
        {
            return new b_2()
                .g(key)
                .p(values)
                .t();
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
        return new a_2()
            .g(banners, banner.getBanners())
            .t();
    }

    @Override
    public int hashCode()
    {
        return new b_2()
            .g(banners)
            .t();
    }
}
