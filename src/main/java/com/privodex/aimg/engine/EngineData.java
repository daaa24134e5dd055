/*
 * Keeps one shared table of named image filters, built by handing two embedded XML strings to
 * FilterXMLParser. Construction runs init and then load, which parses FILTER_XML together with
 * CURVE_XML and stores the parser's filterMap as the only entry of filterMapList. getEngineData
 * builds the shared instance on first use, and again after releaseEngineData has dropped the
 * static reference. release empties one instance's lists and maps once, guarded by a flag. Nothing
 * here refills them afterwards, so a released instance should be discarded, not reused.
 */
package com.privodex.aimg.engine;

import com.privodex.aimg.engine.filter.Filter;
import com.privodex.aimg.engine.filter.FilterXMLParser;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Both data fields are public and mutable, so any caller can read or change the parsed table
 * directly. The constructor is also public, so code can build its own instances beside the shared
 * one. Each such construction runs a fresh parse of the whole FILTER_XML string. getEngineData
 * never returns such an instance; it returns only the object stored in sharedEngineData.
 */
public class EngineData {

    private static final String TAG = "EngineData";
    /**
     * Holds the instance handed out by getEngineData. It is null before the first call and again
     * after releaseEngineData. While it is null, the next getEngineData call pays for a complete
     * parse of FILTER_XML. While it is set, every getEngineData call returns this same object,
     * whether or not release has emptied it.
     */
    private static EngineData sharedEngineData;

    /**
     * List of name-to-Filter maps. load assigns it a new list holding one map, the parser's, so
     * index 0 is the only valid index after construction. The element type must match the type of
     * the parser's filterMap field, or the add in load would not compile. release clears each map
     * and then the list, so afterwards this field is an empty list rather than null, and get(0)
     * fails with IndexOutOfBoundsException.
     */
    public ArrayList<HashMap<String, Filter>> filterMapList;
    /**
     * Nothing in this class assigns this list, so it stays null unless code outside sets it.
     * release checks for null before clearing it for that reason. When the field is set, release
     * empties the list object it points to, so any other holder of that same list also sees it
     * empty.
     */
    public ArrayList<Filter> filters;

    /**
     * Starts false from its initialiser and is set by release, and nothing in this class clears it
     * again. That limits release's clearing work to one run per instance. The flag belongs to the
     * instance, not the class: a new instance built after releaseEngineData starts with it false.
     */
    private boolean release = false;

    /**
     * Drops the shared instance so the next getEngineData call builds and parses a new one. It
     * only forgets the static reference. It does not call release on the old instance, so that
     * instance keeps its filled filterMapList, and callers still holding it can go on using it. To
     * empty the old data as well, call release on that instance, either before or after this
     * method.
     */
    public static void releaseEngineData() {
        // Nulling the field is the method's only effect. Callers that kept the earlier object
        // still reference it, so the garbage collector can reclaim it only once they let go.
        sharedEngineData = null;
    }

    /**
     * Returns the shared instance, creating it on demand. Example: the first call builds instance
     * A and parses; a second call returns A with no parse; releaseEngineData and then
     * getEngineData build a new instance B. A is still filled unless release was called on it.
     * Calling release on the returned object does not clear the static field, so this method keeps
     * returning that emptied object until releaseEngineData is called.
     */
    public static EngineData getEngineData() {
        // The null test is the whole caching rule. The release flag is not consulted, so a
        // released instance still stored in the field passes the test and is returned as is.
        if(sharedEngineData == null) {
            // Construction parses FILTER_XML synchronously, so the call that lands here bears the
            // full cost of the parse. If the parse throws an unchecked exception, the exception
            // leaves the constructor before this assignment happens. The field then stays null,
            // and the next call tries the whole construction again.
            sharedEngineData = new EngineData();
        }
        // Returns the same reference on every call until releaseEngineData clears the field. The
        // returned object may be empty if a caller has run release on it.
        return sharedEngineData;
    }

    /**
     * Public constructor, so instances can exist outside the singleton. Each construction runs
     * init, and through it a new FilterXMLParser over the same embedded strings. A directly
     * constructed instance never touches sharedEngineData, so getEngineData will not return it,
     * and releaseEngineData does not affect it.
     */
    public EngineData() {
        // All setup is delegated to init. When the constructor returns normally, filterMapList is
        // non-null and holds exactly one map, filters is still null, and release is false.
        init();
    }

    /**
     * Sits between the constructor and load, and its only step is load. Setup that must happen
     * before parsing belongs ahead of that call. Setup that reads filterMapList belongs after it,
     * because the field is null until load assigns it.
     */
    private void init() {
        // The release flag is already false at this point, because Java runs field initialisers
        // before the constructor body calls init. A release call can therefore never see the flag
        // set before loading has finished.
        load();
    }

    /**
     * Empties this instance's data in place, and only the first call does any work: it clears and
     * sets the flag, and later calls return at once. It clears contents rather than nulling
     * fields, so after release filterMapList is an empty list, and code that calls get(0) gets
     * IndexOutOfBoundsException rather than NullPointerException. Nothing reloads afterwards. To
     * get data again, call releaseEngineData and then getEngineData for a new instance.
     */
    public void release() {
        // The flag check guards the whole body, so a repeated call neither clears anything a
        // second time nor reads filterMapList again.
        if(!release) {
            // The flag is set before the clearing steps. If one of those steps throws, the flag is
            // already true, and a later release call skips the remaining steps rather than
            // retrying them.
            release = true;

            // filters may be null, since nothing in this class assigns it, and the check skips
            // clearing in that case. When it is set, clear empties the list object the field
            // refers to, not a copy, so other references to that list see the change.
            if (filters != null) filters.clear();
            // The inner maps are cleared before the outer list, because clearing the list first
            // would lose the references to them. Clearing a map affects every holder of it, so a
            // caller that fetched filterMapList.get(0) earlier and kept it will also find it
            // empty. filterMapList has no null check here; load assigns it during construction, so
            // it is non-null unless outside code replaced it. With the single map from load, the
            // loop runs once, for i = 0.
            for (int i = 0; i < filterMapList.size(); i++) { filterMapList.get(i).clear(); }
            // Leaves the outer list allocated but empty. A loaded instance reports size 1 and a
            // released one size 0, so size distinguishes the two states. A second release leaves
            // it at 0, because the flag stops the body from running.
            filterMapList.clear();
        }
    }

    /**
     * Builds the filter table from the two embedded strings. The parser is a local object, so once
     * this method returns, its result stays reachable from this class only through the map added
     * to filterMapList. A new list is assigned on every run, so running again would replace any
     * earlier list rather than extend it. load is reached only through init, once per
     * construction.
     */
    private void load() {

        // A new parser is made on every load, so this class passes no parser object from one
        // instance or one load to the next.
        FilterXMLParser parser = new FilterXMLParser();
        // FILTER_XML goes in as the first argument and CURVE_XML as the second. The parse runs
        // before filterMapList is assigned. If it throws, the field is never set, and the
        // exception passes up through init and the constructor.
        parser.parseFilterWithFilterString(FILTER_XML, CURVE_XML);

        // Created only after the parse has returned, so the field is never left holding a list
        // while parsing is unfinished. The diamond takes its element type, HashMap of String to
        // Filter, from the field's declared type.
        filterMapList = new ArrayList<>();
        // Adds the parser's own filterMap reference, not a copy, so the map in the list is the
        // object the parser filled. release later clears that same object. After this add the list
        // has exactly one element, at index 0, which is where readers of filterMapList find the
        // parsed filters.
        filterMapList.add(parser.filterMap);
    }

