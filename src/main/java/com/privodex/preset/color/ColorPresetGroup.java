/*
 * Groups color preset items under a name taken from the "name" attribute and searches them. Each
 * search hands enumerateItem a stop flag that the callback raises on a match, and returns null
 * when nothing matches.
 */
package com.privodex.preset.color;

import com.privodex.lang.Enumerable;
import com.privodex.lang.OptionMap;
import com.privodex.preset.PresetGroup;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

public class ColorPresetGroup extends PresetGroup<ColorPresetItem> {

    //////////////////////////////////////////////////
    // MARK: - Variables
    //////////////////////////////////////////////////

    protected String mName;

    //////////////////////////////////////////////////
    // MARK: - Getter, Setter
    //////////////////////////////////////////////////

    @Override
    public void initAttributes(OptionMap optionMap) {
        mName = optionMap.getString("name");
    }

    public String getName() {
        return mName;
    }

    /**
     * Finds a PALETTE item in this group; ColorPresetData.getTextPaletteItem goes through here for
     * the "text-palette" group.
     */
    public ColorPresetItem getPaletteItem() {

        AtomicReference<ColorPresetItem> refItem = new AtomicReference<>();
        AtomicBoolean refStop = new AtomicBoolean(false);

        enumerateItem(item -> {
            if (item.isPalette()) {
                refItem.set(item);
                refStop.set(true);
            }
        }, refStop);

        return refItem.get();
    }

    /**
     * Same rule as the data-wide search but limited to this group: SOLID type and a color string
     * equal to colorString, case included.
     */
    public ColorPresetItem getItemFromColorString(String colorString) {

        AtomicReference<ColorPresetItem> refItem = new AtomicReference<>();
        AtomicBoolean refStop = new AtomicBoolean();

        enumerateItem(new Enumerable<ColorPresetItem>() {
            @Override
            public void enumerateObject(ColorPresetItem item) {

                if (item.isSolid() && item.getColorString().contentEquals(colorString)) {
                    refItem.set(item);
                    refStop.set(true);
                }
            }
        }, refStop);

        return refItem.get();
    }

    //////////////////////////////////////////////////
    // MARK: - Action
    //////////////////////////////////////////////////

    @Override
    public boolean isObtained() {
        // Groups report as obtained, while each ColorPresetItem returns false from its own
        // isObtained().
        return true;
    }

    @Override
    public boolean isUpdatingChecked() {
        return false;
    }
}
