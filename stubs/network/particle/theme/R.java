// Stand-in for the resource class of the maker's theme library (network.particle.theme.R), which no
// registry serves: its attributes and colour are declared in this project's res/values/pn_theme.xml,
// and these fields name them.
package network.particle.theme;

public final class R {
    private R() {}

    public static final class attr {
        private attr() {}

        public static final int pnAccent = com.zendetor.auth.R.attr.pnAccent;
        public static final int pnBgSuccess = com.zendetor.auth.R.attr.pnBgSuccess;
        public static final int pnTextErrorOnPrimary = com.zendetor.auth.R.attr.pnTextErrorOnPrimary;
        public static final int pnTextOnPrimary = com.zendetor.auth.R.attr.pnTextOnPrimary;
        public static final int pnTextOnSecondary = com.zendetor.auth.R.attr.pnTextOnSecondary;
    }

    public static final class color {
        private color() {}

        public static final int pn_theme_light_textError = com.zendetor.auth.R.color.pn_theme_light_textError;
    }

    public static final class style {
        private style() {}

        public static final int PNTheme = com.zendetor.auth.R.style.PNTheme;
    }
}
