/* Stand-in for the picker item class the app lists in its driver-count picker: one text, shown by toString. */
package widget.picker.model;

public class PickerOption {

    private final String text;

    public PickerOption(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }

    @Override
    public String toString() {
        return text;
    }
}
