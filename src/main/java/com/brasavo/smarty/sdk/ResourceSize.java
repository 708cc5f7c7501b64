package com.brasavo.smarty.sdk;

/**
 * Sizes in which image resources (avatars, buddy state icons, masks) are provided. The name is
 * the {@code <size>} part of the drawable names, e.g. {@code smarty_avatar_small_03}.
 */
public enum ResourceSize {
    SMALL("small", 48),
    LARGE("large", 128);

    private final String name;
    // The images are square, so one value serves as width and height
    private final int sizeInPx;

    ResourceSize(String name, int sizeInPx) {
        this.name = name;
        this.sizeInPx = sizeInPx;
    }

    public String getName() {
        return name;
    }

    public int getWidthInPx() {
        return sizeInPx;
    }

    public int getHeightInPx() {
        return sizeInPx;
    }
}
