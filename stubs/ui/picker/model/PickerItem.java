/* Stand-in for the picker item class the app lists in its goods-type picker: one value, shown by toString. */
package ui.picker.model;

public class PickerItem {

    private final String value;

    public PickerItem(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    @Override
    public String toString() {
        return value;
    }
}
