/* Stand-in for the picker item class the app lists in its driver-count picker: one text, shown by toString. */
package picker.options.model;

public class OptionItem {

    private final String text;

    public OptionItem(String text) {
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
