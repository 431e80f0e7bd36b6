// Stand-in for the resource class of the maker's base library (com.zendetor.base.R), which no registry
// serves: its lottie animations are placeholders in this project's res/raw, and these fields name them.
package com.zendetor.base;

public final class R {
    private R() {}

    public static final class raw {
        private raw() {}

        public static final int circle_dark = com.zendetor.auth.R.raw.circle_dark;
        public static final int circle_light = com.zendetor.auth.R.raw.circle_light;
        public static final int loading_dark = com.zendetor.auth.R.raw.loading_dark;
        public static final int loading_light = com.zendetor.auth.R.raw.loading_light;
    }
}