    /**
     * A curves root element with no children, passed as the second argument of the parse, so no
     * curve entries reach the parser. As a constant expression built only from literals, it is
     * ready before any instance exists, even though it is declared below load, which uses it.
     */
    private static final String CURVE_XML =
            "<curves></curves>";

    /**
     * Root filters element holding filter elements, each with a name attribute and one or more
     * process children. Each process has a name and, for some, value, value2 and value3
     * attributes; ColorPencil, Grayscale and Sketch carry none. XML comments group the entries:
     * BASIC 25, MONO 24, ART and each BEAUTY group 10, the rest 20. Process order varies:
     * MONR-CLASSIC04 and several MONO entries put NeoTextureFill before LUT, and the string keeps
     * that order. LUT values end in .jmgj or .jmgp. The newline escapes only add whitespace
     * between elements.
     */
    private static final String FILTER_XML =
            "<filters>\n" +
            "            <!-- BASIC -->\n" +
            "            <filter name=\"MONR-BASIC01\">\n" +
            "            <process name=\"LUT\" value=\"BASIC01.jmgj\" />\n" +
            "            </filter>\n" +
            "            <filter name=\"MONR-BASIC02\">\n" +
            "            <process name=\"LUT\" value=\"BASIC02.jmgj\" />\n" +
            "            </filter>\n" +
            "            <filter name=\"MONR-BASIC03\">\n" +
            "            <process name=\"LUT\" value=\"BASIC03.jmgj\" />\n" +
            "            </filter>\n" +
            "            <filter name=\"MONR-BASIC04\">\n" +
            "            <process name=\"LUT\" value=\"BASIC04.jmgj\" />\n" +
            "            </filter>\n" +
            "            <filter name=\"MONR-BASIC05\">\n" +
            "            <process name=\"LUT\" value=\"BASIC05.jmgj\" />\n" +
            "            </filter>\n" +
            "            <filter name=\"MONR-BASIC06\">\n" +
            "            <process name=\"LUT\" value=\"BASIC06.jmgj\" />\n" +
            "            </filter>\n" +
            "            <filter name=\"MONR-BASIC07\">\n" +
            "            <process name=\"LUT\" value=\"BASIC07.jmgj\" />\n" +
            "            </filter>\n" +
            "            <filter name=\"MONR-BASIC08\">\n" +
            "            <process name=\"LUT\" value=\"BASIC08.jmgj\" />\n" +
            "            </filter>\n" +
            "            <filter name=\"MONR-BASIC09\">\n" +
            "            <process name=\"LUT\" value=\"BASIC09.jmgj\" />\n" +
            "            </filter>\n" +
            "            <filter name=\"MONR-BASIC10\">\n" +
            "            <process name=\"LUT\" value=\"BASIC10.jmgj\" />\n" +
            "            </filter>\n" +
            "            <filter name=\"MONR-BASIC11\">\n" +
            "            <process name=\"LUT\" value=\"BASIC11.jmgj\" />\n" +
            "            </filter>\n" +
            "            <filter name=\"MONR-BASIC12\">\n" +
            "            <process name=\"LUT\" value=\"BASIC12.jmgj\" />\n" +
            "            </filter>\n" +
            "            <filter name=\"MONR-BASIC13\">\n" +
            "            <process name=\"LUT\" value=\"BASIC13.jmgj\" />\n" +
            "            </filter>\n" +
            "            <filter name=\"MONR-BASIC14\">\n" +
            "            <process name=\"LUT\" value=\"BASIC14.jmgj\" />\n" +
            "            </filter>\n" +
            "            <filter name=\"MONR-BASIC15\">\n" +
            "            <process name=\"LUT\" value=\"BASIC15.jmgj\" />\n" +
            "            </filter>\n" +
            "            <filter name=\"MONR-BASIC16\">\n" +
            "            <process name=\"LUT\" value=\"BASIC16.jmgj\" />\n" +
            "            </filter>\n" +
            "            <filter name=\"MONR-BASIC17\">\n" +
            "            <process name=\"LUT\" value=\"BASIC17.jmgj\" />\n" +
            "            </filter>\n" +
            "            <filter name=\"MONR-BASIC18\">\n" +
            "            <process name=\"LUT\" value=\"BASIC18.jmgj\" />\n" +
            "            </filter>\n" +
            "            <filter name=\"MONR-BASIC19\">\n" +
            "            <process name=\"LUT\" value=\"BASIC19.jmgj\" />\n" +
            "            </filter>\n" +
            "            <filter name=\"MONR-BASIC20\">\n" +
            "            <process name=\"LUT\" value=\"BASIC20.jmgj\" />\n" +
            "            <process name=\"NeoTextureFill\" value=\"VIGNETTE\" value2=\"Overlay\" value3=\"50\" />\n" +
            "            </filter>\n" +
            "            <filter name=\"MONR-BASIC21\">\n" +
            "            <process name=\"LUT\" value=\"BASIC21.jmgj\" />\n" +
            "            <process name=\"NeoTextureFill\" value=\"VIGNETTE\" value2=\"Overlay\" value3=\"70\" />\n" +
            "            </filter>\n" +
            "            <filter name=\"MONR-BASIC22\">\n" +
            "            <process name=\"LUT\" value=\"BASIC22.jmgj\" />\n" +
            "            <process name=\"NeoTextureFill\" value=\"VIGNETTE\" value2=\"Overlay\" value3=\"50\" />\n" +
            "            </filter>\n" +
            "            <filter name=\"MONR-BASIC23\">\n" +
            "            <process name=\"LUT\" value=\"BASIC23.jmgj\" />\n" +
            "            <process name=\"NeoTextureFill\" value=\"VIGNETTE\" value2=\"Overlay\" value3=\"50\" />\n" +
            "            </filter>\n" +
            "            <filter name=\"MONR-BASIC24\">\n" +
            "            <process name=\"LUT\" value=\"BASIC24.jmgj\" />\n" +
            "            </filter>\n" +
            "            <filter name=\"MONR-BASIC25\">\n" +
            "            <process name=\"LUT\" value=\"BASIC25.jmgj\" />\n" +
            "            </filter>\n" +
            "\n\n" +
            "            <!-- PASTEL-->\n" +
            "            <filter name=\"MONR-PASTEL01\">\n" +
            "            <process name=\"LUT\" value=\"PASTEL01.jmgj\" />\n" +
            "            </filter>\n" +
            "            <filter name=\"MONR-PASTEL02\">\n" +
            "            <process name=\"LUT\" value=\"PASTEL02.jmgj\" />\n" +
            "            </filter>\n" +
            "            <filter name=\"MONR-PASTEL03\">\n" +
            "            <process name=\"LUT\" value=\"PASTEL03.jmgj\" />\n" +
            "            </filter>\n" +
            "            <filter name=\"MONR-PASTEL04\">\n" +
            "            <process name=\"LUT\" value=\"PASTEL04.jmgj\" />\n" +
            "            </filter>\n" +
            "            <filter name=\"MONR-PASTEL05\">\n" +
            "            <process name=\"LUT\" value=\"PASTEL05.jmgj\" />\n" +
            "            </filter>\n" +
            "            <filter name=\"MONR-PASTEL06\">\n" +
            "            <process name=\"LUT\" value=\"PASTEL06.jmgj\" />\n" +
            "            </filter>\n" +
            "            <filter name=\"MONR-PASTEL07\">\n" +
            "            <process name=\"LUT\" value=\"PASTEL07.jmgj\" />\n" +
            "            </filter>\n" +
            "            <filter name=\"MONR-PASTEL08\">\n" +
            "            <process name=\"LUT\" value=\"PASTEL08.jmgj\" />\n" +
            "            </filter>\n" +
            "            <filter name=\"MONR-PASTEL09\">\n" +
            "            <process name=\"LUT\" value=\"PASTEL09.jmgj\" />\n" +
            "            </filter>\n" +
            "            <filter name=\"MONR-PASTEL10\">\n" +
            "            <process name=\"LUT\" value=\"PASTEL10.jmgj\" />\n" +
            "            </filter>\n" +
            "            <filter name=\"MONR-PASTEL11\">\n" +
            "            <process name=\"LUT\" value=\"PASTEL11.jmgj\" />\n" +
            "            </filter>\n" +
            "            <filter name=\"MONR-PASTEL12\">\n" +
            "            <process name=\"LUT\" value=\"PASTEL12.jmgj\" />\n" +
            "            </filter>\n" +
            "            <filter name=\"MONR-PASTEL13\">\n" +
            "            <process name=\"LUT\" value=\"PASTEL13.jmgj\" />\n" +
            "            </filter>\n" +
            "            <filter name=\"MONR-PASTEL14\">\n" +
            "            <process name=\"LUT\" value=\"PASTEL14.jmgj\" />\n" +
            "            </filter>\n" +
            "            <filter name=\"MONR-PASTEL15\">\n" +
            "            <process name=\"LUT\" value=\"PASTEL15.jmgj\" />\n" +
            "            </filter>\n" +
            "            <filter name=\"MONR-PASTEL16\">\n" +
            "            <process name=\"LUT\" value=\"PASTEL16.jmgj\" />\n" +
            "            </filter>\n" +
            "            <filter name=\"MONR-PASTEL17\">\n" +
            "            <process name=\"LUT\" value=\"PASTEL17.jmgj\" />\n" +
            "            </filter>\n" +
            "            <filter name=\"MONR-PASTEL18\">\n" +
            "            <process name=\"LUT\" value=\"PASTEL18.jmgj\" />\n" +
            "            </filter>\n" +
            "            <filter name=\"MONR-PASTEL19\">\n" +
            "            <process name=\"LUT\" value=\"PASTEL19.jmgj\" />\n" +
            "            </filter>\n" +
            "            <filter name=\"MONR-PASTEL20\">\n" +
            "            <process name=\"LUT\" value=\"PASTEL20.jmgj\" />\n" +
            "            </filter>\n" +
            "\n" +
            "            <!-- PORTRAIT -->\n" +
            "            <filter name=\"MONR-PORTRAIT01\">\n" +
            "            <process name=\"LUT\" value=\"PORTRAIT01.jmgj\" />\n" +
            "            </filter>\n" +
            "            <filter name=\"MONR-PORTRAIT02\">\n" +
            "            <process name=\"LUT\" value=\"PORTRAIT02.jmgj\" />\n" +
            "            </filter>\n" +
            "            <filter name=\"MONR-PORTRAIT03\">\n" +
            "            <process name=\"LUT\" value=\"PORTRAIT03.jmgj\" />\n" +
            "            </filter>\n" +
            "            <filter name=\"MONR-PORTRAIT04\">\n" +
            "            <process name=\"LUT\" value=\"PORTRAIT04.jmgj\" />\n" +
            "            </filter>\n" +
            "            <filter name=\"MONR-PORTRAIT05\">\n" +
            "            <process name=\"LUT\" value=\"PORTRAIT05.jmgj\" />\n" +
            "            </filter>\n" +
            "            <filter name=\"MONR-PORTRAIT06\">\n" +
            "            <process name=\"LUT\" value=\"PORTRAIT06.jmgj\" />\n" +
            "            </filter>\n" +
            "            <filter name=\"MONR-PORTRAIT07\">\n" +
            "            <process name=\"LUT\" value=\"PORTRAIT07.jmgj\" />\n" +
            "            </filter>\n" +
            "            <filter name=\"MONR-PORTRAIT08\">\n" +
            "            <process name=\"LUT\" value=\"PORTRAIT08.jmgj\" />\n" +
            "            </filter>\n" +
            "            <filter name=\"MONR-PORTRAIT09\">\n" +
            "            <process name=\"LUT\" value=\"PORTRAIT09.jmgj\" />\n" +
            "            </filter>\n" +
            "            <filter name=\"MONR-PORTRAIT10\">\n" +
            "            <process name=\"LUT\" value=\"PORTRAIT10.jmgj\" />\n" +
            "            </filter>\n" +
            "            <filter name=\"MONR-PORTRAIT11\">\n" +
            "            <process name=\"LUT\" value=\"PORTRAIT11.jmgj\" />\n" +
            "            </filter>\n" +
            "            <filter name=\"MONR-PORTRAIT12\">\n" +
            "            <process name=\"LUT\" value=\"PORTRAIT12.jmgj\" />\n" +
            "            </filter>\n" +
            "            <filter name=\"MONR-PORTRAIT13\">\n" +
            "            <process name=\"LUT\" value=\"PORTRAIT13.jmgj\" />\n" +
            "            </filter>\n" +
            "            <filter name=\"MONR-PORTRAIT14\">\n" +
            "            <process name=\"LUT\" value=\"PORTRAIT14.jmgj\" />\n" +
            "            </filter>\n" +
            "            <filter name=\"MONR-PORTRAIT15\">\n" +
            "            <process name=\"LUT\" value=\"PORTRAIT15.jmgj\" />\n" +
            "            </filter>\n" +
            "            <filter name=\"MONR-PORTRAIT16\">\n" +
            "            <process name=\"LUT\" value=\"PORTRAIT16.jmgj\" />\n" +
            "            </filter>\n" +
            "            <filter name=\"MONR-PORTRAIT17\">\n" +
            "            <process name=\"LUT\" value=\"PORTRAIT17.jmgj\" />\n" +
            "            </filter>\n" +
            "            <filter name=\"MONR-PORTRAIT18\">\n" +
            "            <process name=\"LUT\" value=\"PORTRAIT18.jmgj\" />\n" +
            "            </filter>\n" +
            "            <filter name=\"MONR-PORTRAIT19\">\n" +
            "            <process name=\"LUT\" value=\"PORTRAIT19.jmgj\" />\n" +
            "            </filter>\n" +
            "            <filter name=\"MONR-PORTRAIT20\">\n" +
            "            <process name=\"LUT\" value=\"PORTRAIT20.jmgj\" />\n" +
            "            </filter>\n" +
            "\n\n" +
            "            <!-- PRO -->\n" +
            "            <filter name=\"MONR-PRO01\" >\n" +
            "            <process name=\"LUT\" value=\"PRO01.jmgj\" />\n" +
            "            </filter>\n" +
            "\n" +
            "            <filter name=\"MONR-PRO02\" >\n" +
            "            <process name=\"LUT\" value=\"PRO02.jmgj\" />\n" +
            "            </filter>\n" +
            "\n" +
            "            <filter name=\"MONR-PRO03\" >\n" +
            "            <process name=\"LUT\" value=\"PRO03.jmgj\" />\n" +
            "            </filter>\n" +
            "\n" +
            "            <filter name=\"MONR-PRO04\" >\n" +
            "            <process name=\"LUT\" value=\"PRO04.jmgj\" />\n" +
            "            </filter>\n" +
            "\n" +
            "            <filter name=\"MONR-PRO05\" >\n" +
            "            <process name=\"LUT\" value=\"PRO05.jmgj\" />\n" +
            "            </filter>\n" +
            "\n" +
            "            <filter name=\"MONR-PRO06\" >\n" +
            "            <process name=\"LUT\" value=\"PRO06.jmgj\" />\n" +
            "            </filter>\n" +
            "\n" +
            "            <filter name=\"MONR-PRO07\" >\n" +
            "            <process name=\"LUT\" value=\"PRO07.jmgj\" />\n" +
            "            </filter>\n" +
            "\n" +
            "            <filter name=\"MONR-PRO08\" >\n" +
            "            <process name=\"LUT\" value=\"PRO08.jmgj\" />\n" +
            "            </filter>\n" +
            "\n" +
            "            <filter name=\"MONR-PRO09\" >\n" +
            "            <process name=\"LUT\" value=\"PRO09.jmgj\" />\n" +
            "            </filter>\n" +
            "\n" +
            "            <filter name=\"MONR-PRO10\" >\n" +
            "            <process name=\"LUT\" value=\"PRO10.jmgj\" />\n" +
            "            </filter>\n" +
            "\n" +
            "            <filter name=\"MONR-PRO11\" >\n" +
            "            <process name=\"LUT\" value=\"PRO11.jmgj\" />\n" +
            "            </filter>\n" +
            "\n" +
            "            <filter name=\"MONR-PRO12\" >\n" +
            "            <process name=\"LUT\" value=\"PRO12.jmgj\" />\n" +
            "            </filter>\n" +
            "\n" +
            "            <filter name=\"MONR-PRO13\" >\n" +
            "            <process name=\"LUT\" value=\"PRO13.jmgj\" />\n" +
            "            </filter>\n" +
            "\n" +
            "            <filter name=\"MONR-PRO14\" >\n" +
            "            <process name=\"LUT\" value=\"PRO14.jmgj\" />\n" +
            "            </filter>\n" +
            "\n" +
            "            <filter name=\"MONR-PRO15\" >\n" +
            "            <process name=\"LUT\" value=\"PRO15.jmgj\" />\n" +
            "            </filter>\n" +
            "\n" +
            "            <filter name=\"MONR-PRO16\" >\n" +
            "            <process name=\"LUT\" value=\"PRO16.jmgj\" />\n" +
            "            </filter>\n" +
            "\n" +
            "            <filter name=\"MONR-PRO17\" >\n" +
            "            <process name=\"LUT\" value=\"PRO17.jmgj\" />\n" +
            "            </filter>\n" +
            "\n" +
            "            <filter name=\"MONR-PRO18\" >\n" +
            "            <process name=\"LUT\" value=\"PRO18.jmgj\" />\n" +
            "            </filter>\n" +
            "\n" +
            "            <filter name=\"MONR-PRO19\" >\n" +
            "            <process name=\"LUT\" value=\"PRO19.jmgj\" />\n" +
            "            </filter>\n" +
            "\n" +
            "            <filter name=\"MONR-PRO20\" >\n" +
            "            <process name=\"LUT\" value=\"PRO20.jmgj\" />\n" +
            "            </filter>\n" +
            "\n" +
            "            <!-- VINTAGE -->\n" +
            "            <filter name=\"MONR-VINTAGE01\">\n" +
            "            <process name=\"LUT\" value=\"VINTAGE01.jmgj\" />\n" +
            "            </filter>\n" +
            "            <filter name=\"MONR-VINTAGE02\">\n" +
            "            <process name=\"LUT\" value=\"VINTAGE02.jmgj\" />\n" +
            "            </filter>\n" +
            "            <filter name=\"MONR-VINTAGE03\">\n" +
            "            <process name=\"LUT\" value=\"VINTAGE03.jmgj\" />\n" +
            "            </filter>\n" +
            "            <filter name=\"MONR-VINTAGE04\">\n" +
            "            <process name=\"LUT\" value=\"VINTAGE04.jmgj\" />\n" +
            "            </filter>\n" +
            "            <filter name=\"MONR-VINTAGE05\">\n" +
            "            <process name=\"LUT\" value=\"VINTAGE05.jmgj\" />\n" +
            "            </filter>\n" +
            "            <filter name=\"MONR-VINTAGE06\">\n" +
            "            <process name=\"LUT\" value=\"VINTAGE06.jmgj\" />\n" +
            "            </filter>\n" +
            "            <filter name=\"MONR-VINTAGE07\">\n" +
            "            <process name=\"LUT\" value=\"VINTAGE07.jmgj\" />\n" +
            "            </filter>\n" +
            "            <filter name=\"MONR-VINTAGE08\">\n" +
            "            <process name=\"LUT\" value=\"VINTAGE08.jmgj\" />\n" +
            "            </filter>\n" +
            "            <filter name=\"MONR-VINTAGE09\">\n" +
            "            <process name=\"LUT\" value=\"VINTAGE09.jmgj\" />\n" +
            "            </filter>\n" +
            "            <filter name=\"MONR-VINTAGE10\">\n" +
            "            <process name=\"LUT\" value=\"VINTAGE10.jmgj\" />\n" +
            "            </filter>\n" +
            "            <filter name=\"MONR-VINTAGE11\">\n" +
            "            <process name=\"LUT\" value=\"VINTAGE11.jmgj\" />\n" +
            "            </filter>\n" +
            "            <filter name=\"MONR-VINTAGE12\">\n" +
            "            <process name=\"LUT\" value=\"VINTAGE12.jmgj\" />\n" +
            "            </filter>\n" +
            "            <filter name=\"MONR-VINTAGE13\">\n" +
            "            <process name=\"LUT\" value=\"VINTAGE13.jmgj\" />\n" +
            "            </filter>\n" +
            "            <filter name=\"MONR-VINTAGE14\">\n" +
            "            <process name=\"LUT\" value=\"VINTAGE14.jmgj\" />\n" +
            "            </filter>\n" +
            "            <filter name=\"MONR-VINTAGE15\">\n" +
            "            <process name=\"LUT\" value=\"VINTAGE15.jmgj\" />\n" +
            "            </filter>\n" +
            "            <filter name=\"MONR-VINTAGE16\">\n" +
            "            <process name=\"LUT\" value=\"VINTAGE16.jmgj\" />\n" +
            "            </filter>\n" +
            "            <filter name=\"MONR-VINTAGE17\">\n" +
            "            <process name=\"LUT\" value=\"VINTAGE17.jmgj\" />\n" +
            "            </filter>\n" +
            "            <filter name=\"MONR-VINTAGE18\">\n" +
            "            <process name=\"LUT\" value=\"VINTAGE18.jmgj\" />\n" +
            "            </filter>\n" +
            "            <filter name=\"MONR-VINTAGE19\">\n" +
            "            <process name=\"LUT\" value=\"VINTAGE19.jmgj\" />\n" +
            "            </filter>\n" +
            "            <filter name=\"MONR-VINTAGE20\">\n" +
            "            <process name=\"LUT\" value=\"VINTAGE20.jmgj\" />\n" +
            "            </filter>\n" +
            "\n\n\n" +
            "            <!-- CLASSIC -->\n" +
            "            <filter name=\"MONR-CLASSIC01\">\n" +
            "            <process name=\"LUT\" value=\"CLASSIC01.jmgj\" />\n" +
            "            </filter>\n" +
            "            <filter name=\"MONR-CLASSIC02\">\n" +
            "            <process name=\"LUT\" value=\"CLASSIC02.jmgj\" />\n" +
            "            <process name=\"NeoTextureFill\" value=\"VIGNETTE\" value2=\"Overlay\" value3=\"50\" />\n" +
            "            </filter>\n" +
            "            <filter name=\"MONR-CLASSIC03\">\n" +
            "            <process name=\"LUT\" value=\"CLASSIC03.jmgj\" />\n" +
            "            <process name=\"NeoTextureFill\" value=\"VIGNETTE\" value2=\"Overlay\" value3=\"50\" />\n" +
            "            </filter>\n" +
            "            <filter name=\"MONR-CLASSIC04\">\n" +
            "            <process name=\"NeoTextureFill\" value=\"VIGNETTE\" value2=\"Overlay\" value3=\"50\" />\n" +
            "            <process name=\"LUT\" value=\"CLASSIC04.jmgj\" />\n" +
            "            </filter>\n" +
            "            <filter name=\"MONR-CLASSIC05\">\n" +
            "            <process name=\"LUT\" value=\"CLASSIC05.jmgj\" />\n" +
            "            </filter>\n" +
            "            <filter name=\"MONR-CLASSIC06\">\n" +
            "            <process name=\"LUT\" value=\"CLASSIC06.jmgj\" />\n" +
            "            <process name=\"NeoTextureFill\" value=\"VIGNETTE\" value2=\"Overlay\" value3=\"50\" />\n" +
            "            </filter>\n" +
            "            <filter name=\"MONR-CLASSIC07\">\n" +
            "            <process name=\"LUT\" value=\"CLASSIC07.jmgj\" />\n" +
            "            <process name=\"NeoTextureFill\" value=\"VIGNETTE\" value2=\"Softlight\" value3=\"50\" />\n" +
            "            </filter>\n" +
            "            <filter name=\"MONR-CLASSIC08\">\n" +
            "            <process name=\"LUT\" value=\"CLASSIC08.jmgj\" />\n" +
            "            <process name=\"NeoTextureFill\" value=\"VIGNETTE\" value2=\"Softlight\" value3=\"50\" />\n" +
            "            </filter>\n" +
            "            <filter name=\"MONR-CLASSIC09\">\n" +
            "            <process name=\"LUT\" value=\"CLASSIC09.jmgj\" />\n" +
            "            </filter>\n" +
            "            <filter name=\"MONR-CLASSIC10\">\n" +
            "            <process name=\"LUT\" value=\"CLASSIC10.jmgj\" />\n" +
            "            </filter>\n" +
            "            <filter name=\"MONR-CLASSIC11\">\n" +
            "            <process name=\"LUT\" value=\"CLASSIC11.jmgj\" />\n" +
            "            <process name=\"NeoTextureFill\" value=\"VIGNETTE\" value2=\"Softlight\" value3=\"25\" />\n" +
            "            </filter>\n" +
            "            <filter name=\"MONR-CLASSIC12\">\n" +
            "            <process name=\"LUT\" value=\"CLASSIC12.jmgj\" />\n" +
            "            <process name=\"NeoTextureFill\" value=\"VIGNETTE\" value2=\"Softlight\" value3=\"50\" />\n" +
            "            </filter>\n" +
            "            <filter name=\"MONR-CLASSIC13\">\n" +
            "            <process name=\"LUT\" value=\"CLASSIC13.jmgj\" />\n" +
            "            </filter>\n" +
            "            <filter name=\"MONR-CLASSIC14\">\n" +
            "            <process name=\"LUT\" value=\"CLASSIC14.jmgj\" />\n" +
            "            </filter>\n" +
            "            <filter name=\"MONR-CLASSIC15\">\n" +
            "            <process name=\"LUT\" value=\"CLASSIC15.jmgj\" />\n" +
            "            </filter>\n" +
            "            <filter name=\"MONR-CLASSIC16\">\n" +
            "            <process name=\"LUT\" value=\"CLASSIC16.jmgj\" />\n" +
            "            <process name=\"NeoTextureFill\" value=\"VIGNETTE\" value2=\"Softlight\" value3=\"50\" />\n" +
            "            </filter>\n" +
            "            <filter name=\"MONR-CLASSIC17\">\n" +
            "            <process name=\"LUT\" value=\"CLASSIC17.jmgj\" />\n" +
            "            <process name=\"NeoTextureFill\" value=\"VIGNETTE\" value2=\"Softlight\" value3=\"50\" />\n" +
            "            </filter>\n" +
            "            <filter name=\"MONR-CLASSIC18\">\n" +
            "            <process name=\"LUT\" value=\"CLASSIC18.jmgj\" />\n" +
            "            <process name=\"NeoTextureFill\" value=\"VIGNETTE\" value2=\"Softlight\" value3=\"50\" />\n" +
            "            </filter>\n" +
            "            <filter name=\"MONR-CLASSIC19\">\n" +
            "            <process name=\"LUT\" value=\"CLASSIC19.jmgj\" />\n" +
            "            </filter>\n" +
            "            <filter name=\"MONR-CLASSIC20\">\n" +
            "            <process name=\"LUT\" value=\"CLASSIC20.jmgj\" />\n" +
            "            <process name=\"NeoTextureFill\" value=\"VIGNETTE\" value2=\"Softlight\" value3=\"50\" />\n" +
            "            </filter>\n" +
            "\n\n\n" +
            "            <!-- ART -->\n" +
            "            <filter name=\"MONR-ART01\">\n" +
            "            <process name=\"ColorPencil\" />\n" +
            "            </filter>\n" +
            "            <filter name=\"MONR-ART02\">\n" +
            "            <process name=\"Grayscale\" />\n" +
            "            <process name=\"Sketch\" />\n" +
            "            <process name=\"Histogram\" value=\"240:225:255\" />\n" +
            "            </filter>\n" +
            "            <filter name=\"MONR-ART03\">\n" +
            "            <process name=\"LUT\" value=\"ART03.jmgp\" />\n" +
            "            </filter>\n" +
            "            <filter name=\"MONR-ART04\">\n" +
            "            <process name=\"LUT\" value=\"ART04.jmgp\" />\n" +
            "            </filter>\n" +
            "            <filter name=\"MONR-ART05\">\n" +
            "            <process name=\"LUT\" value=\"ART05.jmgp\" />\n" +
            "            </filter>\n" +
            "            <filter name=\"MONR-ART06\">\n" +
            "            <process name=\"LUT\" value=\"ART06.jmgp\" />\n" +
            "            </filter>\n" +
            "            <filter name=\"MONR-ART07\">\n" +
            "            <process name=\"LUT\" value=\"ART07.jmgp\" />\n" +
            "            </filter>\n" +
            "            <filter name=\"MONR-ART08\">\n" +
            "            <process name=\"LUT\" value=\"ART08.jmgj\" />\n" +
            "            </filter>\n" +
            "            <filter name=\"MONR-ART09\">\n" +
            "            <process name=\"LUT\" value=\"ART09.jmgj\" />\n" +
            "            </filter>\n" +
            "            <filter name=\"MONR-ART10\">\n" +
            "            <process name=\"LUT\" value=\"ART10.jmgj\" />\n" +
            "            </filter>\n" +
            "\n\n" +
            "            <!-- ANALOG -->\n" +
            "            <filter name=\"MONR-ANALOG01\">\n" +
            "            <process name=\"LUT\" value=\"ANALOG01.jmgj\" />\n" +
            "            </filter>\n" +
            "            <filter name=\"MONR-ANALOG02\">\n" +
            "            <process name=\"LUT\" value=\"ANALOG02.jmgj\" />\n" +
            "            </filter>\n" +
            "            <filter name=\"MONR-ANALOG03\">\n" +
            "            <process name=\"LUT\" value=\"ANALOG03.jmgj\" />\n" +
            "            </filter>\n" +
            "            <filter name=\"MONR-ANALOG04\">\n" +
            "            <process name=\"LUT\" value=\"ANALOG04.jmgj\" />\n" +
            "            </filter>\n" +
            "            <filter name=\"MONR-ANALOG05\">\n" +
            "            <process name=\"LUT\" value=\"ANALOG05.jmgj\" />\n" +
            "            </filter>\n" +
            "            <filter name=\"MONR-ANALOG06\">\n" +
            "            <process name=\"LUT\" value=\"ANALOG06.jmgj\" />\n" +
            "            </filter>\n" +
            "            <filter name=\"MONR-ANALOG07\">\n" +
            "            <process name=\"LUT\" value=\"ANALOG07.jmgj\" />\n" +
            "            </filter>\n" +
            "            <filter name=\"MONR-ANALOG08\">\n" +
            "            <process name=\"LUT\" value=\"ANALOG08.jmgj\" />\n" +
            "            </filter>\n" +
            "            <filter name=\"MONR-ANALOG09\">\n" +
            "            <process name=\"LUT\" value=\"ANALOG09.jmgj\" />\n" +
            "            </filter>\n" +
            "            <filter name=\"MONR-ANALOG10\">\n" +
            "            <process name=\"LUT\" value=\"ANALOG10.jmgj\" />\n" +
            "            </filter>\n" +
            "            <filter name=\"MONR-ANALOG11\">\n" +
            "            <process name=\"LUT\" value=\"ANALOG11.jmgj\" />\n" +
            "            </filter>\n" +
            "            <filter name=\"MONR-ANALOG12\">\n" +
            "            <process name=\"LUT\" value=\"ANALOG12.jmgj\" />\n" +
            "            </filter>\n" +
            "            <filter name=\"MONR-ANALOG13\">\n" +
            "            <process name=\"LUT\" value=\"ANALOG13.jmgj\" />\n" +
            "            </filter>\n" +
            "            <filter name=\"MONR-ANALOG14\">\n" +
            "            <process name=\"LUT\" value=\"ANALOG14.jmgj\" />\n" +
            "            </filter>\n" +
            "            <filter name=\"MONR-ANALOG15\">\n" +
            "            <process name=\"LUT\" value=\"ANALOG15.jmgj\" />\n" +
            "            </filter>\n" +
            "            <filter name=\"MONR-ANALOG16\">\n" +
            "            <process name=\"LUT\" value=\"ANALOG16.jmgj\" />\n" +
            "            </filter>\n" +
            "            <filter name=\"MONR-ANALOG17\">\n" +
            "            <process name=\"LUT\" value=\"ANALOG17.jmgj\" />\n" +
            "            </filter>\n" +
            "            <filter name=\"MONR-ANALOG18\">\n" +
            "            <process name=\"LUT\" value=\"ANALOG18.jmgj\" />\n" +
            "            </filter>\n" +
            "            <filter name=\"MONR-ANALOG19\">\n" +
            "            <process name=\"LUT\" value=\"ANALOG19.jmgj\" />\n" +
            "            </filter>\n" +
            "            <filter name=\"MONR-ANALOG20\">\n" +
            "            <process name=\"LUT\" value=\"ANALOG20.jmgj\" />\n" +
            "            </filter>\n" +
            "\n\n" +
            "            <!-- MONO -->\n" +
            "            <filter name=\"MONR-MONO01\" >\n" +
            "            <process name=\"LUT\" value=\"MONO01.jmgp\" />\n" +
            "            </filter>\n" +
            "\n" +
            "            <filter name=\"MONR-MONO02\" >\n" +
            "            <process name=\"LUT\" value=\"MONO02.jmgp\" />\n" +
            "            <process name=\"NeoTextureFill\" value=\"TEXTURE_06\" value2=\"Overlay\" value3=\"100\" />\n" +
            "            </filter>\n" +
            "\n" +
            "            <filter name=\"MONR-MONO03\" >\n" +
            "            <process name=\"LUT\" value=\"MONO03.jmgp\" />\n" +
            "            <process name=\"NeoTextureFill\" value=\"TEXTURE_06\" value2=\"Overlay\" value3=\"50\" />\n" +
            "            </filter>\n" +
            "\n" +
            "            <filter name=\"MONR-MONO04\" >\n" +
            "            <process name=\"LUT\" value=\"MONO04.jmgj\" />\n" +
            "            <process name=\"NeoTextureFill\" value=\"TEXTURE_06\" value2=\"Overlay\" value3=\"100\" />\n" +
            "            </filter>\n" +
            "\n" +
            "            <filter name=\"MONR-MONO05\" >\n" +
            "            <process name=\"LUT\" value=\"MONO05.jmgp\" />\n" +
            "            <process name=\"NeoTextureFill\" value=\"TEXTURE_06\" value2=\"Overlay\" value3=\"50\" />\n" +
            "            </filter>\n" +
            "\n" +
            "            <filter name=\"MONR-MONO06\" >\n" +
            "            <process name=\"LUT\" value=\"MONO06.jmgp\" />\n" +
            "            <process name=\"NeoTextureFill\" value=\"TEXTURE_06\" value2=\"Overlay\" value3=\"50\" />\n" +
            "            </filter>\n" +
            "\n" +
            "            <filter name=\"MONR-MONO07\" >\n" +
            "            <process name=\"LUT\" value=\"MONO07.jmgj\" />\n" +
            "            <process name=\"NeoTextureFill\" value=\"TEXTURE_06\" value2=\"Overlay\" value3=\"50\" />\n" +
            "            </filter>\n" +
            "\n" +
            "            <filter name=\"MONR-MONO08\" >\n" +
            "            <process name=\"LUT\" value=\"MONO08.jmgj\" />\n" +
            "            <process name=\"NeoTextureFill\" value=\"TEXTURE_06\" value2=\"Overlay\" value3=\"50\" />\n" +
            "            </filter>\n" +
            "\n" +
            "            <filter name=\"MONR-MONO09\" >\n" +
            "            <process name=\"LUT\" value=\"MONO09.jmgj\" />\n" +
            "            <process name=\"NeoTextureFill\" value=\"TEXTURE_06\" value2=\"Overlay\" value3=\"100\" />\n" +
            "            </filter>\n" +
            "\n" +
            "            <filter name=\"MONR-MONO10\" >\n" +
            "            <process name=\"NeoTextureFill\" value=\"VIGNETTE\" value2=\"Overlay\" value3=\"50\" />\n" +
            "            <process name=\"LUT\" value=\"MONO10.jmgj\" />\n" +
            "            </filter>\n" +
            "\n" +
            "            <filter name=\"MONR-MONO11\" >\n" +
            "            <process name=\"NeoTextureFill\" value=\"VIGNETTE\" value2=\"Overlay\" value3=\"50\" />\n" +
            "            <process name=\"LUT\" value=\"MONO11.jmgp\" />\n" +
            "            </filter>\n" +
            "\n" +
            "            <filter name=\"MONR-MONO12\" >\n" +
            "            <process name=\"NeoTextureFill\" value=\"VIGNETTE\" value2=\"Overlay\" value3=\"50\" />\n" +
            "            <process name=\"LUT\" value=\"MONO12.jmgj\" />\n" +
            "            </filter>\n" +
            "\n" +
            "            <filter name=\"MONR-MONO13\" >\n" +
            "            <process name=\"NeoTextureFill\" value=\"VIGNETTE\" value2=\"Overlay\" value3=\"80\" />\n" +
            "            <process name=\"LUT\" value=\"MONO13.jmgj\" />\n" +
            "            </filter>\n" +
            "\n" +
            "            <filter name=\"MONR-MONO14\" >\n" +
            "            <process name=\"NeoTextureFill\" value=\"VIGNETTE\" value2=\"Overlay\" value3=\"50\" />\n" +
            "            <process name=\"LUT\" value=\"MONO14.jmgj\" />\n" +
            "            </filter>\n" +
            "\n" +
            "            <filter name=\"MONR-MONO15\" >\n" +
            "            <process name=\"LUT\" value=\"MONO15.jmgj\" />\n" +
            "            </filter>\n" +
            "\n" +
            "            <filter name=\"MONR-MONO16\" >\n" +
            "            <process name=\"LUT\" value=\"MONO16.jmgj\" />\n" +
            "            <process name=\"NeoTextureFill\" value=\"TEXTURE_06\" value2=\"Overlay\" value3=\"100\" />\n" +
            "            </filter>\n" +
            "\n" +
            "            <filter name=\"MONR-MONO17\" >\n" +
            "            <process name=\"LUT\" value=\"MONO17.jmgj\" />\n" +
            "            <process name=\"NeoTextureFill\" value=\"TEXTURE_06\" value2=\"Overlay\" value3=\"100\" />\n" +
            "            </filter>\n" +
            "\n" +
            "            <filter name=\"MONR-MONO18\" >\n" +
            "            <process name=\"NeoTextureFill\" value=\"VIGNETTE\" value2=\"Overlay\" value3=\"80\" />\n" +
            "            <process name=\"LUT\" value=\"MONO18.jmgj\" />\n" +
            "            </filter>\n" +
            "\n" +
            "            <filter name=\"MONR-MONO19\" >\n" +
            "            <process name=\"NeoTextureFill\" value=\"VIGNETTE\" value2=\"Overlay\" value3=\"50\" />\n" +
            "            <process name=\"LUT\" value=\"MONO19.jmgj\" />\n" +
            "            </filter>\n" +
            "\n" +
            "            <filter name=\"MONR-MONO20\" >\n" +
            "            <process name=\"LUT\" value=\"MONO20.jmgj\" />\n" +
            "            </filter>\n" +
            "\n" +
            "            <filter name=\"MONR-MONO21\" >\n" +
            "            <process name=\"LUT\" value=\"MONO21.jmgj\" />\n" +
            "            </filter>\n" +
            "\n" +
            "            <filter name=\"MONR-MONO22\" >\n" +
            "            <process name=\"LUT\" value=\"MONO22.jmgj\" />\n" +
            "            </filter>\n" +
            "\n" +
            "            <filter name=\"MONR-MONO23\" >\n" +
            "            <process name=\"LUT\" value=\"MONO23.jmgj\" />\n" +
            "            </filter>\n" +
            "\n" +
            "            <filter name=\"MONR-MONO24\" >\n" +
            "            <process name=\"LUT\" value=\"MONO24.jmgj\" />\n" +
            "            </filter>\n" +
            "\n\n" +
            "            <!-- BEAUTY | NATURAL -->\n" +
            "            <filter name=\"MOBT-NATURAL01\">\n" +
            "            <process name=\"LUT\" value=\"N01.jmgj\" />\n" +
            "            </filter>\n" +
            "\n" +
            "            <filter name=\"MOBT-NATURAL02\">\n" +
            "            <process name=\"LUT\" value=\"N02.jmgj\" />\n" +
            "            </filter>\n" +
            "\n" +
            "            <filter name=\"MOBT-NATURAL03\">\n" +
            "            <process name=\"LUT\" value=\"N03.jmgj\" />\n" +
            "            </filter>\n" +
            "\n" +
            "            <filter name=\"MOBT-NATURAL04\">\n" +
            "            <process name=\"LUT\" value=\"N04.jmgj\" />\n" +
            "            </filter>\n" +
            "\n" +
            "            <filter name=\"MOBT-NATURAL05\">\n" +
            "            <process name=\"LUT\" value=\"N05.jmgj\" />\n" +
            "            </filter>\n" +
            "\n" +
            "            <filter name=\"MOBT-NATURAL06\">\n" +
            "            <process name=\"LUT\" value=\"N06.jmgj\" />\n" +
            "            </filter>\n" +
            "\n" +
            "            <filter name=\"MOBT-NATURAL07\">\n" +
            "            <process name=\"LUT\" value=\"N07.jmgj\" />\n" +
            "            </filter>\n" +
            "\n" +
            "            <filter name=\"MOBT-NATURAL08\">\n" +
            "            <process name=\"LUT\" value=\"N08.jmgj\" />\n" +
            "            </filter>\n" +
            "\n" +
            "            <filter name=\"MOBT-NATURAL09\">\n" +
            "            <process name=\"LUT\" value=\"N09.jmgj\" />\n" +
            "            </filter>\n" +
            "\n" +
            "            <filter name=\"MOBT-NATURAL10\">\n" +
            "            <process name=\"LUT\" value=\"N10.jmgj\" />\n" +
            "            </filter>\n" +
            "\n" +
            "            <!-- BEAUTY | ELEGANCE -->\n" +
            "            <filter name=\"MOBT-ELEGANCE01\">\n" +
            "            <process name=\"LUT\" value=\"E01.jmgj\" />\n" +
            "            </filter>\n" +
            "\n" +
            "            <filter name=\"MOBT-ELEGANCE02\">\n" +
            "            <process name=\"LUT\" value=\"E02.jmgj\" />\n" +
            "            </filter>\n" +
            "\n" +
            "            <filter name=\"MOBT-ELEGANCE03\">\n" +
            "            <process name=\"LUT\" value=\"E03.jmgj\" />\n" +
            "            </filter>\n" +
            "\n" +
            "            <filter name=\"MOBT-ELEGANCE04\">\n" +
            "            <process name=\"LUT\" value=\"E04.jmgj\" />\n" +
            "            </filter>\n" +
            "\n" +
            "            <filter name=\"MOBT-ELEGANCE05\">\n" +
            "            <process name=\"LUT\" value=\"E05.jmgj\" />\n" +
            "            </filter>\n" +
            "\n" +
            "            <filter name=\"MOBT-ELEGANCE06\">\n" +
            "            <process name=\"LUT\" value=\"E06.jmgj\" />\n" +
            "            </filter>\n" +
            "\n" +
            "            <filter name=\"MOBT-ELEGANCE07\">\n" +
            "            <process name=\"LUT\" value=\"E07.jmgj\" />\n" +
            "            </filter>\n" +
            "\n" +
            "            <filter name=\"MOBT-ELEGANCE08\">\n" +
            "            <process name=\"LUT\" value=\"E08.jmgj\" />\n" +
            "            </filter>\n" +
            "\n" +
            "            <filter name=\"MOBT-ELEGANCE09\">\n" +
            "            <process name=\"LUT\" value=\"E09.jmgj\" />\n" +
            "            </filter>\n" +
            "\n" +
            "            <filter name=\"MOBT-ELEGANCE10\">\n" +
            "            <process name=\"LUT\" value=\"E10.jmgj\" />\n" +
            "            </filter>\n" +
            "\n" +
            "            <!-- BEAUTY | SEXY -->\n" +
            "            <filter name=\"MOBT-SEXY01\">\n" +
            "            <process name=\"LUT\" value=\"S01.jmgj\" />\n" +
            "            </filter>\n" +
            "\n" +
            "            <filter name=\"MOBT-SEXY02\">\n" +
            "            <process name=\"LUT\" value=\"S02.jmgj\" />\n" +
            "            </filter>\n" +
            "\n" +
            "            <filter name=\"MOBT-SEXY03\">\n" +
            "            <process name=\"LUT\" value=\"S03.jmgj\" />\n" +
            "            </filter>\n" +
            "\n" +
            "            <filter name=\"MOBT-SEXY04\">\n" +
            "            <process name=\"LUT\" value=\"S04.jmgj\" />\n" +
            "            </filter>\n" +
            "\n" +
            "            <filter name=\"MOBT-SEXY05\">\n" +
            "            <process name=\"LUT\" value=\"S05.jmgj\" />\n" +
            "            </filter>\n" +
            "\n" +
            "            <filter name=\"MOBT-SEXY06\">\n" +
            "            <process name=\"LUT\" value=\"S06.jmgj\" />\n" +
            "            </filter>\n" +
            "\n" +
            "            <filter name=\"MOBT-SEXY07\">\n" +
            "            <process name=\"LUT\" value=\"S07.jmgj\" />\n" +
            "            </filter>\n" +
            "\n" +
            "            <filter name=\"MOBT-SEXY08\">\n" +
            "            <process name=\"LUT\" value=\"S08.jmgj\" />\n" +
            "            </filter>\n" +
            "\n" +
            "            <filter name=\"MOBT-SEXY09\">\n" +
            "            <process name=\"LUT\" value=\"S09.jmgj\" />\n" +
            "            </filter>\n" +
            "\n" +
            "            <filter name=\"MOBT-SEXY10\">\n" +
            "            <process name=\"LUT\" value=\"S10.jmgj\" />\n" +
            "            </filter>\n" +
            "\n" +
            "            <!-- BEAUTY | CUTE -->\n" +
            "            <filter name=\"MOBT-CUTE01\">\n" +
            "            <process name=\"LUT\" value=\"C01.jmgj\" />\n" +
            "            </filter>\n" +
            "\n" +
            "            <filter name=\"MOBT-CUTE02\">\n" +
            "            <process name=\"LUT\" value=\"C02.jmgj\" />\n" +
            "            </filter>\n" +
            "\n" +
            "            <filter name=\"MOBT-CUTE03\">\n" +
            "            <process name=\"LUT\" value=\"C03.jmgj\" />\n" +
            "            </filter>\n" +
            "\n" +
            "            <filter name=\"MOBT-CUTE04\">\n" +
            "            <process name=\"LUT\" value=\"C04.jmgj\" />\n" +
            "            </filter>\n" +
            "\n" +
            "            <filter name=\"MOBT-CUTE05\">\n" +
            "            <process name=\"LUT\" value=\"C05.jmgj\" />\n" +
            "            </filter>\n" +
            "\n" +
            "            <filter name=\"MOBT-CUTE06\">\n" +
            "            <process name=\"LUT\" value=\"C06.jmgj\" />\n" +
            "            </filter>\n" +
            "\n" +
            "            <filter name=\"MOBT-CUTE07\">\n" +
            "            <process name=\"LUT\" value=\"C07.jmgj\" />\n" +
            "            <process name=\"NeoTextureFill\" value=\"VIGNETTE3\" value2=\"Multiply\" value3=\"85\" />\n" +
            "            </filter>\n" +
            "\n" +
            "            <filter name=\"MOBT-CUTE08\">\n" +
            "            <process name=\"LUT\" value=\"C08.jmgj\" />\n" +
            "            <process name=\"NeoTextureFill\" value=\"VIGNETTE3\" value2=\"Multiply\" value3=\"85\" />\n" +
            "            </filter>\n" +
            "\n" +
            "            <filter name=\"MOBT-CUTE09\">\n" +
            "            <process name=\"LUT\" value=\"C09.jmgj\" />\n" +
            "            <process name=\"NeoTextureFill\" value=\"VIGNETTE2\" value2=\"Screen\" value3=\"85\" />\n" +
            "            </filter>\n" +
            "\n" +
            "            <filter name=\"MOBT-CUTE10\">\n" +
            "            <process name=\"LUT\" value=\"C10.jmgj\" />\n" +
            "            <process name=\"NeoTextureFill\" value=\"VIGNETTE2\" value2=\"Screen\" value3=\"85\" />\n" +
            "            </filter>\n" +
            "\n" +
            "            </filters>";
}
