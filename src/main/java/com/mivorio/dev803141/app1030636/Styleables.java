package com.mivorio.dev803141.app1030636;

public final class Styleables {
    public static final class AspectRatioStyleables {
        /**
         * In the order AspectRatioImageView reads them: fit flags, height ratio, ancestor id,
         * width ratio.
         */
        public static final int[] AspectRatioImageView = {
                R.attr.fit, R.attr.heightRatio, R.attr.ancestor, R.attr.widthRatio
        };
    }
}
