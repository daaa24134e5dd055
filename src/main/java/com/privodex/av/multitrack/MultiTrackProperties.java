/*
 * Carries the state of one migration: the source and target versions, the input map, the working
 * processing map that each step replaces, the final output map, and the distinct event names the
 * steps record. Both constructors wrap each map in a new OptionMap and copy events into a new
 * list.
 */
package com.privodex.av.multitrack;

import com.privodex.lang.OptionMap;

import java.util.ArrayList;
import java.util.List;

public class MultiTrackProperties {
    public String fromVersion;
    public String toVersion;
    public OptionMap input;
    public OptionMap processing;
    public OptionMap output;
    public List<String> events;

    public static MultiTrackProperties get(String from, String to, OptionMap input) {
        return new MultiTrackProperties(from, to, input);
    }

    public static MultiTrackProperties get(MultiTrackProperties properties) {
        return new MultiTrackProperties(properties);
    }

    /**
     * All three maps start from the same input; MultiTrackMigrator later replaces processing and
     * output.
     */
    public MultiTrackProperties(String from, String to, OptionMap input) {
        this.fromVersion = from;
        this.toVersion = to;
        this.input = new OptionMap(input);
        this.processing = new OptionMap(input);
        this.output = new OptionMap(input);
        this.events = new ArrayList<String>();
    }

    public MultiTrackProperties(MultiTrackProperties properties) {
        this.fromVersion = properties.fromVersion;
        this.toVersion = properties.toVersion;
        this.input = new OptionMap(properties.input);
        this.processing = new OptionMap(properties.processing);
        this.output = new OptionMap(properties.output);
        // Events are copied into a new list, so events added to this copy do not touch the
        // original list.
        this.events = new ArrayList<String>(properties.events);
    }

    /**
     * The check uses substrings, not equality: a new event is skipped when an existing one
     * contains it. For example, "removed_music" is skipped once "removed_music_j_kyun" is
     * recorded.
     */
    public void addEvent(String event) {
        boolean contains = false;
        for (String e : events) {
            if (e.contains(event)) {
                contains = true;
                break;
            }
        }
        if (!contains) {
            events.add(event);
        }
    }

    /**
     * True once any migration step has recorded an event.
     */
    public boolean hasEvent() {
        return events.size() > 0;
    }
}
