/*
 * Holds banner slot settings for the Android platform as nested value objects. Banners holds one
 * Android, Android holds four Banner slots, and each Banner holds a slot string and a list of Size
 * entries. The shown code sets no fields: the no-argument constructors leave them null or zero,
 * and only getters read them. Each level's equals and hashCode cover all its own fields and
 * delegate to the level below, so two trees are equal only when every slot, size list and
 * dimension matches, with null matching only null.
 */
package se.bratato.api.models.response;

import java.util.List;

public class Banners {
    public static class Android {
        /**
         * The four slots are separate and may each be null; equals and hashCode treat a null slot
         * as a distinct value.
         */
        private Banners.Banner leaderboard;
        private Banners.Banner lowerboard;
        private Banners.Banner inline;
        private Banners.Banner bottom;

        public Android() {
        }

        public Banners.Banner getLeaderboard() {
            return this.leaderboard;
        }

        public Banners.Banner getLowerboard() {
            return this.lowerboard;
        }

        public Banners.Banner getInline() {
            return this.inline;
        }

        public Banners.Banner getBottom() {
            return this.bottom;
        }

        @Override
        public boolean equals(Object o) {
            if(this == o) {
                return true;
            } else if(!(o instanceof Banners.Android)) {
                return false;
            } else {
                Banners.Android android = (Banners.Android)o;
                // Each field uses the same null-aware test: a non-null field must equal the
                // other's, and a null field matches only a null one.
                if(this.leaderboard != null) {
                    if(!this.leaderboard.equals(android.leaderboard)) {
                        return false;
                    }
                } else if(android.leaderboard != null) {
                    return false;
                }

                if(this.lowerboard != null) {
                    if(!this.lowerboard.equals(android.lowerboard)) {
                        return false;
                    }
                } else if(android.lowerboard != null) {
                    return false;
                }

                if(this.inline != null) {
                    if(!this.inline.equals(android.inline)) {
                        return false;
                    }
                } else if(android.inline != null) {
                    return false;
                }

                // The last field decides the result directly: true when both bottoms are null or
                // equal. Control reaches the final false only on a mismatch.
                if(this.bottom != null) {
                    if(this.bottom.equals(android.bottom)) {
                        return true;
                    }
                } else if(android.bottom == null) {
                    return true;
                }

                return false;
            }
        }

        @Override
        public int hashCode() {
            // Combines the four fields in the same order as equals, with 0 for null, so objects
            // that are equal share a hash. With every slot null the result is 0; with only bottom
            // set to a banner whose hash is h, the result is h.
            int result = this.leaderboard != null?this.leaderboard.hashCode():0;
            result = 31 * result + (this.lowerboard != null?this.lowerboard.hashCode():0);
            result = 31 * result + (this.inline != null?this.inline.hashCode():0);
            result = 31 * result + (this.bottom != null?this.bottom.hashCode():0);
            return result;
        }
    }

    public static class Banner {
        private String slot;
        private List<Banners.Size> sizes;

        public Banner() {
        }

        public String getSlot() {
            return this.slot;
        }

        public List<Banners.Size> getSizes() {
            return this.sizes;
        }

        @Override
        public boolean equals(Object o) {
            if(this == o) {
                return true;
            } else if(!(o instanceof Banners.Banner)) {
                return false;
            } else {
                Banners.Banner banner = (Banners.Banner)o;
                if(this.slot != null) {
                    if(!this.slot.equals(banner.slot)) {
                        return false;
                    }
                } else if(banner.slot != null) {
                    return false;
                }

                if(this.sizes != null) {
                    // List.equals checks length and then each element in order, so the same sizes
                    // listed in a different order make two banners unequal.
                    if(this.sizes.equals(banner.sizes)) {
                        return true;
                    }
                } else if(banner.sizes == null) {
                    return true;
                }

                return false;
            }
        }

        @Override
        public int hashCode() {
            int result = this.slot != null?this.slot.hashCode():0;
            result = 31 * result + (this.sizes != null?this.sizes.hashCode():0);
            return result;
        }
    }

    public static class Size {
        private int width;
        private int height;

        public Size() {
        }

        public int getWidth() {
            return this.width;
        }

        public int getHeight() {
            return this.height;
        }

        @Override
        public boolean equals(Object o) {
            if(this == o) {
                return true;
            } else if(!(o instanceof Banners.Size)) {
                return false;
            } else {
                Banners.Size size = (Banners.Size)o;
                // Only width and height are compared, and both must match exactly.
                if(this.width != size.width) {
                    return false;
                } else if(this.height != size.height) {
                    return false;
                } else {
                    return true;
                }
            }
        }

        @Override
        public int hashCode() {
            // For example, width 300 and height 200 give 31 * 300 + 200 = 9500.
            int result = this.width;
            result = 31 * result + this.height;
            return result;
        }
    }

    private Banners.Android android;

    public Banners() {
    }

    public Banners.Android getAndroid() {
        return this.android;
    }

    @Override
    public boolean equals(Object o) {
        if(this == o) {
            return true;
        } else if(!(o instanceof Banners)) {
            return false;
        } else {
            Banners banners = (Banners)o;
            // Equality rests only on the android container, so two Banners with null android are
            // equal.
            if(this.android != null) {
                if(!this.android.equals(banners.android)) {
                    return false;
                }
            } else if(banners.android != null) {
                return false;
            }

            return true;
        }
    }

    @Override
    public int hashCode() {
        // Returns the android hash, or 0 when it is null, which keeps it consistent with equals
        // comparing only that field.
        return this.android != null?this.android.hashCode():0;
    }
}
