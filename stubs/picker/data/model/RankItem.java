/* Stand-in for the picker item class the app lists in its type picker: one text, shown by toString. */
package picker.data.model;

public class RankItem {

    private final String text;

    public RankItem(String text) {
        this.text = text;
    }

    @Override
    public String toString() {
        return text;
    }
}
