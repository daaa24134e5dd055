/*
 * Parses filter XML with a SAX parser and fills the public filterMap, keyed by each filter
 * element's name attribute. A handler created for each string tracks the current filter. A filter
 * start tag creates the filter and puts it in the map at once, and each process inside it becomes
 * a Process holding every attribute except name. The filter end tag clears the current filter, so
 * a process outside any filter is dropped. Both strings feed the same map, the curve string
 * second, so a later filter with an existing name replaces the earlier one.
 */
package com.privodex.aimg.engine.filter;

import com.privodex.lang.Log;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.helpers.DefaultHandler;

import java.io.StringReader;
import java.util.HashMap;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

/**
 * Reads filter definitions (&lt;filters&gt;&lt;filter name&gt;&lt;process name value value2 ...&gt;) into
 * filterMap by name. The curve string is parsed the same way; its curve elements are skipped.
 */
public class FilterXMLParser {

    private static final String TAG = "FilterXMLParser";

    public HashMap<String, Filter> filterMap = new HashMap<>();

    public void parseFilterWithFilterString(String filterString, String curveString) {
        parse(filterString);
        parse(curveString);
    }

    private void parse(String xml) {
        if (xml == null) return;

        try {
            SAXParser parser = SAXParserFactory.newInstance().newSAXParser();
            parser.parse(new InputSource(new StringReader(xml)), new DefaultHandler() {

                private Filter filter;

                @Override
                public void startElement(String uri, String localName, String qName, Attributes attributes) {
                    String element = qName.length() > 0 ? qName : localName;

                    if (element.equals("filter")) {
                        filter = new Filter(attributes.getValue("name"));
                        // A filter without a name attribute is stored under the null key, which
                        // HashMap accepts.
                        filterMap.put(filter.name, filter);
                    } else if (element.equals("process") && filter != null) {
                        Filter.Process process = new Filter.Process(attributes.getValue("name"));
                        for (int i = 0; i < attributes.getLength(); i++) {
                            String key = attributes.getQName(i);
                            if (!key.equals("name")) {
                                process.values.put(key, attributes.getValue(i));
                            }
                        }
                        filter.processes.add(process);
                    }
                }

                @Override
                public void endElement(String uri, String localName, String qName) {
                    String element = qName.length() > 0 ? qName : localName;
                    if (element.equals("filter")) {
                        filter = null;
                    }
                }
            });
        } catch (Exception e) {
            // A parse error is logged and dropped. Filters added before the error stay in
            // filterMap, and the other string is still parsed.
            Log.e(TAG, "parse failed : " + e.getMessage());
        }
    }
}
