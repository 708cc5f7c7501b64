package com.brasavo.okey.resources;

public final class R {
    private R() {}

    public static final class drawable {
        public static final int mills_not = 2131231028;

        private drawable() {}
    }
}
