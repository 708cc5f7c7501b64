package com.brasavo.smarty.sdk.internal.utils;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.helpers.MessageFormatter;

/**
 * Times one call and its nested sections, and writes them as a single trace line. A disabled
 * profiler records and writes nothing.
 */
public class Profiler {

    private final String name;
    private final boolean enabled;
    private final long startTimeNs;

    /**
     * Sections in the order they began; the open ones are also on the stack.
     */
    private final List<Section> sections;
    private final Deque<Section> openSections;

    public Profiler(String name, boolean enabled) {
        this.name = name;
        this.enabled = enabled;
        this.startTimeNs = System.nanoTime();
        this.sections = new ArrayList<>();
        this.openSections = new ArrayDeque<>();
    }

    public void begin(String sectionName) {
        if (!enabled) {
            return;
        }

        Section section = new Section(sectionName, openSections.size());
        sections.add(section);
        openSections.push(section);
    }

    /**
     * Ends the section begun last.
     */
    public void end() {
        if (!enabled) {
            return;
        }

        Section section = openSections.pop();
        section.durationNs = System.nanoTime() - section.startTimeNs;
    }

    public void log(Logger logger) {
        log(logger, null);
    }

    /**
     * Example: "SmartySync.connect(arg0: x) totalMs: 1.204, UIThreadSyncMs: 1.150, >RunMs: 0.981".
     * Nested sections are marked with one '>' per level.
     */
    public void log(Logger logger, String format, Object... args) {
        if (!enabled) {
            return;
        }

        StringBuilder builder = new StringBuilder(name);
        if (format != null) {
            builder.append('(').append(MessageFormatter.arrayFormat(format, args).getMessage()).append(')');
        }
        builder.append(" totalMs: ").append(toMs(System.nanoTime() - startTimeNs));
        for (Section section : sections) {
            builder.append(", ");
            for (int i = 0; i < section.depth; i++) {
                builder.append('>');
            }
            builder.append(section.name).append("Ms: ").append(toMs(section.durationNs));
        }

        logger.trace(builder.toString());
    }

    private static String toMs(long durationNs) {
        return String.format(Locale.US, "%.3f", durationNs / 1000000.0);
    }

    private static class Section {
        private final String name;
        private final int depth;
        private final long startTimeNs;
        /** Stays 0 for a section that never ended. */
        private long durationNs;

        private Section(String name, int depth) {
            this.name = name;
            this.depth = depth;
            this.startTimeNs = System.nanoTime();
        }
    }
}
