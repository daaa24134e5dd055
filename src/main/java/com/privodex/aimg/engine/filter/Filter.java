package com.privodex.aimg.engine.filter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A named filter: the processes (LUT, NeoTextureFill, Histogram, ...) applied in order, each with
 * its attribute values ("value", "value2", "value3").
 */
public class Filter {

    public static class Process {
        public final String name;
        public final Map<String, String> values = new HashMap<>();

        public Process(String name) {
            this.name = name;
        }
    }

    public final String name;
    public final List<Process> processes = new ArrayList<>();

    public Filter(String name) {
        this.name = name;
    }
}
